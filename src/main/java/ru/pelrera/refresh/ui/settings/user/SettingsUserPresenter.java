/*
 * Loads the stored user from the local database into the view and runs the edit-and-save cycle of
 * the settings screen. isRedactMode tracks whether the change button enters edit mode or validates
 * and saves, and lastChosenMachine holds the machine picked in the fragment so a full save can
 * send its id. Each save disables the change button, calls Rest updateUser, writes the returned
 * user to the database, then leaves edit mode and reruns init so the fields show what the server
 * stored. The favorite machine's title is fetched separately from RestUpsu by id.
 */
package ru.pelrera.refresh.ui.settings.user;

import android.text.TextUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Store;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.utils.TextUtil;

public class SettingsUserPresenter extends BasePresenter<SettingsUserView> {
  /**
   * False while the profile is only displayed; editProfile sets it true, and init or a successful
   * save resets it.
   */
  private boolean isRedactMode = false;
  /**
   * Set from the fragment's chooser result; the full saveChanges sends its id, or null when
   * nothing has been chosen.
   */
  private Store lastChosenMachine = null;

  /**
   * Empty database values are skipped rather than cleared, so widgets keep any earlier text. The
   * display name joins first and last name, for example "X" and "Y" give "X Y", while an empty
   * last name gives just "X". The phone is set even when it is null.
   */
  public void init() {
    getView().disableRedactFields();
    isRedactMode = false;
    User user = App.getDataBase().userDao().getUser();
    if (user != null) {
      if (!TextUtils.isEmpty(user.getFirstName())) {
        String name = user.getFirstName();
        if (!TextUtils.isEmpty(user.getLastName())) {
          name += " " + user.getLastName();
        }

        getView().setName(name);
      }

      if (!TextUtils.isEmpty(user.getFirstName())) {
        getView().setFirstName(user.getFirstName());
      }
      if (!TextUtils.isEmpty(user.getLastName())) {
        getView().setLastName(user.getLastName());
      }
      if (!TextUtils.isEmpty(user.getEmail())) {
        getView().setEmail(user.getEmail());
      }
      if (!TextUtils.isEmpty(user.getCity())) {
        getView().setCity(user.getCity());
      }

      getView().setPhone(user.getRawPhoneNumber());

      if (user.getFavoriteMachine() != null) {
        loadMachine(user.getFavoriteMachine());
      }

      // Couriers get the postbox button, and their photo is not loaded.
      if (user.getRole() != null && user.getRole().equals("COURIER")) {
        getView().setPostboxBtn(true);
      } else {
        if (user.getPhoto() != null && !user.getPhoto().isEmpty()) {
          getView().loadPhoto(user.getPhoto());
        }
        getView().setPostboxBtn(false);
      }
    } else {
      // No stored user means nothing is filled in; only the error is shown.
      getView().showError(R.string.authNotFound);
    }
  }

  /**
   * A null id clears the field. Otherwise a placeholder shows until the request ends: a success
   * replaces it with the store title, and an error response or network failure clears it.
   */
  public void loadMachine(Long id) {
    if (id == null) {
      getView().setFavoriteMachine("");
      return;
    }

    getView().setFavoriteMachine("Загрузка...");

    RestUpsu.getInstance().getApi().getStoreById(String.valueOf(id)).enqueue(new Callback<Store>() {
      @Override
      public void onResponse(Call<Store> call, Response<Store> response) {
        // The view can be detached before the response arrives; in that case the result is
        // dropped.
        if (getView() == null) return;
        if (response.isSuccessful()) {
          getView().setFavoriteMachine(response.body().getTitle());
        } else {
          getView().setFavoriteMachine("");
        }
      }

      @Override
      public void onFailure(Call<Store> call, Throwable t) {
        getView().setFavoriteMachine("");
      }
    });
  }

  public void setLastChosenMachine(Store machine) {
    this.lastChosenMachine = machine;
    // A null machine is only stored. A non-null machine is shown and immediately triggers a full
    // profile save, outside edit mode too.
    if (machine != null) {
      getView().setFavoriteMachine(machine.getTitle());
      saveChanges();
    }
  }

