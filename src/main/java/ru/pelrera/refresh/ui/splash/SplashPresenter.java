package ru.pelrera.refresh.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Store;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.utils.GooglePayUtils;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * Start routing: the splash, then the start screen when no token is stored, otherwise the app
 * lock (PIN, fingerprint) and the profile before the main screen. It also turns a scanned store
 * code into the status that passAuthQrStatus shows: "SUCCESS", "ERROR_DATA", "NO_CONNECTION" or
 * "NEED_CHOOSE_STORE".
 */
public class SplashPresenter extends BasePresenter<SplashMvp>
        implements FingerprintHelper.FingerprintHelperListener {

    private static final long SPLASH_TIME = 1500;
    private static final long MOVE_TIME = 400;
    private static final String FINGERPRINT_KEY = "refresh_fingerprint";

    private Dialog pinGate;
    private ImageView[] circles;
    private String pinCode = "";

    public void initView() {
        getView().showSplash();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // App restores the token from the preferences when it starts.
            if (App.getToken() == null) {
                // No stored user means a first sign-in, so the start screen introduces the app.
                getView().showStart(App.getDataBase().userDao().getUser() == null);
            } else {
                getView().showFingerprintAuth();
            }
        }, SPLASH_TIME);
    }

    /**
     * The shared views (the logo, then the panel) move into the next screen while the rest fades.
     */
    public void animateTranslationFragment(Fragment lastFragment, BaseFragment fragment) {
        TransitionSet move = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeImageTransform());
        move.setDuration(MOVE_TIME);
        fragment.setSharedElementEnterTransition(move);
        fragment.setEnterTransition(new Fade());
        if (lastFragment != null) {
            lastFragment.setExitTransition(new Fade());
        }
    }

    /**
     * The app lock: with the PIN on, the stored PIN (or, with touch ID on, the fingerprint) must
     * be given before the profile is loaded.
     */
    public void checkAuthstate() {
        if (!SPrefUtil.getPin(getContext()) || SPrefUtil.getPincode(getContext()).isEmpty()) {
            getUser(false);
            return;
        }
        showPinGate();
    }

    /**
     * Loads and stores the profile, then goes on to the store QR screen (right after sign-in) or
     * to the main screen.
     */
    public void getUser(boolean qrReader) {
        Rest.getInstance().getApi().getUser().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful() && response.body() != null) {
                    User.updateUserDB(response.body());
                    if (qrReader) {
                        getView().showAuthQr();
                    } else {
                        getView().showMain();
                    }
                } else {
                    onNoProfile(qrReader);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                onNoProfile(qrReader);
            }
        });
    }

    /**
     * At start the stored profile is enough to go on; after sign-in the user stays to try again.
     */
    private void onNoProfile(boolean qrReader) {
        getView().showError(R.string.networkError);
        if (!qrReader) {
            if (App.getDataBase().userDao().getUser() != null) {
                getView().showMain();
            } else {
                getView().showStart(true);
            }
        }
    }

    /**
     * Refreshes the stores list, the door locks and the lunch-card flag from stores.json, then
     * looks the scanned store up.
     */
    public void loadCompanyId(String store) {
        RestUpsu.getInstance().getApi().getStores().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    saveStores(response.body(), store);
                }
                loadStore(store);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                loadStore(store);
            }
        });
    }

    /**
     * stores.json maps each store id to {title, company, lock, yandex_eat}. The whole map is the
     * locks JSON (AuthQr reads "lock" by store id), the stores with a company of their own are the
     * list to choose from, and the scanned store's "yandex_eat" turns the lunch card on or off.
     */
    private void saveStores(Object body, String scanned) {
        Gson gson = new Gson();
        JsonElement tree = gson.toJsonTree(body);
        if (!tree.isJsonObject()) {
            return;
        }
        List<Store> stores = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
            JsonObject value = entry.getValue().getAsJsonObject();
            int company = value.get("company").getAsInt();
            if (company < 0) {
                continue;
            }
            JsonObject store = new JsonObject();
            store.addProperty("id", Integer.valueOf(entry.getKey()));
            store.addProperty("title", value.get("title").getAsString());
            store.addProperty("company", company);
            stores.add(gson.fromJson(store, Store.class));
        }
        SPrefUtil.setStoresGson(getContext(), stores);
        SPrefUtil.setLocksJson(getContext(), tree.toString());
        JsonElement scannedStore = tree.getAsJsonObject().get(scanned);
        boolean yandexEat = scannedStore != null && scannedStore.isJsonObject()
                && scannedStore.getAsJsonObject().has("yandex_eat")
                && scannedStore.getAsJsonObject().get("yandex_eat").getAsBoolean();
        SPrefUtil.setYandexEatEnabled(getContext(), yandexEat);
    }

    /**
     * A store without a company of its own (none, empty or negative) names no single store, so
     * one of the stored stores is chosen.
     */
    private void loadStore(String store) {
        RestUpsu.getInstance().getApi().getStore(store).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (!response.isSuccessful() || response.body() == null
                        || !response.body().isJsonObject()) {
                    getView().passAuthQrStatus("ERROR_DATA");
                    return;
                }
                JsonElement company = response.body().getAsJsonObject().get("company");
                String companyId = company == null || company.isJsonNull()
                        ? "" : company.getAsString();
                if (companyId.isEmpty() || companyId.startsWith("-")) {
                    getView().passAuthQrStatus("NEED_CHOOSE_STORE");
                    return;
                }
                App.setLastData(getContext(), store, companyId);
                saveFavoriteStore(store);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                getView().passAuthQrStatus("NO_CONNECTION");
            }
        });
    }

    /**
     * The scanned store becomes the favourite one (the door opened at start is the favourite
     * store's), sent to the server only when it differs from the stored one.
     */
    private void saveFavoriteStore(String store) {
        Long storeId = Long.valueOf(store);
        User saved = App.getDataBase().userDao().getUser();
        if (saved != null && storeId.equals(saved.getFavoriteMachine())) {
            getView().passAuthQrStatus("SUCCESS");
            return;
        }
        User user = new User();
        user.setFavoriteMachine(storeId);
        Rest.getInstance().getApi().updateUser(user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful() && response.body() != null) {
                    User.updateUserDB(response.body());
                    GooglePayUtils.checkIsReadyGooglePay(
                            GooglePayUtils.createGoogleApiClientForPay(getContext()),
                            isAllowed -> SPrefUtil.saveGPayParam(getContext(), isAllowed));
                    getView().passAuthQrStatus("SUCCESS");
                } else {
                    getView().passAuthQrStatus("ERROR_DATA");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                getView().passAuthQrStatus("NO_CONNECTION");
            }
        });
    }

    /**
     * The store reader asks for the camera; refused, it can show nothing, so the refusal is told
     * and the reader is left.
     */
    public void permissionChanged(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])
                    && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                getView().showError(R.string.qr_camera_denied);
                getView().backPressed();
            }
        }
    }

    /**
     * The fragment_pin keypad over the whole screen. Back leaves the app locked.
     */
    private void showPinGate() {
        Activity activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_pin, null);
        pinGate = new Dialog(activity, R.style.AppTheme);
        pinGate.setContentView(view);
        pinGate.setOnCancelListener(dialog -> activity.finish());
        ((TextView) view.findViewById(R.id.pin_title)).setText(R.string.pin_gate_title);
        circles = new ImageView[]{view.findViewById(R.id.circle1), view.findViewById(R.id.circle2),
                view.findViewById(R.id.circle3), view.findViewById(R.id.circle4)};
        int[] digits = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
                R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
        for (int id : digits) {
            view.findViewById(id).setOnClickListener(
                    v -> addToPincode(((TextView) v).getText().toString()));
        }
        view.findViewById(R.id.pinBack).setOnClickListener(v -> addToPincode(""));
        View finger = view.findViewById(R.id.pinFinger);
        boolean touchId = SPrefUtil.getTouchId(activity);
        finger.setVisibility(touchId ? View.VISIBLE : View.INVISIBLE);
        finger.setOnClickListener(v -> startFingerprint());
        view.findViewById(R.id.restore).setOnClickListener(v -> restore());
        pinCode = "";
        showCircles();
        pinGate.show();
        if (touchId) {
            startFingerprint();
        }
    }

    /**
     * An empty value removes the last digit. The fourth digit checks the code.
     */
    private void addToPincode(String value) {
        if (value.isEmpty()) {
            if (pinCode.length() > 0) {
                pinCode = pinCode.substring(0, pinCode.length() - 1);
            }
        } else if (pinCode.length() < 4) {
            pinCode += value;
        }
        showCircles();
        if (pinCode.length() == 4) {
            if (pinCode.equals(SPrefUtil.getPincode(getContext()))) {
                unlock();
            } else {
                Toast.makeText(getContext(), R.string.wrong_pin, Toast.LENGTH_SHORT).show();
                pinCode = "";
                showCircles();
            }
        }
    }

    private void showCircles() {
        for (int i = 0; i < circles.length; i++) {
            circles[i].setImageResource(
                    i < pinCode.length() ? R.drawable.blue_circle : R.drawable.gray_circle);
        }
    }

    /**
     * The PIN and the fingerprint can both answer; only the first one opens the app.
     */
    private void unlock() {
        if (pinGate == null) {
            return;
        }
        pinGate.dismiss();
        pinGate = null;
        getUser(false);
    }

    /**
     * A forgotten PIN: the user signs out, as from the profile, and signs in again by phone; the
     * lock is off until a new PIN is set.
     */
    private void restore() {
        SPrefUtil.clearData(getContext());
        App.getDataBase().userDao().deleteUser();
        App.setToken(null);
        if (pinGate != null) {
            pinGate.dismiss();
            pinGate = null;
        }
        getView().showStart(true);
    }

    private void startFingerprint() {
        try {
            new FingerprintHelper(getActivity(), this)
                    .startAuth(FingerprintManagerCompat.from(getActivity()), createCipher());
        } catch (Exception e) {
            // Without a key store key the fingerprint can't be asked; the PIN still opens the app.
            Log.e("SplashPresenter", "fingerprint unavailable", e);
        }
    }

    /**
     * A cipher over a key store key that only a fingerprint unlocks, as BiometricPrompt needs.
     */
    private Cipher createCipher() throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new IllegalStateException("No key store keys before API 23");
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(FINGERPRINT_KEY)) {
            KeyGenerator generator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(FINGERPRINT_KEY,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            generator.generateKey();
        }
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(FINGERPRINT_KEY, null));
        return cipher;
    }

    @Override
    public void authenticationSuccess(FingerprintManagerCompat.AuthenticationResult result) {
        unlock();
    }

    @Override
    public void authenticationSuccess(BiometricPrompt.AuthenticationResult result) {
        unlock();
    }

    @Override
    public void authenticationFailed(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
