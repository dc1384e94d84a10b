/*
 * Backs a list of editable card fields, one row per Line, where neighbouring Lines with equal text
 * form a group headed by a key label with an add button. getView builds each row fresh, binds the
 * Line's note to an EditText and wires the row's listeners. Tapping a note selects that Line, and
 * a worker thread paints an orange highlight over its bounds on a copy of the source bitmap. The
 * handler then shows that bitmap in the ZoomImageView and pans and scales it toward the
 * highlighted area. The add and clean buttons insert or remove Lines in the shared list and
 * rebuild the rows. selectedPos, longPressed and the bound fields are state shared between these
 * listeners and the handler.
 */
package com.lorlatec.vicard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlatec.vicard.activity.CardInfosEditActivity;
import com.lorlatec.vicard.model.Line;
import com.lorlatec.vicard.view.LinearView;
import com.lorlatec.vicard.view.ZoomImageView;
import com.sinosecu.vicard.activity.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
@SuppressLint("RtlHardcoded")
public class EditCardInfosAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, so every edit made by the row listeners is
     * visible through getLines and to the caller.
     */
    private List<Line> lines = new ArrayList<>();
    /**
     * These view fields are overwritten by each getView call, so they refer to the row built last.
     * The listeners set up in getView use the captured position and the list instead.
     */
    private ImageView imClean, ivEditInfos;
    private LinearView layoutAddKey;
    private EditText etValue;
    private Context context;
    /**
     * These sizes set every row part as a fraction, and height also sets the zoom target height in
     * the handler.
     */
    private int width, height;
    private ZoomImageView zoomImageView;
    private Bitmap highlightBitmap, sourceBitmap; // 加了高亮的图片
    /**
     * Scratch values from the last zoom computed by the handler.
     */
    private int rectWidth, rectHeight, centerX, centerY;
    private int offsetX, offsetY;
    private float scaleX, scaleY;
    private int viewHeight;
    private LinearLayout layoutItemEdit;
    /**
     * Bounds of the selected line. The worker thread writes them before sending the message, and
     * the handler reads them. All zero means no zoom.
     */
    private int left = 0, right = 0, top = 0, bottom = 0;
    private int selectedPos = -1;//定义一个选择点，通过这个判断上次获得焦点的id.
    /**
     * Set by a long press on a note and cleared after the next zoom handled with a non-zero
     * rectangle.
     */
    private boolean longPressed = false;
    /**
     * Integer divisor in the zoom target height.
     */
    private int density;
    private Matrix matrix = new Matrix();


    @SuppressLint("ResourceType")
    public EditCardInfosAdapter(Context context, int width, int height, List<Line> lines, ZoomImageView zoomImageView, Bitmap sourceBitmap, int density) {
        context.getResources().getIdentifier("add", "string", context.getPackageName());
        context.getResources().getIdentifier("info", "string", context.getPackageName());
        this.lines = lines;
        this.width = width;
        this.height = height;
        this.context = context;
        this.zoomImageView = zoomImageView;
        this.sourceBitmap = sourceBitmap;
        this.density = density;
    }

    /**
     * Returns a new bitmap of the same size and config as bmp with the rectangle filled in
     * translucent orange, and leaves bmp unchanged. The rectangle is painted on a separate
     * transparent layer, which is then drawn over a copy of bmp and recycled.
     */
    private Bitmap drawHighlight(Bitmap bmp, float left, float right, float top, float bottom) {
        Bitmap layer = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(layer);
        Paint pt = new Paint();
        pt.setColor(context.getResources().getColor(R.color.orange));
        pt.setStyle(Paint.Style.FILL);
        // An alpha of 100 out of 255 lets the underlying image show through the fill.
        pt.setAlpha(100);
        pt.setStrokeWidth(3);
        canvas.drawRect(left, top, right, bottom, pt);

        // 更新合成图
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvasSrc = new Canvas(bitmap);
        canvasSrc.drawBitmap(bmp, new Matrix(), null);
        canvasSrc.drawBitmap(layer, 0, 0, null);
        if (layer != null) {
            layer.recycle();
        }
        return bitmap;
    }

    /**
     * Always draws on the unmodified source bitmap, so an earlier highlight never carries over
     * into the next one. It is called from the worker thread.
     */
    private void updateHighlight(final int left, final int right, final int top, final int bottom) {
        highlightBitmap = drawHighlight(sourceBitmap, left, right, top, bottom);
    }

    public List<Line> getLines() {
        return lines;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout and ids are resolved by name at runtime from the app package.
        int itemEditInfos = context.getResources().getIdentifier("item_edit_card_infos", "layout", context.getPackageName());
        int ivItemEditInfos = context.getResources().getIdentifier("iv_item_edit_infos", "id", context.getPackageName());
        int layoutAddKeyId = context.getResources().getIdentifier("layout_add_key", "id", context.getPackageName());
        int etItemEditInfosValue = context.getResources().getIdentifier("et_item_edit_infos_value", "id", context.getPackageName());
        // convertView is ignored and a new row is inflated each time, so a row's content comes
        // only from its Line and the shared state.
        convertView = LayoutInflater.from(context).inflate(itemEditInfos, parent, false);
        ivEditInfos = (ImageView) convertView.findViewById(ivItemEditInfos);

        this.layoutAddKey = (LinearView) convertView.findViewById(layoutAddKeyId);
        etValue = (EditText) convertView.findViewById(etItemEditInfosValue);
        imClean = (ImageView) convertView.findViewById(R.id.im_item_infos_clean);
        layoutItemEdit = (LinearLayout) convertView.findViewById(R.id.layout_item_edit_infos);

        // With width 1080 and height 2000, the top bar is 1080 by 40 and the key header is 1080 by
        // 100. The note field is 918 wide with margins of 32 and 20, and the clean icon is 64 by
        // 64.
        LinearLayout.LayoutParams ivInfoParams = new LinearLayout.LayoutParams(width, (int) (height * 0.02));
        ivEditInfos.setLayoutParams(ivInfoParams);
        ivEditInfos.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams llAddKey = new LinearLayout.LayoutParams(width, (int) (height * 0.05));
        this.layoutAddKey.setLayoutParams(llAddKey);
        this.layoutAddKey.getTv_show_key().setTextColor(Color.rgb(7, 126, 208));
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams((int) (width * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);
        etParams.leftMargin = (int) (width * 0.03);
        etParams.bottomMargin = (int) (height * 0.01);
        etValue.setLayoutParams(etParams);
        etValue.setGravity(Gravity.TOP | Gravity.LEFT);
        etValue.setMinHeight((int) (width * 0.06));
        LinearLayout.LayoutParams editItemLL = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutItemEdit.setLayoutParams(editItemLL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.06), (int) (width * 0.06));
        params.gravity = Gravity.RIGHT;
        params.leftMargin = (int) (width * 0.03);
        params.gravity = Gravity.CENTER_VERTICAL;
        imClean.setLayoutParams(params);

        // Row 0 is a fixed header. It never shows the clean or add buttons, and its top bar is
        // hidden while the keyboard is open.
        if (position == 0) {
            if (CardInfosEditActivity.keyboardShown) {
                ivEditInfos.setVisibility(View.GONE);
            } else {
                ivEditInfos.setVisibility(View.VISIBLE);
            }
            imClean.setVisibility(View.GONE);
            this.layoutAddKey.setVisibility(View.VISIBLE);
            this.layoutAddKey.getTv_show_key().setText(lines.get(position).getText());
            this.layoutAddKey.getIm_show_add().setVisibility(View.GONE);
            etValue.setText(lines.get(position).getNote());
        } else {
            imClean.setVisibility(View.VISIBLE);
            // A null note hides the whole edit area, while an empty note still shows it.
            if (lines.get(position).getNote() == null) {
                layoutItemEdit.setVisibility(View.GONE);
            }
            // A row starts a group when its text differs from the row before it. It then shows the
            // key label, add button and top bar, while later rows in the group show only the note.
            // For texts A, B, B, index 1 gets a header and index 2 does not.
            if (!lines.get(position - 1).getText().equals(lines.get(position).getText())) {
                this.layoutAddKey.setVisibility(View.VISIBLE);
                this.layoutAddKey.getTv_show_key().setText(lines.get(position).getText());
                this.layoutAddKey.getIm_show_add().setVisibility(View.VISIBLE);
                etValue.setText(lines.get(position).getNote());
                ivEditInfos.setVisibility(View.VISIBLE);
            } else {
                this.layoutAddKey.setVisibility(View.GONE);
                ivEditInfos.setVisibility(View.GONE);
                etValue.setText(lines.get(position).getNote());
            }
        }
        // On finger up, the row becomes the selection and its Line is checked. Returning false
        // lets the EditText still take focus and place the cursor.
        etValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean scale = true;
                        // Unchecks the previous selection so that only this row's Line stays
                        // checked.
                        if (selectedPos != -1 && selectedPos != position) {
                            lines.get(selectedPos).setChecked(false);
                        }
                        // Tapping the same row again while the keyboard is open keeps the
                        // current zoom.
                        if (selectedPos == position && CardInfosEditActivity.keyboardShown) {
                            scale = false;
                        }
                        lines.get(position).setChecked(true);
                        selectedPos = position;
                        if (scale && lines.get(position).isChecked()) {
                            // The highlighted bitmap is built off the UI thread. The handler runs
                            // on the looper of the thread that created the adapter and applies the
                            // image and zoom. Bounds are read as left, right, top and bottom from
                            // indices 0 to 3.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    left = lines.get(position).getBounds()[0];
                                    right = lines.get(position).getBounds()[1];
                                    top = lines.get(position).getBounds()[2];
                                    bottom = lines.get(position).getBounds()[3];
                                    updateHighlight(left, right, top, bottom);
                                    Message msg = new Message();
                                    msg.what = 100;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        }
                        break;
                }
                return false;
            }
        });

        etValue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false keeps the EditText's own long-press handling. The flag makes the
                // next zoom be skipped if the keyboard is hidden.
                longPressed = true;
                return false;
            }
        });
        // Inserts a blank row at the clicked group head's index, copying its text and bounds. The
        // new row becomes the group head, and the clicked row moves down one index. Row 0 never
        // adds.
        this.layoutAddKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Line simLine;
                if (position == 0) {
                    return;
                }
                simLine = new Line();
                simLine.setText(lines.get(position).getText());
                simLine.setBounds(lines.get(position).getBounds());
                simLine.setNote("");
                lines.add(position, simLine);
                notifyDataSetChanged();
            }
        });
        imClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For texts A, B, B, C, cleaning index 1 removes it and leaves A, B, C. Cleaning
                // index 3 makes lines.get(4) throw, so the C row stays with an empty note. Row 0
                // has no visible clean button, so i - 1 is never negative.
                int i = position;
                String orTxt = lines.get(i).getText();
                int[] orBounds = lines.get(position).getBounds();
                try {
                    // If this row is alone in its group, only its note is cleared. Otherwise the
                    // row is removed, and selectedPos follows the rows that move up (a removed
                    // selected row leaves none selected). When the row starts its own group and is
                    // the last in the list, lines.get(i + 1) throws, and the catch keeps the row
                    // with its note cleared.
                    if (!lines.get(i).getText().equals(lines.get(i - 1).getText())
                            && !lines.get(i).getText().equals(lines.get(i + 1).getText())) {
                        lines.get(i).setNote("");
                    } else {
                        lines.remove(i);
                        if (selectedPos == i) {
                            selectedPos = -1;
                        } else if (selectedPos > i) {
                            selectedPos--;
                        }
                    }
                } catch (Exception e) {
                    lines.get(i).setText(orTxt);
                    lines.get(i).setNote("");
                    lines.get(i).setBounds(orBounds);
                }
                notifyDataSetChanged();

            }
        });


        // The watcher is attached after the setText calls above, so filling the field does not
        // write back. Each later edit stores the full text as this row's note.
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    lines.get(position).setNote(s.toString());
                }
            }
        });

        // After notifyDataSetChanged rebuilds the rows, only the selected row regains focus, with
        // the cursor at the end of its note.
        etValue.clearFocus();
        if (position == selectedPos) {
            etValue.requestFocus();
            etValue.setSelection(etValue.getText().length());
        }
        return convertView;
    }


    /**
     * Handles message 100 from the highlight worker and shows the highlighted bitmap. Unless the
     * bounds are all zero, it then computes a pan that centres the rectangle horizontally on the
     * source and vertically on a target height, and a scale that fits it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                zoomImageView.setImageBitmap(highlightBitmap);
                // All-zero bounds show the image without zooming, and this return also leaves
                // longPressed as it was.
                if (top == 0 && right == 0 && left == 0 && bottom == 0) {
                    return;
                }

                rectWidth = right - left;
                rectHeight = bottom - top;
                // 矩形区域中心点
                centerX = left + rectWidth / 2;
                centerY = top + rectHeight / 2;

                // 平移使矩形区域中心点移到图片中心
                offsetX = (sourceBitmap.getWidth() / 2) - centerX;
                // For a 1000-wide source and a rectangle from 100 to 300, centerX is 200, offsetX
                // is 300 and scaleX is 5.
                scaleX = ((float) sourceBitmap.getWidth()) / rectWidth;

                // The cast applies to the product, before the integer division by density. With
                // height 2000, a 600-high source and density 3, 200 times 600 is 120000, and
                // dividing by 3 gives 40000.
                viewHeight = (int) ((0.1 * height) * sourceBitmap.getHeight()) / density;
                offsetY = viewHeight / 2 - centerY;
                scaleY = ((float) viewHeight) / rectHeight;

                float scale;
                // The smaller factor is used, and the vertical one is reduced by 0.5 when chosen.
                if (scaleX > scaleY) {
                    scale = scaleY - (float) 0.5;
                } else {
                    scale = scaleX;
                }
                // With the keyboard open, the view scales first and then translates. A long
                // press leaves the view as it is. Otherwise it translates first. The flag is reset
                // after one use.
                if (CardInfosEditActivity.keyboardShown) {
                    // The pivot is half the view width and half of 10% of height, for example 540
                    // and 100 for 1080 by 2000.
                    zoomImageView.scaleAndTranslate((width / 2), ((float) (0.1 * height)) / 2, scale, offsetX, offsetY);
                } else if (longPressed) {

                } else {
                    zoomImageView.translateAndScale(offsetX, offsetY, scale, (width / 2), ((float) (0.1 * height)) / 2);
                }
                longPressed = false;
            }
        }
    };
}
