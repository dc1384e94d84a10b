/*
 * Shows one stored note image full screen in a zoomable, draggable view and then returns to
 * BeiZhuActivity. onCreate reads the display size and initViews sizes the views from it. onStart
 * then reads "position" and "selectedCardModel_Id" from the launching intent, loads that card's
 * notes from CardDatabase, decodes the image bytes at that position into noteBitmap and shows
 * them. The cancel button and the back key share one exit path: detach the bitmap from the view,
 * recycle it, finish, and open BeiZhuActivity with the same card id and the push-right animations.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatec.vicard.model.ImageData;
import com.lorlatec.vicard.utils.CardDatabase;
import com.polites.GestureImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 查看图片笔记界面(实现缩放和拖放图片)
 */
public class CreateBeiZhuImageActivity extends VicardBaseActivity implements View.OnClickListener {
    /**
     * Decoded in onStart and recycled by whichever exit path runs, so it is shared between the
     * lifecycle start and the two exits.
     */
    private Bitmap noteBitmap = null;
    private byte[] noteImageBytes = null;
    private GestureImageView gestureImageView;
    private int cardModelId;
    private int position = 0;
    /**
     * 获取屏幕尺寸变量
     */
    private int screenWidth, screenHeight;
    /**
     * 顶部布局
     */
    private RelativeLayout topLayout;
    /**
     * 取消按钮的ID
     */
    private int cancelButtonId;
    /**
     * 界面的控件
     */
    private ImageView cancelButton;
    private TextView titleText;
    /**
     * 动画的ID
     */
    private int animInId;
    /**
     * 动画的ID
     */
    private int animOutId;

    private void initViews() {
        // getIdentifier looks resources up by name at run time and returns 0 when no resource of
        // that name and type exists.
        animInId = getResources().getIdentifier("push_right_in", "anim", getPackageName());
        animOutId = getResources().getIdentifier("push_right_out", "anim", getPackageName());
        topLayout = (RelativeLayout) findViewById(getResources().getIdentifier("layout_create_beizhu_imagenote", "id", getPackageName()));
        cancelButtonId = getResources().getIdentifier("btn_create_beizhu_imagenote_cancel", "id", getPackageName());
        cancelButton = (ImageView) findViewById(cancelButtonId);
        titleText = (TextView) findViewById(getResources().getIdentifier("tv_create_beizhu_imagenote", "id", getPackageName()));
        gestureImageView = (GestureImageView) findViewById(getResources().getIdentifier("gestureView", "id", getPackageName()));
        /**图片控件铺满整个屏幕*/
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        gestureImageView.setLayoutParams(params);
        /**设置顶部的布局*/
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08));
        topParams.topMargin = 0;
        topLayout.setLayoutParams(topParams);
        /**设置取消按钮的位置*/
        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams((int) (screenHeight * 0.08), (int) (screenHeight * 0.08));
        cancelLayoutParams.leftMargin = 0;
        cancelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton.setLayoutParams(cancelLayoutParams);
        /**设置标题的位置*/
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleTextParams);
        /**添加按钮监听*/
        cancelButton.setOnClickListener(this);
    }

    /**
     * 回收bitmap的内存
     *
     * @param bitmap 传入需要回收的bitmap
     */
    Bitmap recycleBitmap(Bitmap bitmap) {
        // Assigning null changes only the local parameter, so the caller's field still refers to
        // the recycled bitmap; the result is null after a recycle and the unchanged argument
        // otherwise.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == cancelButtonId) {
            // The bitmap is recycled on leaving because this screen is the only one showing it; the
            // view lets go of it first, as the exit animation still redraws the view.
            gestureImageView.setImageBitmap(null);
            recycleBitmap(noteBitmap);
            Intent intent = new Intent(CreateBeiZhuImageActivity.this, BeiZhuActivity.class);
            // The card id is passed back under the same key this screen reads it from in onStart.
            intent.putExtra("selectedCardModel_Id", cardModelId);
            finish();
            startActivity(intent);
            // Called after startActivity so the two animations apply to this transition.
            overridePendingTransition(animInId, animOutId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this precedes
        // the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(getResources().getIdentifier("activity_create_beizhu_imagenote", "layout", getPackageName()));
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        initViews();
    }

    /**
     * 物理按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press event of a held back key triggers the
        // exit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            gestureImageView.setImageBitmap(null);
            recycleBitmap(noteBitmap);
            Intent intent = new Intent(CreateBeiZhuImageActivity.this, BeiZhuActivity.class);
            intent.putExtra("selectedCardModel_Id", cardModelId);
            finish();
            startActivity(intent);
            overridePendingTransition(animInId, animOutId);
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

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Both extras default to 0 when absent, so a missing position shows the card's first note.
        position = intent.getIntExtra("position", 0);
        cardModelId = intent.getIntExtra("selectedCardModel_Id", 0);
        ArrayList<ImageData> imageModels = new ArrayList<>();
        imageModels.clear();
        imageModels.addAll(CardDatabase.loadCardNotes(getApplicationContext(), cardModelId));
        // Throws IndexOutOfBoundsException when the card has fewer than position + 1 notes,
        // including when it has none.
        noteImageBytes = imageModels.get(position).getImageBytes();
        // decodeByteArray returns null when the bytes are not a decodable image.
        noteBitmap = BitmapFactory.decodeByteArray(noteImageBytes, 0, noteImageBytes.length);
        gestureImageView.setImageBitmap(noteBitmap);
    }
}
