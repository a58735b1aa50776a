/*
 * Fragment that shows the signed-in user's profile (name, phone, email, city, photo and favorite
 * machine) and lets them edit name and email, replace the photo, choose a favorite machine, toggle
 * the payment-scan setting and log out. onCreateView creates a SettingsUserPresenter, attaches
 * this fragment as its view and calls init, which fills the widgets through the setters below.
 * Clicks are forwarded to the presenter, and results from the machine chooser and the image picker
 * return through onActivityResult before being handed to it. The payment-scan switch bypasses the
 * presenter and is read and written directly in SPrefUtil.
 */
package ru.pelrera.refresh.ui.settings.user;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.Store;
import ru.pelrera.refresh.ui.favoriteMachine.FavoriteMachineChoserActivity;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxActivity;
import ru.pelrera.refresh.ui.services.addresses.AddressActivity;
import ru.pelrera.refresh.ui.splash.SplashActivity;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.KeyUtil;
import ru.pelrera.refresh.utils.SPrefUtil;
import ru.pelrera.refresh.utils.TextUtil;

public class SettingsUser extends BaseFragment<SettingsUserPresenter> implements SettingsUserView {
  @BindView(R.id.root) View root;
  @BindView(R.id.city) TextView city;
  @BindView(R.id.name) TextView name;
  @BindView(R.id.favoriteMachine) EditText favoriteMachine;
  @BindView(R.id.phone) MaskedEditText phone;
  @BindView(R.id.email) TextView email;
  @BindView(R.id.photo) ImageView photo;
  @BindView(R.id.change) Button change;
  @BindView(R.id.postbox) Button postbox;
  /**
   * Mirrors the payment-scan flag in SPrefUtil: it is set in onCreateView and written back in
   * paymentChange.
   */
  @BindView(R.id.purchaseScan) Switch paymentScan;
  /**
   * The three edit_* fields live inside editUserLayout, the inline name editor that showNameEditor
   * and hideNameEditor toggle.
   */
  @BindView(R.id.edit_first_name) EditText editFirstName;
  @BindView(R.id.edit_last_name) EditText editLastName;
  @BindView(R.id.edit_email) EditText editEmail;
  @BindView(R.id.edit) TextView edit;
  @BindView(R.id.save) TextView save;
  @BindView(R.id.edit_user_layout) View editUserLayout;

  /**
   * Request codes for the gallery intent and the storage-permission prompt in pickImage; the
   * ImagePicker flow uses ImagePicker.REQUEST_CODE instead.
   */
  private final int PICK_IMAGE_REQUEST_CODE = 1000;
  private final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1001;

  public static SettingsUser getInstance() {
    return new SettingsUser();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings_user, container, false);
    bindView(view, new SettingsUserPresenter());
    // attachView has to come before init, because init immediately calls back into this view
    // (disableRedactFields and the setters).
    getPresenter().attachView(this);

    getPresenter().init();
    // Runs after init so the switch starts from the stored flag; the change listener this triggers
    // finds the value already saved and writes nothing.
    paymentScan.setChecked(SPrefUtil.getPaymentScan(getContext()));

