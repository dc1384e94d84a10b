/*
 * Shows a list of NamedIcon entries as rows of an icon drawable beside a label, reusing the
 * item_dialog_info row layout. Each row is inflated once, with sizes taken as fractions of the
 * width and height passed in. It is then recycled through a DrawableViewHolder stored in its tag,
 * so later calls only swap the label text and the drawable.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorlatec.vicard.model.NamedIcon;
import com.sinosecu.vicard.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DrawableInfoAdapter extends BaseAdapter {


    /**
     * The constructor replaces this empty list with its argument, so the adapter reads the list
     * object the caller passed.
     */
    private List<NamedIcon> items = new ArrayList<NamedIcon>();
    private Context context;
    private int width;
    private int height;

    public DrawableInfoAdapter(Context context, List<NamedIcon> items,
                               int width, int height) {
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawableViewHolder holder = null;
        if (convertView == null) {
            holder = new DrawableViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_dialog_info, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_dialog_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_dialog_im);
            holder.divider = (ImageView) convertView.findViewById(R.id.item_divide_im);
            // With width 600 and height 1000 the icon is 60 by 60, and the label is 240 by 60 with
            // a left margin of 9. Both share one height, so the vertically centred text lines up
            // with the icon.
            LayoutParams params = new LayoutParams((int) (width * 0.1),
                    (int) (height * 0.06));
            holder.icon.setLayoutParams(params);
            params = new LayoutParams((int) (width * 0.4),
                    (int) (height * 0.06));
            params.leftMargin = (int) (width * 0.015);
            holder.label.setLayoutParams(params);
            holder.label.setGravity(Gravity.CENTER_VERTICAL);
            // The divider is hidden once, at inflation. Nothing later shows it, so recycled rows
            // keep it hidden.
            holder.divider.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (DrawableViewHolder) convertView.getTag();
        }
        // Only the content changes per position. The sizing above stays from the first inflation.
        holder.label.setText(items.get(position).getLabel());
        holder.icon.setImageDrawable(items.get(position).getIcon());
        return convertView;
    }

    class DrawableViewHolder {
        TextView label;
        ImageView icon;
        ImageView divider;
    }
}
