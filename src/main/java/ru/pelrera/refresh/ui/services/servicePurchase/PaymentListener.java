/*
 * Callbacks that BuyServiceSheet invokes, each with its stored payment method code.
 */
package ru.pelrera.refresh.ui.services.servicePurchase;

public interface PaymentListener {
    void pay(int paymentMethod);
    void changePaymentMethod(int currentMethod);
    void close();
}
