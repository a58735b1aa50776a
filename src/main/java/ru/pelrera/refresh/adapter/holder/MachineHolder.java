/*
 * Shows a store title or a postbox place in one text view and reports a tap on that text with the
 * bound object.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.model.Postbox;
import ru.pelrera.refresh.model.upsu.Store;

public class MachineHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.textView8)
    TextView machineName;

    public MachineHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Store machine, Click<Store> click) {
        machineName.setText(machine.getTitle());
        // Only the text view takes the tap, not the whole row.
        machineName.setOnClickListener(v -> click.click(machine));
    }

    public void bind(Postbox postbox, Click<Postbox> click) {
        // A postbox with no place shows a fixed fallback text instead of an empty row.
        if (postbox.getPlace() != null) {
            machineName.setText(postbox.getPlace());
        } else {
            machineName.setText("Местонахождение не известно");
        }
        machineName.setOnClickListener(v -> click.click(postbox));
    }
}
