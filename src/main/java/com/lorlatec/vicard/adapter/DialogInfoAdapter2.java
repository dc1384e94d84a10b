/*
 * Builds list rows for a dialog, each showing a NamedIcon's label and icon, sized as fractions of
 * the itemWidth and itemHeight given at construction. getView inflates item_dialog_info only when
 * no recycled view is passed, sizes it then, and keeps a view holder in the view's tag, so later
 * calls only rebind the icon and text. Consecutive items with the same icon resource id form a
 * group whose icon is drawn once.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatec.vicard.model.NamedIcon;
import com.sinosecu.vicard.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DialogInfoAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * The empty list is always replaced by the constructor's argument, which must not be null
     * because getCount calls size on it.
     */
    private List<NamedIcon> items = new ArrayList<NamedIcon>();
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private DialogInfoViewHolder holder;
    private int itemWidth;
    private int itemHeight;

    public DialogInfoAdapter2(Context context,List<NamedIcon> items, int itemWidth, int itemHeight){
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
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
        if(convertView == null){
            holder = new DialogInfoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_info,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_dialog_im);
            holder.text = (TextView) convertView.findViewById(R.id.item_dialog_tv);
            holder.divider = (ImageView) convertView.findViewById(R.id.item_divide_im);
            // Sizes apply once per inflated view: with itemWidth 1000 the icon is 100 wide with a
            // left margin of 10, and with itemHeight 2000 its minimum height is 160.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (itemWidth * 0.1),ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (itemWidth * 0.01);//左间距
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            holder.icon.setLayoutParams(layoutParams);
            holder.icon.setMinimumHeight((int) (itemHeight * 0.08));
            layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (itemWidth * 0.03);//左间距
            holder.text.setLayoutParams(layoutParams);
            holder.text.setGravity(Gravity.CENTER_VERTICAL);
            holder.text.setMinimumHeight((int) (itemHeight * 0.08));
            // The divider spans the full itemWidth; with itemHeight 2000 it is 4 pixels high, and
            // the int cast makes it 0 when itemHeight is below 500.
            layoutParams = new LinearLayout.LayoutParams(itemWidth,(int)(itemHeight * 0.002));
            holder.divider.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        }else{
            holder = (DialogInfoViewHolder)convertView.getTag();
        }
        if(position == 0){
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(items.get(position).getIcon());
        }else{
            // only the first item of a group with the same icon shows it
            if((items.get(position - 1).getIconResId()) == (items.get(position).getIconResId())){
                // INVISIBLE rather than GONE keeps the icon's space, so labels in a group line up
                // with the first row's label; the else branch sets VISIBLE again because a
                // recycled view may still be INVISIBLE.
                holder.icon.setVisibility(View.INVISIBLE);
            }else{
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(items.get(position).getIcon());
            }
        }
        holder.text.setText(items.get(position).getLabel());
        return convertView;
    }

    //创建与AdapterView中的View对应的变量
    static class DialogInfoViewHolder{
        public ImageView icon ;
        public TextView text ;
        public ImageView divider ;
    }
}
