/*
 * Final step of the flow. It shows a fixed message saying the parcel was added and the recipient
 * was sent a code to open the cell. The next button calls the host's fin().
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxView;

public class BoxEnd extends BaseFragment {
    /**
     * Set only when the attaching context implements AddBoxView.
     */
    private AddBoxView mvp;

    @BindView(R.id.textView14)
    TextView text;
    @BindView(R.id.nextBtn)
    Button nextBtn;

    public static BoxEnd getInstance(){
        return new BoxEnd();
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
        View view = inflater.inflate(R.layout.fragment_box_end, container, false);
        bindView(view);

        // The message is set in code each time the view is created, so whatever the layout holds
        // for this text view is replaced.
        text.setText("Посылка успешно добавлена\nАдресату направлен код для открытия ячейки");

        return view;
    }

    @OnClick(R.id.nextBtn)
    public void onNextBtnClicked() {
        mvp.fin();
    }
}
