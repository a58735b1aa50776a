/*
 * Collects the recipient's phone number and an optional name, then hands them to the host
 * AddBoxView. The next button needs exactly ten raw digits; it prefixes 7 and splits the name on
 * spaces into first and last names. addSelfPhone fills both fields from the stored user. The
 * keyboard opens on resume and closes when the displayed phone text reaches 18 characters or a
 * button is pressed.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxView;
import ru.pelrera.refresh.utils.KeyUtil;

public class BoxInputPhone extends BaseFragment {

    /**
     * Host from onAttach; null when the context is not an AddBoxView.
     */
    private AddBoxView mvp;

    @BindView(R.id.phone)
    MaskedEditText phone;
    @BindView(R.id.name)
    EditText name;


    public static BoxInputPhone getInstance(){
        return new BoxInputPhone();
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
        View view = inflater.inflate(R.layout.fragment_box_phone, container, false);
        bindView(view);
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        phone.requestFocusFromTouch();
        KeyUtil.showKeyboard(getActivity(), phone);
    }

    @OnTextChanged(R.id.phone)
    void phoneChange(Editable editable) {
        // Checks the length of the displayed text, not the raw digits; the ten-digit rule is
        // checked on its own in onNextBtnClicked.
        if (editable.length() == 18){
            KeyUtil.hideKeyboard(getActivity(), phone);
        }
    }

    @OnClick(R.id.addSelfPhone)
    void self() {
        String phoneToView = App.getDataBase().userDao().getUser().getPhoneNumber();
        // Keeps the last ten characters so the stored number fits the ten-digit raw field; an
        // eleven-character number loses its first character.
        if (phoneToView.length() > 10) phoneToView = phoneToView.substring(phoneToView.length() - 10);
        String nameToView = App.getDataBase().userDao().getUser().getFullName();

        phone.setText(phoneToView);
        name.setText(nameToView);
    }

    @OnClick(R.id.nextBtn)
    public void onNextBtnClicked() {
        KeyUtil.hideKeyboard(getActivity(), phone);

        // With any other raw length the tap only hides the keyboard and nothing is sent.
        if (phone.getRawText().length() == 10) {
            String firstName = null;
            String lastName = null;

            if (name.getText().length() > 0){
                String fullName = name.getText().toString();
                // Only the first two space-separated words are used: "A B C" gives first A and
                // last B. A single word, or an empty field, leaves both names null.
                if (fullName.split(" ").length > 1) {
                    firstName = fullName.split(" ")[0];
                    lastName = fullName.split(" ")[1];
                }
            }

            // The host gets eleven characters: a leading 7 followed by the ten raw digits.
            mvp.phoneDone("7" + phone.getRawText(), firstName, lastName);
        }
    }

    @OnClick(R.id.backBtn)
    public void onBackBtnClicked() {
        KeyUtil.hideKeyboard(getActivity(), phone);
        mvp.stepUp();
    }
}
