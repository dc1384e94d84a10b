/*
 * Runs one business-card recognition pass as a full-screen activity. It loads and shows the
 * captured image, binds RecogService, and once the service connects runs the BusinessCardAPI calls
 * on a new thread. The worker posts messages to a main-thread Handler to start the scan animations
 * and to swap in the enhanced "_cut.jpg" image. It then gathers the results into Line objects and
 * hands them back, either as the activity result or by starting an activity for the
 * "Vicard.receiver" action. The worker and onStop share recogBinder under lock, so whichever
 * finishes first unbinds the service. onStop also finishes the activity, which abandons the pass.
 */
package kernel.BusinessCard.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.model.Line;
import com.lorlatec.vicard.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BuCardBean extends Activity {
    private String imagePath;
    private String appName;
    private File cutFile;
    private int recogWidth;
    private int recogHeight;
    /**
     * Selects the recognition path. 0 recognizes raw preview bytes from CameraActivity, 1
     * auto-processes the file into the cut image and recognizes that, and 2 recognizes the file as
     * given. The value comes from the "byteDataType" extra.
     */
    private int dataType = 0;
    private Bitmap bitmap;
    ArrayList<Line> recogLines;
    private RecogRequest request;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Height divided by width of the decoded, rotated bitmap. Every view height below is derived
     * from it.
     */
    private float aspectRatio;
    private RecogResult recogResult;
    private boolean checkDevType = false;
    /**
     * "withvalue" makes finishWithResult set a result instead of starting an activity.
     */
    private String returnType = "";
    /**
     * Monitor that guards recogBinder across the worker thread, onStop and the connection
     * callback.
     */
    private String lock = "lock";
    private int screenWidth;
    private int screenHeight;
    private ImageView imageView;
    private ImageView shapeView;
    private ImageView stripView;
    public Animation shapeAnimation;
    public Animation stripAnimation;
    private ViewGroup.LayoutParams layoutParams;
    private RecogService.RecogBinder recogBinder;
    private BusinessCardAPI api = new BusinessCardAPI();
    ArrayList pendingLines = new ArrayList();
    /**
     * Created along with the activity on the main thread, so it runs on the main looper. This lets
     * the worker thread drive the views through messages 3, 10 and 90.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 10 reveals the strip at partial alpha and starts its endlessly repeating
            // scan animation.
            if (msg.what == 10) {
                stripView.setVisibility(View.VISIBLE);
                stripView.getBackground().setAlpha(100);
                stripView.startAnimation(stripAnimation);
            }

            if (msg.what == 90) {
                // Gives imageView shapeView's own params object, then shows the cut image; for
                // example "card.jpg" becomes "card_cut.jpg". A path with no dot makes substring
                // throw.
                layoutParams = shapeView.getLayoutParams();
                layoutParams.width = (int) (screenWidth * 0.4);
                layoutParams.height = (int) (aspectRatio * 0.4 * screenWidth);
                imageView.setLayoutParams(layoutParams);
                bitmap = loadRotatedBitmap(request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg");
                imageView.setImageBitmap(bitmap);
            }

            if (msg.what == 3) {

                // Message 3 starts the shape animation on both views. It schedules message 10
                // after 1500 ms on a 64-bit CPU and after 2000 ms otherwise. Each Timer cancels
                // itself after firing, so its thread ends.
                shapeView.startAnimation(shapeAnimation);
                imageView.startAnimation(shapeAnimation);
                if (AppUtils.is64BitCpu()) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(10);
                            timer.cancel();
                        }
                    }, 1500);
                } else {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(10);
                            timer.cancel();
                        }
                    }, 2000);
                }
            }
        }
    };

    /**
     * Decodes at a power-of-two downscale that fits 640x480, then rotates 90 degrees. A 2592x1944
     * image needs shift 3, so inSampleSize 8 gives 324x243, which is rotated to 243x324. Returns
     * null if the file can't be read or decoded.
     */
    public static Bitmap loadRotatedBitmap(String filePath) {
        Bitmap bitmap = null;
        FileInputStream f = null;
        try {
            f = new FileInputStream(filePath);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is then closed and reopened
            // because that decode consumed it.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(f, null, opt);
            f.close();
            int scale = 0;
            while ((opt.outWidth >> scale) > 640 || (opt.outHeight >> scale) > 480) {
                scale++;
            }
            f = new FileInputStream(filePath);
            // Math.pow gives 2 to the power scale, the power-of-two sample size the decoder uses.
            opt.inSampleSize = (int) Math.pow(2, scale);
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(f, null, opt);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            if (bitmap != null) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                        false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void readIntent() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("lpFileName");
        checkDevType = intent.getBooleanExtra("isCheckDevType", false);
        // Appending "" turns a missing extra into the text "null", so the later equals call never
        // meets a null.
        returnType = intent.getStringExtra("returntype") + "";
    }

    private void initLayout() {
        int id = this.getResources().getIdentifier("bucardbean", "layout", this.getPackageName());
        setContentView(id);
        // Scales only Y, from 0 to full height, about the default top-left pivot, so the strip
        // grows downward.
        stripAnimation = new ScaleAnimation(1, 1, 0, 1);
        shapeAnimation = AnimationUtils.loadAnimation(this, this.getResources()
                .getIdentifier("scale_animation", "anim",
                        this.getPackageName()));
    }

    /**
     * Runs on the thread started in onServiceConnected and needs recogBinder to be set there
     * first.
     */
    public void recognize() {
        request = new RecogRequest();
        request.filePath = imagePath;
        // recogType is static, so it holds the last type set by any instance.
        RecogService.recogType = dataType;
        recogBinder.prepare();
        try {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
            // Deleted first so that a cut file left by an earlier pass is not shown as this pass's
            // output.
            cutFile = new File(request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg");
            if (cutFile.exists()) {
                cutFile.delete();
            }
            if (dataType == 0) {
                api.SetSaveImagePath(request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg");
                // The preview bytes come from CameraActivity's static previewData, with the size
                // taken from the intent extras. SetSaveImagePath gives the cut-image path before
                // the call.
                api.RecogSideLineImage(CameraActivity.previewData, recogWidth, recogHeight, 12, 0);
            } else if (dataType == 1) {
                // Writes the detected, corrected and enhanced card to the cut path, then
                // recognizes that output rather than the original file.
                api.AutoProcessImageBC(request.filePath, request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg", 3);
                api.RecogImage(request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg", 0);
            } else if (dataType == 2) {
                api.RecogImage(request.filePath, 0);
            }

            // Enhances the cut image in place, which the API allows when input and output names
            // are the same.
            api.CardEnhancementEx(request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg", request.filePath.substring(0, request.filePath.lastIndexOf(".")) + "_cut.jpg", 50);

            // Posted only after enhancement, so the main thread loads the enhanced cut image.
            Message msg2 = new Message();
            msg2.what = 90;
            handler.sendMessage(msg2);

            Message msg3 = new Message();
            // buildResult reads back what the recognition call above produced, so it must follow
            // that call.
            recogResult = buildResult();

            msg3.what = 100;
            handler.sendMessage(msg3);
            finishWithResult(recogResult);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } finally {
            // Unbinds once recognition ends. The null check and reset, under lock, keep onStop from
            // unbinding a second time, which would throw.
            synchronized (lock) {
                if (recogBinder != null) {
                    unbindService(serviceConnection);
                    recogBinder = null;
                }
            }
        }
    }

    public void finishWithResult(RecogResult recogResult) {
        try {
            try {
                if (dataType == 2) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent("Vicard.receiver");
            Bundle b = new Bundle();

            recogLines = recogResult.lines;
            // putParcelableArrayList requires Line to be Parcelable.
            b.putParcelableArrayList("list", recogLines);
            // A file name equal to the literal "lpFileName" is treated as unset and replaced by
            // the input path.
            b.putString("ReturnLPFileName", (!recogResult.lpFileName.equals("lpFileName")) ? recogResult.lpFileName : imagePath);
            recogResult.cutPathName.equals("CutPathName");
            intent.putExtra("GetRecogResult", b);
            // "withvalue" returns the bundle to the caller. Anything else starts an activity for
            // the "Vicard.receiver" action, and a missing handler lands in the catch, which shows
            // a toast on the UI thread and finishes without a result.
            if (returnType.equals("withvalue")) {
                this.setResult(RESULT_OK, intent);
            } else {
                startActivity(intent);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "没有找到应用程序" + appName, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
    }

    public void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int id_imgView = this.getResources().getIdentifier("imgview", "id", this.getPackageName());
        imageView = (ImageView) findViewById(id_imgView);
        int id_shape = this.getResources().getIdentifier("shape", "id", this.getPackageName());
        shapeView = (ImageView) findViewById(id_shape);
        int id_strip = this.getResources().getIdentifier("strip", "id", this.getPackageName());
        stripView = (ImageView) findViewById(id_strip);

        // Width is 40% of the screen width and height keeps the image's ratio. A 243x324 bitmap on
        // a 1080-wide screen gives 432x576.
        layoutParams = shapeView.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.4);
        layoutParams.height = (int) (aspectRatio * 0.4 * screenWidth);
        shapeView.setLayoutParams(layoutParams);

        // imageView receives the same params object as shapeView, so a later edit to one changes
        // both.
        layoutParams = shapeView.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.4);
        layoutParams.height = (int) (aspectRatio * 0.4 * screenWidth);
        imageView.setLayoutParams(layoutParams);

        // The strip is 1.3 times the shape in both directions, which gives 561x748 for the same
        // example.
        layoutParams = stripView.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.4 * 1.3);
        layoutParams.height = (int) (screenWidth * 0.52 * aspectRatio);
        stripView.setLayoutParams(layoutParams);

        // Hidden until message 10 shows it.
        stripView.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs initLayout to have created both animations first. The branches differ only in shape
     * duration: 600 ms on a 64-bit CPU, 1500 ms otherwise. A repeat count of 1 plays the shape
     * animation twice, and fillAfter keeps its last frame.
     */
    public void setupAnimations() {
        if (AppUtils.is64BitCpu()) {
            shapeAnimation.setDuration(600);
            shapeAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
            shapeAnimation.setRepeatCount(1);
            shapeAnimation.setFillAfter(true);
            stripAnimation.setDuration(700);
            stripAnimation.setInterpolator(new LinearInterpolator());
            stripAnimation.setRepeatCount(Animation.INFINITE);
            stripAnimation.setRepeatMode(Animation.RESTART);
        } else {
            shapeAnimation.setDuration(1500);
            shapeAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
            shapeAnimation.setRepeatCount(1);
            shapeAnimation.setFillAfter(true);
            stripAnimation.setDuration(700);
            stripAnimation.setInterpolator(new LinearInterpolator());
            stripAnimation.setRepeatCount(Animation.INFINITE);
            stripAnimation.setRepeatMode(Animation.RESTART);
        }
    }

    /**
     * Walks item ids 0 to 12. An item with no results still gets one blank line with a zero
     * position, so every id appears at least once. Otherwise each result adds a line, except the
     * three phone-type fields, which go through SplitPhoneNumber and add one line per split
     * number. All split numbers share that result's coordinate array. For example, two results
     * where the first splits into two numbers give three lines. It also stores the result in the
     * recogResult field.
     */
    public RecogResult buildResult() {
        recogResult = new RecogResult();
        recogResult.lines = new ArrayList<>();
        // 获取结果
        for (int i = 0; i < 13; i++) {
            // 获取结果个数
            int resultCount = api.ObtainResultCount(i);
            // 获取字段名称
            String fieldName = api.ObtainFieldName(i);
            if (0 == resultCount) {
                Line line = new Line();
                line.setFieldName(fieldName);
                line.setValue("");
                line.setPosition(new int[]{0, 0, 0, 0});
                recogResult.lines.add(line);
            }
            for (int j = 0; j < resultCount; j++) {
                Line line = new Line();
                // 获取单个结果
                int[] coord = new int[4];
                String result_string = api.ObtainRecogResult(i, j);
                // A fresh array is made per result, so lines from different results never share
                // coordinates.
                api.ObtainResultPosition(i, j, coord);
                if (fieldName.equals("电话") || fieldName.equals("手机")
                        || fieldName.equals("传真")) {// 如果类型是电话，还需要调用电话拆分接口
                    api.SplitPhoneNumber(i, result_string);
                    int phone_count = api.ObtainPhoneNumberCount();
                    for (int k = 0; k < phone_count; k++) {
                        String phone_number = api.ObtainOnePhoneNumber(k);
                        Line line1 = new Line();
                        line1.setFieldName(fieldName);
                        line1.setValue(phone_number);
                        line1.setPosition(coord);
                        recogResult.lines.add(line1);
                    }
                } else {
                    line.setFieldName(fieldName);
                    line.setValue(result_string);
                    line.setPosition(coord);
                    recogResult.lines.add(line);
                }
            }

        }
        return recogResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in initLayout, because requesting a window feature after
        // the content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initLayout();
        // Must run before the bitmap load below, since it supplies imagePath.
        readIntent();
        bitmap = loadRotatedBitmap(imagePath);
        // A missing or unreadable image ends the screen without a result.
        if (bitmap == null) {
            finish();
            return;
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // A 243x324 bitmap gives a ratio of about 1.333.
        aspectRatio = (float) bitmapHeight / bitmapWidth;
        initViews();
        Intent intent = getIntent();
        // Missing extras default to 0, which selects the preview-bytes path in recognize.
        recogWidth = intent.getIntExtra("recogBytes_width", 0);
        recogHeight = intent.getIntExtra("recogBytes_height", 0);
        dataType = intent.getIntExtra("byteDataType", 0);
        imageView.setImageBitmap(bitmap);
        setupAnimations();
        Intent serviceIntent = new Intent(getApplicationContext(), RecogService.class);
        // Recognition does not start here. It begins in onServiceConnected once binding completes.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the activity's own key handling is
        // skipped.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        imageView.clearAnimation();
        shapeView.clearAnimation();
        stripView.clearAnimation();
        imageView.destroyDrawingCache();
        shapeView.destroyDrawingCache();
        stripView.destroyDrawingCache();
        // Recycling frees the pixel memory now instead of waiting for collection.
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }

        // Same guarded unbind as in recognize. Whichever runs first unbinds, and the other then
        // finds null.
        synchronized (lock) {
            if (recogBinder != null) {
                unbindService(serviceConnection);
                recogBinder = null;
            }
        }
        // Leaving the screen ends the activity instead of letting it resume later.
        finish();
    }

    private String statusText = "";
    private int defaultType = -1;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                synchronized (lock) {
                    // Assigned and the thread started under lock, so onStop cannot interleave
                    // between the two. The new thread keeps the native work off the main thread.
                    recogBinder = (RecogService.RecogBinder) service;
                    if (null != recogBinder) {
                        new Thread() {
                            @Override
                            public void run() {
                                recognize();
                            }
                        }.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Drops the connection field when the service is lost.
            serviceConnection = null;
        }
    };

}
