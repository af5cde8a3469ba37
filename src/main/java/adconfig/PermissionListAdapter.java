/*
 * Adapts a list of PermissionGroup entries to an ExpandableListView. Each group's title becomes a
 * header row, and each item becomes a child row with its name and a green or red check icon.
 * Positions index straight into the groups list and its items. Both kinds of row reuse recycled
 * views through holder objects stored in the view tag.
 */
package adconfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mobads.tools.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionListAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, so the owner's later changes to the list show up once the list view
     * refreshes; StatusFragment fills it before the adapter is created.
     */
    public final List<PermissionGroup> groups;
    public final Context context;

    /**
     * Caches a header row's views so a recycled row skips findViewById.
     */
    public static final class GroupViewHolder {
        public TextView titleView;
        public ImageView arrowView;
    }

    public static final class ChildViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    @Override
    public int getGroupCount() {
        // A null list shows no groups.
        return this.groups == null ? 0 : this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition).title;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are simply their positions, and hasStableIds reports them as stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (view == null) {
            // Inflated without a parent, so the layout parameters on the XML root are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.parent_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleView = view.findViewById(R.id.tv_parent);
            groupViewHolder.arrowView = view.findViewById(R.id.img_right);
            view.setTag(groupViewHolder);
        } else {
            // A non-null view was built by this method earlier, so its tag holds a
            // GroupViewHolder.
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        groupViewHolder.titleView.setText(this.groups.get(groupPosition).title);
        // The arrow turns to 90 degrees while the group is expanded and back to 0 when it is
        // collapsed.
        groupViewHolder.arrowView.setRotation(isExpanded ? 90.0F : 0.0F);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.childrens_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.titleView = view.findViewById(R.id.tv_child);
            childViewHolder.iconView = view.findViewById(R.id.permission_check);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        childViewHolder.titleView.setText(this.groups.get(groupPosition).items.get(childPosition).name);
        // Both branches set the image and the tint, because a recycled row may still show the
        // other state.
        if (this.groups.get(groupPosition).items.get(childPosition).granted) {
            childViewHolder.iconView.setImageResource(R.drawable.permission_correct);
            childViewHolder.iconView.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
        } else {
            childViewHolder.iconView.setImageResource(R.drawable.permission_wrong);
            childViewHolder.iconView.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public PermissionListAdapter(FragmentActivity activity, ArrayList<PermissionGroup> arrayList) {
        this.context = activity;
        this.groups = arrayList;
    }
}
