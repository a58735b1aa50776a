/*
 * Shows one purchased service inside a history group, with its photo, title, short description and
 * quantity, and opens the service screen with the purchase attached when tapped.
 */
package ru.pelrera.refresh.adapter.holder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.ui.services.service.ServiceActivity;

public class PurchaseHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.count)
    TextView count;

    public PurchaseHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Without photos the logo is left empty.
     */
    public void bind(Purchase purchase) {
        // Cancels the logo's previous load so a recycled row does not show another purchase's
        // image.
        GlideApp.with(itemView.getContext()).clear(logo);
        // The main photo is tried only when the photo list is non-null; failing that, the first
        // entry's photo is used if there is one.
        if (purchase.getService().getPhotos() != null) {
            if (purchase.getService().getMainPhoto() != null) {
                GlideApp.with(itemView.getContext()).load(purchase.getService().getMainPhoto().getUrl()).sizeMultiplier(0.5f).into(logo);
            } else if (purchase.getService().getPhotos().size() > 0 && purchase.getService().getPhotos().get(0).getPhoto() != null) {
                GlideApp.with(itemView.getContext()).load(purchase.getService().getPhotos().get(0).getPhoto().getUrl()).sizeMultiplier(0.5f).into(logo);
            }
        }
        title.setText(purchase.getService().getTitle());
        description.setText(purchase.getService().getShortDescription());
        count.setText(String.format(Locale.getDefault(), "Кол-во: %d", purchase.getCount()));
        itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The whole purchase goes under the key "purchase", so the service screen gets the
            // count, date and status along with the service.
            bundle.putParcelable("purchase", purchase);
            itemView.getContext().startActivity(new Intent(itemView.getContext(), ServiceActivity.class).putExtras(bundle));
        });
    }
}
