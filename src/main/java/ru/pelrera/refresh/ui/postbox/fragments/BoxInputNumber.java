/*
 * Asks for a number from 1 to 21 and opens the soft keyboard on the field each time the fragment
 * resumes. The next button validates with checkBox, which shows an alert for a non-numeric or
 * out-of-range value. Valid text is passed to the host's boxNumberDone. The back button hides the
 * keyboard and calls stepUp.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxView;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.KeyUtil;

public class BoxInputNumber extends BaseFragment {

    /**
     * Host captured in onAttach; null if the context does not implement AddBoxView.
     */
    private AddBoxView mvp;

    @BindView(R.id.number)
    EditText number;

    public static BoxInputNumber getInstance(){
        return new BoxInputNumber();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddBoxView) {
            mvp = (AddBoxView) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_box_number, container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken first so the keyboard opened next is tied to this field.
        number.requestFocusFromTouch();
        KeyUtil.showKeyboard(getActivity(), number);
    }

    @OnClick(R.id.nextBtn)
    public void onNextBtnClicked() {

        if (checkBox()) {
            KeyUtil.hideKeyboard(getActivity(), number);
            if (number.getText().length() > 0) {
                // The text is passed as typed, not as the parsed integer, so input such as 07
                // reaches the host as 07 rather than 7.
                mvp.boxNumberDone(number.getText().toString());
            }
        }
    }

    private boolean checkBox(){
        Integer num;
        try {
            // Integer.valueOf accepts a leading sign, so -3 parses and is then rejected by the
            // range check; 21 passes and 22 does not.
            num = Integer.valueOf(number.getText().toString());
        } catch (NumberFormatException e) {
            // empty or non-numeric input counts as out of range
            num = null;
        }

        if (num != null && num <= 21 && num >= 1){
            return true;
        } else {
            // The dialog's callback does nothing; returning false keeps the user on this step with
            // the input unchanged.
            AlertUtil.showOkDialog(getContext(), "Указываемое значение должно быть в диапазоне от 1 до 21", () -> {
            });
            return false;
        }
    }

    @OnClick(R.id.backBtn)
    public void onBackBtnClicked() {
        KeyUtil.hideKeyboard(getActivity(), number);
        mvp.stepUp();
    }
}
