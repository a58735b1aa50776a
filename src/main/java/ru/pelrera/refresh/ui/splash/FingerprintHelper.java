/*
 * Runs biometric authentication through the androidx BiometricPrompt and reports the outcome to a
 * FingerprintHelperListener. The class is also a FingerprintManagerCompat callback, so results
 * from the older fingerprint API reach the same listener with the same mapping. Success passes the
 * result on, errors pass the system message, and a rejected attempt passes the fingerprint_error
 * string. The context given to the constructor must be a FragmentActivity, since startAuth casts
 * it to one.
 */
package ru.pelrera.refresh.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import javax.crypto.Cipher;

import ru.pelrera.refresh.R;

public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

  private FingerprintHelperListener listener;
  private Context context;

  public FingerprintHelper(Context context, FingerprintHelperListener listener) {
    this.listener = listener;
    this.context = context;
  }

  /**
   * Without the USE_FINGERPRINT permission it returns silently: no prompt is shown and the
   * listener is not called.
   */
  public void startAuth(FingerprintManagerCompat fingerprintManager, Cipher cryptoCipher) {
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    CancellationSignal cancellationSignal = new CancellationSignal();
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        listener.authenticationFailed(context.getString(R.string.fingerprint_error));
      }
    };

    // The prompt builder requires negative button text when device credentials are not allowed;
    // pressing that button arrives as onAuthenticationError rather than through a click listener.
    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
        .setTitle(context.getString(R.string.app_name))
        .setNegativeButtonText(((Activity) context).getString(R.string.cancel))
        .build();

    // Wrapping the cipher ties it to the authentication, so the result handed to
    // authenticationSuccess carries the cipher ready for use.
    BiometricPrompt.CryptoObject cryptoObject =
        new BiometricPrompt.CryptoObject(cryptoCipher);

    BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) context,
        new BiometricPrompt.AuthenticationCallback() {
          @Override public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            if (listener != null) {
              listener.authenticationFailed(errString.toString());
            }
          }

          @Override public void onAuthenticationSucceeded(
              BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            if (listener != null) {
              listener.authenticationSuccess(result);
            }
          }

          // Called for each unrecognized finger while the prompt stays open, so the listener may
          // get several failures before a final success or error.
          @Override public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            if (listener != null) {
              listener.authenticationFailed(context.getString(R.string.fingerprint_error));
            }
          }
        });
    biometricPrompt.authenticate(promptInfo, cryptoObject);
  }

  @Override public void onAuthenticationError(int errorCode, CharSequence errString) {
    super.onAuthenticationError(errorCode, errString);
    if (listener != null) {
      listener.authenticationFailed(errString.toString());
    }
  }

  @Override public void onAuthenticationSucceeded(
      FingerprintManagerCompat.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    if (listener != null) {
      listener.authenticationSuccess(result);
    }
  }

  @Override public void onAuthenticationFailed() {
    super.onAuthenticationFailed();
    if (listener != null) {
      listener.authenticationFailed(context.getString(R.string.fingerprint_error));
    }
  }

  /**
   * authenticationSuccess is overloaded, once for each API's result type; authenticationFailed
   * gets text ready to show.
   */
  interface FingerprintHelperListener {

    void authenticationSuccess(FingerprintManagerCompat.AuthenticationResult result);

    void authenticationSuccess(BiometricPrompt.AuthenticationResult result);

    void authenticationFailed(String message);
  }
}
