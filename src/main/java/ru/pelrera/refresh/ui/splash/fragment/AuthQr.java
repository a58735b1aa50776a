/*
 * Shows the result screen of QR sign-in on the splash screen and acts on what the user picks
 * there. A status string ("NO_CONNECTION", "ERROR_DATA", "SUCCESS" or "NEED_CHOOSE_STORE") arrives
 * in one of two ways: as a parent fragment-manager result under "STATUS", or in the fragment
 * arguments, which onActivityResult fills and onCreateView reads. processStatus turns that string
 * into one of three screen states or a list of stores. Picking a store loads its company, records
 * it, may send the favorite store to the server, and then shows success. The start button may
 * first open a door lock found in the saved locks JSON, and then hands control to the host's
 * showMain.
 */
package ru.pelrera.refresh.ui.splash.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.StoreSelectorAdapter;
import ru.pelrera.refresh.adapter.util.PositionClick;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Store;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.splash.SplashMvp;
import ru.pelrera.refresh.utils.GooglePayUtils;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * Implements PositionClick so that StoreSelectorAdapter can report the picked store id to click.
 */
public class AuthQr extends BaseFragment implements PositionClick {

    public static AuthQr getInstance() {
        return new AuthQr();
    }

    /**
     * Set only when the host context implements SplashMvp. scan and start call it directly, so the
     * host activity must implement SplashMvp.
     */
    private SplashMvp mvp;

