/*
 * Shows one service on a details screen and lets the user change its cart quantity and favorite
 * flag. init(Bundle) picks catalog mode from a "service" extra or purchase mode from a "purchase"
 * extra, fills the view, and sets the service field. updateStatus, addCart, favorite and
 * observeFavorite all read that field, so init must run first. The order field caches this
 * service's cart row: updateStatus and createOrder set it, and updateCountPlus and
 * updateCountMinus change its count and write it back through DatabaseHelper. Purchase mode also
 * encodes the purchase id as a QR bitmap on a background thread.
 */
package ru.pelrera.refresh.ui.services.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.DecimalFormat;

import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Favorite;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.TimeUtil;

public class ServicePresenter extends BasePresenter<ServiceMvp> {

    /**
     * Cart row for the current service, or null when the service is not in the cart. updateStatus
     * refreshes it and createOrder sets it; the plus and minus buttons work on it.
     */
    private CartOrder order;

    private Service service;
    /**
     * True in purchase mode, which lets addCart skip the last-company check.
     */
    private boolean isPurchase;

    /**
     * A service extra wins over a purchase extra. With neither, the view closes and
     * observeFavorite is never started, because it needs service.
     */
    public void init(Bundle bundle) {
        if (bundle.getParcelable("service") != null) {
            init((Service) bundle.getParcelable("service"));
            // The pay button is shown only for a catalog service; purchase mode hides it instead.
            getView().showPayButton();
        } else if (bundle.getParcelable("purchase") != null) {
            init((Purchase) bundle.getParcelable("purchase"));
        } else {
            getView().closeView();
            return;
        }
        observeFavorite();
    }

    /**
     * Fills the view from a service. Purchase mode also starts here, then sets isPurchase and
     * swaps the blocks afterwards.
     */
    private void init(Service service) {
        this.service = service;
        getView().hidePurchaseBlock();
        isPurchase = false;
        getView().setServiceName(service.getTitle());
        // Image choice: the main photo if set, else the first photo entry if it has a photo, else
        // setImage is not called at all.
        if (service.getPhotos() != null) {
            if (service.getMainPhoto() != null) {
                getView().setImage(service.getMainPhoto().getUrl());
            } else if (service.getPhotos().size() > 0 && service.getPhotos().get(0).getPhoto() != null) {
                getView().setImage(service.getPhotos().get(0).getPhoto().getUrl());
            }
        }
        getView().setCompany(service.getCompany().getTitleWithoutId());
        getView().setCompanyPhone(service.getCompany().getPhone());
        // The "#.##" pattern drops trailing zeros and keeps at most two decimals, so 150.0 shows
        // as 150 and 99.5 as 99.5.
        DecimalFormat dfC = new DecimalFormat("#.##");

        Float oldPriceF = null;
        // An old price is passed only when it exists and differs from the price. For example, 200
        // against 150 shows both prices, while 150 against 150 passes null and shows the price
        // alone.
        if (service.getOldPrice() != null && !service.getOldPrice().equals(service.getPrice())) {
            oldPriceF = service.getOldPrice();
        }
        Float priceF = service.getPrice();
        getView().setPrice(dfC.format(priceF), oldPriceF == null ? null : dfC.format(oldPriceF));

        getView().setShortDescription(service.getShortDescription());
        getView().setFullDescription(service.getFullDescription());

        getView().setRating(service.getRating());
        // Only company id "36" triggers the sub hint.
        if (service.getCompany().getId().equals("36")) {
            getView().showSubHint();
        }
    }