  public void changeBtnAction() {
    // The first press enters edit mode and the second validates and saves; the mode is cleared
    // only when the save succeeds.
    if (isRedactMode) {
      checkFields();
    } else {
      editProfile();
    }
  }

  private void checkFields() {
    // An empty email is allowed. An invalid one shows an error and leaves edit mode on, so the
    // user can correct it.
    if (!TextUtils.isEmpty(getView().getEmail())) {
      if (TextUtil.isEmailAddressValid(getView().getEmail())) {
        saveChanges();
      } else {
        getView().showError(R.string.emailNotCorrect);
      }
    } else {
      saveChanges();
    }
  }

  private void saveChanges() {
    getView().disableChangeBtn();

    // The display name "First Last" goes back as first and last name, with a null phone. The
    // machine id is null when no machine has been chosen.
    String[] names = getView().getName().trim().split(" ", 2);
    // The first space splits the trimmed name: "A B C" gives first "A" and last "B C", and a
    // single word gives an empty last name.
    Rest.getInstance().getApi().updateUser(names[0],
            names.length > 1 ? names[1].trim() : "",
            getView().getEmail(),
            null,
            getView().getCity(),
            lastChosenMachine != null ? Integer.valueOf(lastChosenMachine.getId()) : null)
            .enqueue(new Callback<User>() {
              @Override
              public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                  User.updateUserDB(response.body());
                  // Only the stored user changes once the screen has been left.
                  if (getContext() == null) return;
                  isRedactMode = false;
                  getView().disableRedactFields();
                  // Refills the fields, the name editor's too, from the saved user.
                  SettingsUserPresenter.this.init();
                } else {
                  // A failed response leaves edit mode and the entered values untouched, so
                  // pressing the button again retries.
                  getView().showError(R.string.saveError);
                }
                getView().enableChangeBtn();
              }

              @Override
              public void onFailure(Call<User> call, Throwable t) {
                getView().showError(R.string.networkError);
                getView().enableChangeBtn();
              }
            });
  }

  /**
   * Called by the name editor. It sends only first name, last name and email, with phone, city and
   * machine as null, and on success follows the same database-write, reset and init path as the
   * full save.
   */
  public void saveChanges(String firstName, String lastName, String email) {
    getView().disableChangeBtn();

    Rest.getInstance().getApi().updateUser(firstName, lastName, email, null, null, null)
            .enqueue(new Callback<User>() {
              @Override
              public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                  User.updateUserDB(response.body());
                  // Only the stored user changes once the screen has been left.
                  if (getContext() == null) return;
                  isRedactMode = false;
                  getView().disableRedactFields();
                  SettingsUserPresenter.this.init();
                } else {
                  getView().showError(R.string.saveError);
                }
                getView().enableChangeBtn();
              }

              @Override
              public void onFailure(Call<User> call, Throwable t) {
                getView().showError(R.string.networkError);
                getView().enableChangeBtn();
              }
            });
  }



  public void updatePhoto(File file) {
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    builder.addFormDataPart("photo",
            file.getName(),
            RequestBody.create(MediaType.get("image/*"), file));

    RequestBody requestBody = builder.build();

    Rest.getInstance().getApi().updateUser(requestBody).enqueue(new Callback<User>() {
      @Override
      public void onResponse(Call<User> call, Response<User> response) {
        if (response.isSuccessful()) {
          User user = response.body();
          User.updateUserDB(user);
          // The database is updated first, so the new photo persists even after the screen has
          // been left.
          if (getContext() == null) return;
          if (user.getPhoto() != null && !user.getPhoto().isEmpty()) {
            getView().loadPhoto(user.getPhoto());
          }
        } else {
          getView().showError(R.string.saveError);
        }
        getView().enableChangeBtn();
      }

      @Override
      public void onFailure(Call<User> call, Throwable t) {
        getView().showError(R.string.networkError);
      }
    });
  }

  private void editProfile() {
    // Only unlocks the name and email fields; nothing is saved until checkFields runs on the next
    // press.
    isRedactMode = true;
    getView().enableRedactFields();
  }

  public boolean isRedactMode() {
    return isRedactMode;
  }
}
