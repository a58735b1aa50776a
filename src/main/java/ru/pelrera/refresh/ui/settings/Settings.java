/*
 * Fragment that hosts three settings pages in a ViewPager with tabs: profile, cards and app
 * settings, in that order. getInstance(int) stores a tab index that onCreateView uses to open that
 * page. Without arguments the pager starts at its first page.
 */
package ru.pelrera.refresh.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.FragmentPageAdapter;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.settings.user.SettingsUser;

public class Settings extends BaseFragment {

    public static Settings getInstance() {
        return new Settings();
    }

    /**
     * tabInd is a page position that follows the adapter order: 0 is profile, 1 is cards and 2 is
     * app settings.
     */
    public static Settings getInstance(int tabInd) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabInd", tabInd);
        Settings settings = new Settings();
        settings.setArguments(bundle);
        return settings;
    }

    @BindView(R.id.viewPager) ViewPager pager;
    @BindView(R.id.tabLayout) TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_group, container, false);
        // Must run first, because the pager and tabs fields are used right after it.
        bindView(view);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getContext(), getChildFragmentManager());
        adapter.addFragment(SettingsUser.getInstance(), getString(R.string.profile));
        adapter.addFragment(SettingsPayment.getInstance(), getString(R.string.cards));
        adapter.addFragment(SettingsApp.getInstance(),  getString(R.string.settings));
        pager.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page, so the custom tab views can only be
        // set after this call.
        tabs.setupWithViewPager(pager);

        for(int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Replaces each default tab look with the adapter's own view for page i.
            tab.setCustomView(adapter.getTabView(i));
        }
        // getInstance() sets no arguments, so this branch is skipped and the pager stays at page
        // 0.
        if(getArguments()!=null) {
            int tabInd = getArguments().getInt("tabInd");
            pager.setCurrentItem(tabInd);
        }
        return view;
    }
}
