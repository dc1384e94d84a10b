/*
 * Collects one line of text in a dialog whose title the caller supplies, then hands the text to a
 * submit listener. setTitle and setListener must be called before the view is created, because
 * onCreateView reads title once and onClick uses listener directly. OK passes the text on only if
 * it is non-empty, and dismisses either way; Cancel just dismisses. All sizes come from the screen
 * metrics read in onCreate.
 */
package com.lorlatec.vicard.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sinosecu.vicard.activity.R;

public class EditDialog extends DialogFragment implements View.OnClickListener{

    private int screenWidth;
    private int screenHeight;

    private TextView titleView;
    private EditText messageInput;

    /**
     * Copied into the title view once in onCreateView; changing it later has no effect on a dialog
     * already shown.
     */
    public String title;
    private Button okButton;
    private Button cancelButton;

    private RelativeLayout buttonLayout;

    public OnSubmitListener listener;



    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public interface OnSubmitListener{
        public void onSubmit(String str);
    }


    @Override
    public void onClick(View v) {
        if (v == okButton){
            // Empty input dismisses without calling the listener. Text made only of spaces is not
            // empty here and is passed on unchanged.
            if (messageInput.getText().toString() != null && !messageInput.getText().toString().equals("")){
                listener.onSubmit(messageInput.getText().toString());
            }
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
        // Lets Back close the dialog without submitting anything.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set, which happens after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.edit_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tv_create_title);
        messageInput = (EditText) view.findViewById(R.id.et_create_message);
        okButton = (Button) view.findViewById(R.id.btn_create_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_create_cancel);
        buttonLayout = (RelativeLayout) view.findViewById(R.id.btn_layout_create);


        //title layout
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.8), (int)(screenHeight * 0.08));
        titleView.setLayoutParams(titleParams);
        titleView.setPadding((int)(screenWidth * 0.055), 0, 0, 0);
        titleView.setText(title);

        //input layout
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.7), (int)(screenHeight * 0.06));
        inputParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageInput.setLayoutParams(inputParams);

        //button layout
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.8), (int)(screenHeight * 0.08));
        buttonLayout.setLayoutParams(rowParams);

        // Both buttons are 10% wide and pinned right. OK's 3% margin and Cancel's 17% margin put
        // Cancel to the left of OK with a 4% gap.
        RelativeLayout.LayoutParams createParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.07));
        createParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        createParams.rightMargin = (int)(screenWidth * 0.03);

        okButton.setLayoutParams(createParams);
        okButton.setOnClickListener(this);

        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.1), (int)(screenHeight * 0.07));
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        cancelParams.rightMargin = (int)(screenWidth * 0.17);

        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setOnClickListener(this);


        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits its own add transaction instead of using the base show, so the dialog appears
        // when the transaction executes, not during this call.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }
}
