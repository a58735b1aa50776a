/*
 * Screen for the drop-off steps, all shown in R.id.container. The presenter calls view methods
 * such as chosePostbox, inputPhone, showBarcode, inputBoxNumber and uploadData. Each of these
 * replaces the container fragment through showStep. The step fragments report their results back
 * through chosenPostBox, phoneDone and boxNumberDone, which pass them to the presenter. The step
 * bar and title are also set by the presenter through updateStep and updateTitle.
 */
package ru.pelrera.refresh.ui.postbox.addBox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.Postbox;
import ru.pelrera.refresh.ui.postbox.fragments.BoxBarcode;
import ru.pelrera.refresh.ui.postbox.fragments.BoxChosePostbox;
import ru.pelrera.refresh.ui.postbox.fragments.BoxEnd;
import ru.pelrera.refresh.ui.postbox.fragments.BoxInputNumber;
import ru.pelrera.refresh.ui.postbox.fragments.BoxInputPhone;
import ru.pelrera.refresh.utils.AlertUtil;

/**
 * The courier's parcel drop-off. AddBoxPresenter runs the five steps; each step's fragment is put
 * on the back stack, so a step back pops to the one before.
 */
public class AddBoxActivity extends BaseActivity<AddBoxPresenter> implements AddBoxView {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.step)
    View step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_box);
        bindView(this, new AddBoxPresenter());
        // The view is attached before init, so any view call that init makes has a view to reach.
        getPresenter().attachView(this);
        getPresenter().init();
    }

    private void showStep(Fragment fragment) {
        // The simple class name serves as both the fragment tag and the back stack entry name.
        // addAnotherBox pops back to BoxChosePostbox by this name.
        String tag = fragment.getClass().getSimpleName();
        // commitAllowingStateLoss still commits after the activity state is saved, where commit
        // would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void updateTitle(String text) {
        title.setText(text);
    }

    /**
     * The step bar grows with the step, and the title follows it.
     */
    @Override
    public void updateStep(int index, int width) {
        // The bar's width is set directly from the given value. Re-setting the layout params makes
        // the bar lay out again at that width.
        ViewGroup.LayoutParams params = step.getLayoutParams();
        params.width = width;
        step.setLayoutParams(params);
        getPresenter().calculateTitle();
    }

    /**
     * One step back; from the first step the screen closes.
     */
    @Override
    public void stepUp() {
        // When the presenter's isBack is false, back does nothing. With more than one entry on the
        // stack, the previous step comes back. With only the first step left, the screen closes
        // rather than leaving the container empty.
        if (getPresenter().isBack()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back button takes the same path as a step back, so the presenter can refuse
        // it.
        stepUp();
    }

    @Override
    public void chosePostbox() {
        showStep(BoxChosePostbox.getInstance());
    }

    @Override
    public void chosenPostBox(Postbox postBox) {
        getPresenter().savePostBox(postBox);
    }

    @Override
    public void inputPhone() {
        showStep(BoxInputPhone.getInstance());
    }

    @Override
    public void phoneDone(String phone, String firstName, String lastName) {
        getPresenter().savePhone(phone, firstName, lastName);
    }

    @Override
    public void showBarcode() {
        showStep(BoxBarcode.getInstance());
    }

    @Override
    public void inputBoxNumber() {
        // The presenter learns that the barcode step is done before the number step is shown.
        getPresenter().barcodeShowed();
        showStep(BoxInputNumber.getInstance());
    }

    @Override
    public void boxNumberDone(String code) {
        getPresenter().saveBoxNumber(code);
    }

    @Override
    public void uploadData() {
        showStep(BoxEnd.getInstance());
    }

    /**
     * Another parcel for the same locker starts again from the recipient's data.
     */
    @Override
    public void addAnotherBox() {
        // With flags 0, every entry above the BoxChosePostbox entry is popped and that entry
        // itself stays, so the chosen locker step is kept. The presenter is then told to begin a
        // new parcel.
        getSupportFragmentManager().popBackStack(BoxChosePostbox.class.getSimpleName(), 0);
        getPresenter().addNewBox();
    }

    @Override
    public void closeView(String msg) {
        // The dialog's OK closes the screen.
        AlertUtil.showOkDialog(this, msg, this::finish);
    }

    @Override
    public void fin() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
