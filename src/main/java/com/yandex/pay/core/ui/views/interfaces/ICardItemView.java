package com.yandex.pay.core.ui.views.interfaces;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A row of the card list. Written in Java so Kotlin callers can use both the properties and the
 * setX() calls. Setters store; update() shows them.
 */
public interface ICardItemView {

    /** The mark a row may carry at its end. */
    enum AccessoryType { None, Checkmark }

    boolean getLoading();

    void setLoading(boolean loading);

    AccessoryType getAccessoryType();

    void setAccessoryType(AccessoryType accessoryType);

    String getTitle();

    void setTitle(String title);

    String getSubtitle();

    void setSubtitle(String subtitle);

    /** A drawable resource id. */
    int getImage();

    void setImage(int image);

    Function0<Unit> getOnClick();

    void setOnClick(Function0<Unit> onClick);

    void update();
}
