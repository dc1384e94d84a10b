/*
 * Shows a list of NamedIcon rows in a popup and passes the index of a tapped row to a
 * PositionSelectListener. The popup's layout and its list view are looked up by resource name. The
 * constructor sizes the popup from the parent width and height it receives, then builds the list.
 * toggle opens the popup below the anchor, aligned near the right end of that parent width, or
 * closes it if it is already showing.
 */
package com.lorlatec.vicard.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorlatec.vicard.adapter.DrawableInfoAdapter;
import com.lorlatec.vicard.model.NamedIcon;

import java.util.ArrayList;
import java.util.List;

public class AnchoredListPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private final Context context;
    private List<NamedIcon> items = new ArrayList<>();
    private DrawableInfoAdapter adapter;
    private ListView listView;
    private PositionSelectListener listener;
    private int parentWidth, parentHeight;

    /**
     * getIdentifier returns 0 for an unknown layout name, so the inflate call below fails at
     * construction rather than when the popup is shown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnchoredListPopup(Activity activity, PositionSelectListener listener, final List<NamedIcon> items, int width, int height) {
        this.items = items;
        this.listener = listener;
        this.context = activity;
        this.parentWidth = width;
        this.parentHeight = height;
        int popup_id = this.context.getResources().getIdentifier("dialog_title", "layout", this.context.getPackageName());
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(popup_id, null);
        setContentView(contentView);

        // Only 3 or 6 items set a size. With a 1080x1920 parent, 3 items give 432x384 and 6 items
        // give 486x739. Any other count keeps PopupWindow's default size.
        if (items.size() == 3) {
            setWidth((int) (width * 0.4));
            setHeight((int) (height * 0.2));
        } else if (items.size() == 6) {
            setWidth((int) (width * 0.45));
            setHeight((int) (height * 0.385));
        }

        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());
        setupList();
    }

    private void setupList() {
        int dialog_list_info_id = this.context.getResources().getIdentifier("dialog_list_info", "id", this.context.getPackageName());
        listView = (ListView) contentView.findViewById(dialog_list_info_id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        // The divider is 0.2% of the parent height, so a height of 1920 gives 3 px and any height
        // under 500 gives 0.
        listView.setDividerHeight((int) (parentHeight * 0.002));
        adapter = new DrawableInfoAdapter(context, items, parentWidth, parentHeight);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With no listener, taps are ignored. position is the adapter row index, which
                // matches the index into items.
                if (listener != null) {
                    listener.onPositionSelected(position);
                }
            }
        });

    }

    /**
     * Gap in pixels between the popup's right edge and the parent width used in toggle.
     */
    protected final int margin = 10;
    private int gravity = Gravity.NO_GRAVITY;
    private final int[] anchorLocation = new int[2];
    private Rect anchorRect = new Rect();

    @SuppressLint("NewApi")
    public void toggle(final View anchor) {
        if (!isShowing()) {
            anchor.getLocationOnScreen(anchorLocation);
            // Only the bottom of this rect is read below: the anchor's top on screen plus its
            // height.
            anchorRect.set(anchorLocation[0] - anchor.getWidth(), anchorLocation[1], anchorLocation[0], anchorLocation[1]
                    + anchor.getHeight());
            // x puts the popup's right edge margin px in from parentWidth. With parentWidth 1080
            // and a popup width of 432, x is 638. An anchor at screen y 100 that is 80 tall puts
            // the popup's top at 180.
            showAtLocation(anchor, gravity, parentWidth - margin - getWidth(), anchorRect.bottom);
        } else {
            AnchoredListPopup.this.dismiss();
        }
    }

    public static interface PositionSelectListener {
        void onPositionSelected(int position);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
