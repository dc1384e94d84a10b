/*
 * Shows Album entries in a drop-down popup under an anchor view and hands the tapped Album to an
 * ItemSelectListener. The listener is supplied through setListener after construction. The popup
 * spans the given width and 55% of the given height, and its layout, list and background are
 * resolved by resource name.
 */
package com.lorlatec.vicard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorlatec.vicard.adapter.DialogInfoAdapter;
import com.lorlatec.vicard.model.Album;

import java.util.ArrayList;
import java.util.List;

public class ItemListPopup extends PopupWindow {
    private View contentView;
    private final Context context;
    private List<Album> items = new ArrayList<>();
    private DialogInfoAdapter adapter;
    private ListView listView;
    private ItemSelectListener listener;
    private int width, height;

    public ItemListPopup(Context context, int width, int height, List<Album> items) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.items = items;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int popup_id = this.context.getResources().getIdentifier("dialog_title", "layout", this.context.getPackageName());
        int bg_id = this.context.getResources().getIdentifier("bottom_rect", "drawable", this.context.getPackageName());
        contentView = inflater.inflate(popup_id, null);
        setContentView(contentView);
        setWidth(width);
        // The popup takes 55% of the height given, so 1920 gives 1056.
        setHeight((int) (height * 0.55));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The background is looked up by the name "bottom_rect". An unknown name yields id 0, and
        // getDrawable then throws.
        setBackgroundDrawable(context.getResources().getDrawable(bg_id));
        setupList();
    }

    private void setupList() {
        int dialog_list_info_id = this.context.getResources().getIdentifier("dialog_list_info", "id", this.context.getPackageName());
        listView = ((ListView) contentView.findViewById(dialog_list_info_id));
        listView.setDividerHeight(2);
        // The adapter receives the full width and height, not the popup's reduced height.
        adapter = new DialogInfoAdapter(items, context, width, height);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    // The row position indexes items directly. Taps made before setListener is
                    // called are ignored.
                    listener.onItemSelected(items.get(position));
                }
            }
        });
    }

    public void toggle(final View anchor) {
        if (!isShowing()) {
            // Opens below the anchor with the left edges aligned and no offset. A second call
            // closes it.
            showAsDropDown(anchor, 0, 0);
        } else {
            ItemListPopup.this.dismiss();
        }
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public static interface ItemSelectListener {
        void onItemSelected(Album album);
    }
}
