/*
 * Binds company rows in an expandable list, as a group header from the expandable RecyclerView
 * library. One overload takes an ExpandableCompany and shows how many services it offers. The
 * other takes an InitialServiceTypeCounter and leaves the price text unchanged. Both show the
 * title, a logo or photo, and a rating.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.ExpandableCompany;
import ru.pelrera.refresh.model.upsu.InitialServiceTypeCounter;

public class CompanyHolder extends GroupViewHolder {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.scaleRatingBar)
    ScaleRatingBar ratingBar;

    public CompanyHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ExpandableCompany company) {

        // The count is the size of the company's service list, shown as "Доступно услуг: N".
        price.setText(String.format(Locale.getDefault(), "Доступно услуг: %d", company.getServices().size()));

        name.setText(company.getCompany().getTitleWithoutId());
        // Logo wins over photo; with neither, no load is started and the row's earlier image is
        // cleared.
        GlideApp.with(itemView.getContext()).clear(image);
        if (company.getCompany().getLogo() != null) {
            GlideApp.with(itemView.getContext()).load(company.getCompany().getLogo())
                    .into(image);
        } else if (company.getCompany().getPhoto() != null) {
            GlideApp.with(itemView.getContext()).load(company.getCompany().getPhoto())
                    .into(image);
        }

        // A missing rating shows as zero stars rather than keeping the previous row's value.
        if ( company.getCompany().getRating() != null ) {
            ratingBar.setRating(company.getCompany().getRating());
        }else{
            ratingBar.setRating(0f);
        }
    }

    /**
     * Loads images at 0.6 size. Logo wins over photo; with neither, the cleared image stays empty.
     */
    public void bind(InitialServiceTypeCounter service) {
        name.setText(service.getCompany().getTitleWithoutId());
        GlideApp.with(itemView.getContext()).clear(image);
        if (service.getCompany().getLogo() != null) {
            GlideApp
                    .with(itemView.getContext())
                    .load(service.getCompany().getLogo())
                    .sizeMultiplier(0.6f)
                    .into(image);
        } else if (service.getCompany().getPhoto() != null) {
            GlideApp
                    .with(itemView.getContext())
                    .load(service.getCompany().getPhoto())
                    .sizeMultiplier(0.6f)
                    .into(image);
        }
        // A null rating resets the bar to 0.
        if( service.getCompany().getRating() != null ) {
            ratingBar.setRating(service.getCompany().getRating());
        }else{
            ratingBar.setRating(0f);
        }
        itemView.setOnClickListener((v)->{

        });
    }
}