    @BindView(R.id.qr_scan)
    Button qrScan;
    @BindView(R.id.qr_start)
    Button qrStart;
    @BindView(R.id.qr_retry)
    Button qrRetry;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.message)
    TextView message;

    @BindView(R.id.layoutChooseStore)
    ConstraintLayout layoutChooseStore;
    @BindView(R.id.rvShops)
    RecyclerView rvShops;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SplashMvp) {
            this.mvp = (SplashMvp) context;
        }
    }

    /**
     * Lock id that start finds for the favorite store and passes to openLock.
     */
    private String lockId = null;
    /**
     * Base context of the activity, taken in onCreate and again in showSuccess. It is used for
     * preferences and toasts, so onCreate must run before onCreateView reads preferences.
     */
    private Context ctx = null;
    /**
     * Store list read from preferences when the status asks for a store to be chosen.
     */
    private List<Store> stores = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener has this fragment as its lifecycle owner, so results are delivered only
        // while the fragment is started. The status is read from the bundle under the same
        // "STATUS" key as the request key.
        getParentFragmentManager().setFragmentResultListener("STATUS", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                String result = bundle.getString("STATUS");
                processStatus(result);
            }
        });
        ctx = getActivity().getBaseContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_qr, container, false);
        bindView(view);
        // Runs after bindView because processStatus changes bound views. The arguments hold a
        // status set by onActivityResult or by whoever created the fragment.
        if (this.getArguments() != null) {
            processStatus(this.getArguments().getString("STATUS"));
        }
        // One-shot flag, cleared at once, so the sign-in prompt replaces the title and message
        // only on the first view after the flag was set.
        if (SPrefUtil.getNeedResetStore(ctx)) {
            SPrefUtil.setNeedResetStore(ctx, false);
            title.setText("Авторизуйтесь на станции");
            title.setTextSize(20);
            message.setText("Для совершения покупок отсканируйте QR-код на станции RE:Fresh");
        }
        return view;
    }

    /**
     * A null or unknown status matches no branch and leaves the screen as it is.
     */
    private void processStatus(String data) {
        if ("NO_CONNECTION".equals(data)) {
            showNoConnection();
        }else if ("ERROR_DATA".equals(data)){
            showError();
        }else if ("SUCCESS".equals(data)) {
            showSuccess();
        }else if ("NEED_CHOOSE_STORE".equals(data)) {
            Log.d("LOCKS", "NEED_CHOOSE_STORE AuthQr.java");
            stores = SPrefUtil.getStoresGson(ctx);
            // With a missing or empty store list the chooser stays hidden and nothing on screen
            // changes.
            if (stores != null && stores.size() > 0) {
                rvShops.setLayoutManager(new LinearLayoutManager(ctx));
                StoreSelectorAdapter adapter = new StoreSelectorAdapter(this);
                adapter.addData(stores);
                rvShops.setAdapter(adapter);
                layoutChooseStore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each of the three show methods sets the logo, both buttons, the title and the message, and
     * hides the store chooser, so they can follow one another in any order. Here the scan button
     * becomes a retry button.
     */
    private void showNoConnection() {
        logo.setImageResource(R.drawable.ic_qr_logo_3);
        qrScan.setVisibility(View.VISIBLE);
        qrStart.setVisibility(View.GONE);
        qrScan.setText(R.string.qr_auth_retry);
        title.setText(R.string.qr_auth_error);
        message.setText(R.string.qr_auth_error_network);
        layoutChooseStore.setVisibility(View.GONE);
    }

    private void showError() {
        logo.setImageResource(R.drawable.ic_qr_logo_2);
        qrScan.setVisibility(View.VISIBLE);
        qrStart.setVisibility(View.GONE);
        qrScan.setText(R.string.qr_auth_retry);
        title.setText(R.string.qr_auth_error);
        message.setText(R.string.qr_auth_error_code);
        layoutChooseStore.setVisibility(View.GONE);
    }

    private void showSuccess() {
        Log.d("LOCKS", "SUCCESS AuthQr.java");
        ctx = getActivity().getBaseContext();
        // The open-lock flag is set by the scanner when a store code carries "door=open"; the
        // button label then asks to open the door.
        if (SPrefUtil.getOpenLock(ctx)) {
            qrStart.setText("ОТКРЫТЬ ДВЕРЬ");
        }
        logo.setImageResource(R.drawable.ic_qr_logo_4);
        qrScan.setVisibility(View.GONE);
        qrStart.setVisibility(View.VISIBLE);
        title.setText(R.string.qr_auth_ok_title);
        message.setText(R.string.qr_auth_ok_message);
        layoutChooseStore.setVisibility(View.GONE);
    }

    @Override
    public void click(int storeId) {
        Log.i("geo", "clicked: " + storeId);
        loadCompanyId(String.valueOf(storeId));
    }

    @OnClick(R.id.qr_scan)
    void scan() {
        mvp.openQrScreen(this);
    }

    @OnClick(R.id.qr_start)
    void start() {
        // The flag is cleared before the lock is looked up, so one scan opens the door at most
        // once. showMain runs whether or not a lock was found, and the reply from openLock arrives
        // later through a toast.
        if (SPrefUtil.getOpenLock(ctx)) {
            SPrefUtil.setOpenLock(ctx, false);
            User user = App.getDataBase().userDao().getUser();
            if (user != null) {
                Long storeId = user.getFavoriteMachine();
                if (storeId != null) {
                    lockId = getLockId(storeId.toString());
                    if (lockId != null && !lockId.isEmpty()) {
                        // getLockId has already removed the quotes, so this replace leaves the id
                        // unchanged.
                        lockId = lockId.replace("\"", "");
                        openLock(lockId);
                    }
                }
            }
        }
        mvp.showMain();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. For example, an extra "STATUS"="SUCCESS" is put into the
        // arguments, and the next onCreateView then calls showSuccess.
        if (resultCode == Activity.RESULT_OK) {
            String status = data.getStringExtra("STATUS");
            if (getArguments() == null) {
                Bundle bundle = new Bundle();
                bundle.putString("STATUS", status);
                setArguments(bundle);
            } else {
                getArguments().putString("STATUS", status);
            }
        }
    }

    /**
     * The saved locks JSON must be an object keyed by store id, each value an object with a "lock"
     * field, or the casts throw. Example: {"12":{"lock":"abc"}} with "12" gives "abc". A missing
     * or empty JSON, a missing store or a missing "lock" gives null.
     */
    private String getLockId(String storeId) {
        String locksJson = SPrefUtil.getLocksJson(ctx);
        if (locksJson == null || locksJson.isEmpty()) {
            return null;
        }
        JsonParser parser = new JsonParser();
        JsonObject jObj = (JsonObject) parser.parse(locksJson);
        JsonElement storeData = jObj.get(storeId);
        if (storeData != null) {
            Log.d("lock", "storeData: " + storeData);
            // Parses the element's string form again to get an object; a value that is not an
            // object makes the cast throw.
            JsonObject lock = (JsonObject) parser.parse(storeData.toString());
            JsonElement lock_json = lock.get("lock");
            if (lock_json == null) {
                return null;
            } else {
                // toString on a JSON string keeps its quotes, so abc becomes "abc" until the
                // replace. An empty lock "" is therefore not empty here and comes back as an empty
                // string, which the isEmpty check in start then skips.
                String lockId = lock_json.toString();
                if (!lockId.isEmpty()) {
                    lockId = lockId.replace("\"", "");
                    Log.d("LOCKS", storeId + " -> " + lockId);
                    return lockId;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    private void openLock(String lockId) {
        Rest.getInstance().getApiIntLabPacs().openDoor(lockId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()){
                    // Only 201 counts as opened; any other 2xx code shows the wrong-response-code
                    // toast.
                    if (response.code() == 201) {
                        Log.d("LOCKS", lockId + " OPEN");
                        Toast.makeText(ctx, "Дверь открыта", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("LOCKS", "NOT 201");
                        Toast.makeText(ctx, "Ошибка выполнения запроса на открытие: неверный код ответа", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, "Ошибка выполнения запроса на открытие", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Toast.makeText(ctx, "Ошибка подключения к двери", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadCompanyId(String storeId) {
        // Continues only when the reply is 2xx and its "company" value is a non-empty string. A
        // missing body, a missing company or an empty company ends quietly with no change on
        // screen. A non-2xx reply shows the data-error state, and a transport failure shows the
        // no-connection state.
        RestUpsu.getInstance().getApi().getStore(storeId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    JsonElement jsonBody = response.body();
                    if (jsonBody != null) {
                        JsonElement jsonCompany = jsonBody.getAsJsonObject().get("company");
                        if (jsonCompany != null) {
                            String company = jsonCompany.getAsString();
                            if (!Objects.equals(company, "")) {
                                App.setLastData(ctx, storeId, company);
                                User user = App.getDataBase().userDao().getUser();
                                // With no user or no favorite the saved value is "". For example,
                                // favorite 42 and picked "42" sends nothing, while favorite 42 and
                                // picked "7" sends 7.
                                String savedFavStore = user != null && user.getFavoriteMachine() != null
                                        ? user.getFavoriteMachine().toString() : "";
                                if (savedFavStore.isEmpty() || !savedFavStore.equals(storeId)) {
                                    // storeId came from an int in click, so Integer.valueOf always
                                    // parses it.
                                    saveUser(Integer.valueOf(storeId));
                                }
                                // The store is kept; a screen the user has left shows nothing.
                                if (isAdded()) showSuccess();
                            }
                        }
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                showNoConnection();
            }
        });
    }

    /**
     * Sends a User with only the favorite machine set. On a non-2xx reply or a transport failure
     * there is only a toast, and the stored user stays.
     */
    private void saveUser(Integer storeId) {
        User user = new User();
        user.setFavoriteMachine(storeId.longValue());
        Rest.getInstance().getApi().updateUser(user)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            // The user the server sends back is stored locally, and then Google
                            // Pay readiness is checked again.
                            saveUser(response.body());
                        } else {
                            showError(R.string.saveError);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        showError(R.string.networkError);
                    }
                });
    }

    /**
     * Overload that shows a string resource as a toast. Unlike showError() it leaves the screen
     * state alone.
     */
    public void showError(int error) {
        Toast.makeText(ctx, ctx.getString(error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the server's user through User.updateUserDB, then refreshes the saved Google Pay
     * flag.
     */
    private void saveUser(User user) {
        User.updateUserDB(user);
        updateGPayInfoMain();
    }

    private void updateGPayInfoMain() {
        // The check reports readiness through the callback, which writes the flag to preferences.
        GooglePayUtils.checkIsReadyGooglePay(getPayClient()
                , isAllowed -> {
                    SPrefUtil.saveGPayParam(ctx, isAllowed);
                });
    }

    /**
     * Creates a new payments client on each call.
     */
    private PaymentsClient getPayClient() {
        return GooglePayUtils.createGoogleApiClientForPay(ctx);
    }
}
