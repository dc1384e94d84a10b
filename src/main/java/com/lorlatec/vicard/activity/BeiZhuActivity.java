package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlatec.vicard.adapter.NoteAdapter;
import com.lorlatec.vicard.dialog.DeleteDialog;
import com.lorlatec.vicard.model.ImageData;
import com.lorlatec.vicard.utils.CardDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 某张名片的备注列表：查看、添加文字/图片备注、删除备注
 */
public class BeiZhuActivity extends VicardBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * 拍照的请求码
     */
    private final int cameraRequestCode = 5;
    private int cardModelId;
    /**
     * loadCardNotes 的结果，第一条是名片的创建记录
     */
    private List<ImageData> notes;
    private ListView noteList;
    private int screenWidth, screenHeight;
    private int backButtonId, textButtonId, imageButtonId;
    private int animInId, animOutId;

    private void initViews() {
        animInId = getResources().getIdentifier("push_right_in", "anim", getPackageName());
        animOutId = getResources().getIdentifier("push_right_out", "anim", getPackageName());
        backButtonId = getResources().getIdentifier("btn_beizhu_back", "id", getPackageName());
        textButtonId = getResources().getIdentifier("btn_beizhu_text", "id", getPackageName());
        imageButtonId = getResources().getIdentifier("btn_beizhu_image", "id", getPackageName());
        findViewById(backButtonId).setOnClickListener(this);
        findViewById(textButtonId).setOnClickListener(this);
        findViewById(imageButtonId).setOnClickListener(this);
        noteList = (ListView) findViewById(getResources().getIdentifier("listview_beizhu", "id", getPackageName()));
        noteList.setOnItemClickListener(this);
        noteList.setOnItemLongClickListener(this);
    }

    /**
     * 从数据库重新读取备注并刷新列表
     */
    private void loadNotes() {
        notes = CardDatabase.loadCardNotes(getApplicationContext(), cardModelId);
        noteList.setAdapter(new NoteAdapter(this, notes, screenWidth, screenHeight));
    }

    /**
     * 回到名片详情页面
     */
    private void backToDetail() {
        Intent intent = new Intent(BeiZhuActivity.this, ViCardDetailedInformation.class);
        intent.putExtra("selectedCardModel_Id", cardModelId);
        finish();
        startActivity(intent);
        overridePendingTransition(animInId, animOutId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButtonId) {
            backToDetail();
        } else if (view.getId() == textButtonId) {
            Intent intent = new Intent(BeiZhuActivity.this, CreateBeiZhuTextActivtiy.class);
            intent.putExtra("selectedCardModel_Id", cardModelId);
            finish();
            startActivity(intent);
            overridePendingTransition(animInId, animOutId);
        } else if (view.getId() == imageButtonId) {
            Intent intent = new Intent(BeiZhuActivity.this, CameraActivity.class);
            intent.putExtra("IntentDetaileInfos", true);
            startActivityForResult(intent, cameraRequestCode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // NoteAdapter 倒序显示，换算成 loadCardNotes 中的下标；下标 0 是创建记录，不可编辑
        int index = notes.size() - position - 1;
        if (index == 0)
            return;
        ImageData note = notes.get(index);
        Intent intent;
        if (note.getTextNote() != null && !note.getTextNote().equals("")) {
            intent = new Intent(BeiZhuActivity.this, CreateBeiZhuTextActivtiy.class);
            intent.putExtra("beiZhuModel", note);
        } else {
            intent = new Intent(BeiZhuActivity.this, CreateBeiZhuImageActivity.class);
            intent.putExtra("position", index);
        }
        intent.putExtra("selectedCardModel_Id", cardModelId);
        finish();
        startActivity(intent);
        overridePendingTransition(animInId, animOutId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final int index = notes.size() - position - 1;
        if (index == 0)
            return true;
        DeleteDialog deleteDialog = new DeleteDialog();
        deleteDialog.show(getFragmentManager(), "delete_dialog");
        deleteDialog.setListener(new DeleteDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                CardDatabase.deleteNote(getApplicationContext(), notes.get(index).getNoteId());
                loadNotes();
            }
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 相机返回拍好的图片路径，存为图片备注（saveNote 存入后删除该文件）
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK && data != null) {
            CardDatabase.saveNote(getApplicationContext(), null, data.getStringExtra("lpFileName"), cardModelId);
            loadNotes();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(getResources().getIdentifier("activity_beizhu", "layout", getPackageName()));
        initViews();
        cardModelId = getIntent().getIntExtra("selectedCardModel_Id", 0);
        loadNotes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            backToDetail();
        }
        // Back is consumed; every other key gets the default handling.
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
}
