/*
 * Shows one service card with its photo, title and price, and opens the service screen with that
 * service when the card is tapped.
 */
package ru.pelrera.refresh.adapter.holder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.text.DecimalFormat;
import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.ui.services.service.ServiceActivity;

public class ServicesHolder extends ChildViewHolder {
    @BindView(R.id.materialCardView)
    View root;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.price)
    TextView price;

    public ServicesHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Service service) {
        DecimalFormat dfC = new DecimalFormat("#.##");
        // The price is the one to pay; an old price only tells of a discount.
        Float priceF = service.getPrice();

        // The currency's sign follows the formatted price; without a currency the ruble sign is
        // used, so 120 prints "120₽".
        if (service.getCurrency() != null){
            price.setText(String.format(Locale.getDefault(), "%s%s", dfC.format(priceF), service.getCurrency().getSign()));
        } else {
            price.setText(String.format(Locale.getDefault(), "%s₽", dfC.format(priceF)));
        }
        name.setText(service.getTitle());
        // Its earlier load cancelled and a white placeholder, so a recycled card never keeps
        // another service's image.
        GlideApp.with(itemView.getContext()).clear(image);
        image.setImageResource(R.color.colorWhite);
        // A null photo list skips both the main photo and the first entry, leaving the white
        // placeholder.
        if (service.getPhotos() != null) {
            if (service.getMainPhoto() != null) {
                GlideApp.with(itemView.getContext()).load(service.getMainPhoto().getUrl()).sizeMultiplier(0.4f).into(image);
            } else if (service.getPhotos().size() > 0 && service.getPhotos().get(0).getPhoto() != null) {
                GlideApp.with(itemView.getContext()).load(service.getPhotos().get(0).getPhoto().getUrl()).sizeMultiplier(0.4f).into(image);
            }
        }
        // The card view takes the tap, and the service goes under the key "service", where a
        // purchase is passed under "purchase".
        root.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("service", service);
            itemView.getContext().startActivity(new Intent(itemView.getContext(), ServiceActivity.class).putExtras(bundle));
        });
    }
}
