/*
 * Shows a confirmation dialog with a title, a message and two buttons, all sized from screen
 * pixels measured in onCreate. Callers set the listener and, optionally, save mode before showing
 * it. onCreateView reads saveMode to swap in save-confirmation texts, and otherwise keeps the
 * texts from the inflated layout. OK calls the listener's onConfirm with the clicked view and then
 * dismisses; Cancel only dismisses.
 */
package com.lorlatec.vicard.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sinosecu.vicard.activity.R;

public class DeleteDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Display size in pixels, filled in onCreate and used as the base for every size and margin
     * set in onCreateView.
     */
    private int screenWidth;
    private int screenHeight;

    private TextView titleView;
    private TextView messageView;

    private Button okButton;
    private Button cancelButton;

    private RelativeLayout buttonLayout;
    /**
     * Read only in onCreateView, so it must be set before the dialog's view is created to take
     * effect.
     */
    private boolean saveMode = false;

    /**
     * Must be set before OK can be pressed, since onClick invokes it directly.
     */
    private OnConfirmListener listener;

    public interface OnConfirmListener{
        public void onConfirm(View view);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton){
            listener.onConfirm(v);
            dismiss();
        }else {
            if (v == cancelButton){
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Lets Back close the dialog without the listener being called.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_delete, null);
        titleView = (TextView) view.findViewById(R.id.tv_delete_title);
        messageView = (TextView) view.findViewById(R.id.tv_delete_message);
        okButton = (Button) view.findViewById(R.id.btn_delete_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_delete_cancel);
        buttonLayout = (RelativeLayout) view.findViewById(R.id.btn_layout);

        //button onclick
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // On a 1080x1920 display the title becomes 756x153 px with an 81 px left indent.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.70), (int)(screenHeight * 0.08));
        titleView.setLayoutParams(titleParams);
        titleView.setPadding((int)(screenWidth * 0.075), 0, 0, 0);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.80), (int)(screenHeight * 0.07));
        messageView.setPadding((int)(screenWidth * 0.075), 0, 0, 0);
        messageView.setLayoutParams(contentParams);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.8), (int)(screenHeight * 0.08));
        buttonLayout.setLayoutParams(rowParams);

        // Both buttons are 10% of the screen wide and pinned to the row's right edge. The right
        // margins of 3% for OK and 17% for Cancel leave a 4% gap and put Cancel to the left of OK;
        // at 1080 px wide that is 32 and 183 px.
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.07));
        okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        okParams.rightMargin = (int)(screenWidth * 0.03);

        okButton.setLayoutParams(okParams);

        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.07));
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        cancelParams.rightMargin = (int)(screenWidth * 0.17);

        cancelButton.setLayoutParams(cancelParams);

        // Only the save case changes the texts; otherwise the wording from the layout stays.
        if (saveMode){
            okButton.setText("是");
            cancelButton.setText("否");
            messageView.setText("是否进行一键保存操作？");
            titleView.setText("一键保存");
        }

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits its own add transaction instead of using the base show, so the dialog appears
        // when the transaction runs, not during this call.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }
}
