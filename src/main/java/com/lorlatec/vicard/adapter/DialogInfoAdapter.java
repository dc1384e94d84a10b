/*
 * Feeds a list of Album entries to an AdapterView, with one row per album showing its cover and
 * its name. The cover is loaded from a local file path through the shared ImageLoader. Rows are
 * inflated once and then recycled through an InfoViewHolder kept in the view's tag. All sizes come
 * from the width and height given to the constructor, so the caller sets the row scale through
 * those two numbers.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorlatec.vicard.model.Album;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sinosecu.vicard.activity.R;

import java.util.List;

public class DialogInfoAdapter extends BaseAdapter {

    private List<Album> items;
    private Context context;
    /**
     * Reference sizes in pixels, set only by the constructor. Every size in getView is a fraction
     * of one of them.
     */
    private int width;
    private int height;

    public DialogInfoAdapter(List<Album> items, Context context, int width,
                             int height) {
        this.items = items;
        this.context = context;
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
        InfoViewHolder holder = null;
        if (convertView == null) {
            holder = new InfoViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_dialog_info, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_dialog_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_dialog_im);
            holder.topDivider = (ImageView) convertView.findViewById(R.id.item_divide_im1);
            holder.bottomDivider = (ImageView) convertView
                    .findViewById(R.id.item_divide_im);
            // The icon is a square whose side is a tenth of height. With height 1000 and width 600
            // it is 100 by 100, with a left margin of 12 and 10 above and below.
            LayoutParams params = new LayoutParams((int) (height * 0.1),
                    (int) (height * 0.1));
            params.setMargins((int) (width * 0.02), (int) (height * 0.01),
                    0, (int) (height * 0.01));
            holder.icon.setLayoutParams(params);
            holder.icon.setScaleType(ScaleType.CENTER_CROP);
            // The label is as tall as the icon, so CENTER_VERTICAL puts its text level with the
            // icon. With the same numbers its left margin is 30.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int) (height * 0.1));
            params.leftMargin = (int) (width * 0.05);
            holder.label.setLayoutParams(params);
            holder.label.setGravity(Gravity.CENTER_VERTICAL);
            // The bottom divider spans the full width and is a hundredth of height tall, though
            // every row hides it again further down.
            params = new LayoutParams(width,
                    (int) (height * 0.01));
            holder.bottomDivider.setLayoutParams(params);
            // Sizes are applied only on this first inflation. A recycled view keeps these params
            // and only gets new content below.
            convertView.setTag(holder);
        } else {
            holder = (InfoViewHolder) convertView.getTag();
        }
        // Both dividers are hidden for every row, whether the view is new or recycled.
        holder.topDivider.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("file://" + items.get(position).getCoverPath(), holder.icon);
        holder.label.setText(items.get(position).getName());
        holder.bottomDivider.setVisibility(View.GONE);
        return convertView;
    }

    class InfoViewHolder {
        TextView label;
        ImageView icon;
        ImageView topDivider;
        ImageView bottomDivider;
    }
}
