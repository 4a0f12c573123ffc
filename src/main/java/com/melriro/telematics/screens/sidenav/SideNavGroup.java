/*
 * Defines a side-navigation group whose children are SideNavItem rows built from a GroupFactory's
 * screens. Subclasses fill the item list in populateItems, which the constructor calls, so
 * subclass field initializers have not yet run at that point. When titleRes is set, the header
 * shows that title, an optional icon and an up or down arrow; otherwise it is the base empty view.
 * Child clicks run the item's own listener or go to the adapter, and a disabled group reports
 * EMPTY_ITEM instead of expanding.
 */
package com.melriro.telematics.screens.sidenav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;

import java.util.ArrayList;

public abstract class SideNavGroup
extends GroupedExpandableAdapter.BaseGroupItem {
    /**
     * Passed to the adapter when the header of a disabled group is clicked.
     */
    public static final SideNavItem EMPTY_ITEM = new SideNavItem(0, null, null, 0, 0, 0);
    private final boolean collapsible;
    /**
     * Changed only through setDisabled; it disables the header view and turns header clicks into
     * EMPTY_ITEM reports.
     */
    private boolean disabled = false;
    private final int iconRes;
    protected final ItemList items;
    private final int titleRes;

    /**
     * Not collapsible and without title or icon, so the header is the base empty view and the
     * group is always expanded.
     */
    public SideNavGroup(Context context, GroupedExpandableAdapter groupedExpandableAdapter) {
        this(context, groupedExpandableAdapter, false, 0, 0);
    }

    public SideNavGroup(Context context, GroupedExpandableAdapter groupedExpandableAdapter, boolean collapsible, int titleRes, int iconRes) {
        super(groupedExpandableAdapter);
        this.collapsible = collapsible;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        // The list has to exist before populateItems fills it on the next line.
        this.items = new ItemList(groupedExpandableAdapter.factory);
        this.populateItems(context, this.items);
    }

    @Override
    public int getChildrenCount() {
        return this.items.size();
    }

    @Override
    public boolean isCollapsible() {
        return this.collapsible;
    }

    @Override
    public int getChildType(int childPosition) {
        return 0;
    }

    @Override
    public View getGroupView(boolean isExpanded, View convertView, ViewGroup parent) {
        // A titleRes of 0 means the group has no header row of its own.
        if (this.titleRes != 0) {
            View view = this.inflateRow(convertView, parent, ActivityLayoutIds.sidenav_list_item);
            RowViews rowViews = new RowViews(view);
            // The icon starts hidden and shows only when iconRes is set.
            rowViews.dividerView.setVisibility(View.VISIBLE);
            rowViews.titleView.setText(this.titleRes);
            rowViews.iconView.setVisibility(View.GONE);
            if (this.iconRes != 0) {
                rowViews.iconView.setImageResource(this.iconRes);
                rowViews.iconView.setVisibility(View.VISIBLE);
            }
            rowViews.arrowView.setVisibility(View.VISIBLE);
            rowViews.arrowView.setImageResource(isExpanded ? DrawableResources.ic_arrow_drop_up_black_24dp : DrawableResources.ic_arrow_drop_down_black_24dp);
            view.setEnabled(!this.isDisabled());
            return view;
        }
        return super.getGroupView(isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Subclasses may pick a different layout per position, so each view lookup below is
        // null-checked.
        View view = this.inflateRow(convertView, parent, this.getItemLayout(childPosition));
        RowViews rowViews = new RowViews(view);
        if (rowViews.dividerView != null) {
            rowViews.dividerView.setVisibility(View.GONE);
        }
        if (rowViews.arrowView != null) {
            rowViews.arrowView.setVisibility(View.GONE);
        }
        SideNavItem sideNavItem = this.items.get(childPosition);
        if (rowViews.iconView != null) {
            if (sideNavItem.iconRes != 0) {
                rowViews.iconView.setImageResource(sideNavItem.iconRes);
                rowViews.iconView.setVisibility(View.VISIBLE);
            } else {
                rowViews.iconView.setVisibility(View.GONE);
            }
        }
        if (rowViews.titleView != null) {
            // A text title takes precedence over the title resource.
            if (!shared.core.util.StringUtils.isEmpty(sideNavItem.title)) {
                rowViews.titleView.setText(sideNavItem.title);
            } else if (sideNavItem.menuTitleRes != 0) {
                rowViews.titleView.setText(sideNavItem.menuTitleRes);
            }
        }
        view.setEnabled(!sideNavItem.disabled);
        return view;
    }

    @Override
    public void onChildItemClick(ExpandableListView parent, View view, int childPosition, long id) {
        SideNavItem sideNavItem = this.items.get(childPosition);
        View.OnClickListener clickListener = sideNavItem.clickListener;
        // An item's own listener takes priority; items without one are reported to the adapter,
        // which passes them to its listener.
        if (clickListener != null) {
            clickListener.onClick(view);
        } else {
            this.getAdapter().onItemClick(sideNavItem);
        }
    }

    protected int getItemLayout(int childPosition) {
        return ActivityLayoutIds.sidenav_list_item;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    protected void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // A disabled header consumes the click. Otherwise true for a non-collapsible group
        // consumes it so the group never collapses, and false lets a collapsible group toggle.
        if (this.isDisabled()) {
            this.getAdapter().onItemClick(EMPTY_ITEM);
            return true;
        }
        return !this.isCollapsible();
    }

    /**
     * Fills the list through ItemList's add methods; items marked not visible, or whose screen the
     * factory lacks, are left out.
     */
    protected abstract void populateItems(Context context, ItemList items);

    /**
     * Inner class, so each list is tied to its SideNavGroup; every add method ends in createItem.
     */
    public class ItemList
    extends ArrayList<SideNavItem> {
        private final GroupFactory factory;

        public ItemList(GroupFactory groupFactory) {
            this.factory = groupFactory;
        }

        public SideNavItem addItem(int id) {
            return this.addItemWithListener(id, null);
        }

        /**
         * Among the add methods, only this one can mark an item disabled.
         */
        public SideNavItem addItemWithFlags(int id, boolean visible, boolean disabled) {
            return this.createItem(id, visible, disabled, null, null);
        }

        public SideNavItem addItemWithListener(int id, View.OnClickListener onClickListener) {
            return this.createItem(id, true, false, null, onClickListener);
        }

        public SideNavItem addItemWithState(int id, boolean visible) {
            return this.addItemWithText(id, visible, null);
        }

        public SideNavItem addItemWithText(int id, boolean visible, String title) {
            return this.createItem(id, visible, false, title, null);
        }

        /**
         * Returns null and adds nothing when visible is false or the factory has no screen for the
         * id. A screen that already is a SideNavItem serves directly as the template; any other
         * screen is wrapped in a new SideNavItem first.
         */
        public SideNavItem createItem(int id, boolean visible, boolean disabled, String title, View.OnClickListener onClickListener) {
            if (visible) {
                ScreenIntentFactory screenIntentFactory = this.factory.getScreen(id);
                if (screenIntentFactory != null) {
                    SideNavItem sideNavItem = screenIntentFactory instanceof SideNavItem ? (SideNavItem) screenIntentFactory : new SideNavItem(screenIntentFactory);
                    // The new item is a copy; the factory's item is not changed here. A non-null
                    // title sets menuTitleRes to 0, and a non-null listener replaces the factory's
                    // listener.
                    SideNavItem newItem = new SideNavItem(sideNavItem, title != null ? 0 : sideNavItem.menuTitleRes, title != null ? title : sideNavItem.title, disabled, onClickListener != null ? onClickListener : sideNavItem.clickListener);
                    this.add(newItem);
                    return newItem;
                }
            }
            return null;
        }
    }

    /**
     * Looks up the four row views once per row; any of them is null when the inflated layout has
     * no view with that id.
     */
    protected static class RowViews {
        public final ImageView arrowView;
        public final View dividerView;
        public final ImageView iconView;
        public final TextView titleView;

        public RowViews(View view) {
            this.titleView = (TextView) view.findViewById(ViewIds.row_title);
            this.iconView = (ImageView) view.findViewById(ViewIds.row_icon);
            this.arrowView = (ImageView) view.findViewById(ViewIds.row_icon_right);
            this.dividerView = view.findViewById(ViewIds.divider);
        }
    }

}
