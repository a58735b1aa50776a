/*
 * Binds a grid tile for a service type. It sets the photo, the title, a background colour that
 * cycles by position, and margins that mirror between even and odd positions.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.utils.Utils;

public class GridCategoryHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.background)
    View background;
    @BindView(R.id.root)
    View root;

    /**
     * ARGB values with full alpha, picked in order and wrapping around by position.
     */
    private int [] colors = {
            0xff67D0FF,
            0xff8C51A3,
            0xff1ED1AA,
            0xffC79F9C,
            0xff0056FB,
            0xff04FEC1,
            0xff8E00FF,
    };

    public GridCategoryHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * A null service type returns before anything is set, so the view keeps the previous row's
     * image, colour and margins.
     */
    public void bind(ServiceType serviceType, int pos) {
        if (serviceType == null) {
            return;
        }
        GlideApp.with(itemView.getContext())
                .load(serviceType.getPhoto())
                .into(img);
        name.setText(serviceType.getTitle());
        // The index wraps: position 9 uses 9 % 7 = 2, the third colour.
        background.setBackgroundColor(colors[pos%colors.length]);
        // The cast assumes the root is laid out by a GridLayoutManager, whose params class it
        // expects.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) root.getLayoutParams();
        // Even positions get 10dp left and 5dp right, odd ones 5dp left and 10dp right, and both
        // get 10dp bottom. In a two-column grid this gives 10dp at the outer edges and 5+5=10dp
        // between the columns.
        if(pos%2==0){
           layoutParams.setMargins(Utils.dpToPx(itemView.getContext(),10),0,Utils.dpToPx(itemView.getContext(),5),Utils.dpToPx(itemView.getContext(),10));
        }else{
            layoutParams.setMargins(Utils.dpToPx(itemView.getContext(),5),0,Utils.dpToPx(itemView.getContext(),10),Utils.dpToPx(itemView.getContext(),10));
        }
        // The params are set again so the changed margins trigger a new layout.
        root.setLayoutParams(layoutParams);

    }
}
