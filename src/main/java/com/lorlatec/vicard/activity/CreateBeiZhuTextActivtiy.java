/*
 * Edits the text note of one card and stores it through CardDatabase. onCreate makes the window
 * full screen, keeps the soft keyboard visible and sizes the views from the screen size. onStart
 * reads the card id and an optional serialized ImageData under "beiZhuModel", filling the edit box
 * from it. Save updates that note when it already has text, or else saves a new note for the card,
 * skipping empty input in both cases. It then returns to BeiZhuActivity. Cancel and back return
 * without saving.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorlatec.vicard.model.ImageData;
import com.lorlatec.vicard.utils.CardDatabase;
import com.umeng.analytics.MobclickAgent;

/**
 * 某张名片的文字笔记编辑界面activity
 */
public class CreateBeiZhuTextActivtiy extends VicardBaseActivity implements View.OnClickListener {
    /**
     * Null when the screen is opened for a new note; set in onStart, it decides between update and
     * insert on save.
     */
    private ImageData noteModel = null;
    private int cardModelId;
    /**
     * 获取屏幕尺寸变量
     */
    private int screenWidth, screenHeight;
    /**
     * 顶部布局
     */
    private RelativeLayout topLayout;
    /**
     * 滚动视图
     */
    private ScrollView scrollView;
    /**
     * 编辑框控件
     */
    private EditText contentEditText;
    /**
     * 取消按钮和保存按钮
     */
    private Button saveButton;
    private ImageView cancelButton;
    /**
     * 取消按钮和保存按钮的ID
     */
    private int cancelButtonId;
    private int saveButtonId;
    /**
     * 全局动画变量
     */
    private int animInId;
    private int animOutId;

    private void initViews() {
        animInId = getResources().getIdentifier("push_right_in", "anim", getPackageName());
        animOutId = getResources().getIdentifier("push_right_out", "anim", getPackageName());
        cancelButtonId = getResources().getIdentifier("btn_create_beizhu_textnote_cancel", "id", getPackageName());
        cancelButton = (ImageView) findViewById(cancelButtonId);
        saveButtonId = getResources().getIdentifier("btn_create_beizhu_textnote_save", "id", getPackageName());
        saveButton = (Button) findViewById(saveButtonId);
        contentEditText = (EditText) findViewById(getResources().getIdentifier("et_create_beizhu_textnote_edit", "id", getPackageName()));
        topLayout = (RelativeLayout) findViewById(getResources().getIdentifier("layout_create_beizhu_textnote", "id", getPackageName()));
        scrollView = (ScrollView) findViewById(getResources().getIdentifier("myScrollView", "id", getPackageName()));
        /**设置顶部布局*/
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08));
        topParams.topMargin = 0;
        topLayout.setLayoutParams(topParams);
        /**设置取消按钮位置*/
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
        cancelParams.leftMargin = (int) (screenWidth * 0.02);
        cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setOnClickListener(this);
        /**设置保存按钮位置*/
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams((int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
        saveParams.rightMargin = (int) (screenWidth * 0.02);
        saveParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A verb rule set to RelativeLayout.TRUE pins the save button to the right edge.
        saveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        saveButton.setLayoutParams(saveParams);
        saveButton.setOnClickListener(this);
        saveButton.setGravity(Gravity.CENTER_VERTICAL);
        /**设置滚动视图*/
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.92));
        // The 10% top margin starts the scroll view below the 8% bar; on a 1000-pixel screen the
        // bar ends at 80 and the scroll view begins at 100.
        scrollParams.topMargin = (int) (screenHeight * 0.1);
        scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView.setLayoutParams(scrollParams);
        /**设置中间的输入框*/
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams((int) (0.9 * screenWidth), (int) (screenHeight * 0.92));
        editParams.topMargin = (int) (screenHeight * 0.08);
        editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentEditText.setLayoutParams(editParams);
    }

    @Override
    public void onClick(View view) {
        // Cancel leaves without writing anything to the database.
        if (view.getId() == cancelButtonId) {
            Intent intent = new Intent(CreateBeiZhuTextActivtiy.this, BeiZhuActivity.class);
            intent.putExtra("selectedCardModel_Id", cardModelId);
            finish();
            startActivity(intent);
            overridePendingTransition(animInId, animOutId);
        }
        if (view.getId() == saveButtonId) {
            /**将数据保存到数据库中*/
            if (noteModel != null && noteModel.getTextNote() != null && !noteModel.getTextNote().equals("")) {
                if (contentEditText.getText().toString() != null && !contentEditText.getText().toString().equals("")) {
                    // Empty input leaves the existing note unchanged, because the update only runs
                    // for non-empty text.
                    CardDatabase.updateNote(getApplicationContext(), contentEditText.getText().toString(), noteModel.getNoteId());
                }
            } else {
                if (contentEditText.getText().toString() != null && !contentEditText.getText().toString().equals("")) {
                    // The new note gets null as its second argument and belongs to the current
                    // card id.
                    CardDatabase.saveNote(getApplicationContext(), contentEditText.getText().toString(), null, cardModelId);
                }
            }
            /**然后返回上个界面*/
            Intent intent = new Intent(CreateBeiZhuTextActivtiy.this, BeiZhuActivity.class);
            intent.putExtra("selectedCardModel_Id", cardModelId);
            finish();
            startActivity(intent);
            overridePendingTransition(animInId, animOutId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**设置为全屏*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**输入法始终显示*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        /**获取屏幕尺寸*/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(getResources().getIdentifier("activity_create_beizhu_textnote", "layout", getPackageName()));
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key triggers the exit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent(CreateBeiZhuTextActivtiy.this, BeiZhuActivity.class);
            intent.putExtra("selectedCardModel_Id", cardModelId);
            finish();
            startActivity(intent);
            overridePendingTransition(animInId, animOutId);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        cardModelId = intent.getIntExtra("selectedCardModel_Id", 0);
        // The launching intent must carry extras, because getExtras() returns null otherwise; when
        // the "beiZhuModel" key is absent, getSerializable returns null and the screen treats the
        // input as a new note.
        noteModel = (ImageData) intent.getExtras().getSerializable("beiZhuModel");
        // This runs on every onStart, so the stored text is put in only while the field is empty,
        // and coming back to the screen keeps unsaved edits.
        if (noteModel != null && contentEditText.length() == 0)
            contentEditText.setText(noteModel.getTextNote());
    }
}
