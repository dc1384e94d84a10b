/*
 * Drives a list of groups whose first row is an add-group entry and whose other rows each show a
 * group name with a checkbox. The constructor and setGroups both insert a blank SelectableItem at
 * index 0 for the add row and a fixed "未分组" item at index 1. Tapping row 0 opens an EditDialog
 * whose submit comes back to onSubmit. onSubmit stores the new group through CardDatabase, reloads
 * the list through setGroups and redraws. Ticks come from the checkbox listener or from
 * onItemClick; both clear the other rows before setting one and call notifyDataSetChanged, so
 * getView re-reads isSelected.
 */
package com.lorlatec.vicard.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.dialog.EditDialog;
import com.lorlatec.vicard.dialog.EditDialog.OnSubmitListener;
import com.lorlatec.vicard.model.SelectableItem;
import com.lorlatec.vicard.utils.CardDatabase;

import java.util.List;

public class GroupAdapter extends BaseAdapter implements OnItemClickListener,
        OnSubmitListener {

    private Context context;
    private LayoutInflater inflater;
    private int width;
    private int height;
    private List<SelectableItem> groups;
    /**
     * Set by the checkbox listener to the row whose box last changed.
     */
    private int selectedIndex = 0;
    /**
     * Scratch flag for onSubmit, reset at the start of each call.
     */
    private boolean groupExists = false;
    /**
     * The list this adapter feeds. getView registers the adapter as its item click listener.
     */
    private ListView listView;

    /**
     * Changes the caller's list: afterwards it holds the blank add placeholder at index 0 and
     * "未分组" at index 1. For example, 3 loaded groups become 5 rows.
     */
    public GroupAdapter(Context context, int width, int height, List<SelectableItem> groups, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.width = width;
        this.height = height;
        this.groups = groups;
        this.listView = listView;
        groups.add(0, new SelectableItem());
        SelectableItem item = new SelectableItem();
        item.setIndex(1);
        item.setValue("未分组");
        groups.add(1, item);
    }

    public List<SelectableItem> getGroups() {
        return groups;
    }

    @Override
    public void onSubmit(String group) {
        groupExists = false;
        for (int i = 0; i < getGroups().size(); i++) {
            // A name counts as taken if it equals any row's value, including the two leading rows,
            // or if it is the literal "全部".
            if (getGroups().get(i).getValue().equals(group) || group.equals("全部")) {
                groupExists = true;
            }
        }
        if (groupExists == false) {
            // The new group is written to the database and the list is reloaded from it. setGroups
            // then re-inserts the two leading rows on the fresh list before the redraw.
            CardDatabase.addGroup(context, group);
            this.setGroups(CardDatabase.loadGroups(context));
            this.notifyDataSetChanged();
        } else {
            // A duplicate name only shows a short toast; nothing is stored.
            Toast.makeText(context, "组名已存在!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces the backing list and, like the constructor, prepends the add placeholder and "未分组"
     * to the list it is given. Each call adds two more items, so the list passed in should not
     * already carry them.
     */
    public void setGroups(List<SelectableItem> groups) {
        this.groups = groups;
        groups.add(0, new SelectableItem());
        SelectableItem item = new SelectableItem();
        item.setIndex(1);
        item.setValue("未分组");
        groups.add(1, item);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (view == null) {
            holder = new GroupViewHolder();
            // Layout and view IDs are looked up by resource name at runtime. A name that does not
            // resolve gives 0.
            int layout_id = context.getResources().getIdentifier("activity_item_add_group", "layout", context.getPackageName());
            int itemLayoutId = context.getResources().getIdentifier("relayout_item_add_group", "id", context.getPackageName());
            int icon_id = context.getResources().getIdentifier("iv_item_add_group_add", "id", context.getPackageName());
            int checkLayoutId = context.getResources().getIdentifier("relayout_item_add_group1", "id", context.getPackageName());
            int cb_id = context.getResources().getIdentifier("cb_item_add_group", "id", context.getPackageName());
            int groupTextId = context.getResources().getIdentifier("tv_item_add_group_group", "id", context.getPackageName());
            int addTextId = context.getResources().getIdentifier("tv_item_add_group_add", "id", context.getPackageName());
            view = this.inflater.inflate(layout_id, null);
            holder.itemLayout = (RelativeLayout) view.findViewById(itemLayoutId);
            holder.icon = (ImageView) view.findViewById(icon_id);
            holder.addText = (TextView) view.findViewById(addTextId);
            holder.groupText = (TextView) view.findViewById(groupTextId);
            holder.checkBox = (CheckBox) view.findViewById(cb_id);
            holder.checkLayout = (RelativeLayout) view.findViewById(checkLayoutId);
            // Both row layouts are full width and 8 percent of height tall. With width 1000 and
            // height 1600 that is 1000 by 128, with a 40-pixel square icon or checkbox 50 in from
            // the left and text starting 120 in.
            LayoutParams params1 = new LayoutParams(width,
                    (int) (height * 0.08));
            holder.itemLayout.setLayoutParams(params1);
            LayoutParams icon_params1 = new LayoutParams((int) (width * 0.04),
                    (int) (width * 0.04));
            icon_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            icon_params1.leftMargin = (int) (width * 0.05);
            icon_params1.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.icon.setLayoutParams(icon_params1);
            LayoutParams text_params1 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text_params1.leftMargin = (int) (width * 0.12);
            text_params1.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.addText.setLayoutParams(text_params1);
            holder.addText.setGravity(Gravity.CENTER_VERTICAL);
            params1 = new LayoutParams(width,
                    (int) (height * 0.08));
            holder.checkLayout.setLayoutParams(params1);
            icon_params1 = new LayoutParams((int) (width * 0.04),
                    (int) (width * 0.04));
            icon_params1.leftMargin = (int) (width * 0.05);
            icon_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            icon_params1.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.checkBox.setLayoutParams(icon_params1);
            text_params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            text_params1.leftMargin = (int) (width * 0.12);
            text_params1.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.groupText.setLayoutParams(text_params1);
            holder.groupText.setGravity(Gravity.CENTER_VERTICAL);
            view.setTag(holder);
            // Runs on each new inflation, but it sets the same adapter each time, so repeats
            // change nothing.
            listView.setOnItemClickListener(this);
            holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The row this box is bound to now, which a recycled view changes. A state
                    // that already matches the group is only getView showing it, so nothing runs.
                    int position = (Integer) buttonView.getTag();
                    if (groups.get(position).isSelected() == isChecked) {
                        return;
                    }
                    // Only group rows change selection. Rows from 1 up are cleared and then this
                    // row takes the new state, so ticking one row unticks the rest and unticking
                    // leaves none ticked.
                    if (position > 0) {
                        //抑制多选
                        for (int i = 1; i < groups.size(); i++) {
                            groups.get(i).setSelected(false);
                        }
                        groups.get(position).setSelected(isChecked);
                    }

                    // The redraw makes every visible checkbox match isSelected again. The early
                    // return above stops those setChecked calls from coming back through here.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }

            });
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // The tag must be set before setChecked below. setChecked can fire the listener, which
        // reads this tag to find its row.
        holder.checkBox.setTag(position);
        // Row 0 is the add entry: its layout shows while the checkbox and name are hidden. Every
        // other row is the reverse, with its tick and name taken from its group.
        if (position == 0) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.groupText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.GONE);
            holder.groupText.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(groups.get(position).isSelected());
            holder.groupText.setText(groups.get(position).getValue());
        }
        return view;
    }

    static class GroupViewHolder {
        private RelativeLayout itemLayout;
        private RelativeLayout checkLayout;
        private ImageView icon;
        private TextView addText;
        private TextView groupText;
        private CheckBox checkBox;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox is found on the tapped row by its resource name. Its current state decides
        // whether the tap unticks or ticks.
        CheckBox cb = (CheckBox) view.findViewById(context.getResources().getIdentifier("cb_item_add_group", "id", context.getPackageName()));
        if (position > 0) {
            // Tapping a ticked row unticks it. Tapping any other row clears every entry, index 0
            // included, and ticks the tapped one, the same single choice the checkbox listener
            // keeps.
            if (cb.isChecked()) {
                groups.get(position).setSelected(false);
            } else {
                for (int i = 0; i < groups.size(); i++) {
                    groups.get(i).setSelected(false);
                }
                groups.get(position).setSelected(true);
            }
            notifyDataSetChanged();
        } else {
            // Row 0 opens the new-group dialog titled "新建分组". context must be an Activity for the
            // cast, and this adapter is set as the dialog's listener, so a submit ends in
            // onSubmit.
            EditDialog addDialog = new EditDialog();
            addDialog.setTitle("新建分组");
            addDialog.show(((Activity) context).getFragmentManager(), "create_dialog");
            addDialog.setListener(this);
        }

    }
}
