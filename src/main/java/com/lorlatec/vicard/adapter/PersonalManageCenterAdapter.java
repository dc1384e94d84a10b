/*
 * Builds the rows of a settings list whose titles come from items, showing a value from the
 * strings array on the right for three specific labels. Layout and view ids are resolved by name
 * with getIdentifier on each getView call, while the value TextView uses a compiled R id. A new
 * row is sized once from itemWidth and itemHeight and keeps its holder in the view's tag; recycled
 * rows only get their text and visibility reset. strings is indexed at 0, 1 and 3, so it needs at
 * least four entries whenever those labels appear.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.sinosecu.vicard.activity.R;

import java.util.List;

public class PersonalManageCenterAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Row titles; each title also acts as the key that chooses which strings entry, if any, goes
     * into the number view.
     */
    private List<String> items;
    private String[] strings;
    private int itemWidth;
    private int itemHeight;
    private PersonalManageCenterViewHolder holder;

    public PersonalManageCenterAdapter(Context context, List<String> items , String[] strings, int itemWidth,int itemHeight){

        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.strings = strings;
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

        // getIdentifier returns 0 when no resource has the given name, and inflating or finding
        // views with that id then fails when a row is first built.
        int item_layoutResId = context.getResources().getIdentifier("item_personal_manage_center","layout",context.getPackageName());
        int textResId = context.getResources().getIdentifier("tv_personal_manage_center","id",context.getPackageName());
        int relayoutResId = context.getResources().getIdentifier("relayout_personal_manage_center","id",context.getPackageName());
        int imageResId = context.getResources().getIdentifier("iv_personal_manage_center","id",context.getPackageName());
        int aboutImageResId = context.getResources().getIdentifier("iv_personal_manage_center_about","id",context.getPackageName());

        if (convertView == null){

            holder = new PersonalManageCenterViewHolder();
            convertView = inflater.inflate(item_layoutResId,null);
            holder.title = (TextView) convertView.findViewById(textResId);
            holder.relayout = (RelativeLayout) convertView.findViewById(relayoutResId);
            holder.icon = (ImageView) convertView.findViewById(imageResId);
            holder.aboutIcon = (ImageView) convertView.findViewById(aboutImageResId);
            holder.number = (TextView) convertView.findViewById(R.id.tv_personal_manage_number);

            // The icon view is a strip as wide as the row and 0.002 of itemHeight high, and the
            // row area is laid out below it; with itemHeight 2000 the strip is 4 pixels and the
            // row 160.
            LayoutParams layoutParams = new LayoutParams(itemWidth,(int)(itemHeight * 0.002));
            holder.icon.setLayoutParams(layoutParams);

            layoutParams = new LayoutParams(itemWidth,(int)(itemHeight * 0.08));
            layoutParams.addRule(RelativeLayout.BELOW,imageResId);
            holder.relayout.setLayoutParams(layoutParams);

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // With itemWidth 1000 the title sits 50 pixels from the left and is centred vertically
            // in the row.
            layoutParams.leftMargin = (int)(itemWidth * 0.05);
            holder.title.setLayoutParams(layoutParams);

            // aboutIcon is a square with sides of itemWidth, pushed half the row width to the
            // right, for example 1000 by 1000 with a 500 margin when itemWidth is 1000.
            layoutParams = new LayoutParams(itemWidth,itemWidth);
            layoutParams.leftMargin = (int)(itemWidth * 0.5);
            holder.aboutIcon.setLayoutParams(layoutParams);


            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Pins the number to the right edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            // With itemWidth 1000 the number stays 30 pixels from the right edge.
            layoutParams.rightMargin = (int)(itemWidth * 0.03);
            holder.number.setLayoutParams(layoutParams);


            convertView.setTag(holder);

        }else {

            holder = (PersonalManageCenterViewHolder)convertView.getTag();

        }

        // Hidden on every bind, fresh or recycled, so the strip is never shown.
        holder.icon.setVisibility(View.GONE);
        holder.title.setText(items.get(position));

        // Labels are matched exactly, including the trailing colon. Other labels hide the number,
        // which a recycled row may still show.
        if(items.get(position).equals("SDK合作洽谈:")){
            // Each matched label hides aboutIcon and shows the number: strings[1] for the first
            // label, strings[0] for the second and strings[3] for the third.
            holder.aboutIcon.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(strings[1]);
        }else if (items.get(position).equals("客服热线:")){
            holder.aboutIcon.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(strings[0]);
        }else if (items.get(position).equals("商务合作邮箱:")){
            holder.aboutIcon.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);

            if (context.getApplicationContext().getPackageName().equals("com.example.vicard.activity")){
                holder.number.setText(strings[3]);
            }else {
                holder.number.setText(strings[3]);
            }
        }else {
            holder.number.setVisibility(View.GONE);
        }



        return convertView;
    }

    static class PersonalManageCenterViewHolder{
        private TextView title;
        private TextView number;
        private RelativeLayout relayout;
        private ImageView icon;
        private ImageView aboutIcon;
    }
}
