/*
 * Loads the service-type catalogue and lists the categories that include the current company,
 * sending each row's taps back to the view. init must run first: it stores the recycler, reads the
 * user's favourite machine from the local database and the payment-scan flag from preferences, and
 * sets up a vertical list with dividers. loadData fetches the categories, and settingsAdapter
 * builds a fresh CategoryAdapter from those that contain company. loadCompany fetches a company by
 * a fixed id and then chains to loadData. The service-based path works differently: it filters
 * services by favourite machine or fastfood category, keeps one service per company, then collects
 * each company's distinct types.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.CategoryAdapter;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.adapter.util.DividerItemDecorator;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.upsu.Category;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.InitialServiceTypeCounter;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.utils.SPrefUtil;

public class ServiceListCategoryPresenter extends BasePresenter<ServiceListCategoryMvp> {

    private Company company;
    private RecyclerView recycler;
    private CategoryAdapter adapter;
    /**
     * The user's stored machine id; when it is null, formatData skips the id-matching branch.
     */
    private Long favoriteMachine;

    /**
     * When true, formatData keeps services whose company category title is "fastfood", whatever
     * the machine.
     */
    private boolean scanFastfood = false;

    public void init(RecyclerView recycler, Company company) {
        this.recycler = recycler;
        // getUser() must return a user; the value is read only here, so later changes are not seen
        // until init runs again.
        favoriteMachine = App.getDataBase().userDao().getUser().getFavoriteMachine();

        this.company = company;

        scanFastfood = SPrefUtil.getPaymentScan(getContext());

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new DividerItemDecorator(getContext()));
        // The list only gets rows once settingsAdapter puts a newly built adapter on the recycler
        // after loading.
        recycler.setAdapter(adapter);
    }

    public Company getCompany() {
        return company;
    }

    public void loadCompany() {
        RestUpsu.getInstance().getApi().getCompany("25").enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                if (response.isSuccessful()) {
                    // Replaces the company with the fetched one, so the following loadData matches
                    // categories against it.
                    company = response.body();
                    loadData();
                } else {
                    getView().setErrorTxt("Не удалось получить список компаний");
                }
                // Guards the view call so a response that arrives after the view is detached does
                // not touch it.
                if (isViewAttached()) {
                    getView().refreshTrigger(false);
                }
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

    public void loadData() {
        RestUpsu.getInstance().getApi().getServiceTypes(1000, 0).enqueue(new Callback<BaseResponsePagin<Category>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<Category>> call, Response<BaseResponsePagin<Category>> response) {
                if (response.isSuccessful()) {
                    settingsAdapter(response.body().getResults());
                } else {
                    getView().setErrorTxt("Не удалось получить список компаний");
                }
                if (isViewAttached()) {
                    getView().refreshTrigger(false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<Category>> call, Throwable t) {
                if (isViewAttached()) {
                    getView().showError(R.string.networkError);
                    getView().refreshTrigger(false);
                }
            }
        });
    }

    /**
     * Category membership relies on Company.equals through indexOf. For example, a category with
     * companies [A, B] is shown when company equals A and is skipped otherwise. A new adapter is
     * built on every call, so a reload replaces the list instead of appending to it.
     */
    private void settingsAdapter(List<Category> categories) {
        List<ServiceType> result = new ArrayList<>();
        for (Category category : categories) {
            if (category.getCompanies().indexOf(company) > -1) {
                ServiceType serviceType = new ServiceType(category.getId(), category.getTitle(), category.getPhoto());
                result.add(serviceType);
            }
        }
        // The raw cast works because the view implements Click<ServiceType> through
        // ServiceListCategoryMvp.
        adapter = new CategoryAdapter((Click) getView());
        adapter.addData(result);
        recycler.setAdapter(adapter);
    }

    /**
     * Only the types of the first company in checkTypes' result are shown; when no service passes
     * the filters, the adapter is set with no rows.
     */
    private void settingsServicesAdapter(List<Service> services) {
        List<Service> validData = formatData(services);
        List<Service> company = formatValidData(validData);

        List<InitialServiceTypeCounter> data = checkTypes(validData, company);

        adapter = new CategoryAdapter((Click) getView());
        if (data.size() > 0) {
            adapter.addData(data.get(0).getTypes());
        }
        recycler.setAdapter(adapter);
    }

    /**
     * A service passes only if it is active, not archived and has a titled company, and then
     * either the fastfood rule or a matching id in the title lets it through. With scanFastfood
     * false and favoriteMachine null, every service is dropped.
     */
    private List<Service> formatData(List<Service> list) {
        List<Service> data = new ArrayList<>();
        for (Service service : list) {
            if (service.getActive() && !service.isArchived() && service.getCompany() != null && !TextUtils.isEmpty(service.getCompany().getTitle())) {

                if (scanFastfood && service.getCompany().getCategory() != null && service.getCompany().getCategory().getTitle().equals("fastfood")) {
                    data.add(service);
                } else if (favoriteMachine != null) {
                    // company titles carry the machine id as an "id=<number>" part separated by '!'
                    String[] split = service.getCompany().getTitle().split("!");
                    for (String sp : split) {
                        if (sp.contains("id=")) {
                            Long tmpId = null;
                            try {
                                // For the part "id=42" the replace leaves "42", which parses to 42
                                // and must equal favoriteMachine; a part that is not numeric after
                                // the replace throws, is caught and is skipped. If several parts
                                // carry the matching id, the service is added once per match.
                                tmpId = Long.valueOf(sp.replace("id=", ""));
                                if (tmpId.equals(favoriteMachine)) {
                                    data.add(service);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // An empty result also sets the view's error text as a side effect.
        if (data.size() == 0 && getView() != null) {
            getView().setErrorTxt("Для выбранной Ситикапсулы товары и услуги отсутствуют");
        }
        return data;
    }

    /**
     * Keeps the first service seen for each company id, in input order. For example, services of
     * companies [A, B, A, C] give [A1, B1, C1]; the first element is added up front and is skipped
     * as a duplicate when the loop reaches it. An empty input returns an empty list.
     */
    private List<Service> formatValidData(List<Service> list) {
        List<Service> data = new ArrayList<>();
        if (list.size() < 1) {
            return data;
        }
        data.add(list.get(0));
        for (Service service : list) {
            boolean isLoopHasChange = false;
            for (Service expCom : data) {
                if (expCom.getCompany().getId().equals(service.getCompany().getId())) {
                    isLoopHasChange = true;
                    break;
                }
            }
            if (!isLoopHasChange) {
                data.add(service);
            }
        }
        return data;
    }

    /**
     * Builds one counter per service in companes, in order, then scans every service of the same
     * company id and adds each distinct type id once. All untyped services share one synthetic
     * type with id -1 titled "Прочее". For example, company A with services typed 3, 3, untyped
     * and 5 gets the types [3, -1, 5].
     */
    private List<InitialServiceTypeCounter> checkTypes(List<Service> services, List<Service> companes) {
        List<InitialServiceTypeCounter> data = new ArrayList<>();
        for (Service company : companes) {
            InitialServiceTypeCounter counter = new InitialServiceTypeCounter(company.getCompany());

            data.add(counter);

            for (Service service : services) {

                if (service.getCompany() != null && company.getCompany().getId().equals(service.getCompany().getId())) {

                    if (service.getType() != null) {
                        // The empty-list branch adds the type directly; either way each type id
                        // ends up in the list only once.
                        if (counter.getTypes().size() > 0) {
                            boolean find = false;
                            for (ServiceType type : counter.getTypes()) {
                                if (type.getId().equals(service.getType().getId())) {
                                    find = true;
                                }
                            }
                            if (!find) {
                                counter.getTypes().add(service.getType());
                            }
                        } else {
                            counter.getTypes().add(service.getType());
                        }
                    } else {
                        if (counter.getTypes().size() > 0) {
                            boolean find = false;
                            for (ServiceType type : counter.getTypes()) {
                                if (type.getId() == -1) {
                                    find = true;
                                }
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

    /**
     * With an adapter present it notifies the adapter and reloads, which builds a new one. Without
     * an adapter nothing has loaded yet, so it only stops the spinner.
     */
    public void cleanLoad() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            loadData();
        } else {
            getView().refreshTrigger(false);
        }
    }
}
