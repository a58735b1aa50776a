/*
 * Filters order and purchase history lists by status and provides small device helpers for
 * fingerprint support, dp-to-pixel conversion and cart-total formatting. Each filter builds a new
 * list and never modifies its input; the two history variants also sort newest first.
 */
package ru.pelrera.refresh.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.util.TypedValue;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.model.upsu.Purchase;

public class Utils {

    /**
     * Keeps only orders whose status is exactly DONE, SUCCESS or VENDI_PURCHASE_ALLOWED, in input
     * order; matching is case-sensitive, and each status must be non-null because equals is called
     * on it.
     */
    public static List<Order> filterOrders(List<Order> original) {
        List<Order> res = new ArrayList<>();
        for (Order order : original) {
            if (order.getStatus().equals("DONE") || order.getStatus().equals("SUCCESS") ||
                    order.getStatus().equals("VENDI_PURCHASE_ALLOWED"))
                res.add(order);
        }

        return res;
    }

    /**
     * Keeps only purchases whose status is exactly accepted or expended, case-sensitively, in
     * their input order.
     */
    public static List<Purchase> filterPurchase(List<Purchase> original) {
        List<Purchase> res = new ArrayList<>();
        for (Purchase purchase : original) {
            if (purchase.getStatus().equals("accepted") || purchase.getStatus().equals("expended"))
                res.add(purchase);
        }

        return res;
    }

    public static List<HistoryParent> filterHistoryParentAndSort(List<HistoryParent> original) {
        List<HistoryParent> res = new ArrayList<>();
        for (HistoryParent purchase : original) {
            if (purchase.getStatus().equals("accepted") || purchase.getStatus().equals("expended"))
                res.add(purchase);
        }

        // Comparing p2 to p1 sorts by createdAt in descending order: entries created at 100 and
        // 200 come out as 200, then 100.
        Collections.sort(res, (p1, p2) -> {
            return Long.compare(p2.getCreatedAt(), p1.getCreatedAt());
        });

        return res;
    }

    /**
     * Uses the same status filter and newest-first order as filterHistoryParentAndSort, but also
     * drops entries whose getHolding() is true.
     */
    public static List<HistoryParent> filterHistory(List<HistoryParent> original) {
        List<HistoryParent> res = new ArrayList<>();
        for (HistoryParent purchase : original) {
            if (purchase.getStatus().equals("accepted") || purchase.getStatus().equals("expended")) {
                if (!purchase.getHolding())
                    res.add(purchase);
            }
        }

        Collections.sort(res, (p1, p2) -> {
            return Long.compare(p2.getCreatedAt(), p1.getCreatedAt());
        });

        return res;
    }

    /**
     * Returns true only when a sensor is present and at least one fingerprint is enrolled; any
     * exception thrown during the lookup or the checks yields false.
     */
    public static boolean hasFingerprint(Context context) {
        try {
            FingerprintManager fingerprintManager =(FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                // Device doesn't support fingerprint authentication
                return false;
            } else {
                // If fingerprint sensor is detected, then check whether at least
                // one finger has been enrolled
                return fingerprintManager.hasEnrolledFingerprints();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int dpToPx(Context context, int dps) {
        // applyDimension scales by the display density and intValue truncates: 10 dp at density
        // 2.625 gives 26.25, returned as 26.
        return Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics())).intValue();
    }

    /**
     * Rounds half up to at most two decimals with trailing zeros dropped: 10.5 gives "10.5", and
     * 10.1, which a float holds as slightly more, stays "10.1". A null list gives "0". The
     * separator follows the default locale.
     */
    public static String calculateTotal(List<CartOrder> data) {
        float sum = 0;
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        if (data != null)
            for (CartOrder or : data)
                sum += or.getPrice();
        return df.format(sum);
    }
}
