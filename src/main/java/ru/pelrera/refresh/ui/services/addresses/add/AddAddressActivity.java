/*
 * Creates, edits or deletes one address of the current user. With no intent extras it starts from
 * an empty Address; otherwise it edits the parcelable "address" extra and shows the remove button.
 * Text watchers copy the address and phone fields into the Address as the user types, and the city
 * is picked in CityActivity and stored when that screen returns. save sends the Address to
 * createAddress or updateAddress and returns the server's copy as "address", while remove returns
 * only "id", which is how AddressActivity tells a deletion from a save.
 */
package ru.pelrera.refresh.ui.services.addresses.add;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.model.upsu.City;
import ru.pelrera.refresh.network.AddressRequest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.services.addresses.citys.CityActivity;
import ru.pelrera.refresh.utils.AlertUtil;

public class AddAddressActivity extends BaseActivity {

    @BindView(R.id.toolbarTxt)
    TextView toolbarTxt;
    @BindView(R.id.city)
    TextInputEditText city;
    @BindView(R.id.cityLayout)
    TextInputLayout cityLayout;
    @BindView(R.id.address)
    TextInputEditText addressText;
    @BindView(R.id.addressLayout)
    TextInputLayout addressLayout;
    @BindView(R.id.mobile)
    TextInputEditText mobile;
    @BindView(R.id.mobileLayout)
    TextInputLayout mobileLayout;
    @BindView(R.id.addressBack)
    LinearLayout addressBack;
    @BindView(R.id.remove)
    Button remove;

    private Address address;
    /**
     * Id of the locally stored user, sent with every create or update request.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ButterKnife.bind(this);
        bindView(this);

        userId = App.getDataBase().userDao().getUser().getId();

        // Any extras at all select edit mode, so a caller opening this screen for a new address
        // must pass none.
        if (getIntent().getExtras() == null){
            toolbarTxt.setText("Добавить адрес");
            remove.setVisibility(View.GONE);
            address = new Address();
        } else {
            toolbarTxt.setText("Изменить адрес");
            remove.setVisibility(View.VISIBLE);
            address = getIntent().getExtras().getParcelable("address");
            city.setText(address.getCity().getTitle());
            addressText.setText(address.getAddress());
            // The comment field of the Address holds the phone number shown in the mobile input.
            mobile.setText(address.getComment());
        }

        mobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @OnTextChanged(R.id.address)
    void addressChange(Editable e){
        // Keeps the Address in step with the field, so save reads the Address rather than the
        // views.
        address.setAddress(e.toString());
    }

    @OnTextChanged(R.id.mobile)
    void mobileChange(Editable e){
        address.setComment(e.toString());
    }

    @OnClick({R.id.city, R.id.cityLayout})
    void changeCity(){
        startActivityForResult(new Intent(this, CityActivity.class), 424);
    }

    @OnClick(R.id.back)
    public void back() {
        onBackPressed();
    }

    @OnClick(R.id.save)
    public void save(){
        // The city and a non-empty address are required; the phone comment may be empty or null.
        if (address.getCity() == null){
            AlertUtil.showOkDialog(this, "Город обязателен для заполнения", ()->{});
            return;
        }
        if (address.getAddress() == null || address.getAddress().length() < 1){
            AlertUtil.showOkDialog(this, "Адрес обязателен для заполнения", ()->{});
            return;
        }

        // Shared by create and update: on success the Address from the response body is returned
        // to the caller, and this screen closes with RESULT_OK.
        Callback<Address> callback = new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                if (response.isSuccessful()){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("address", response.body());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AlertUtil.showOkDialog(AddAddressActivity.this,  "Ошибка",() ->{});
                }
            }
            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                AlertUtil.showOkDialog(AddAddressActivity.this, "Неожиданная ошибка",() ->{});
            }
        };

        AddressRequest request = new AddressRequest(userId, address.getCity().getId(), address.getAddress(), address.getComment());
        // A null id means the Address has never been stored on the server, so it is created;
        // otherwise the existing record is updated by its id.
        if (address.getId() == null){
            RestUpsu.getInstance().getApi().createAddress(request)
                    .enqueue(callback);
        } else {
            RestUpsu.getInstance().getApi().updateAddress(address.getId(), request)
                    .enqueue(callback);
        }
    }

    @OnClick(R.id.remove)
    public void remove(){
        // The delete request runs only after the user confirms the dialog.
        AlertUtil.showCancelDialog(this, "Вы уверены что хотите удалить адрес?", () -> {
            RestUpsu.getInstance().getApi().deleteAddress(address.getId())
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()){
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Only the id is returned; the missing "address" extra is what
                                // makes AddressActivity remove the item instead of updating it.
                                bundle.putInt("id", address.getId());
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                AlertUtil.showOkDialog(AddAddressActivity.this,  "Ошибка",() ->{});
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            AlertUtil.showOkDialog(AddAddressActivity.this, "Неожиданная ошибка",() ->{});
                        }
                    });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 424 matches the city picker started in changeCity; the chosen City is
        // stored on the Address and its title is shown in the field.
        if (requestCode == 424 && resultCode == RESULT_OK){
            address.setCity(data.getExtras().getParcelable("city"));
            city.setText(address.getCity().getTitle());
        }
    }
}
