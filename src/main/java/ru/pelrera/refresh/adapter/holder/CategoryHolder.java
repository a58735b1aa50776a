/*
 * Binds a category tile: the service type photo and its title.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.ServiceType;

public class CategoryHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.name)
    TextView name;

    public CategoryHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

    /**
     * A null service type returns early, so the recycled view keeps its previous image and text.
     * The placeholder colour alternates with position: even positions get the primary colour, odd
     * ones the background colour.
     */
    public void bind(ServiceType serviceType,int pos){
        if(serviceType == null){
            return;
        }
        GlideApp
                .with(itemView.getContext())
                .load(serviceType.getPhoto())
                .placeholder(pos%2 == 0 ? R.color.colorPrimary : R.color.colorBackground)
                .sizeMultiplier(0.6f)
                .into(img);
        name.setText(serviceType.getTitle());
    }
}
