/*
 * Hosts the main screen: a bottom navigation bar driven by MainPresenter, a search bar that
 * forwards queries to the visible fragment when it implements Searchable, and a fragment container
 * whose back stack it watches. onCreate binds the views, attaches the presenter, initialises
 * navigation, marks an opened notification as read, then fetches update flags from the server
 * before running the in-app update check. The presenter calls back through the MainView methods to
 * swap fragments, toggle search and the back button, show the basket price and notification count,
 * and report errors. Back presses pass through a fixed chain of screen-specific handlers before
 * the default.
 */
package ru.pelrera.refresh.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.Machine;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Notification;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.purchase.OpenDoor;
import ru.pelrera.refresh.ui.purchase.PurchaseActivity;
import ru.pelrera.refresh.ui.purchase.QrReader;
import ru.pelrera.refresh.ui.purchase.SubParams;
import ru.pelrera.refresh.utils.KeyUtil;
import ru.pelrera.refresh.utils.SPrefUtil;

public class MainActivity extends BaseActivity<MainPresenter> implements MainView {
    @BindView(R.id.bottomNavBar)
    BottomNavigationView bottomNavBar;
    @BindView(R.id.search)
    EditText search;
    @BindView(R.id.basket_count)
    TextView basketCount;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.container)
    View root;
    @BindView(R.id.search_layout)
    View searchLayout;
    @BindView(R.id.notifications_count)
    TextView notificationCount;
    @BindView(R.id.layoutNoCheck)
    ConstraintLayout layoutNoCheck;


    /**
     * Separate request codes for the two update flows, so onActivityResult can recognise a result
     * from the immediate flow.
     */
    private final int RC_APP_UPDATE_FLEXIBLE = 8394;
    private final int RC_APP_UPDATE_IMMEDIATE = 8395;

    /**
     * True while the no-check overlay is visible, and onBackPressed checks it first so back closes
     * the overlay before anything else.
     */
    Boolean noCheckShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindView(this, new MainPresenter());
        getPresenter().attachView(this);
        // When the activity was started with a data URI, navigation is initialised with that URI.
        if (getIntent().getData() != null) {
            getPresenter().init(bottomNavBar, getIntent().getData());
        } else {
            getPresenter().init(bottomNavBar);
        }
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed (true); other editor actions return false so
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyUtil.hideKeyboard(MainActivity.this, search);
                    if (getLastFragment() instanceof Searchable) {
                        ((Searchable) getLastFragment()).onSearch(search.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field tells a Searchable fragment to hide its results, which also
                // happens when onBackPressed clears the text.
                if (editable.length() == 0 && getLastFragment() instanceof Searchable) {
                    ((Searchable) getLastFragment()).onHideResult();
                }
            }
        });
        // Every back-stack change pauses the QR reader, resumes the top fragment and may show the
        // search bar.
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        // -1 is the default for a missing extra, so a notification id of -1 is treated as absent.
        if (getIntent().getExtras() != null && getIntent().getExtras().getLong("notification_id", -1) != -1) {
            long notification_id = getIntent().getExtras().getLong("notification_id");
            Notification notification = App.getDataBase().notificationDao().get(notification_id);
            // If no stored notification has this id, nothing is marked and the notification list
            // is still shown.
            if (notification != null) {
                notification.setRead(true);
                App.getDataBase().notificationDao().update(notification);
            }
            getPresenter().showNotifications();
        }
        // checkUpdate reads the required flag from preferences, so it runs once loadUpdateObject
        // has stored the served flags (or, when they can't be had, with the stored ones).
        loadUpdateObject();
    }

    private void checkUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only UPDATE_AVAILABLE starts a flow; any other availability value does nothing.
            switch (appUpdateInfo.updateAvailability()) {
                case UpdateAvailability.UPDATE_AVAILABLE:
                    startUpdate(appUpdateInfo, SPrefUtil.isRequiredUpdate(this));
                    return;
            }
        }).addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(@NonNull Task<AppUpdateInfo> task) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed update query is only logged, and the user sees no prompt.
                e.printStackTrace();
            }
        });
    }

    /**
     * A required update uses the immediate flow with its own request code. Otherwise the flexible
     * flow is used, and the update it downloads is installed once it is in.
     */
    private void startUpdate(AppUpdateInfo appUpdateInfo, boolean isRequired) {
        int appUpdateType = AppUpdateType.FLEXIBLE;
        int rc = RC_APP_UPDATE_FLEXIBLE;
        if (isRequired) {
            appUpdateType = AppUpdateType.IMMEDIATE;
            rc = RC_APP_UPDATE_IMMEDIATE;
        }

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        if (!isRequired) {
            // For a flexible update, the listener completes the install as soon as the download
            // reports DOWNLOADED.
            appUpdateManager.registerListener(state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager.completeUpdate();
            });
        }
        try {
            appUpdateManager.
                    startUpdateFlowForResult(
                            appUpdateInfo,
                            appUpdateType,
                            this,
                            rc);
        } catch (IntentSender.SendIntentException e) {
            // A failure to launch the flow is only logged, with no retry.
            e.printStackTrace();
        }
    }

    private void loadUpdateObject() {
        RestUpsu.getInstance().getApi().getUpdateInfo().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // An unsuccessful answer or a null body leaves the previously stored flags
                // untouched.
                if (response.isSuccessful() && response.body() != null) {
                    Map<String, Object> root = (Map<String, Object>) response.body();
                    boolean isRecommended = false;
                    boolean isRequired = false;
                    try {
                        Map<String, Object> androidMap = (Map<String, Object>) root.get("android");
                        // parseBoolean yields true only for "true", ignoring case. A missing
                        // android object or key throws, and the exception is caught and logged;
                        // flags read before the throw keep their values and the rest stay false.
                        isRecommended = Boolean.parseBoolean(androidMap.get("update_recommended").toString());
                        isRequired = Boolean.parseBoolean(androidMap.get("update_required").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored even when parsing failed, so the defaults of false then replace the
                    // earlier flags.
                    SPrefUtil.setUpdateInfo(MainActivity.this, isRecommended, isRequired);
                }
                // The update check runs whether or not the flags could be fetched.
                checkUpdate();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                checkUpdate();
            }
        });
    }

    @OnClick(R.id.search_icon)
    void searchIconClick() {
        KeyUtil.hideKeyboard(this, search);
        // Same path as the keyboard's search action, hiding the keyboard before forwarding the
        // query.
        if (getLastFragment() instanceof Searchable) {
            ((Searchable) getLastFragment()).onSearch(search.getText().toString());
        }
    }

    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The fragment tagged PURCHASE is cast to QrReader, so that tag must only ever be used
            // for a QrReader.
            if (getSupportFragmentManager().findFragmentByTag("PURCHASE") != null) {
                ((QrReader) getSupportFragmentManager().findFragmentByTag("PURCHASE")).onPause();
            }
            if (getManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backStackEntry = getManager().
                        getBackStackEntryAt(getManager().getBackStackEntryCount() - 1);
                // Resumes the last fragment in the manager's list, which need not be the one
                // getLastFragment returns, since that one also requires a view.
                getManager().getFragments().get(getManager().getFragments().size() - 1).onResume();
                if ("SERVICE_DETAILS".equals(backStackEntry.getName())) {
                }
                // Search is only shown here, never hidden, so screens that hide it must do so
                // themselves.
                if (getLastFragment() instanceof Searchable) {
                    showSearch();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter resumes on every return to the foreground, not just on the first start.
        getPresenter().resume();
    }

    @Override
    public void openQrScreen() {
        // Opening the QR screen is done by selecting the payments navigation item and letting the
        // presenter switch screens.
        getPresenter().setSelectedElement(R.id.payments);
    }

    @Override
    public void changeFragment(BaseFragment fragment, String TAG) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever is in the container and adds no back-stack entry, so back does
        // not return to the previous screen.
        transaction.replace(R.id.container, fragment, TAG);
        // Commits even after the state has been saved, so the change can be lost if the activity
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void changeFragment(BaseFragment fragment, String TAG, int tabInd) {
        changeFragment(fragment, TAG);
    }

    public void changeFragment2(BaseFragment fragment, String TAG) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Same as changeFragment, but targets the second container.
        transaction.replace(R.id.container2, fragment, TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void addFragment(BaseFragment fragment, String TAG) {
        // Takes the most recently added fragment, so at least one fragment must already be
        // present.
        Fragment f = getSupportFragmentManager().getFragments()
                .get(getSupportFragmentManager().getFragments().size() - 1);
        // Adding is skipped when a fragment with the same tag is already on top, so repeated taps
        // do not stack duplicates.
        if (!TAG.equals(f.getTag())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, TAG);
            // The back-stack entry is named with the tag, and onBackStackChanged reads that name.
            transaction.addToBackStack(TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    public void addFragmentWithAnimation(BaseFragment fragment, String TAG) {
        Fragment f = getSupportFragmentManager().getFragments()
                .get(getSupportFragmentManager().getFragments().size() - 1);
        if (!TAG.equals(f.getTag())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The four animations are for enter, exit, pop-enter and pop-exit, in that order.
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top,
                    R.anim.slide_in_top, R.anim.slide_out_bottom);
            transaction.add(R.id.container, fragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.scan)
    void scan() {
        getPresenter().setSelectedElement(R.id.payments);
    }

    @OnClick(R.id.notifications)
    void notifications() {
        getPresenter().showNotifications();
    }

    @OnClick(R.id.favorites)
    void favorites() {
        getPresenter().showFavorites();
    }

    @OnClick(R.id.basket)
    public void basket() {
        // The click handler always passes false; the public overload lets callers pass true when
        // coming from a service.
        getPresenter().showBasket(false);
    }

    public void basket(boolean isFromService) {
        getPresenter().showBasket(isFromService);
    }

    @Override
    public void openDoor(String id) {
        // The DOOR tag is what getDoorFragment and onBackPressed look for.
        changeFragment(OpenDoor.getInstance(id), "DOOR");
    }

    @Override
    public void updatePurchase(String id) {
        // Stored last data is cleared before PurchaseActivity starts with the id.
        App.clearLastData(this);
        startActivity(new Intent(this, PurchaseActivity.class).putExtra("id", id));
    }

    @Override
    public void saveStore(String store) {
        Long savedStoreId = App.getDataBase().userDao().getUser().getFavoriteMachine();
        // Parsed as an int, then widened. For example, "42" becomes 42L; non-numeric text or a
        // value outside int range throws NumberFormatException.
        Long storeId = Long.valueOf(Integer.valueOf(store));
        // equals on the parsed id returns false for a null saved id, so a user with no favourite
        // still gets the update sent.
        if (!storeId.equals(savedStoreId)) {
            User user = new User();
            user.setFavoriteMachine(storeId);
            Rest.getInstance().getApi().updateUser(user).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        // The local user record is updated only from a successful server answer.
                        User.updateUserDB(response.body());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {

                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void addItemToCart(String barcode) {
        getPresenter().addItemToCart(barcode);
    }

    @Override
    public void tryUpdateQrCart() {
        // The cart is refreshed only when a QR reader fragment is present.
        if (getSupportFragmentManager().findFragmentByTag("PURCHASE") != null) {
            ((QrReader) getSupportFragmentManager().findFragmentByTag("PURCHASE")).updateDB();
        }
    }

    @Override
    public Fragment getDoorFragment() {
        return getSupportFragmentManager().findFragmentByTag("DOOR");
    }

    public Fragment getServiceListFragment() {
        return getSupportFragmentManager().findFragmentByTag("SERVICES");
    }

    public Fragment getQrReaderFragment() {
        return getSupportFragmentManager().findFragmentByTag("PURCHASE");
    }

    public Fragment getLastFragment() {
        Fragment result = null;
        // Walks from the newest fragment back and returns the first one that has a view, or null
        // if none has one.
        for (int i = getSupportFragmentManager().getFragments().size() - 1;
             i >= 0 && result == null; i--) {
            if (getSupportFragmentManager().getFragments().get(i).getView() != null) {
                result = getSupportFragmentManager().getFragments().get(i);
            }
        }
        return result;
    }

    public Fragment getServiceDetailsFragment() {
        return getSupportFragmentManager().findFragmentByTag("SERVICE_DETAILS");
    }

    public Fragment getBasketFragment() {
        return getSupportFragmentManager().findFragmentByTag("BASKET");
    }

    @Override
    public void showError(int error) {
        Snackbar.make(root, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void hideSearch() {
        // GONE removes the search bar from the layout, while the back button below uses INVISIBLE
        // and keeps its space.
        searchLayout.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        KeyUtil.hideKeyboard(this, search);
    }

    @Override
    public void showSearch() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        back.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBackButton() {
        back.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBasketPrice(String basketPrice) {
        // The price string is inserted into the cartPriceMask format resource.
        basketCount.setText(getString(R.string.cartPriceMask, basketPrice));
    }

    @Override
    public void onBack() {
        // Routes through the full onBackPressed chain, not straight to the default.
        onBackPressed();
    }

    @OnClick(R.id.back)
    void onBackClick() {
        onBackPressed();
    }

    @OnClick(R.id.btnClose)
    void closeNoCheck() {
        noCheckShown = false;
        layoutNoCheck.setVisibility(View.GONE);
    }

    public void showNoCheck() {
        noCheckShown = true;
        layoutNoCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Back is handled in this order: the overlay, open SubParams sublayouts, the door screen (back
     * to the scanner tab), a non-empty search, the service list, details or basket (pop), the QR
     * reader's own handling, and finally the default.
     */
    @Override
    public void onBackPressed() {
        if (noCheckShown) {
            closeNoCheck();
            return;
        }

        if (getLastFragment() instanceof SubParams && !((SubParams) getLastFragment()).isMain()) {
            ((SubParams) getLastFragment()).closeAllLayouts();
        } else
            if (getDoorFragment() != null) {
                // On the door screen, back switches to the payments tab instead of popping.
                getPresenter().setSelectedElement(R.id.payments);
            } else if (getLastFragment() instanceof Searchable && search.getText().length() > 0) {
                // Clearing the text fires afterTextChanged, which tells the fragment to hide its
                // results.
                search.setText("");
            } else if (getServiceListFragment() != null ||
                    getServiceDetailsFragment() != null ||
                    getBasketFragment() != null) {
                // Pops at once rather than scheduling it, so the back-stack listener has already
                // run when this returns.
                getSupportFragmentManager().popBackStackImmediate();
            } else if (getLastFragment() instanceof QrReader && ((QrReader) getLastFragment()).onBackPressed()) {
                // the reader handled the back press itself
            } else {
                // Reached only when no earlier handler applied.
                super.onBackPressed();
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 181 with RESULT_OK must carry a "machine" parcelable in data, which goes to the
        // presenter.
        if (requestCode == 181 && resultCode == RESULT_OK) {
            Machine machine = data.getExtras().getParcelable("machine");
            getPresenter().updateFavoriteMachine(machine);
        } else if (requestCode == RC_APP_UPDATE_IMMEDIATE && resultCode == RESULT_CANCELED) {
            // A cancelled immediate update re-runs the check, so while the stored flag is still
            // required the update is offered again.
            checkUpdate();
        }
        // The superclass is called in every case so other results still reach it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ViewPump so view inflation in this activity goes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void showNotificationCount(int count) {
        if (count > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            // A count of zero or less hides the badge with INVISIBLE, keeping its space.
            notificationCount.setText(count + "");
        } else {
            notificationCount.setVisibility(View.INVISIBLE);
        }
    }
}
