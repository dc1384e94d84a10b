/*
 * Builds a checklist of ToggleOption rows, each with a label and a CheckBox, plus an optional
 * section header taken from the parallel titles list. getView resolves layout and view ids by
 * name, inflates and sizes a row only when none is recycled, and keeps its holder in the view's
 * tag. One listener per row writes CheckBox changes back into the ToggleOption at the position
 * stored in the CheckBox's tag, so the items list holds the selection that getItems hands back.
 * titles needs an entry for every position in items.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lorlatec.vicard.model.ToggleOption;

import java.util.List;

public class SendMessageEmailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ToggleOption> items;
    /**
     * Parallel to items: a non-null entry shows a header above that row, and null hides it.
     */
    private List<String> titles;
    private int itemWidth;
    private int itemHeight;
    private SendMessageEmailViewHolder holder;

    public SendMessageEmailAdapter(Context context,List<String> titles, List<ToggleOption> items , int itemWidth, int itemHeight){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.titles = titles;
        this.items = items;
    }
    /**
     * Returns the list passed to the constructor itself, so callers see the checked flags the
     * listener has written into it.
     */
    public List<ToggleOption> getItems(){
        return this.items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each lookup returns 0 when no resource has that name, and building the row then fails.
        int item_layoutResId = context.getResources().getIdentifier("item_send_message_email","layout",context.getPackageName());
        int textResId = context.getResources().getIdentifier("tv_item_send_message_email","id",context.getPackageName());
        int subTitleResId = context.getResources().getIdentifier("tv_item_send_message_email_title","id",context.getPackageName());
        int checkBoxResId = context.getResources().getIdentifier("cb_item_send_message_email","id",context.getPackageName());
        int relayoutResid = context.getResources().getIdentifier("relayout_item_send_message_email","id",context.getPackageName());
        int relayoutSubTitleResid = context.getResources().getIdentifier("relayout_item_send_message_email_title","id",context.getPackageName());
        if(convertView == null){
            holder = new SendMessageEmailViewHolder();
            convertView = inflater.inflate(item_layoutResId, null);

            holder.text = (TextView) convertView.findViewById(textResId);
            holder.subtitle = (TextView) convertView.findViewById(subTitleResId);
            holder.checkBox = (CheckBox) convertView.findViewById(checkBoxResId);
            holder.layout = (RelativeLayout) convertView.findViewById(relayoutResid);
            holder.subtitleLayout = (RelativeLayout) convertView.findViewById(relayoutSubTitleResid);
            // With itemWidth 1000 and itemHeight 2000 the label is 500 by 120 with a left margin
            // of 100, and the CheckBox is a 70-pixel square starting 850 from the left.
            LayoutParams layoutParams = new LayoutParams((int)(itemWidth * 0.5),(int)(itemHeight * 0.06));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = (int)(itemWidth * 0.1);
            holder.text.setLayoutParams(layoutParams);

            layoutParams = new LayoutParams((int)(itemWidth * 0.07),(int)(itemWidth * 0.07));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin =(int)(itemWidth * 0.85);
            holder.checkBox.setLayoutParams(layoutParams);

            // The option row and the header row are each 0.08 of itemHeight tall, 160 for
            // itemHeight 2000, with the option row placed below the header.
            layoutParams = new LayoutParams(itemWidth,(int)(itemHeight * 0.08));
            layoutParams.addRule(RelativeLayout.BELOW,relayoutSubTitleResid);
            holder.layout.setLayoutParams(layoutParams);


            layoutParams = new LayoutParams(itemWidth,(int)(itemHeight * 0.08));
            layoutParams.topMargin = 0;//行间距
            holder.subtitleLayout.setLayoutParams(layoutParams);

            // Attached once per inflated view rather than on each bind, so it reads the current
            // position from the tag instead of capturing position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   // the tag holds the position the recycled row currently shows
                   items.get((Integer) buttonView.getTag()).setChecked(isChecked);
                   buttonView.setChecked(isChecked);
                }
            });
            convertView.setTag(holder);
        }else{
            holder = (SendMessageEmailViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may carry the other state.
        if(titles.get(position) == null){
            holder.subtitleLayout.setVisibility(View.GONE);
        }else{
            holder.subtitleLayout.setVisibility(View.VISIBLE);
            holder.subtitle.setText(titles.get(position));
        }
        // The tag must be set before setChecked, because setChecked fires the listener when the
        // state changes and would otherwise write this row's state into the ToggleOption the view
        // showed before.
        holder.checkBox.setTag(position);
        // Restores the stored state; when it differs from the recycled box, the listener runs and
        // writes the same value back.
        holder.checkBox.setChecked(items.get(position).isChecked());
        holder.text.setText(items.get(position).getLabel());
        return convertView;
    }

     static class SendMessageEmailViewHolder
     {
        private RelativeLayout layout;
        private RelativeLayout subtitleLayout;

        private TextView text;
        private TextView subtitle;
        private CheckBox checkBox;
     }

}
