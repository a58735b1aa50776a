/*
 * Binds one address row, showing its city title, address text and an optional comment line, and
 * reports taps back through a SelectorClickAddress callback.
 */
package ru.pelrera.refresh.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.SelectorClickAddress;
import ru.pelrera.refresh.model.upsu.Address;

public class AddressHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.name)
    TextView city;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.edit)
    TextView edit;

    public AddressHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Both listeners read getAdapterPosition at tap time, not at bind time, so the reported
     * position follows later moves. The edit label calls click; a tap on the whole row calls
     * select.
     */
    public void bind(Address address,SelectorClickAddress click){
        city.setText(address.getCity().getTitle());
        this.address.setText(address.getAddress());
        // TextUtils.isEmpty treats null and "" alike, so a missing comment hides the phone line
        // entirely.
        if(!TextUtils.isEmpty(address.getComment())){
            phone.setVisibility(View.VISIBLE);
            phone.setText(address.getComment());
        }else{
            phone.setVisibility(View.GONE);
        }
        edit.setOnClickListener((v)->{
            click.click(getAdapterPosition());
        });
        itemView.setOnClickListener((v)->{
            click.select(getAdapterPosition());
        });

    }
}
