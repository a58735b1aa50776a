package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.pelrera.refresh.R;

/**
 * One volume of the water wheel. Adapter position 0 is a spacer, so position n shows the label
 * R.array.water[n - 1].
 */
public class WaterHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.volume)
    TextView volume;

    public WaterHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(int position) {
        volume.setText(itemView.getResources().getStringArray(R.array.water)[position - 1]);
    }
}
