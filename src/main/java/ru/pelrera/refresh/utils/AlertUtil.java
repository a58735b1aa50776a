/*
 * Static helpers that build and show AlertDialog instances. Each one returns without showing
 * anything when the context or listener is null. OneBtn serves single-action dialogs, and TwoBtn
 * reports both the confirm and the cancel choice.
 */
package ru.pelrera.refresh.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ru.pelrera.refresh.R;

public class AlertUtil {

    public interface OneBtn {
        void result();
    }

    public interface TwoBtn {
        void yes();
        void no();
    }

    public static void showOkDialog(Context context, String mess, OneBtn listener) {
        if (context == null) return;
        if(listener == null) return;

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(mess);
        // The OK label comes from resources; tapping it calls result, and the dialog closes.
        b.setPositiveButton(context.getString(R.string.ok), (dialogInterface, i) -> listener.result());
        // Only this variant catches failures: any exception from create or show is dropped, so the
        // call simply shows nothing.
        try {
            b.create().show();
        } catch (Exception e) {}
    }

    /**
     * Same as the String overload, but takes a string resource id and lets exceptions from show
     * propagate to the caller.
     */
    public static void showOkDialog(Context context, int message, OneBtn listener) {
        if (context == null) return;
        if(listener == null) return;

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(message);
        b.setPositiveButton(context.getString(R.string.ok), (dialogInterface, i) -> listener.result());
        b.create().show();
    }

    public static void showCancelDialog(Context context, String mess, OneBtn listener) {
        if (context == null) return;
        if(listener == null) return;

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(mess);
        b.setPositiveButton(context.getString(R.string.yes), (dialogInterface, i) -> listener.result());
        // A null click listener means Cancel only closes the dialog; the OneBtn listener is not
        // called.
        b.setNegativeButton(context.getString(R.string.cancel), null);
        b.create().show();
    }

    public static void showCancelDialog(Context context, String mess, TwoBtn listener) {
        if (context == null) return;
        if(listener == null) return;

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(mess);
        b.setPositiveButton(context.getString(R.string.yes), (dialogInterface, i) -> listener.yes());
        // Unlike the OneBtn overload, tapping Cancel also reports back through no.
        b.setNegativeButton(context.getString(R.string.cancel), (dialogInterface, i) -> listener.no());
        b.create().show();
    }

    public static void showDifferentItemCompanyInCart(Context context, OneBtn listener) {
        if (context == null) return;
        if(listener == null) return;

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // The message and both button labels are inline escaped strings rather than string
        // resources.
        b.setMessage("\u0412 \u043a\u043e\u0440\u0437\u0438\u043d\u0443 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u044b \u0442\u043e\u0432\u0430\u0440\u044b \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438.\n\n\u0425\u043e\u0442\u0438\u0442\u0435 \u043e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043a\u043e\u0440\u0437\u0438\u043d\u0443 \u0438 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0439 \u0442\u043e\u0432\u0430\u0440?");
        b.setPositiveButton("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c", (dialog, id) -> listener.result());
        // The neutral button has no listener, so it just closes the dialog; only the positive
        // button calls result.
        b.setNeutralButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
        b.create().show();

    }

}
