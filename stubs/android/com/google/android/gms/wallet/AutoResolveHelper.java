// Stand-in for Google Pay's com.google.android.gms.wallet.AutoResolveHelper (play-services-wallet,
// not served by the Maven registry). It hands the outcome of a payment task to the activity's
// onActivityResult under the given request code; with the stand-in PaymentsClient that outcome is
// always RESULT_CANCELED.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {

    /** Result code for a task that failed. */
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    /**
     * Once the task completes (on the main thread), calls activity.onActivityResult(requestCode,
     * code, data): RESULT_OK with the PaymentData in data, RESULT_CANCELED, or RESULT_ERROR.
     */
    public static <TResult> void resolveTask(Task<TResult> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(completed -> {
            Intent data = new Intent();
            int resultCode;
            if (completed.isSuccessful()) {
                resultCode = Activity.RESULT_OK;
                if (completed.getResult() instanceof PaymentData) {
                    ((PaymentData) completed.getResult()).putInto(data);
                }
            } else if (completed.isCanceled()) {
                resultCode = Activity.RESULT_CANCELED;
            } else {
                resultCode = RESULT_ERROR;
            }
            deliver(activity, requestCode, resultCode, data);
        });
    }

    /**
     * onActivityResult is protected, so it is called by reflection; the activity's own override
     * runs.
     */
    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot deliver the payment result", e);
        }
    }
}
