package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * Builds the groups of the side menu and knows the screen registered for each id.
 */
public abstract class GroupFactory {

    /**
     * Told of each row clicked; a disabled group sends an item with screen id 0.
     */
    public interface ItemClickListener {
        void onItemClick(SideNavItem item);
    }

    /**
     * One group of the menu: its header and its rows, as GroupedExpandableAdapter asks for them.
     */
    public interface ExpandableGroup {
        int getChildType(int childPosition);

        View getChildView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        int getChildrenCount();

        int getGroupType(int groupPosition);

        View getGroupView(boolean isExpanded, View convertView, ViewGroup parent);

        boolean isChildSelectable(int childPosition);

        boolean isCollapsible();

        boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id);

        void onChildItemClick(ExpandableListView parent, View view, int childPosition, long id);
    }

    public static class ExpandableGroupList extends ArrayList<ExpandableGroup> {
    }

    /**
     * The groups in menu order, built anew on each call.
     */
    public abstract ExpandableGroupList createGroups(Context context, GroupedExpandableAdapter adapter);

    /**
     * The screen registered for the id, null for none.
     */
    public abstract ScreenIntentFactory getScreen(int screenId);
}
