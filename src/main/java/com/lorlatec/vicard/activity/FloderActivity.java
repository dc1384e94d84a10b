/*
 * Lets the user pick images from device albums in a three-column grid and hands the picks back to
 * the calling activity. onCreate measures the full display, sizes views from it, then loadImages
 * starts two threads: one fills images and posts message 1, which rebuilds the grid adapter; the
 * other fills folders and posts message 2, which builds the album popup. Tapping the album title
 * opens that popup, and choosing an album re-queries images and posts message 1 again. The OK
 * button returns the adapter's selected items as a result, while back closes with RESULT_OK and no
 * data.
 */
package com.lorlatec.vicard.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.adapter.ImageGridAdapter;
import com.lorlatec.vicard.model.Album;
import com.lorlatec.vicard.model.ImageItem;
import com.lorlatec.vicard.utils.MediaQuery;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.view.ItemListPopup;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FloderActivity extends VicardBaseActivity implements
		OnClickListener {

	private TextView albumNameView;
	/**
	 * Replaced wholesale by each query on a background thread, then read by message 1 on the main
	 * thread to build a new adapter.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	private ImageGridAdapter imageAdapter;
	private MediaQuery imageScanner;
	private GridView imageGrid;
	/**
	 * Album list from queryAlbums; passed to the popup when message 2 arrives.
	 */
	private List<Album> folders = new ArrayList<Album>();
	private ProgressDialog loadingDialog;
	private ListView parentPathList;
	/**
	 * Created once per album load by showFolderPopup; its listener is set anew each time the title
	 * is tapped.
	 */
	private ItemListPopup folderPopup;
	private ImageButton backButton;
	private Button okButton;
	private ProgressBar backProgress;
	/**
	 * Real display size in pixels from onCreate; every size in initViews is a fraction of these,
	 * so initViews must run after they are set.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Created on the main thread, so its messages run there and may touch views; the worker
	 * threads only send message codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1: a new image list is ready. Dismissing the loading dialog here also runs
			// after each album change, when the dialog is already gone.
			case 1:
				loadingDialog.dismiss();
				imageAdapter = new ImageGridAdapter(getApplicationContext(),
						images);
				imageGrid.setAdapter(imageAdapter);
				break;
			// Message 2: albums are ready, so the popup can be built with them.
			case 2:
				showFolderPopup();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The threads start only when external storage is mounted; otherwise a toast is shown, the
	 * grid stays empty, imageAdapter stays null and the popup is never built.
	 */
	private void loadImages() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(FloderActivity.this, "暂无外部存储", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Shown before the threads start and closed by message 1, so it covers only the image
		// query; the album query may finish before or after it.
		loadingDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				images = imageScanner.queryImages();
				handler.sendEmptyMessage(1);
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				folders = imageScanner.queryAlbums();
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	private void initViews() {
		backProgress = (ProgressBar) findViewById(R.id.progressbar_back);
		parentPathList = (ListView) findViewById(R.id.list_parent_paths);
		albumNameView = (TextView) findViewById(R.id.floder_selsect);
		imageGrid = (GridView) findViewById(R.id.id_gridView);
		backButton = (ImageButton) findViewById(R.id.floder_back);
		okButton = (Button) findViewById(R.id.floder_ok);
		// The grid takes 84% of the height with 8% margins above and below; on a 1080x1920 display
		// it is 1080x1612 with 153-pixel margins, leaving room for the 8%-high bar.
		RelativeLayout.LayoutParams gridParams = new LayoutParams(
				screenWidth, (int) (screenHeight * 0.84));
		gridParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		gridParams.topMargin = (int) (screenHeight * 0.08);
		gridParams.bottomMargin = (int) (screenHeight * 0.08);
		imageGrid.setLayoutParams(gridParams);
		imageGrid.setNumColumns(3);
		// Spacing is 0.35% of the width: 1080 * 0.0035 = 3.78, truncated to 3 pixels.
		imageGrid.setHorizontalSpacing((int) (screenWidth * 0.0035));
		imageGrid.setVerticalSpacing((int) (screenWidth * 0.0035));
		// Back and OK buttons are squares whose side is 8% of the height, 153 pixels on a
		// 1920-high display, centred vertically at the left and right edges.
		RelativeLayout.LayoutParams backParams = new LayoutParams(
				(int) (screenHeight * 0.08),
				(int) (screenHeight * 0.08));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		backParams.leftMargin = (int) (screenWidth * 0.01);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(backParams);

		RelativeLayout.LayoutParams okParams = new LayoutParams(
				(int) (screenHeight * 0.08),
				(int) (screenHeight * 0.08));
		okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		okParams.rightMargin = (int) (screenWidth * 0.01);
		okParams.addRule(RelativeLayout.CENTER_VERTICAL);
		okButton.setLayoutParams(okParams);

		RelativeLayout.LayoutParams albumNameParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
		albumNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		albumNameParams.leftMargin = (int) (screenWidth * 0.05);
		albumNameView.setLayoutParams(albumNameParams);
		// The title is held between 17% and 70% of the screen width on one line, so a long album
		// name stays within that range.
		albumNameView.setMaxWidth((int) (screenWidth * 0.7));
		albumNameView.setMinWidth((int) (screenWidth * 0.17));
		albumNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		albumNameView.setSingleLine(true);
		RelativeLayout.LayoutParams progressParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		backProgress.setLayoutParams(progressParams);

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		albumNameView.setOnClickListener(this);

		// Opens the preview with the tapped position and the shown album name; the position
		// indexes the list in the current adapter.
		imageGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(FloderActivity.this,
						PreViewActivity.class);
				bundle.putInt("position", position);
				bundle.putString("album", albumNameView.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The long press only redraws the grid; returning true consumes it so the item click does
		// not also fire.
		imageGrid
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						imageAdapter.notifyDataSetChanged();
						return true;
					}
				});
	}

	/**
	 * Back and an empty OK both end here: RESULT_OK with no intent data, so the caller sees
	 * success without a selection list.
	 */
	private void closeWithResult() {
		this.setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Until this runs, onClick has no folderPopup to toggle and a tap on the album title does nothing.
	 */
	protected void showFolderPopup() {
		folderPopup = new ItemListPopup(getApplicationContext(), screenWidth,
				screenHeight, folders);
		folderPopup.setAnimationStyle(R.style.anim_popup_dir);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.floder_ok:
            // The progress bar is shown before the selection check, so it also appears briefly
            // when the code falls through to close.
            backProgress.setVisibility(View.VISIBLE);
			// Only a non-empty selection is returned; before the images are loaded there is none.
			// The cast to ArrayList gives putSerializable a Serializable list.
			if (imageAdapter != null && imageAdapter.getSelectedItems().size() > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsImportRecorg", true);
				bundle.putSerializable("recogImgslist",
						(ArrayList<ImageItem>) imageAdapter.getSelectedItems());
				intent.putExtras(bundle);
				// Stores batch mode and resets the chosen group to "全部" before returning the
				// selection.
				PreferenceUtils.putBoolean(getApplicationContext(),
						"intent_isBatch", true);
				PreferenceUtils.putString(getApplicationContext(),
						"chooseredItem","全部");
				this.setResult(RESULT_OK, intent);
				this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			}
			// nothing selected: fall through and close like the back button
		case R.id.floder_back:
			closeWithResult();
			break;
		case R.id.floder_selsect:
			if (folderPopup == null)
				break;
			folderPopup.toggle(v);
			// A new listener replaces the old one on every tap.
			folderPopup.setListener(new ItemListPopup.ItemSelectListener() {
				@Override
				public void onItemSelected(final Album album) {
					// The queries run one after another, so the last album picked is the last
					// one to fill the list.
					AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							// The "最近图片" entry maps to the full image query rather than to a
							// bucket of that name.
							if (album.getName().equals("最近图片"))
								images = imageScanner.queryImages();
							else
								images = imageScanner.queryImagesByBucket(album
										.getName());
							handler.sendEmptyMessage(1);
						}
					});
					// The title updates at once, before the query on the executor has finished,
					// and it is also what the preview receives as the album.
					albumNameView.setText(album.getName());

					folderPopup.dismiss();
				}

			});
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.floder);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// getRealMetrics includes areas such as navigation bars, so the sizes match the
		// full-screen window set above.
		WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
		android.view.Display display = wm.getDefaultDisplay();
		display.getRealMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		// initViews reads screenWidth and screenHeight, so it must follow them; imageScanner must
		// exist before loadImages starts its threads.
		initViews();
		imageScanner = new MediaQuery(getApplicationContext());

		loadImages();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press closes; auto-repeat events of a held key go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			closeWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
