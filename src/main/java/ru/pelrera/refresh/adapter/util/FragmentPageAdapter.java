/*
 * Keeps two parallel lists, fragments and titles, that addFragment fills together, so index n is
 * both a page and its title. getItem, getCount, getPageTitle and getTabView all read them by
 * position. addFragment does not call notifyDataSetChanged, so pages are added before the adapter
 * is set on a ViewPager.
 */
package ru.pelrera.refresh.adapter.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;

/**
 * Pages of a ViewPager with a title each; getTabView gives the custom view of a tab.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentPageAdapter(Context context, FragmentManager manager) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the shown page reach the resumed state,
        // while the other pages stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    /**
     * Appends to both lists in the same step so their sizes and indexes stay aligned.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count is the fragment count; titles always has the same size because only
        // addFragment adds to either list.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position) {
        // Inflated with a null root, so the root layout params of item_tab are not applied to the
        // returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab, null);
        TextView title = view.findViewById(R.id.tabTitle);
        // position must be below getCount(), else List.get throws IndexOutOfBoundsException.
        title.setText(titles.get(position));
        return view;
    }
}
