/*
 * Drives a two-level expandable list with the thoughtbot ExpandableRecyclerView library.
 * ExpandableCompany groups are the headers, shown by CompanyHolder, and their Service items are
 * the children, shown by ServicesHolder. The library maps flat adapter positions to a group and
 * child index, so this class only inflates layouts and binds. getList exposes the library's
 * expandableList so callers can read that mapping.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;

import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.holder.CompanyHolder;
import ru.pelrera.refresh.adapter.holder.ServicesHolder;
import ru.pelrera.refresh.model.ExpandableCompany;
import ru.pelrera.refresh.model.upsu.Service;

public class CompanyAdapter extends ExpandableRecyclerViewAdapter<CompanyHolder, ServicesHolder> {

    public CompanyAdapter(List<ExpandableCompany> groups) {
        super(groups);
    }

    public ExpandableList getList() {
        return expandableList;
    }

    @Override
    public CompanyHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_group, parent, false));
    }

    @Override
    public ServicesHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ServicesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false));
    }

    @Override
    public void onBindChildViewHolder(ServicesHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The cast needs every item inside a group to be a Service, or binding throws
        // ClassCastException.
        holder.bind((Service) group.getItems().get(childIndex));
    }

    @Override
    public void onBindGroupViewHolder(CompanyHolder holder, int flatPosition, ExpandableGroup group) {
        // The constructor takes only ExpandableCompany groups, so the groups it was given satisfy
        // this cast.
        holder.bind((ExpandableCompany) group);
    }
}
