/*
 * The contract the presenter drives: getters read the current field text for saving, setters and
 * loadPhoto fill the screen from the stored user, and the enable/disable pairs switch editing on
 * and off and block the change button while a request runs.
 */
package ru.pelrera.refresh.ui.settings.user;

import ru.pelrera.refresh.base.MvpView;

public interface SettingsUserView extends MvpView {
  void showError(int stringId);

  void showError(String error);
  void enableRedactFields();

  void disableRedactFields();

  String getName();

  String getCity();

  String getPhone();

  String getEmail();

  // Actions
  void setPostboxBtn(boolean isVisible);

  void enableChangeBtn();

  void disableChangeBtn();

  // Setters
  void setName(String name);
  void setFirstName(String firstName);
  void setLastName(String lastName);

  void setCity(String city);

  void loadPhoto(String photoUrl);

  void setPhone(String phone);

  void setEmail(String email);

  void setFavoriteMachine(String machine);
}
