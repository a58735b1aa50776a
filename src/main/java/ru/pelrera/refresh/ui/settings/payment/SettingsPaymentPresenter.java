package ru.pelrera.refresh.ui.settings.payment;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.Machine;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Store;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.settings.user.SettingsUserView;
import ru.pelrera.refresh.utils.TextUtil;

/**
 * Shows the stored user's profile and favourite machine, switches between read-only and edit mode,
 * and saves changes through the REST API.
 */
public class SettingsPaymentPresenter extends BasePresenter<SettingsUserView> {

    // Режим редактирования
    private boolean isRedactMode = false;

    // Выбранный автомат
    private Machine lastChosenMachine = null;


    /**
     * Инициализация
     */
    public void init(){
        // делаем поля неактивными
        getView().disableRedactFields();
        // Init always starts read-only, even if edit mode was on before.
        isRedactMode = false;

        // загрузить данные из БД
        User user = App.getDataBase().userDao().getUser();

        // With no stored user only an error is shown, and the fields keep whatever they held.
        if (user == null) {
            getView().showError(R.string.authNotFound);
        } else {

            // заполнить поля
            // имя / фамилия
            if (!TextUtils.isEmpty(user.getFirstName())) {
                // The last name is added only after a first name, so a lone last name is not
                // shown. Example: "Ivan" and "Petrov" give "Ivan Petrov".
                String name = user.getFirstName();

                if (!TextUtils.isEmpty(user.getLastName())) {
                    name += " " + user.getLastName();
                }

                getView().setName(name);
            }

            // email
            if (!TextUtils.isEmpty(user.getEmail())) {
                getView().setEmail(user.getEmail());
            }

            // city
            if (!TextUtils.isEmpty(user.getCity())) {
                getView().setCity(user.getCity());
            }

            // phone
            getView().setPhone(user.getRawPhoneNumber());

            // Любимый автомат
            if (user.getFavoriteMachine() != null) {
                loadMachine(user.getFavoriteMachine());
            }

            // Права курьера
            if (user.getRole()!=null && user.getRole().equals("COURIER")){
                getView().setPostboxBtn(true);
            } else {
                getView().setPostboxBtn(false);
            }

        }
    }

    /**
     * Загрузка автомата
     * @param machineId id автомата
     */
    public void loadMachine(Long machineId) {
        // Если Id нулевой
        if ( machineId == null) {
            // Очищаем и выходим
            getView().setFavoriteMachine("");
            // A null id clears the field and sends no request.
            return;
        }

        // В поле пишем, что идет загрузка
        getView().setFavoriteMachine("Загрузка...");

        // запрос в Апси
        RestUpsu.getInstance().getApi().getStoreById(String.valueOf(machineId)).enqueue(new Callback<Store>() {
            // A non-success status or a network failure leaves the field empty without showing an
            // error.
            @Override
            public void onResponse( Call<Store> call,
                                    Response<Store> response) {
                // При успешном запросе - записываем
                if (response.isSuccessful()) {
                    getView().setFavoriteMachine(response.body().getTitle());
                } else {
                    // При ошибке - просто оставляем пустым
                    getView().setFavoriteMachine("");
                }
            }

            @Override
            public void onFailure( Call<Store> call,
                                   Throwable t) {
                // При ошибке - просто оставляем пустым
                getView().setFavoriteMachine("");
            }
        });
    }

    /**
     * Установка выбранного автомата
     * @param machine Machine
     */
    public void setLastChosenMachine(Machine machine) {
        // The machine is stored before saveChanges so its pk goes into the update. A null machine
        // sends a null pk and leaves the field text unchanged.
        lastChosenMachine = machine;

        // пишем название в поле
        if (machine != null) {
            // The save runs at once, even outside edit mode, with the name, email and city the
            // view currently holds.
            getView().setFavoriteMachine(lastChosenMachine.getName());
        }

        // отправляем запрос на сохранение
        saveChanges();
    }

    /**
     * По нажатию на разные кнопки выполняется разные действия
     */
    public void changeBtnAction(){
        // Если уже в режиме редактирования
        if (isRedactMode){
            // проверить и сохранить изменения
            checkFields();
        } else {
            // перейти в режим редактирования
            editProfile();
        }
    }

    /**
     * Проверка введенных пользователем полей
     */
    private void checkFields(){
        // Если поле почты не пустое
        if (!TextUtils.isEmpty(getView().getEmail())) {
            // проверить корректность
            if (TextUtil.isEmailAddressValid(getView().getEmail())) {
                // An empty email skips validation and is saved as is.
                saveChanges();
            } else {
                getView().showError(R.string.emailNotCorrect);
            }

        } else {
            // если поле пустое - сохранить
            saveChanges();
        }

    }

    /**
     * Сохранить изменения
     */
    private void saveChanges(){
        // отключить кнопку во избежание действий
        getView().disableChangeBtn();

        // запрос на обновление данных
        Rest.getInstance().getApi()
                .updateUser(getView().getName(),
                        "",
                        getView().getEmail(),
                        null,
                        getView().getCity(),
                        // из автоматов берем pk, если он есть - передаем значение, если нет - null
                        ((lastChosenMachine!=null)?lastChosenMachine.getPk():null)
                        ).
                        enqueue(new Callback<User>() {
                            // Edit mode ends only on success, so after a failed save the fields
                            // stay editable. The button is re-enabled on every outcome so the user
                            // can retry.
                            @Override
                            public void onResponse( Call<User> call,
                                                    Response<User> response) {

                                // при успешном выполнении
                                if (response.isSuccessful()) {

                                    // записываем данные в БД
                                    User.updateUserDB(response.body());

                                    // выходим из режима редактирования
                                    isRedactMode = false;
                                    // The database is updated from the server's reply before the
                                    // fields are locked.
                                    getView().disableRedactFields();
                                } else {
                                    // при ошибке показываем сообщение
                                    getView().showError(R.string.saveError);
                                }

                                // вне зависимости от результата включаем кнопку
                                getView().enableChangeBtn();
                            }

                            // Network failures show a different message from errors returned by
                            // the server.
                            @Override
                            public void onFailure( Call<User> call,
                                                   Throwable t) {
                                // при ошибке показываем сообщение об ошибке
                                getView().showError(R.string.networkError);

                                // опять активируем кнопку
                                getView().enableChangeBtn();
                            }
                        });


    }

    /**
     * Перейти в режим редактирования
     */
    private void editProfile(){
        // включаем режим редактирования
        isRedactMode = true;

        // делаем все поля активными
        getView().enableRedactFields();
    }


    //
    // Геттеры
    //
    public boolean isRedactMode() {
        return isRedactMode;
    }
}
