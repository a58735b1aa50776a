/*
 * Declares what the main activity offers its presenter. That covers fragment switching, search and
 * back-button visibility, the machine and door screens opened from links, and error messages. It
 * also covers basket-total and notification-count updates, cart refresh after a scan, and access
 * to the fragment manager and door fragment.
 */
package ru.pelrera.refresh.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.MvpView;

public interface MainView extends MvpView {
  void changeFragment(BaseFragment fragment, String fragmentTag);
  void changeFragment(BaseFragment fragment, String fragmentTag, int tabInd);
  void addFragment(BaseFragment fragment, String fragmentTag);
  void updatePurchase(String pk);
  void openQrScreen();
  void openDoor(String serialNumber);
  void showSearch();
  void hideSearch();
  void showBackButton();
  void hideBackButton();
  FragmentManager getManager();
  void onBack();
  void showError(int idError);
  void saveStore(String store);
  void addItemToCart(String barcode);
  void tryUpdateQrCart();
  void showBasketPrice(String price);
  void showNotificationCount(int count);
  Fragment getDoorFragment();
}
