/*
 * Bottom sheet for setting a four-digit PIN. The user enters it, enters it again, and a match
 * saves it through SPrefUtil and closes the sheet. pinCode1 collects the first entry and pinCode2
 * the second; each key press goes to whichever entry is incomplete, and four circles show the
 * length of the entry in progress. Opening the sheet clears the stored PIN and touch-id flags.
 * onDismiss clears them again unless both entries match, so leaving early keeps the PIN off. The
 * forFingerPrint argument decides whether a match also turns touch id on.
 */
package ru.pelrera.refresh.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.utils.SPrefUtil;

public class PinDialog extends BottomSheetDialogFragment {

    public static PinDialog getInstance(boolean forFingerPrint) {
        PinDialog dialog = new PinDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("forFingerPrint", forFingerPrint);
        dialog.setArguments(bundle);
        return dialog;
    }

    @BindView(R.id.circle1) ImageView circle1;
    @BindView(R.id.circle2) ImageView circle2;
    @BindView(R.id.circle3) ImageView circle3;
    @BindView(R.id.circle4) ImageView circle4;
    @BindView(R.id.pinFinger) View pinFinger;
    @BindView(R.id.restore) View restore;
    @BindView(R.id.pinLayout) View pinLayout;

    @BindView(R.id.pin_title) TextView pinTitle;

    /**
     * Entry buffers. Each one holds at most four digits, and pinCode2 fills only after pinCode1
     * has reached four.
     */
    private String pinCode1 = "";
    private String pinCode2 = "";
    /**
     * Read from the arguments in onCreateView and unboxed when a matching PIN is saved.
     */
    private Boolean forFingerPrint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        ButterKnife.bind(this, view);
        // INVISIBLE hides these controls but keeps the space they take up in the layout.
        pinFinger.setVisibility(View.INVISIBLE);
        restore.setVisibility(View.INVISIBLE);
        forFingerPrint = getArguments().getBoolean("forFingerPrint");
        pinTitle.setText(R.string.settings_enter_pin);

        // Both flags are cleared before any entry is made, so they end up true only after a
        // matched PIN.
        SPrefUtil.setPin(getContext(), false);
        SPrefUtil.setTouchId(getContext(), false);

        return view;
    }

    /**
     * Each digit key adds its own label text, so the text on the button is the digit that gets
     * entered.
     */
    @OnClick({
            R.id.pin1,
            R.id.pin2,
            R.id.pin3,
            R.id.pin4,
            R.id.pin5,
            R.id.pin6,
            R.id.pin7,
            R.id.pin8,
            R.id.pin9,
            R.id.pin0,
    }) void pinClick(TextView view) {
        if(pinCode1.length() < 4) {
            addToPincode1(view.getText().toString());
        } else {
            addToPincode2(view.getText().toString());
        }
    }

    /**
     * The back key sends an empty value, which both add methods treat as deleting one digit from
     * the entry in progress. Once pinCode1 has four digits, the back key edits only pinCode2.
     */
    @OnClick(R.id.pinBack)
    void pinClick() {
        if(pinCode1.length() < 4) {
            addToPincode1("");
        } else {
            addToPincode2("");
        }
    }

    private void addToPincode1(String value) {
        // An empty value removes the last digit if there is one; any other value is appended only
        // while the entry is shorter than four.
        if(TextUtils.isEmpty(value)) {
            if(pinCode1.length() > 0)
                pinCode1 = pinCode1.substring(0, pinCode1.length() - 1);
        } else {
            if (pinCode1.length() < 4) pinCode1 += value;
        }
        // All circles are reset to gray, then the switch falls through from the current length
        // downward. For a length of 3, circles 3, 2 and 1 turn blue.
        circle1.setImageResource(R.drawable.gray_circle);
        circle2.setImageResource(R.drawable.gray_circle);
        circle3.setImageResource(R.drawable.gray_circle);
        circle4.setImageResource(R.drawable.gray_circle);
        switch (pinCode1.length()) {
            case 4: circle4.setImageResource(R.drawable.blue_circle);
            case 3: circle3.setImageResource(R.drawable.blue_circle);
            case 2: circle2.setImageResource(R.drawable.blue_circle);
            case 1: circle1.setImageResource(R.drawable.blue_circle);
        }

        if(pinCode1.length() == 4) {
            // With pinCode2 empty, this deletes nothing but repaints all circles gray from
            // pinCode2's length, ready for the second entry.
            addToPincode2("");
            pinTitle.setText(R.string.settings_reenter_pin);
        }

    }

    private void addToPincode2(String value) {
        if(TextUtils.isEmpty(value)) {
            if(pinCode2.length() > 0)
                pinCode2 = pinCode2.substring(0, pinCode2.length() - 1);
        } else {
            if (pinCode2.length() < 4) pinCode2 += value;
        }
        circle1.setImageResource(R.drawable.gray_circle);
        circle2.setImageResource(R.drawable.gray_circle);
        circle3.setImageResource(R.drawable.gray_circle);
        circle4.setImageResource(R.drawable.gray_circle);
        switch (pinCode2.length()) {
            case 4: circle4.setImageResource(R.drawable.blue_circle);
            case 3: circle3.setImageResource(R.drawable.blue_circle);
            case 2: circle2.setImageResource(R.drawable.blue_circle);
            case 1: circle1.setImageResource(R.drawable.blue_circle);
        }

        // On a match the PIN is saved, the PIN flag is set, the touch-id flag is set only if
        // forFingerPrint is true, and the sheet is dismissed.
        if(pinCode2.length() == 4) {
            if(pinCode1.equals(pinCode2)) {
                SPrefUtil.setPincode(getContext(), pinCode1);
                SPrefUtil.setPin(getContext(), true);
                if(forFingerPrint) SPrefUtil.setTouchId(getContext(), true);
                dismiss();
            } else {
                // On a mismatch both buffers are emptied, addToPincode1("") repaints the circles
                // gray, and the title goes back to the first prompt.
                Toast.makeText(getContext(), R.string.wrong_pin, Toast.LENGTH_SHORT).show();
                pinCode1 = "";
                pinCode2 = "";
                addToPincode1("");
                pinTitle.setText(R.string.settings_enter_pin);
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // An incomplete first entry or unequal entries turn both flags off. The stored PIN code
        // itself is not changed here.
        if(pinCode1.length() < 4 || !pinCode1.equals(pinCode2)) {
            SPrefUtil.setPin(getContext(), false);
            SPrefUtil.setTouchId(getContext(), false);
        }
        // Calls onResume on the target fragment directly once the sheet is dismissed.
        getTargetFragment().onResume();
    }

}
