/*
 * Builds the company list for the fragment and handles taps on it. init reads the favourite
 * machine from the user record and the fastfood-scan flag from preferences, then either shows a
 * message or sets up the adapter and starts loadData. loadData fetches one company by a fixed id
 * and adds it as a single InitialServiceTypeCounter. A second path turns a flat list of services
 * into one counter per company by filtering, deduplicating companies and collecting their distinct
 * service types. The view must be attached before init, since most steps report through getView.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyOnly;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.CompanyAdapterOnly;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.InitialServiceTypeCounter;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.ServiceListCategoryActivity;
import ru.pelrera.refresh.utils.SPrefUtil;

public class ServiceListCompanyOnlyPresenter extends BasePresenter<ServiceListCompanyOnlyMvp> implements Click<InitialServiceTypeCounter> {

    /**
     * Null until initView runs; cleanLoad and updateFavoriteMachine check it to tell whether a
     * list was ever set up.
     */
    private CompanyAdapterOnly adapter;
    /**
     * Id of the user's chosen machine, null when none is chosen; formatData compares it with the
     * id= part of company titles.
     */
    private Long favoriteMachine;
    private RecyclerView recycler;
    /**
     * Read from preferences in init; when true the list is shown even without a favourite machine.
     */
    private boolean scanFastfood = false;

    public void init(RecyclerView recycler) {
        this.recycler = recycler;
        favoriteMachine = App.getDataBase().userDao().getUser().getFavoriteMachine();
        updateCartDb();
        scanFastfood = SPrefUtil.getPaymentScan(((BaseFragment) getView()).getContext());
        // Case table: with the scan flag set the list is shown; otherwise having no machine shows
        // the message and stops the spinner, and having a machine shows the list.
        if (scanFastfood) {
            initView();
        } else {
            if (favoriteMachine == null) {
                getView().setErrorTxt("Выберите свою Ситикапсулу для просмотра списка товаров и услуг");
                getView().refreshTrigger(false);
            } else {
                initView();
            }
        }
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(((BaseFragment) getView()).getContext());
        recycler.setLayoutManager(manager);
        // A new adapter is made on each call, so rerunning init replaces the old adapter and its
        // rows.
        adapter = new CompanyAdapterOnly(this);
        recycler.setAdapter(adapter);
        getView().refreshTrigger(true);
        loadData();
    }

    public void updateCartDb() {
        DatabaseHelper.getOrders(data -> getView().updateCartValue(data.size()));
    }

    public void updateFavoriteMachine() {
        // The adapter only exists once a list has been shown
        if (adapter != null) adapter.clear();
        // init rereads the favourite machine and the scan flag, then decides again between the
        // message and a new load.
        init(recycler);
    }

    private void loadData() {
        RestUpsu.getInstance().getApi().getCompany("25").enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                // A non-2xx reply shows inline text, and in either case the spinner stops if the
                // view is still attached.
                if (response.isSuccessful()) {
                    settingsAdapter(response.body());
                } else {
                    getView().setErrorTxt("Не удалось получить список компаний");
                }
                if (isViewAttached()) getView().refreshTrigger(false);
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                if (isViewAttached()) {
                    getView().showError(R.string.networkError);
                    getView().refreshTrigger(false);
                }
            }
        });
    }

    private void settingsAdapter(Company company) {
        List<InitialServiceTypeCounter> data = new ArrayList<>();
        data.add(new InitialServiceTypeCounter(company));
        adapter.addData(data);
    }

    /**
     * The steps must run in this order, because formatValidData and checkTypes read each service's
     * company without a null check and formatData only passes services that have one.
     */
    private void settingsAdapter(List<Service> tmpList) {
        //1-форматируем список
        List<Service> validData = formatData(tmpList);
        //Массив компаний
        List<Service> company = formatValidData(validData);
        //Собираем данные по компаниям
        List<InitialServiceTypeCounter> data = checkTypes(validData, company);
        adapter.addData(data);
    }

    private List<Service> formatData(List<Service> list) {
        List<Service> data = new ArrayList<>();
        for (Service service : list) {
            //1-Если активен и не архивный
            if (service.getActive() && !service.isArchived() && service.getCompany() != null && !TextUtils.isEmpty(service.getCompany().getTitle())) {
                // A fastfood-category company is kept without a machine check when the scan flag
                // is set; every other service falls through to the machine match.
                if (scanFastfood && service.getCompany().getCategory() != null && service.getCompany().getCategory().getTitle().equals("fastfood")) {
                    data.add(service);
                } else if (favoriteMachine != null) {
                    /*
                      2-если компания не null, то сравниваем id выбранной ситикапсулы(favoriteMachine) и компании (компания и машина одно и тоже )
                      Если содержат значение id=
                    */
                    String[] split = service.getCompany().getTitle().split("!");
                    // Example: the title "Cafe!id=42" splits into "Cafe" and "id=42"; the second
                    // part yields 42, and the service is kept when favoriteMachine is 42.
                    for (String sp : split) {
                        if (sp.contains("id=")) {
                            try {
                                Long tmpId = Long.valueOf(sp.replace("id=", ""));
                                if (tmpId.equals(favoriteMachine)) data.add(service);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // The message is set when nothing passes, but the empty list is still returned and
        // processed.
        if (data.size() == 0 && getView() != null) {
            getView().setErrorTxt("Для выбранной Ситикапсулы товары и услуги отсутствуют");
        }
        return data;
    }

    private List<Service> formatValidData(List<Service> list) {
        List<Service> data = new ArrayList<>();
        // Empty input returns an empty list here, because get(0) below would throw on it.
        if (list.size() < 1) return data;//В списке отсутствуют даные

        data.add(list.get(0));

        for (Service service : list) {//Сравниваем каждую компанию из полученного списка iTem c уже валидным списком, если есть совпадение то такой компний не создаем
            boolean isLoopHasChange = false;
            // Keeps the first service seen for each company id, in order: companies A, B, A, C
            // give A, B, C.
            for (Service expCom : data) {
                if (expCom.getCompany().getId().equals(service.getCompany().getId())) {
                    isLoopHasChange = true;
                    break;
                }
            }
            if (!isLoopHasChange) data.add(service);
        }
        return data;
    }

    //Проверяем типы услуг, которые предоставляет компания
    private List<InitialServiceTypeCounter> checkTypes(List<Service> list, List<Service> companyList) {
        List<InitialServiceTypeCounter> data = new ArrayList<>();
        for (Service company : companyList) {
            InitialServiceTypeCounter counter = new InitialServiceTypeCounter(company.getCompany());
            data.add(counter);
            for (Service service : list) {
                if (service.getCompany() != null && company.getCompany().getId().equals(service.getCompany().getId())) {
                    // Each type is added once per id; for company A with services typed 3, 3, none
                    // and 5, the types end up as 3, -1, 5.
                    if (service.getType() != null) {
                        if (counter.getTypes().size() > 0) {
                            boolean find = false;
                            for (ServiceType type : counter.getTypes()) {
                                if (type.getId().equals(service.getType().getId())) find = true;
                            }
                            if (!find) counter.getTypes().add(service.getType());
                        } else {
                            counter.getTypes().add(service.getType());
                        }
                    } else {
                        if (counter.getTypes().size() > 0) {
                            boolean find = false;
                            for (ServiceType type : counter.getTypes()) {
                                // Untyped services share one synthetic type with id -1 and the
                                // title Прочее, added at most once per company.
                                if (type.getId() == -1) find = true;
                            }
                            if (!find) {
                                ServiceType type = new ServiceType();
                                type.setId(-1);
                                type.setTitle("Прочее");
                                counter.getTypes().add(type);
                            }
                        } else {
                            ServiceType type = new ServiceType();
                            type.setId(-1);
                            type.setTitle("Прочее");
                            counter.getTypes().add(type);
                        }

                    }
                }
            }
        }
        return data;
    }

    @Override
    public void click(InitialServiceTypeCounter object) {
        Bundle bundle = new Bundle();
        // The tapped counter goes to ServiceListCategoryActivity as a Parcelable under the key
        // "data".
        bundle.putParcelable("data", object);
        ((BaseFragment) getView()).startActivity(new Intent(((BaseFragment) getView()).getContext(), ServiceListCategoryActivity.class).putExtras(bundle));
    }

    public void cleanLoad() {
        // No adapter means no list was ever set up, for example when no machine is chosen, so only
        // the swipe spinner is stopped.
        if (adapter != null) {
            adapter.clear();
            loadData();
        } else {
            getView().refreshTrigger(false);
        }

    }
}
