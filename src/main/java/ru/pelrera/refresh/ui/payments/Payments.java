/*
 * Fragment that only hosts a payment settings fragment in its container layout, choosing the pure
 * or regular variant from its arguments.
 */
package ru.pelrera.refresh.ui.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.settings.SettingsPayment;

public class Payments extends BaseFragment {

    public static Payments getInstance() {
        return new Payments();
    }

    /**
     * Sets a "pure" flag in the arguments, which marks this instance for the pure child fragment.
     */
    public static Payments getInstancePure() {
        Payments payments = new Payments();
        Bundle args = new Bundle();
        args.putBoolean("pure", true);
        payments.setArguments(args);
        return payments;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container, container, false);
        // Only whether arguments exist is checked, not the flag value, so any arguments select
        // SettingsPayment.getInstancePure(). commitAllowingStateLoss lets the transaction go ahead
        // even after state was saved.
        if (getArguments() != null)
            getChildFragmentManager().beginTransaction().replace(R.id.in_container, SettingsPayment.getInstancePure()).commitAllowingStateLoss();
        else
            getChildFragmentManager().beginTransaction().replace(R.id.in_container, SettingsPayment.getInstance()).commitAllowingStateLoss();
        return v;
    }

}
