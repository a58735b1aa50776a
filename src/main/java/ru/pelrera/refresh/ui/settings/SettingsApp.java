package ru.pelrera.refresh.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.utils.SPrefUtil;
import ru.pelrera.refresh.utils.Utils;

/**
 * App settings tab: the app lock by PIN and by fingerprint, which the start screen asks for, and
 * push notifications. A switch changes a setting only when it differs from the stored one, so the
 * switches can be set from the preferences without acting.
 */
public class SettingsApp extends BaseFragment {

    @BindView(R.id.pin)
    Switch pin;
    @BindView(R.id.touchId)
    Switch touchId;
    @BindView(R.id.push)
    Switch push;

    public static SettingsApp getInstance() {
        return new SettingsApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_app, container, false);
        bindView(view);
        touchId.setVisibility(Utils.hasFingerprint(getContext()) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Also run by PinDialog when it closes, so the switches show what it saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        pin.setChecked(SPrefUtil.getPin(getContext()));
        touchId.setChecked(SPrefUtil.getTouchId(getContext()));
        push.setChecked(SPrefUtil.getPush(getContext()));
    }

    /**
     * Turning the lock on asks for a new PIN; turning it off drops the PIN and the fingerprint.
     */
    @OnCheckedChanged(R.id.pin)
    void pinChange(Switch button, boolean isChecked) {
        if (SPrefUtil.getPin(getContext()) == isChecked) {
            return;
        }
        if (isChecked) {
            openPinDialog(false);
        } else {
            SPrefUtil.setPin(getContext(), false);
            SPrefUtil.setTouchId(getContext(), false);
            SPrefUtil.setPincode(getContext(), "");
            touchId.setChecked(false);
        }
    }

    /**
     * The fingerprint stands in for the PIN, so without a PIN one is set first.
     */
    @OnCheckedChanged(R.id.touchId)
    void touchIdChange(Switch button, boolean isChecked) {
        if (SPrefUtil.getTouchId(getContext()) == isChecked) {
            return;
        }
        if (!isChecked || SPrefUtil.getPin(getContext())) {
            SPrefUtil.setTouchId(getContext(), isChecked);
        } else {
            openPinDialog(true);
        }
    }

    @OnCheckedChanged(R.id.push)
    void pushChange(Switch button, boolean isChecked) {
        if (SPrefUtil.getPush(getContext()) != isChecked) {
            SPrefUtil.setPush(getContext(), isChecked);
        }
    }

    private void openPinDialog(boolean forFingerPrint) {
        PinDialog dialog = PinDialog.getInstance(forFingerPrint);
        // PinDialog refreshes this tab through its target when it closes.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "pin");
    }
}
