/*
 * Adapts a list of ExpandableGroup objects, built by a GroupFactory, to an ExpandableListView.
 * Most adapter calls go to the group at the given position, which supplies its own views, child
 * counts and click handling. setupView rebuilds the groups, installs group and child click
 * listeners that forward to those groups, and expands or collapses each group according to the
 * group classes the user has expanded. Item clicks from groups come back through onItemClick and
 * go to the listener given at construction.
 */
package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.melriro.telematics.drawables.ActivityLayoutIds;

import java.util.HashSet;
import java.util.Set;

public class GroupedExpandableAdapter
extends BaseExpandableListAdapter
implements GroupFactory.ItemClickListener {
    private GroupFactory.ExpandableGroupList groups;
    /**
     * Expansion is remembered by group class, not position or instance, so it still applies after
     * setupView builds new groups; only collapsible groups' classes are ever added.
     */
    private final Set<Class<?>> expandedGroupTypes = new HashSet<>();
    private final GroupFactory.ItemClickListener listener;
    /**
     * Package-visible; SideNavGroup reads it to give each of its item lists the same factory.
     */
    final GroupFactory factory;

    public GroupedExpandableAdapter(Context context, GroupFactory groupFactory, GroupFactory.ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
        this.factory = groupFactory;
        // Called without a list view, so only the groups are built here; listeners and expansion
        // are applied when setupView is called again with a list view.
        this.setupView(context, null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).getChildType(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return this.groups.get(groupPosition).getChildView(childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).getChildrenCount();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids do not follow an item
        // when the groups are rebuilt.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return this.groups.get(groupPosition).getGroupType(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return this.groups.get(groupPosition).getGroupView(isExpanded, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).isChildSelectable(childPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Removing by class also drops the remembered state for any other group of the same class.
        this.expandedGroupTypes.remove(this.groups.get(groupPosition).getClass());
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        GroupFactory.ExpandableGroup expandableGroup = this.groups.get(groupPosition);
        if (expandableGroup.isCollapsible()) {
            this.expandedGroupTypes.add(expandableGroup.getClass());
        }
    }

    @Override
    public void onItemClick(SideNavItem sideNavItem) {
        // Groups reach this through getAdapter; the adapter only forwards to its listener.
        this.listener.onItemClick(sideNavItem);
    }

    public void setupView(Context context, final ExpandableListView expandableListView) {
        // Groups are recreated from the factory and the list is refreshed before listeners and
        // expansion are applied.
        this.groups = this.factory.createGroups(context, this);
        this.notifyDataSetChanged();
        if (expandableListView != null) {
            // Choice mode 1 is the single-choice mode, so one selected child can stay highlighted.
            expandableListView.setChoiceMode(1);
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    // The group decides; returning true consumes the click, so the list does not
                    // toggle that group's expansion.
                    return GroupedExpandableAdapter.this.groups.get(groupPosition).onGroupClick(parent, view, groupPosition, id);
                }
            });
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // The clicked row is marked selected before the group handles it, and
                    // returning true reports the click as handled.
                    view.setSelected(true);
                    GroupedExpandableAdapter.this.groups.get(groupPosition).onChildItemClick(parent, view, childPosition, id);
                    return true;
                }
            });
            // Collapsible groups stay collapsed unless the user expanded a group of that type before.
            for (GroupFactory.ExpandableGroup expandableGroup : this.groups) {
                if (expandableGroup.isCollapsible() && !this.expandedGroupTypes.contains(expandableGroup.getClass())) {
                    expandableListView.collapseGroup(this.groups.indexOf(expandableGroup));
                    continue;
                }
                // Non-collapsible groups always land here and are expanded.
                expandableListView.expandGroup(this.groups.indexOf(expandableGroup));
            }
        }
    }

    /**
     * Base for the adapter's groups: keeps the adapter for forwarding clicks, makes every child
     * selectable and by default shows an empty_view header with group type -1.
     */
    abstract static class BaseGroupItem
    implements GroupFactory.ExpandableGroup {
        private GroupedExpandableAdapter adapter;

        public BaseGroupItem(GroupedExpandableAdapter groupedExpandableAdapter) {
            this.adapter = groupedExpandableAdapter;
        }

        protected GroupedExpandableAdapter getAdapter() {
            return this.adapter;
        }

        @Override
        public boolean isChildSelectable(int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(boolean isExpanded, View convertView, ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(ActivityLayoutIds.empty_view, parent, false);
        }

        @Override
        public int getGroupType(int groupPosition) {
            return -1;
        }

        public View inflateRow(View convertView, ViewGroup parent, int layoutRes) {
            // Inflates a new row on every call, without attaching it to the parent.
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }
    }

}
