/*
 * Lets the user pick a sort order from three radio options and reports it through a listener as a
 * code: 0 for name, 2 for company, 3 for date. The caller's current code, set through setSortType
 * before the view exists, preselects the matching option in onCreateView. Any change of selection
 * reports the new code and closes the dialog at once, so there is no confirm button. Sizes are
 * fractions of the screen metrics read in onCreate.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sinosecu.vicard.activity.R;

public class SortDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener{

    private int screenWidth;
    private int screenHeight;

    private TextView titleView;

    private RadioGroup sortGroup;
    private RadioButton nameRadio;
    private RadioButton companyRadio;
    private RadioButton dateRadio;

    /**
     * Uses the same codes the listener receives. Any other value, such as 1, leaves no option
     * checked.
     */
    private int sortType;

    public OnSortListener listener;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setListener(OnSortListener listener) {
        this.listener = listener;
    }

    public interface OnSortListener{
        public void onSortSelected(int selected);
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_sort_name){
            listener.onSortSelected(0);
        }else if (checkedId == R.id.radio_sort_company){
            listener.onSortSelected(2);
        }else if (checkedId == R.id.radio_sort_data){
            listener.onSortSelected(3);
        }else {
            return;
        }

        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sort_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tv_sort_title);
        sortGroup = (RadioGroup) view.findViewById(R.id.radio_sort_group);
        nameRadio = (RadioButton) view.findViewById(R.id.radio_sort_name);
        companyRadio = (RadioButton) view.findViewById(R.id.radio_sort_company);
        dateRadio = (RadioButton) view.findViewById(R.id.radio_sort_data);

        //init check status
        if (sortType == 0){
            nameRadio.setChecked(true);
        }else if (sortType == 2){
            companyRadio.setChecked(true);
        }else if (sortType == 3){
            dateRadio.setChecked(true);
        }

        //title layout
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.07));
        titleView.setLayoutParams(titleParams);
        titleView.setPadding((int)(screenWidth * 0.04), 0, 0, 0);

        //sort group layout
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.2));
        groupParams.leftMargin = (int)(screenWidth * 0.04);
        sortGroup.setLayoutParams(groupParams);
        sortGroup.setOnCheckedChangeListener(this);

        //name radio layout
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.06));
        nameRadio.setLayoutParams(nameParams);

        //company radio layout
        LinearLayout.LayoutParams companyParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.06));
        companyRadio.setLayoutParams(companyParams);

        //date radio layout
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.06));
        dateRadio.setLayoutParams(dateParams);

        // Centers each label vertically within its fixed-height row.
        dateRadio.setGravity(Gravity.CENTER_VERTICAL);
        companyRadio.setGravity(Gravity.CENTER_VERTICAL);
        nameRadio.setGravity(Gravity.CENTER_VERTICAL);

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits its own add transaction instead of calling the base show; the dialog appears
        // once the transaction runs.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }
}
