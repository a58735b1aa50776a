/*
 * Hosts the splash, onboarding and sign-in screens as fragments in one container, while
 * SplashPresenter decides through the SplashMvp calls which screen comes next. Each switch
 * replaces the container's fragment, usually with a shared-element transition. Tagged fragments go
 * on the back stack under their tag, so back presses can return to the "ENTER" screen. QR results
 * from the presenter are routed back to whichever QR fragment is showing, and when the flow ends
 * it starts MainActivity with the URI it was launched with.
 */
package ru.pelrera.refresh.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.splash.fragment.Auth;
import ru.pelrera.refresh.ui.splash.fragment.AuthQr;
import ru.pelrera.refresh.ui.splash.fragment.AuthQrReader;
import ru.pelrera.refresh.ui.splash.fragment.Splash;
import ru.pelrera.refresh.ui.splash.fragment.Start;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashMvp {

    @BindView(R.id.container)
    View root;
    /**
     * Data of the launching intent, such as a link forwarded by DeepLinkActivity; null when there
     * is none.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Read before the presenter starts, so the URI is already stored if the flow reaches
        // showMain.
        uri = getIntent().getData();
        bindView(this, new SplashPresenter());
        getPresenter().attachView(this);
        getPresenter().initView();
    }

    private void changeFragment(BaseFragment fragment, String TAG) {
        changeFragment(fragment, TAG, null, null);
    }

    /**
     * A null TAG replaces the fragment without a back-stack entry; otherwise the fragment is
     * tagged and the entry is named by the same tag, which onBackPressed and popBackStack("ENTER",
     * 0) depend on. commitAllowingStateLoss avoids the exception a plain commit throws after state
     * is saved, at the cost of the change being lost if the activity is restored.
     */
    private void changeFragment(BaseFragment fragment, String TAG, View view, String trans) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (view != null) {
            transaction.addSharedElement(view, trans);
        }
        if (TAG != null) {
            transaction.replace(R.id.container, fragment, TAG);
            transaction.addToBackStack(TAG);
        } else {
            transaction.replace(R.id.container, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showSplash() {
        // Untagged, so the splash never enters the back stack and back cannot return to it.
        changeFragment(Splash.getInstance(), null, null, null);
    }

    @Override
    public void showStart(boolean onBoarding) {
        BaseFragment fragment = Start.getInstance(onBoarding);
        getPresenter().animateTranslationFragment(null, fragment);
        // Start is tagged "ENTER", the entry that back presses from AUTH and QR return to.
        changeFragment(fragment, "ENTER", findViewById(R.id.imageView),
            getString(R.string.translationOne));
    }

    @Override
    public void showAuth() {
        BaseFragment fragment = Auth.getInstance();
        getPresenter().animateTranslationFragment(
            getSupportFragmentManager().findFragmentById(R.id.container), fragment);
        // Uses R.id.view if the current layout has it, else imageView; if neither is present, no
        // shared element is added.
        View view = findViewById(R.id.view);
        if (view == null) {
            view = findViewById(R.id.imageView);
        }
        changeFragment(fragment, "AUTH", view,
            getString(R.string.translationTwo));
    }

    @Override
    public void showFingerprintAuth() {
        getPresenter().checkAuthstate();
    }

    @Override
    public void showAuthQr() {
        BaseFragment fragment = AuthQr.getInstance();
        Fragment lastFragment =
            getSupportFragmentManager().findFragmentById(R.id.container);
        if (lastFragment != null) {
            getPresenter().animateTranslationFragment(lastFragment, fragment);
        }
        View view = findViewById(R.id.view);
        if (view == null) {
            view = findViewById(R.id.imageView);
        }
        changeFragment(fragment, "QR", view,
            getString(R.string.translationTwo));
    }

    @Override
    public void showError(int text) {
        Snackbar snackbar = Snackbar.make(root, text, Snackbar.LENGTH_LONG);
        // The Snackbar text is centered if its text view is found under this id; otherwise it
        // shows with default alignment.
        TextView snackbarText =
            snackbar.getView().findViewById(com.yandex.pay.core.R.id.snackbar_text);
        if (snackbarText != null) {
            snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    @Override
    public void getUser(boolean qrReader) {
        getPresenter().getUser(qrReader);
    }

    @Override
    public void openQrScreen(Fragment startFragment) {
        BaseFragment fragment = AuthQrReader.getInstance();
        // Request code 1 and the target fragment let passAuthQrStatus hand the scan result back to
        // the fragment that opened the reader.
        fragment.setTargetFragment(startFragment, 1);
        getPresenter().animateTranslationFragment(null, fragment);
        changeFragment(fragment, AuthQrReader.class.getName());
    }

    /**
     * If the reader is on screen, the status goes to its target fragment as a RESULT_OK result
     * with a "STATUS" extra, and the reader is popped. Otherwise, if the "QR" fragment exists, the
     * status goes out through the fragment result API under key "STATUS". With neither present,
     * the data is dropped.
     */
    @Override
    public void passAuthQrStatus(String data) {
        Fragment authQrFragment =
            getSupportFragmentManager().findFragmentByTag(AuthQrReader.class.getName());
        Fragment authFragment =
            getSupportFragmentManager().findFragmentByTag("QR");
        if (authQrFragment != null) {
            Intent intent = new Intent(this, AuthQrReader.class);
            intent.putExtra("STATUS", data);
            authQrFragment.getTargetFragment()
                .onActivityResult(authQrFragment.getTargetRequestCode(), Activity.RESULT_OK,
                    intent);
            getSupportFragmentManager().popBackStack();
        } else if (authFragment != null) {
            Bundle result = new Bundle();
            result.putString("STATUS", data);
            authFragment.getParentFragmentManager()
                .setFragmentResult("STATUS", result);
        }
    }

    @Override
    public void saveStore(String data) {
        getPresenter().loadCompanyId(data);
    }

    @Override
    public void showMain() {
        Intent main = new Intent(this, MainActivity.class);
        if (uri != null) {
            main.setData(uri);
        }
        startActivity(main);
        finish();
    }

    @Override
    public void backPressed() {
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        Fragment lastFragment =
            getSupportFragmentManager().findFragmentById(R.id.container);
        // From AUTH or QR, back pops to the ENTER entry, leaving Start on screen. From ENTER the
        // activity finishes and the default handling still runs, since that case has no return.
        // Any other tag, such as the QR reader's class name, or no tag gets the default handling.
        if (lastFragment != null && lastFragment.getTag() != null) {
            switch (lastFragment.getTag()) {
                case "AUTH":
                case "QR":
                    getSupportFragmentManager().popBackStack("ENTER", 0);
                    return;
                case "ENTER":
                    finish();
            }
        }
        super.onBackPressed();
    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the presenter after the framework's own handling.
        getPresenter().permissionChanged(requestCode, permissions, grantResults);
    }
}