    return view;
  }

  /**
   * Leaves phone non-focusable, and enableRedactFields restores focus only to name and email, so
   * the phone number is never editable here.
   */
  @Override
  public void disableRedactFields() {
    KeyUtil.hideKeyboard(getActivity(), name);
    KeyUtil.hideKeyboard(getActivity(), email);
    name.setFocusable(false);
    phone.setFocusable(false);
    email.setFocusable(false);
    change.setText(getString(R.string.change));
  }

  @Override
  public void enableRedactFields() {
    name.setFocusable(true);
    name.setFocusableInTouchMode(true);
    email.setFocusable(true);
    email.setFocusableInTouchMode(true);
    change.setText(getString(R.string.save));
  }

  @Override
  public void setPostboxBtn(boolean isVisible) {
    // INVISIBLE keeps the button's layout space, so the surrounding layout does not shift for
    // non-courier users.
    if (isVisible) {
      postbox.setVisibility(View.VISIBLE);
    } else {
      postbox.setVisibility(View.INVISIBLE);
    }
  }

  @OnClick(R.id.favoriteMachine)
  void changeFavoriteMachine() {
    Intent intent = new Intent(getContext(), FavoriteMachineChoserActivity.class);
    // 181 is the request code that onActivityResult matches; the chooser returns a Store under the
    // "machine" extra.
    startActivityForResult(intent, 181);
  }

  @OnClick(R.id.deliveryAddress)
  void changeDeliveryAddress() {
    startActivity(new Intent(getContext(), AddressActivity.class));
  }

  @OnClick(R.id.postbox)
  void postBox() {
    Intent intent = new Intent(getContext(), AddBoxActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.change)
  void change() {
    // The presenter disables this button while a save request is in flight, so this check drops
    // repeated taps until a callback re-enables it.
    if (change.isEnabled()) {
      getPresenter().changeBtnAction();
    }
  }

  @OnClick(R.id.photo)
  void onPhotoClick() {
    // Square crop, a compress limit of 1024 and results capped at 1080x1080; the picked file comes
    // back in onActivityResult under ImagePicker.REQUEST_CODE.
    ImagePicker.Companion.with(this)
            .cropSquare()
            .compress(1024)
            .maxResultSize(1080, 1080)
            .start();
  }

  @OnClick(R.id.exit)
  void exit() {
    // Nothing is cleared unless the user confirms the dialog. Confirming wipes the prefs, the
    // stored user and the token, then restarts at SplashActivity with NEW_TASK and CLEAR_TASK so
    // the back stack is discarded and Back cannot return to this screen.
    AlertUtil.showCancelDialog(getContext(), getString(R.string.doYouReallyExit), () -> {
      SPrefUtil.clearData(getContext());
      App.getDataBase().userDao().deleteUser();
      App.setToken(null);
      Intent intent = new Intent(getContext(), SplashActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    });
  }

  @OnCheckedChanged(R.id.purchaseScan)
  void paymentChange(Switch button, boolean isChecked) {
    // Writes only when the value differs from the stored one, which keeps the programmatic
    // setChecked in onCreateView from causing a write.
    if (SPrefUtil.getPaymentScan(getContext()) != isChecked) {
      SPrefUtil.savePaymentScan(getContext(), isChecked);
    }
  }

  @Override
  public void showError(int error) {
    Snackbar.make(root, error, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  public void showError(String error) {
    Snackbar.make(root, error, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  public String getName() {
    return name.getText().toString();
  }

  @Override
  public String getPhone() {
    // Returns the digits without the mask characters.
    return phone.getRawText();
  }

  @Override
  public String getEmail() {
    return email.getText().toString();
  }

  @Override
  public String getCity() {
    return city.getText().toString();
  }

  @Override
  public void setName(String name) {
    this.name.setText(name);
  }

  @Override
  public void setFirstName(String firstName) {
    this.editFirstName.setText(firstName);
  }

  @Override
  public void setLastName(String lastName) {
    this.editLastName.setText(lastName);
  }

  @Override
  public void loadPhoto(String url) {
    GlideApp.with(getContext()).load(url).into(photo);
  }

  @Override
  public void setPhone(String phone) {
    this.phone.setText(phone);
  }

  @Override
  public void setEmail(String email) {
    this.email.setText(email);
    // Fills both the display field and the name editor's email field, so the editor opens with the
    // current address.
    this.editEmail.setText(email);
  }

  @Override
  public void setCity(String city) {
    this.city.setText(city);
  }

  @Override
  public void setFavoriteMachine(String name) {
    this.favoriteMachine.setText(name);
  }

  @Override
  public void enableChangeBtn() {
    this.change.setEnabled(true);
  }

  @Override
  public void disableChangeBtn() {
    this.change.setEnabled(false);
  }

  public void showNameEditor() {
    // INVISIBLE keeps the edit link's space while the editor is open; hideNameEditor brings it
    // back and collapses the editor with GONE.
    edit.setVisibility(View.INVISIBLE);
    editUserLayout.setVisibility(View.VISIBLE);
  }

  public void hideNameEditor() {
    edit.setVisibility(View.VISIBLE);
    editUserLayout.setVisibility(View.GONE);
  }

  @OnClick(R.id.edit)
  void onEditClick() {
    showNameEditor();
    editFirstName.requestFocus();
  }

  /**
   * An empty email is accepted, and an invalid one shows an error and keeps the editor open. A
   * first name of only spaces (for example "  ") trims to empty and does nothing, with no message.
   * On a valid save the editor closes at once, without waiting for the server reply.
   */
  @OnClick(R.id.save)
  void onSaveClick() {
    String nameValue = editFirstName.getText().toString();

    String emailValue = editEmail.getText().toString();
    if (!TextUtils.isEmpty(emailValue) && !TextUtil.isEmailAddressValid(emailValue)) {
      showError(R.string.emailNotCorrect);
      return;
    }
    if (!nameValue.trim().isEmpty()) {
      getPresenter().saveChanges(editFirstName.getText().toString(),
              editLastName.getText().toString(),
              editEmail.getText().toString());
      hideNameEditor();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 181) {
      Bundle bundle = data != null ? data.getExtras() : null;
      // Cancel or missing extras clear the chosen machine without saving.
      if (resultCode == Activity.RESULT_OK && bundle != null) {
        Store machine = bundle.getParcelable("machine");
        getPresenter().setLastChosenMachine(machine);
      } else {
        getPresenter().setLastChosenMachine(null);
      }
    } else if (requestCode == ImagePicker.REQUEST_CODE) {
      // Only RESULT_OK reaches the update. The File is built from the URI's path component, so the
      // path is taken as a direct file-system path.
      switch (resultCode) {
        case Activity.RESULT_OK:
          Uri image = data.getData();
          if (image != null) {
            String imagePath = image.getPath();
            if (imagePath != null) {
              File imageFile = new File(imagePath);
              getPresenter().updatePhoto(imageFile);
            }
          }
          break;
        default:
          // Unsuccessful picker results skip the base handling
          return;
      }
    }
    // Reached for the chooser result, for a successful picker result and for any other request
    // code.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * When the storage permission is held, opens the gallery with crop extras for a 16:9 aspect.
   * Otherwise it asks for the permission, and onRequestPermissionsResult calls this method again
   * once the permission is granted.
   */
  private void pickImage() {
    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
      pickImageIntent.setType("image/*");
      pickImageIntent.putExtra("crop", "true");
      pickImageIntent.putExtra("scale", true);
      pickImageIntent.putExtra("aspectX", 16);
      pickImageIntent.putExtra("aspectY", 9);
      startActivityForResult(pickImageIntent, PICK_IMAGE_REQUEST_CODE);
    } else {
      ActivityCompat.requestPermissions(
              requireActivity(),
              new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
              READ_EXTERNAL_STORAGE_REQUEST_CODE
      );
    }
  }

  @Override
  public void onRequestPermissionsResult(
          int requestCode,
          @NonNull String[] permissions,
          @NonNull int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults (the prompt was dismissed) or a denial does nothing, so there is no
    // retry loop.
    if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      pickImage();
    }
  }

  /**
   * Looks up the MediaStore DATA column for the URI. Returns null when the query gives no cursor
   * or no rows, and closes the cursor on both the found and the not-found paths.
   */
  File uriToImageFile(Uri uriImage) {
    String[] filePathColumn = {MediaStore.Images.Media.DATA};
    Cursor cursor = getContext().getContentResolver().query(uriImage, filePathColumn, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String pictureFilePath = cursor.getString(columnIndex);
        cursor.close();
        return new File(pictureFilePath);
      }
      cursor.close();
    }
    return null;
  }

  Bitmap uriToBitmap(Uri selectedFileUri) throws IOException {
    ContentResolver resolver = getContext().getContentResolver();
    // Throws IOException when the resolver cannot open the image.
    return MediaStore.Images.Media.getBitmap(resolver, selectedFileUri);
  }
}
