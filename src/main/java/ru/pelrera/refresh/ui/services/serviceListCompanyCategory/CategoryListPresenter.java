/*
 * Loads one company, then the categories linked to it, and runs service searches within that
 * company, passing the results to a CategoryListMvp view. The calls chain: loadCompany fetches the
 * company by id, stores it in the shared company field and, on success, calls loadData().
 * loadData() fetches up to 1000 categories and keeps only those whose company list contains the
 * stored company. loadData(String) needs that field to be set and returns early otherwise. Every
 * request is an asynchronous Retrofit enqueue, so results reach the view later, after the calling
 * method has returned.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.upsu.Category;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.utils.SPrefUtil;

public class CategoryListPresenter extends BasePresenter<CategoryListMvp> {
    private Long favoriteMachine;
    /**
     * Set only by a successful loadCompany and null before that. It drives both the category
     * matching in settingsAdapter and the company id sent with searches.
     */
    private Company company;
    private boolean scanFastfood = false;

    public void init() {
        favoriteMachine = App.getDataBase()
                .userDao()
                .getUser()
                .getFavoriteMachine();
        scanFastfood = SPrefUtil.getPaymentScan(getContext());
    }

    public Company getCompany() {
        return company;
    }

    public void loadCompany(String companyId) {
        RestUpsu.getInstance()
                .getApi()
                .getCompany(companyId)
                .enqueue(new Callback<Company>() {
                    @Override
                    public void onResponse(Call<Company> call, Response<Company> response) {
                        Log.i("CategoryList", response.toString());
                        if (response.isSuccessful()) {
                            // Stored before loadData is called so that settingsAdapter can match
                            // categories against it.
                            company = response.body();
                            loadData();
                        } else {
                            getView().setErrorTxt("Не удалось получить список компаний");
                        }
                        // The spinner is turned off once the company arrives, while the category
                        // request started just above may still be pending.
                        if (isViewAttached())
                            getView().refreshTrigger(false);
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

    public void cleanLoad() {
    }

    public void loadData() {
        // Fetches a single page of up to 1000 categories from offset 0 and never requests further
        // pages; the match against the company happens on the client in settingsAdapter.
        RestUpsu.getInstance()
                .getApi()
                .getServiceTypes(1000, 0)
                .enqueue(new Callback<BaseResponsePagin<Category>>() {
                    @Override
                    public void onResponse(Call<BaseResponsePagin<Category>> call, Response<BaseResponsePagin<Category>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null)
                                settingsAdapter(response.body().getResults());
                        } else {
                            getView().setErrorTxt("Не удалось получить список компаний");
                        }
                        if (isViewAttached())
                            getView().refreshTrigger(false);
                    }

                    @Override
                    public void onFailure(Call<BaseResponsePagin<Category>> call, Throwable t) {
                        if (isViewAttached())
                            getView().showError(R.string.networkError);
                    }
                });
    }

    public void loadData(String q) {
        // Searches need the company id, so a query typed before loadCompany succeeds is ignored.
        if (company == null)
            return;
        // Sends the company id, a limit of 1000 from offset 0, two flags and the search text, so
        // the text matching happens on the server.
        RestUpsu.getInstance()
                .getApi()
                .getServicesByCompany(company.getId(), 1000, 0, false, true, q)
                .enqueue(new Callback<BaseResponsePagin<Service>>() {
                    @Override
                    public void onResponse(Call<BaseResponsePagin<Service>> call, Response<BaseResponsePagin<Service>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null)
                                settingsServicesAdapter(response.body().getResults());
                        } else {
                            getView().setErrorTxt("Не удалось получить список компаний");
                        }
                        // On success or an error status the spinner is turned off and the inline
                        // error text is shown.
                        getView().refreshTrigger(false);
                    }

                    @Override
                    public void onFailure(Call<BaseResponsePagin<Service>> call, Throwable t) {
                        if (isViewAttached())
                            getView().showError(R.string.networkError);
                    }
                });
    }

    /**
     * The search results go to the view unfiltered, unlike categories, which are filtered by
     * company here.
     */
    private void settingsServicesAdapter(List<Service> services) {
        getView().showServiceList(services);
    }

    /**
     * Keeps each category whose companies list contains the loaded company, using Company
     * equality, and turns it into a ServiceType made of id, title and photo. Example: given
     * categories A with companies X and Y, and B with company Z, loading X shows only A. Any
     * exception, such as a null companies list, is printed, and no list reaches the view.
     */
    private void settingsAdapter(List<Category> categories) {
        try {
            List<ServiceType> result = new ArrayList<>();
            for (Category category : categories) {
                if (category.getCompanies().contains(company)) {
                    ServiceType serviceType = new ServiceType(category.getId(), category.getTitle(), category.getPhoto());
                    result.add(serviceType);
                }
            }
            getView().showCategoryList(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
