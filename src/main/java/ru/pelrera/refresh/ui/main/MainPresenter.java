/*
 * Drives the main screen. It picks the fragment for each bottom-navigation tab and opens a machine
 * or door screen from an incoming link. It keeps the basket total and the unread-notification
 * count in step with the local database, and handles store and barcode scans that fill the cart.
 * init must run first, because it stores the bar and registers this presenter as its listener.
 * Network calls run asynchronously and report back through the view. The cart holds items of one
 * company only, compared against the first stored order and the company remembered from the last
 * store scan.
 */
package ru.pelrera.refresh.ui.main;

import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.Machine;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Notification;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.history.historyGroup.HistoryGroup;
import ru.pelrera.refresh.ui.notifications.Notifications;
import ru.pelrera.refresh.ui.purchase.QrReader;
import ru.pelrera.refresh.ui.purchase.SubParams;
import ru.pelrera.refresh.ui.services.basket.Basket;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.CategoryList;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.FavoriteList;
import ru.pelrera.refresh.ui.settings.Settings;
import ru.pelrera.refresh.ui.subscriptions.SubscriptionsList;
import ru.pelrera.refresh.ui.support.SupportFragment;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.DataParser;
import ru.pelrera.refresh.utils.Utils;

public class MainPresenter extends BasePresenter<MainView> implements
  BottomNavigationView.OnNavigationItemSelectedListener {

  /**
   * Set by init, and needed by setSelectedElement and so by every tab switch. Calling those before
   * init fails with a NullPointerException.
   */
  private BottomNavigationView bottomNavBar;

  public void init(BottomNavigationView bottomNavBar) {
    this.bottomNavBar = bottomNavBar;
    this.bottomNavBar.setOnNavigationItemSelectedListener(this);
    // The listener was registered on the line before, so selecting the item also runs
    // onNavigationItemSelected and shows the history fragment on start.
    setSelectedElement(R.id.history);
    // Each observe call adds a new observer. Calling init twice on the same activity would
    // register the cart and notification observers twice.
    observeCart();
    observeNotifications();
  }

  /**
   * Does the same setup as init(bottomNavBar) before routing the link. uri must not be null, since
   * toString is called on it.
   */
  public void init(BottomNavigationView bottomNavBar, Uri uri) {
    this.bottomNavBar = bottomNavBar;
    this.bottomNavBar.setOnNavigationItemSelectedListener(this);
    setSelectedElement(R.id.history);
    observeCart();
    observeNotifications();
    // The link then opens its machine or door screen over the landing tab.
    parseUri(uri.toString());
  }

  /**
   * Refreshes the stored user from the server. A failure or an empty body leaves the stored user
   * as it was.
   */
  public void resume() {
    Rest.getInstance().getApi().getUser().enqueue(new Callback<User>() {
      @Override
      public void onResponse(Call<User> call, Response<User> response) {
        if (response.body() != null) {
          User.updateUserDB(response.body());
        }
      }

      @Override
      public void onFailure(Call<User> call, Throwable t) {

      }
    });
  }

  /**
   * A null payload, or one with neither prefix, falls back to the payments tab. substring(5) drops
   * the first five characters, which are the prefix when it starts the payload. For example,
   * "mach_42" gives id "42" and opens the purchase screen.
   */
  private void parseUri(String uri) {
    String res = DataParser.getData(uri);
    if (res == null) {
      setSelectedElement(R.id.payments);
    } else {
      String id;
      if (res.contains("door_")) {
        id = res.substring(5);
        getView().openDoor(id);
      } else if (res.contains("mach_")) {
        id = res.substring(5);
        getView().updatePurchase(id);
      } else {
        setSelectedElement(R.id.payments);
      }
    }
  }

  /**
   * Because the presenter listens on the bar, this both highlights the item and runs
   * onNavigationItemSelected to open its fragment.
   */
  public void setSelectedElement(int idElement) {
    bottomNavBar.setSelectedItemId(idElement);
  }

  public void showNotifications() {
    getView().changeFragment(Notifications.getInstance(), "NOTIFICATIONS");
  }

  public void showFavorites() {
    getView().changeFragment(FavoriteList.getInstance(), "FAVORITES");
  }

  public void showSubParams() {
    getView().addFragment(SubParams.getInstance(), "SUB_PARAMS");
  }

  /**
   * Unlike the other show methods, this adds its fragment rather than replacing it, and it also
   * shows the search bar.
   */
  public void showSubscriptions() {
    getView().addFragment(SubscriptionsList.getInstance(), "SUBSCRIPTIONS");
    getView().showSearch();
  }

  public void showBasket(boolean toBuy) {
    getView().addFragment(Basket.getInstance(toBuy), "BASKET");
  }

  public void showSettingsPayment() {
    // Passes 1 to Settings.getInstance, whereas the settings tab uses the no-argument instance;
    // the search bar is hidden afterward.
    getView().changeFragment(Settings.getInstance(1), "SETTINGS");
    getView().hideSearch();
  }

  /**
   * Returning true lets the bar mark the item as selected, while an unknown id returns false and
   * changes nothing. Only the purchase tab adds its fragment and shows search; every other tab
   * replaces the fragment and hides search.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.history: {
        getView().changeFragment(HistoryGroup.getInstance(), "HISTORY");
        getView().hideSearch();
        return true;
      }

      case R.id.payments: {
        getView().changeFragment(QrReader.getInstance(), "PURCHASE");
        getView().hideSearch();
        return true;
      }

      case R.id.purchase: {
        getView().addFragment(CategoryList.getInstance(), "CATEGORIES");
        getView().showSearch();
        return true;
      }

      case R.id.settings: {
        getView().changeFragment(Settings.getInstance(), "SETTINGS");
        getView().hideSearch();
        return true;
      }

      case R.id.support: {
        getView().changeFragment(SupportFragment.getInstance(), "SUPPORT");
        getView().hideSearch();
        return true;
      }

      default:
        return false;
    }
  }

  /**
   * Sends only the machine pk to updateUser, with every other argument null. The "saving" message
   * goes out first through showError.
   */
  public void updateFavoriteMachine(Machine machine) {
    getView().showError(R.string.saving);
    Rest.getInstance().getApi().updateUser(null,
      null, null,
      null, null,
      machine.getPk()).enqueue(new Callback<User>() {
      @Override
      public void onResponse(Call<User> call, Response<User> response) {
        if (response.isSuccessful()) {
          User.updateUserDB(response.body());
          // Once the new favorite is stored, an open category list is told to reload through
          // onHideResult.
          findAndUpdateServices();
        } else {
          getView().showError(R.string.saveError);
        }
      }

      @Override
      public void onFailure(Call<User> call, Throwable t) {
        getView().showError(R.string.networkError);
      }
    });
  }

  private void findAndUpdateServices() {
    // Casts the view to BaseActivity, so the view must be an activity. The tag is the one used
    // when the purchase tab adds the category list.
    FragmentManager manager = ((BaseActivity) getView()).getSupportFragmentManager();
    if (manager.findFragmentByTag("CATEGORIES") != null) {
      ((CategoryList) manager.findFragmentByTag("CATEGORIES")).onHideResult();
    }
  }

  /**
   * Handles a scanned store code. When the cart has orders, the store's company is checked against
   * the first order's company; otherwise the store's company is fetched and remembered directly.
   */
  public void storeHas(String storeId) {
    DatabaseHelper.getOrders(data -> {
      if (data.size() > 0) {
        String companyId = data.get(0).getProduct().getCompany().getId();
        checkCartCompany(storeId, companyId);
      } else {
        loadCompanyId(storeId);
      }
    });
  }

  private void checkCartCompany(String storeId, String lastCartCompanyId) {
    RestUpsu.getInstance().getApi().getStore(storeId).enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        try {
          // A missing body, a missing field or a non-string value throws here. Any of these lands
          // in the catch and shows the same dialog as a network failure.
          String company = response.body().getAsJsonObject().get("company").getAsString();
          if (!lastCartCompanyId.equals(company)) {
            // On a company mismatch, the cart is cleared and the new store remembered only inside
            // the confirmation callback.
            AlertUtil.showDifferentItemCompanyInCart(((BaseActivity) getView()), () -> {
              DatabaseHelper.deleteAllOrders();
              App.setLastData(((BaseActivity) getView()), storeId, company);
              Toast.makeText(((BaseActivity) getView()), "Теперь вы можете сканировать товары", Toast.LENGTH_SHORT).show();
            });
          } else {
            App.setLastData(((BaseActivity) getView()), storeId, company);
            Toast.makeText(((BaseActivity) getView()), "Теперь вы можете сканировать товары", Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          AlertUtil.showOkDialog(((BaseActivity) getView()), "Не удалось получить данные полки", () -> {});
        }
      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        AlertUtil.showOkDialog(((BaseActivity) getView()), "Не удалось получить данные полки", () -> {});
      }
    });
  }

  /**
   * Does the same store lookup as checkCartCompany. It serves the empty-cart case, where there is
   * nothing to compare against.
   */
  private void loadCompanyId(String storeId) {
    RestUpsu.getInstance().getApi().getStore(storeId).enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        String company;
        try {
          company = response.body().getAsJsonObject().get("company").getAsString();
        } catch (Exception e) {
          AlertUtil.showOkDialog(((BaseActivity) getView()), "Не удалось получить данные полки", () -> {});
          return;
        }
        App.setLastData(((BaseActivity) getView()), storeId, company);
        Toast.makeText(((BaseActivity) getView()), "Теперь вы можете сканировать товары", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        AlertUtil.showOkDialog(((BaseActivity) getView()), "Не удалось получить данные полки", () -> {});
      }
    });
  }

  public void observeCart() {
    LiveData<List<CartOrder>> cartLiveData = App.getDataBase().cartDao().getAllAsync();
    // The activity is the lifecycle owner, so the view must be a MainActivity, and updates stop
    // when it is destroyed.
    cartLiveData.observe((MainActivity) getView(), new Observer<List<CartOrder>>() {
      @Override
      public void onChanged(List<CartOrder> cartOrders) {
        // Recomputed from the full order list on every database change, and passed to the view as
        // a string.
        getView().showBasketPrice(Utils.calculateTotal(cartOrders));
      }
    });
  }

  public void observeNotifications() {
    LiveData<List<Notification>> liveData = App.getDataBase().notificationDao().getAllAsync();
    liveData.observe(((MainActivity) getView()), new Observer<List<Notification>>() {
      @Override
      public void onChanged(List<Notification> notifications) {
        // Counts only unread items. For example, three notifications of which one is read show 2.
        int count = 0;
        for (Notification notification: notifications) {
          if (!notification.isRead()) {
            count++;
          }
        }
        getView().showNotificationCount(count);
      }
    });
  }

  public void addItemToCart(String barcode) {
    // A store must be scanned first. Without a remembered company, a toast asks for the store code
    // and no request is sent.
    if (App.getLastCompanyId() == null) {
      Toast.makeText((BaseActivity) getView(), "Для того чтобы сканировать товары и добавлять их в корзину, пожалуйста отсканируйте код магазина", Toast.LENGTH_SHORT).show();
      return;
    }
    RestUpsu.getInstance().getApi().getServiceBarcode(barcode).enqueue(new Callback<BaseResponsePagin<Service>>() {
      @Override
      public void onResponse(Call<BaseResponsePagin<Service>> call, Response<BaseResponsePagin<Service>> response) {
        if (response.body() == null) {
          AlertUtil.showOkDialog(((BaseActivity) getView()), "Товар не найден", () -> {});
        } else {
          // A count below 1 means no product matched; otherwise only the first result is used.
          if (response.body().getCount() < 1) {
            AlertUtil.showOkDialog(((BaseActivity) getView()), "Товар не найден", () -> {});
          } else {
            Service service = response.body().getResults().get(0);
            // A product whose company differs from the scanned store's is refused with the same
            // toast as when no store has been scanned.
            if (App.isLastCompanyEquals(service.getCompany().getId())) {
              checkLastCartItem(service);
            } else {
              Toast.makeText(((BaseActivity) getView()), "Для того чтобы сканировать товары и добавлять их в корзину, пожалуйста отсканируйте код магазина", Toast.LENGTH_SHORT).show();
            }
          }
        }
      }

      @Override
      public void onFailure(Call<BaseResponsePagin<Service>> call, Throwable t) {
        AlertUtil.showOkDialog(((BaseActivity) getView()), "Товар не найден", () -> {});
      }
    });
  }

  /**
   * Adds one unit of the service to the cart, merging with an existing order for the same id. An
   * order with count 2 becomes 3. The first stored order decides the cart's company. On a
   * mismatch, the cart is emptied and refilled with this item only after the user confirms.
   */
  private void checkLastCartItem(Service service) {
    DatabaseHelper.getOrders(data -> {
      if (data.size() > 0) {
        String lastCompanyCartId = data.get(0).getProduct().getCompany().getId();
        if (lastCompanyCartId.equals(service.getCompany().getId())) {
          CartOrder order = DatabaseHelper.findOrder(service.getId());
          if (order != null) {
            order.setCount(order.getCount() + 1);
            DatabaseHelper.updateOrder(order);
          } else {
            DatabaseHelper.addOrder(service, 1);
          }
          Toast.makeText((BaseActivity) getView(), "Товар добавлен в корзину", Toast.LENGTH_SHORT).show();
        } else {
          AlertUtil.showDifferentItemCompanyInCart((BaseActivity) getView(), () -> {
            DatabaseHelper.deleteAllOrders();
            DatabaseHelper.addOrder(service, 1);
            Toast.makeText((BaseActivity) getView(), "Товар добавлен в корзину", Toast.LENGTH_SHORT).show();
            getView().tryUpdateQrCart();
          });
        }
      } else {
        // An empty cart accepts the item with no company check, since the store check in
        // addItemToCart already passed.
        DatabaseHelper.addOrder(service, 1);
        Toast.makeText((BaseActivity) getView(), "Товар добавлен в корзину", Toast.LENGTH_SHORT).show();
      }
      // Runs right after the cart check, even while the confirmation dialog is still open; a
      // confirmed replacement refreshes the scanner's cart line again.
      getView().tryUpdateQrCart();
    });
  }
}
