package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlatec.vicard.model.ImageItem;
import com.lorlatec.vicard.utils.CameraSizeHelper;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照界面。单张：拍下的名片交给 BuCardBean 识别，结果进入编辑界面；批量：拍下的图片可预览、删除，
 * 完成后交给主界面批量识别；从详情界面打开（IntentDetaileInfos）时拍一张即把图片路径返回。
 */
public class CameraActivity extends VicardBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	/** 拍摄图片的保存目录，以分隔符结尾 */
	public static String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidWT/ViCard/";
	/** 最近一帧预览数据（NV21），BuCardBean 的数据类型 0 识别它 */
	public static byte[] previewData;
	private static final int RECOG_REQUEST = 8;
	private static final int PREVIEW_REQUEST = 9;
	private Camera camera;
	private CameraSizeHelper sizeHelper;
	private SurfaceView surfaceView;
	private boolean surfaceReady = false;
	private boolean taking = false;
	private boolean forDetail;
	private boolean batchMode = false;
	private Button modeButton;
	private Button takeButton;
	private Button doneButton;
	private ImageView thumbView;
	private ArrayList<ImageItem> photos = new ArrayList<ImageItem>();

	/** 文件名用的时间戳 */
	public static String currentTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
	}

	/**
	 * 2 的幂的缩放倍数：像素数不超过 maxNumOfPixels、短边不小于 minSideLength（-1 表示不限）。大于 8 时取 8 的倍数。
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		if (upperBound < lowerBound || minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		if (initialSize > 8) {
			return (initialSize + 7) / 8 * 8;
		}
		int roundedSize = 1;
		while (roundedSize < initialSize) {
			roundedSize <<= 1;
		}
		return roundedSize;
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			taking = false;
			String path = savePicture(data);
			if (path == null) {
				Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
				camera.startPreview();
			} else if (forDetail) {
				Intent intent = new Intent();
				intent.putExtra("lpFileName", path);
				setResult(RESULT_OK, intent);
				finish();
			} else if (batchMode) {
				ImageItem item = new ImageItem();
				item.setPath(path);
				photos.add(item);
				showThumb();
				camera.startPreview();
			} else {
				// 数据类型 1：BuCardBean 把文件处理成 _cut.jpg 后识别，编辑界面显示该裁切图
				Intent intent = new Intent("kernel.vicard");
				Bundle bundle = new Bundle();
				bundle.putString("lpFileName", path);
				bundle.putInt("byteDataType", 1);
				bundle.putInt("recogBytes_width", sizeHelper.previewWidth);
				bundle.putInt("recogBytes_height", sizeHelper.previewHeight);
				bundle.putString("returntype", "withvalue");
				intent.putExtras(bundle);
				startActivityForResult(intent, RECOG_REQUEST);
			}
		}
	};

	private String savePicture(byte[] data) {
		File dir = new File(imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = imageDir + currentTimeString() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

	/** 批量模式下显示最后一张的缩略图和张数 */
	private void showThumb() {
		doneButton.setText("完成(" + photos.size() + ")");
		if (photos.size() == 0) {
			thumbView.setImageBitmap(null);
			return;
		}
		String path = photos.get(photos.size() - 1).getPath();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = computeSampleSize(opt, -1, 128 * 128);
		opt.inJustDecodeBounds = false;
		thumbView.setImageBitmap(BitmapFactory.decodeFile(path, opt));
	}

	private void showMode() {
		modeButton.setText(batchMode ? "批量" : "单张");
		thumbView.setVisibility(batchMode ? View.VISIBLE : View.GONE);
		doneButton.setVisibility(batchMode ? View.VISIBLE : View.GONE);
	}

	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// 没有后置相机时 open 返回 null
		if (camera == null) {
			Toast.makeText(getApplicationContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int rotation = CameraSizeHelper.computeRotation(sizeHelper.screenWidth, sizeHelper.screenHeight,
				getWindowManager().getDefaultDisplay().getRotation(), 90);
		camera.setDisplayOrientation(rotation);
		sizeHelper.chooseOptimalPreview(camera, rotation);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(sizeHelper.previewWidth, sizeHelper.previewHeight);
		camera.setParameters(parameters);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeHelper.surfaceWidth, sizeHelper.surfaceHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				previewData = data;
			}
		});
		if (surfaceReady) {
			startPreview(surfaceView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == takeButton) {
			if (camera != null && !taking) {
				taking = true;
				camera.takePicture(null, null, jpegCallback);
			}
		} else if (v == modeButton) {
			batchMode = !batchMode;
			showMode();
		} else if (v == thumbView) {
			if (photos.size() > 0) {
				Intent intent = new Intent(this, PreViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", photos);
				bundle.putInt("position", photos.size() - 1);
				bundle.putBoolean("IsCameraActivity", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, PREVIEW_REQUEST);
			}
		} else if (v == doneButton) {
			// 没有图片时与返回相同
			if (photos.size() > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsImportRecorg", false);
				bundle.putSerializable("recogImgslist", photos);
				intent.putExtras(bundle);
				PreferenceUtils.putBoolean(getApplicationContext(), "intent_isBatch", true);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECOG_REQUEST && resultCode == RESULT_OK && data != null) {
			// 与主界面的 request 8 相同：编辑界面显示裁切图 ".../a_cut.jpg"
			Bundle bundle = data.getBundleExtra("GetRecogResult");
			String path = bundle.getString("ReturnLPFileName");
			PreferenceUtils.putString(getApplicationContext(), "flag", "CameraActivity");
			PreferenceUtils.putString(getApplicationContext(), "selectPath", path.substring(0, path.lastIndexOf(".")) + "_cut.jpg");
			Intent intent = new Intent(this, CardInfosEditActivity.class);
			intent.putExtra("RecogValue", bundle);
			startActivity(intent);
		} else if (requestCode == PREVIEW_REQUEST && resultCode == RESULT_OK && data != null) {
			photos = (ArrayList<ImageItem>) data.getSerializableExtra("photos");
			showThumb();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);
		forDetail = getIntent().getBooleanExtra("IntentDetaileInfos", false);
		sizeHelper = new CameraSizeHelper(this);
		surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
		surfaceView.getHolder().addCallback(this);
		modeButton = (Button) findViewById(R.id.camera_mode);
		takeButton = (Button) findViewById(R.id.camera_take);
		doneButton = (Button) findViewById(R.id.camera_done);
		thumbView = (ImageView) findViewById(R.id.camera_thumb);
		modeButton.setOnClickListener(this);
		takeButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		thumbView.setOnClickListener(this);
		showMode();
		// 详情界面只要一张图片，不切换模式
		if (forDetail) {
			modeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
		taking = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
