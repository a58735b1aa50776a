/*
 * Drives a five-step wizard for putting a parcel into a postbox: choose the postbox, enter
 * recipient data, show a barcode, enter the cell number, then see the result. Each step method
 * stores its input, moves currentStep and tells the view the new step along with a progress width
 * of step times 200. The steps must be called in this order, because saveBoxNumber sends the
 * postbox id, phone and names saved earlier in its createParcel request.
 */
package ru.pelrera.refresh.ui.postbox.addBox;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.Postbox;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.utils.AlertUtil;

public class AddBoxPresenter extends BasePresenter<AddBoxView> {

    /**
     * 0 before init; 1 to 4 are input steps and 5 means the parcel was created.
     */
    private int currentStep = 0;
    /**
     * Width per step, e.g. step 3 gives 3 * 200 = 600.
     */
    private int stepMultiplier = 200;

    private Postbox postBox;
    private String phone;
    private String firstName;
    private String lastName;

    public void init() {
        currentStep = 1;
        getView().updateStep(currentStep, currentStep * stepMultiplier);
        getView().chosePostbox();
    }

    public void calculateTitle() {
        // Steps without a case, 0 and 5, get an empty title.
        switch (currentStep) {
            case 1:
                getView().updateTitle("Выберете постомат");
                break;
            case 2:
                getView().updateTitle("Введите данные получателя");
                break;
            case 3:
                getView().updateTitle("Поднесите код к считывателю");
                break;
            case 4:
                getView().updateTitle("Введите номер ячейки");
                break;
            default:
                getView().updateTitle("");
                break;
        }
    }

    public void savePostBox(Postbox postbox) {
        this.postBox = postbox;
        currentStep = 2;
        getView().updateStep(currentStep, currentStep * stepMultiplier);
        getView().inputPhone();

    }

    public void savePhone(String phone, String firstName, String lastName) {
        this.phone = phone;
        this.firstName = firstName;
        this.lastName = lastName;
        currentStep = 3;
        getView().updateStep(currentStep, currentStep * stepMultiplier);
        getView().showBarcode();
    }

    public void barcodeShowed() {
        currentStep = 4;
        getView().updateStep(currentStep, currentStep * stepMultiplier);
    }

    public void saveBoxNumber(String box) {
        // Requires savePostBox to have run first, since postBox is read here.
        Rest.getInstance().getApi().createParcel(postBox.getId(), this.phone, this.firstName, this.lastName, box).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    currentStep = 5;
                    getView().updateStep(currentStep, currentStep * stepMultiplier);
                    getView().uploadData();
                } else {
                    // The view is cast to BaseActivity to host the dialog, so it must be one. Yes
                    // resends with the same box number; no closes the view.
                    AlertUtil.showCancelDialog((BaseActivity) getView(),
                            "Произошла ошибка при добавлении посылки\n" +
                                    "Попробовать еще раз?", new AlertUtil.TwoBtn() {
                                @Override
                                public void yes() {
                                    saveBoxNumber(box);
                                }

                                @Override
                                public void no() {
                                    getView().fin();
                                }
                            });
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Network failures get the same retry dialog as unsuccessful responses.
                AlertUtil.showCancelDialog((BaseActivity) getView(),
                        "Произошла ошибка при добавлении посылки\n" +
                                "Попробовать еще раз?", new AlertUtil.TwoBtn() {
                            @Override
                            public void yes() {
                                saveBoxNumber(box);
                            }

                            @Override
                            public void no() {
                                getView().fin();
                            }
                        });
            }
        });
    }

    public void addNewBox() {
        // Only the phone is cleared; the names stay, and the flow re-enters step 2 with the same
        // postbox.
        this.phone = null;
        savePostBox(postBox);
    }

    public boolean isBack() {
        // At step 5 the view is closed and false is returned; from steps 2 to 4 the step drops by
        // one, e.g. 3 to 2 with width 400; at 1 or 0 nothing changes and true is returned.
        if (currentStep == 5) {
            getView().fin();
            return false;
        } else if (currentStep > 1) {
            currentStep--;
            getView().updateStep(currentStep, currentStep * stepMultiplier);
            return true;
        }
        return true;
    }
}
