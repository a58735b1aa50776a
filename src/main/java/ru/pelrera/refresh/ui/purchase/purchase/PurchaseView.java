/*
 * Defines the calls the purchase presenter makes on its screen: showing water, order, status and
 * finish states, choosing the payment logo, navigating back and asking about cancellation.
 */
package ru.pelrera.refresh.ui.purchase.purchase;

import androidx.fragment.app.FragmentManager;

import ru.pelrera.refresh.base.MvpView;
import ru.pelrera.refresh.utils.AlertUtil;

public interface PurchaseView extends MvpView {
    void payAccepted(String token);

    void startWaitingProduct(String machineName, String machineType);

    void returnToQrScreen(String reason);

    /**
     * Purchase answers this by asking its presenter rather than keeping its own state.
     */
    boolean isOrderCancel();

    void cancelUp(AlertUtil.OneBtn callback);

    void setWaterPrice(String count);

    void showWaterCost();

    void hideWaterCost();

    void updateOrder(String productImagePath, String productTitle, String productPrice);

    void finishOrderCoffee();

    void finishOrderWater();

    void orderCancel(String reason);

    void updateStatus(String text);

    FragmentManager getManager();

    void showAlert(String message, boolean isNeedReboot);

    void setGPayMethod();

    void setPanCardMethod();

    void setBalanceMethod();
}
