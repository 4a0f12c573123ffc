package com.melriro.telematics.views.widgets;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melriro.telematics.views.PermissionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a permission wizard, in order, as the pages of its pager. The wizard fills the list
 * (getPages) before handing it to the pager.
 */
public class WizardPageList extends FragmentPagerAdapter {
    private final List<PermissionFragment> pages = new ArrayList<>();

    public WizardPageList(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public List<PermissionFragment> getPages() {
        return pages;
    }

    @Override
    public PermissionFragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
