/*
 * Contract the splash presenter calls on its view: moving between the splash, start, sign-in and
 * QR screens, showing errors, routing QR status, and finishing into the main screen.
 */
package ru.pelrera.refresh.ui.splash;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.pelrera.refresh.base.MvpView;

public interface SplashMvp extends MvpView {
  void showSplash();

  void showStart(boolean onboarding);

  void showAuth();

  void showAuthQr();

  void showError(int text);

  void backPressed();

  void getUser(boolean qrReader);

  void openQrScreen(Fragment startFragment);

  void passAuthQrStatus(String data);

  void saveStore(String data);

  void showMain();

  void showFingerprintAuth();

  FragmentManager getManager();
}
