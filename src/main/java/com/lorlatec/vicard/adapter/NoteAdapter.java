/*
 * Lists ImageData notes in reverse list order, and each row is either a text note or a decoded
 * image, shown with its creation time. One inflated layout holds both forms, and getView shows one
 * and hides the other, checking for text before image bytes. Layout params are set once per
 * inflation from the width and height given to the constructor, and rows are recycled through a
 * NoteViewHolder kept in the view tag. Image bytes are decoded again on every bind, downsampled by
 * a factor taken from CameraActivity.computeSampleSize.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.model.ImageData;

import java.util.List;

public class NoteAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ImageData> notes;
    /**
     * Holder of the row most recently bound. It is reassigned on every getView call rather than
     * kept per row.
     */
    private NoteViewHolder holder;
    /**
     * Reference sizes in pixels that every layout parameter below is derived from.
     */
    private int width, height;

    public NoteAdapter(Context context, List<ImageData> notes, int width, int height) {
        this.context = context;
        this.notes = notes;
        this.inflater = LayoutInflater.from(context);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            holder = new NoteViewHolder();
            // IDs are resolved by resource name at runtime. A name that does not resolve gives 0.
            int layout_id = context.getResources().getIdentifier("item_beizhu", "layout", context.getPackageName());
            int relayout_id_image = context.getResources().getIdentifier("relayout_item_beizhu_imagenote", "id", context.getPackageName());
            int relayout_id_text = context.getResources().getIdentifier("relayout_item_beizhu_textnote", "id", context.getPackageName());
            int imagenote_id_image = context.getResources().getIdentifier("iv_item_beizhu_imagenote", "id", context.getPackageName());
            int bg_id_image = context.getResources().getIdentifier("iv_item_beizhu_bg", "id", context.getPackageName());
            int imagetime_id_text = context.getResources().getIdentifier("tv_item_beizhu_imagetime", "id", context.getPackageName());
            int textnote_id_text = context.getResources().getIdentifier("tv_item_beizhu_textnote", "id", context.getPackageName());
            int notetime_id_text = context.getResources().getIdentifier("tv_item_beizhu_notetime", "id", context.getPackageName());
            view = inflater.inflate(layout_id, null);
            holder.imageLayout = (RelativeLayout) view.findViewById(relayout_id_image);
            holder.textLayout = (RelativeLayout) view.findViewById(relayout_id_text);
            holder.imageNote = (ImageView) view.findViewById(imagenote_id_image);
            holder.bgImage = (ImageView) view.findViewById(bg_id_image);
            holder.imageTime = (TextView) view.findViewById(imagetime_id_text);
            holder.textNote = (TextView) view.findViewById(textnote_id_text);
            holder.noteTime = (TextView) view.findViewById(notetime_id_text);
            // With width 720 and height 1280, the image is 720 by 360, placed 38 down and 36 in
            // from the left. The text block sits 25 below its top, and the background strip is 25
            // tall.
            LayoutParams params_image_layout = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            params_image_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            holder.imageLayout.setLayoutParams(params_image_layout);
            LayoutParams params_text_layout = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params_text_layout.topMargin = (int) (height * 0.02);
            params_text_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.textLayout.setLayoutParams(params_text_layout);
            LayoutParams params_image = new LayoutParams(width, (int) (width * 0.5));
            params_image.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params_image.topMargin = (int) (height * 0.03);
            params_image.leftMargin = (int) (width * 0.05);
            holder.imageNote.setLayoutParams(params_image);
            LayoutParams params_image_text = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params_image_text.leftMargin = (int) (width * 0.05);
            // BELOW takes the image's resolved ID, so the time text follows the image's height.
            params_image_text.addRule(RelativeLayout.BELOW, imagenote_id_image);
            holder.imageTime.setLayoutParams(params_image_text);
            // setTextSize uses scaled pixels by default, so this is 10sp.
            holder.imageTime.setTextSize(10);
            LayoutParams params_text_text = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params_text_text.leftMargin = (int) (width * 0.05);
            holder.textNote.setLayoutParams(params_text_text);
            LayoutParams params_text_time = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params_text_time.leftMargin = (int) (width * 0.05);
            params_text_time.addRule(RelativeLayout.BELOW, textnote_id_text);
            holder.noteTime.setLayoutParams(params_text_time);
            LayoutParams params_bg = new LayoutParams(width, (int) (height * 0.02));
            params_bg.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.bgImage.setLayoutParams(params_bg);
            // Sizes are set only here. Recycled rows keep them and only get new content.
            view.setTag(holder);
        } else {
            holder = (NoteViewHolder) view.getTag();
        }
        // Entries are read in reverse. With 5 notes, position 0 shows index 4 and position 4 shows
        // index 0. An entry with a non-empty textNote is shown as a text note, with createTime in
        // the time field.
        if (notes.get(notes.size() - position - 1).getTextNote() != null && !notes.get(notes.size() - position - 1).getTextNote().equals("")) {
            holder.textNote.setText(notes.get(notes.size() - position - 1).getTextNote());
            holder.noteTime.setText(notes.get(notes.size() - position - 1).getCreateTime());
            holder.imageLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.VISIBLE);
        } else if (notes.get(notes.size() - position - 1).getImageBytes() != null && notes.get(notes.size() - position - 1).getImageBytes().length > 0) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);
            Options opt = new Options();
            // The bounds are read first, so the sample size below follows the image's own size.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(notes.get(notes.size() - position - 1).getImageBytes(), 0,
                    notes.get(notes.size() - position - 1).getImageBytes().length, opt);
            // This flag and inInputShareable below only affect the real decode further down. The
            // bounds pass above produced no bitmap.
            opt.inPurgeable = true;
            // The sample size returned from CameraActivity is doubled. For example, a returned 2
            // becomes 4, which decodes a 2000 by 1500 image to 500 by 375.
            opt.inSampleSize = CameraActivity.computeSampleSize(opt, -1,
                    3145728) * 2;
            // Cleared so that the next decode returns a bitmap instead of only filling in the
            // bounds.
            opt.inJustDecodeBounds = false;
            opt.inInputShareable = true;
            holder.imageNote.setImageBitmap(BitmapFactory.decodeByteArray(notes.get(notes.size() - position - 1).getImageBytes(), 0,
                    notes.get(notes.size() - position - 1).getImageBytes().length, opt));
            holder.imageTime.setText(notes.get(notes.size() - position - 1).getCreateTime());
        }
        return view;
    }

    static class NoteViewHolder {
        public RelativeLayout imageLayout, textLayout;
        public ImageView imageNote;
        public ImageView bgImage;
        public TextView imageTime, textNote, noteTime;
    }
}