    /**
     * Purchase mode reuses the service setup, then shows the purchase date and block and hides the
     * pay button.
     */
    private void init(Purchase purchase) {
        init(purchase.getService());
        isPurchase = true;
        getView().setPurchaseDate(TimeUtil.getHistoryTime(TimeUtil.parseDate(purchase.getDate())));

        getView().showPurchaseBlock();
        getView().hidePayButton();

        // An expended or extended purchase with an expiry date shows that date in place of a QR
        // code and returns. Any other purchase, including one of those statuses without an expiry
        // date, still gets a QR code.
        if (purchase.getStatus().equals("expended") || purchase.getStatus().equals("extended")) {
            if (purchase.getDateExp() != null) {
                getView().hideQrShowExpDate(TimeUtil.getHistoryTime(TimeUtil.parseDate(purchase.getDateExp())));
                return;
            }
        }

        // Encoding and pixel filling run off the main thread; only setQrCode goes back to the UI
        // thread.
        new Thread(() -> {
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // The payload is the purchase id as text, encoded in a 512 by 512 matrix.
                BitMatrix bitMatrix = writer.encode(purchase.getId() + "", BarcodeFormat.QR_CODE, 512, 512);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel, which is enough for a black-and-white code.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Set modules become black and the rest white. Filling pixel by pixel
                        // makes 262144 setPixel calls at 512 by 512.
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                // If the screen was left while encoding, the bitmap is dropped.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> getView().setQrCode(bmp));
                }
            } catch (WriterException e) {
                // An encoding failure only prints the trace, and the view gets no QR code.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Refreshes the cart badge and this service's quantity; it does nothing until init has set a
     * service.
     */
    public void updateStatus() {
        if (service != null) {
            // The badge shows the number of cart rows, not the sum of their quantities.
            DatabaseHelper.getOrders(data -> {
                getView().updateCartCount(data.size());
            });
            // findOrder returns its row directly, so order and the shown quantity are set before
            // this method returns.
            order = DatabaseHelper.findOrder(service.getId());
            if (order != null) {
                getView().setCountProductInCart(order.getCount());
            } else {
                getView().setCountProductInCart(0);
            }
        }
    }

    /**
     * Adds one unit to the cart after checking that its currency and company match what the cart
     * already holds.
     */
    public void addCart() {
        // Outside purchase mode, App must hold a last company id; otherwise only a dialog appears
        // and nothing is added.
        if (!isPurchase && App.getLastCompanyId() == null) {
            AlertUtil.showOkDialog(getContext(), "Для добавления товара в корзину пожалуйста отсканируйте код магазина", () -> {

            });
            return;
        }
        DatabaseHelper.getOrders(data -> {
            // The first cart row stands for the whole cart. A missing currency on either side only
            // matches RUB or another missing currency. For example, a USD cart row and a service
            // without a currency are refused, while two items without a currency pass.
            if (data.size() > 0) {
                Service last = data.get(0).getProduct();
                if (service.getCurrency() != null) {
                    if (last.getCurrency() != null) {
                        // When both currencies are set, they are compared by id, not by code.
                        if (last.getCurrency().getId().equals(service.getCurrency().getId())) {
                            createOrder(last);
                        } else {
                            AlertUtil.showOkDialog(getContext(), "Добавленные вещи в корзине имеют другую валюту для оплаты", () -> {

                            });
                        }
                    } else {
                        if (service.getCurrency().getCode().equals("RUB")) {
                            createOrder(last);
                        } else {
                            AlertUtil.showOkDialog(getContext(), "Добавленные вещи в корзине имеют другую валюту для оплаты", () -> {

                            });
                        }
                    }
                } else {
                    if (last.getCurrency() != null) {
                        if (last.getCurrency().getCode().equals("RUB")) {
                            createOrder(last);
                        } else {
                            AlertUtil.showOkDialog(getContext(), "Добавленные вещи в корзине имеют другую валюту для оплаты", () -> {

                            });
                        }
                    } else {
                        createOrder(last);
                    }
                }
            } else {
                // With an empty cart there is nothing to compare, so the order is created
                // directly.
                createOrder(null);
            }
        });
    }

    /**
     * lastItem is the cart's first product, or null for an empty cart. If its company differs from
     * this service's, the user is asked first and nothing changes until they confirm.
     */
    private void createOrder(Service lastItem) {
        if (lastItem != null && !lastItem.getCompany().getId().equals(service.getCompany().getId())) {
            AlertUtil.showDifferentItemCompanyInCart(getContext(), () -> {
                // On confirm, every row is removed so the cart holds only this company's items,
                // and the new row starts at quantity 1.
                DatabaseHelper.deleteAllOrders();
                order = DatabaseHelper.addOrder(service, 1);
                getView().setCountProductInCart(1);
                DatabaseHelper.getOrders(data -> {
                    getView().updateCartCount(data.size());
                });
            });
            return;
        }
        Log.i("DatabaseHelper", service.getCompany().getId());
        // addOrder starts the row at quantity 1, and its result becomes the cached order that the
        // plus and minus buttons use.
        order = DatabaseHelper.addOrder(service, 1);
        getView().setCountProductInCart(1);
        DatabaseHelper.getOrders(data -> {
            getView().updateCartCount(data.size());
        });
    }

    /**
     * exists is the view's current favorite state: true deletes the favorite and false adds one.
     * The view itself is updated through observeFavorite's LiveData, not here.
     */
    public void favorite(boolean exists) {
        if (exists) {
            DatabaseHelper.deleteFavorite(service.getId());
        } else {
            DatabaseHelper.addFavorite(new Favorite(service.getId()));
        }
    }

    public void observeFavorite() {
        // The DAO's LiveData emits the favorite row for this service id, or null when there is
        // none.
        LiveData<Favorite> liveData = App.getDataBase().favoriteDao().getAsync(service.getId());
        // The observer is bound to the view's lifecycle (ServiceDetails, OrderItemDetails or
        // ServiceActivity), so updates stop when that lifecycle ends.
        liveData.observe((LifecycleOwner) getView(), new Observer<Favorite>() {
            @Override
            public void onChanged(Favorite favorite) {
                // A null row means not a favorite, so each add or delete in favorite() flips the
                // view's state.
                getView().setFavorite(favorite != null);
            }
        });
    }

    /**
     * With no cached order, the first plus acts like addCart.
     */
    public void updateCountPlus() {
        if (order == null) {
            addCart();
            return;
        }
        // Example caps: with 3 available the count stops at 3, and with 50 available it stops at
        // 10. A limited product with no available quantity never goes up.
        if (order.getProduct().getUnlimited() != null && order.getProduct().getUnlimited() && order.getCount() < 10) {
            updateCount(order.getCount() + 1);
        } else if (order.getProduct().getAvailableQuantity() != null) {
            // An unlimited product at the cap has no available quantity and stays at 10.
            if (order.getProduct().getAvailableQuantity().intValue() > 10) {
                if (order.getCount() < 10) {
                    updateCount(order.getCount() + 1);
                }
            } else if (order.getCount() < order.getProduct().getAvailableQuantity().intValue()) {
                updateCount(order.getCount() + 1);
            }
        }
    }

    /**
     * Minus on quantity 1 deletes the row instead of storing 0, then updateStatus reloads order,
     * now null, and refreshes the badge.
     */
    public void updateCountMinus() {
        if (order != null && order.getCount() > 1) {
            updateCount(order.getCount() - 1);
        } else if (order != null) {
            getView().setCountProductInCart(0);
            DatabaseHelper.deleteOrder(order.getId());
            updateStatus();
        }
    }

    /**
     * The view and the database are updated together, so the shown count matches the stored row.
     */
    private void updateCount(int count) {
        order.setCount(count);
        getView().setCountProductInCart(count);
        DatabaseHelper.updateOrder(order);
    }
}
