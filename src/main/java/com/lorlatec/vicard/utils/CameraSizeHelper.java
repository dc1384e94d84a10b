/*
 * Works out camera preview geometry for a full-screen camera view. The constructor records the
 * full display size, and chooseOptimalPreview must run after it. That method queries the camera's
 * preview sizes and picks one whose aspect ratio matches the screen for the given rotation. It
 * then sets the public preview and surface width and height fields, which callers read afterwards.
 * computeRotation turns a Surface rotation into the degrees passed as rot, and enableImmersiveMode
 * hides the system bars.
 */
package com.lorlatec.vicard.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tools collection for several camera size calculations
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class CameraSizeHelper {
	List<Camera.Size> supportedSizes;
	Camera.Parameters parameters;
	public int previewWidth;
	public int previewHeight;
	public int surfaceWidth;
	public int surfaceHeight;
	public int screenWidth;
	public int screenHeight;
	private Context context;
	private boolean fallbackSize = false;

	/**
	 * Reads the screen size
	 */
	public CameraSizeHelper(Context context) {
		this.context = context;
		initScreenSize(context);
	}

	/**
	 * Computes the display orientation in degrees from the screen size and
	 * the display rotation
	 */
	public static int computeRotation(int screenWidth, int screenHeigth,
			int rotation, int preOri) {
		// Rotation values outside the four Surface constants keep preOri. In landscape, 0 and 90
		// give 0, and 180 and 270 give 180. In portrait, 0 and 270 give 90, and 90 and 180 give
		// 270. One device model, checked through Build.MODEL, gets each of these results turned by
		// 180. A square screen takes the landscape branch.
		int rot = preOri;
		if (screenWidth >= screenHeigth) {
			switch (rotation) {
			case Surface.ROTATION_90:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 180;
				else
					rot = 0;
				break;
			case Surface.ROTATION_270:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 0;
				else
					rot = 180;
				break;
			case Surface.ROTATION_0:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 180;
				else
					rot = 0;
				break;
			case Surface.ROTATION_180:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 0;
				else
					rot = 180;
				break;
			}
		} else if (screenHeigth >= screenWidth) {
			switch (rotation) {
			case Surface.ROTATION_0:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 270;
				else
					rot = 90;
				break;
			case Surface.ROTATION_180:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 90;
				else
					rot = 270;
				break;
			case Surface.ROTATION_90:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 90;
				else
					rot = 270;
				break;
			case Surface.ROTATION_270:
				if ("Nexus 5X".equals(Build.MODEL))
					rot = 270;
				else
					rot = 90;
				break;
			}
		}
		return rot;
	}

	@SuppressLint("NewApi")
	private void initScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		int width = 0;
		int height = 0;
		// From API 17 getRealSize includes the system bars; getSize on API 13 to 16 leaves out
		// decorations, and older versions fall back to the deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point screenSize = new Point();
			if (Build.VERSION.SDK_INT >= 17)
				display.getRealSize(screenSize);
			else
				display.getSize(screenSize);
			width = screenSize.x;
			height = screenSize.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		this.screenWidth = width;
		this.screenHeight = height;
	}
	
	/**
	 * When camera interface is displayed as full screen, you can hide system navigation bar
	 */
	@TargetApi(19)
	public static void enableImmersiveMode(View rootView) {
		if (Build.VERSION.SDK_INT >= 19) {
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	/**
	 * Get the best camera parameters
	 */
	public void chooseOptimalPreview(Camera camera, int rot) {
		// Reset on every call; at the end it decides whether the surface is letterboxed to the
		// preview ratio or fills the screen.
		fallbackSize = false;
		// One device model skips the camera query and gets a fixed 1920x1080 preview on a
		// full-screen surface.
		if ("PLK-TL01H".equals(Build.MODEL)) {
			previewWidth = 1920;
			previewHeight = 1080;
			surfaceWidth = screenWidth;
			surfaceHeight = screenHeight;
		} else {

			previewWidth = 0;
			previewHeight = 0;
			parameters = camera.getParameters();
			supportedSizes = parameters.getSupportedPreviewSizes();

			// Screen aspect ratio
			float screenRatio = 0;
			// Any rot other than 0, 90, 180 or 270 leaves the ratio at 0, which no size matches,
			// so the fallback path runs.
			switch (rot) {
			case 0:
			case 180:
				screenRatio = (float) screenWidth / (float) screenHeight;
				break;
			case 90:
			case 270:
				screenRatio = (float) screenHeight / (float) screenWidth;
				break;
			}

			// Orders sizes by width and then height, both descending, so index 0 holds the largest
			// size.
			Comparator<Camera.Size> comp = new Comparator<Camera.Size>() {
				@Override
				public int compare(Camera.Size a, Camera.Size b) {
					if (a.width > b.width) {
						return -1;
					} else if (a.width == b.width && a.height > b.height) {
						return -1;
					}
					return 1;
				}
			};
			Collections.sort(supportedSizes, comp);

			// A candidate needs exactly the screen's float ratio and must be at least 1600 wide or
			// 1200 high. After the descending sort the first branch runs and keeps the smallest
			// candidate. For example, on a 1920x1080 screen at rot 0, the sizes 3840x2160,
			// 1920x1080 and 1280x720 give 1920x1080, since 1280x720 is too small. The second
			// branch runs only when the first and last widths are equal.
			for (int i = 0; i < supportedSizes.size(); i++) {
				float sizeRatio = (float) supportedSizes.get(i).width
						/ (float) supportedSizes.get(i).height;
				if (screenRatio == sizeRatio
						&& (supportedSizes.get(i).width >= 1600 || supportedSizes
								.get(i).height >= 1200)) {
					if (previewWidth == 0 && previewHeight == 0) {
						previewWidth = supportedSizes.get(i).width;
						previewHeight = supportedSizes.get(i).height;
					}
					if (supportedSizes.get(0).width > supportedSizes.get(
							supportedSizes.size() - 1).width) {
						if ((previewWidth > supportedSizes.get(i).width || previewHeight > supportedSizes
								.get(i).height)) {
							previewWidth = supportedSizes.get(i).width;
							previewHeight = supportedSizes.get(i).height;
						}
					} else {
						if ((previewWidth < supportedSizes.get(i).width || previewHeight < supportedSizes
								.get(i).height)) {
							if (previewWidth < 1600 && previewHeight < 1200) {
								previewWidth = supportedSizes.get(i).width;
								previewHeight = supportedSizes.get(i).height;
							}
						}
					}

				}
			}

			// With no exact match, the loop starts at the largest size and moves on to each later
			// size at least 1600 wide, so it ends on the smallest of them. For example, 4000x3000,
			// 2048x1536, 1600x1200 and 1280x960 give 1600x1200. If no size is 1600 wide, the
			// largest size stays.
			if (previewWidth == 0 || previewHeight == 0) {
				fallbackSize = true;
				previewWidth = supportedSizes.get(0).width;
				previewHeight = supportedSizes.get(0).height;
				for (int i = 0; i < supportedSizes.size(); i++) {
					if (supportedSizes.get(0).width > supportedSizes.get(
							supportedSizes.size() - 1).width) {
						if ((previewWidth >= supportedSizes.get(i).width || previewHeight >= supportedSizes
								.get(i).height)
								&& supportedSizes.get(i).width >= 1600) {
							previewWidth = supportedSizes.get(i).width;
							previewHeight = supportedSizes.get(i).height;
						}
					} else {
						if ((previewWidth <= supportedSizes.get(i).width || previewHeight <= supportedSizes
								.get(i).height)
								&& previewWidth < 1600
								&& previewHeight < 1200
								&& supportedSizes.get(i).width >= 1600) {
							previewWidth = supportedSizes.get(i).width;
							previewHeight = supportedSizes.get(i).height;
						}
					}
				}
			}

			// A result at or below 640 wide or 480 high is replaced by the largest size.
			if (previewWidth <= 640 || previewHeight <= 480) {
				fallbackSize = true;
				if (supportedSizes.get(0).width > supportedSizes.get(
						supportedSizes.size() - 1).width) {
					previewWidth = supportedSizes.get(0).width;
					previewHeight = supportedSizes.get(0).height;
				} else {
					previewWidth = supportedSizes
							.get(supportedSizes.size() - 1).width;
					previewHeight = supportedSizes
							.get(supportedSizes.size() - 1).height;
				}
			}

			if (fallbackSize) {

				// The surface keeps the preview's aspect ratio inside the screen: it fills the
				// height first, and if that comes out too wide it fills the width instead. At rot
				// 90 and 270 the preview's width and height swap roles. For example, a 1920x1080
				// screen at rot 0 with a fallback preview of 1600x1200 gives 1600/1200*1080 = 1440
				// by 1080.
				if (screenRatio > (float) previewWidth / (float) previewHeight) {
					switch (rot) {
					case 0:
					case 180:
						surfaceWidth = (int) ((float) previewWidth
								/ (float) previewHeight * screenHeight);
						surfaceHeight = screenHeight;
						if (surfaceWidth <= screenWidth)
							break;
						surfaceWidth = screenWidth;
						surfaceHeight = (int) ((float) previewHeight
								/ (float) previewWidth * screenWidth);
						break;
					case 90:
					case 270:
						surfaceWidth = (int) ((float) previewHeight
								/ (float) previewWidth * screenHeight);
						surfaceHeight = screenHeight;
						if (surfaceWidth <= screenWidth)
							break;
						surfaceWidth = screenWidth;
						surfaceHeight = (int) ((float) previewWidth
								/ (float) previewHeight * screenWidth);
						break;

					}

				} else {
					// Here the screen is no wider than the preview, so the width is filled first
					// and the height is capped at the screen height.
					switch (rot) {
					case 0:
					case 180:
						surfaceWidth = screenWidth;
						surfaceHeight = (int) ((float) previewHeight
								/ (float) previewWidth * screenWidth);
						if (surfaceHeight <= screenHeight)
							break;
						surfaceHeight = screenHeight;
						surfaceWidth = (int) ((float) previewWidth
								/ (float) previewHeight * screenHeight);
						break;
					case 90:
					case 270:
						surfaceWidth = screenWidth;
						surfaceHeight = (int) ((float) previewWidth
								/ (float) previewHeight * screenWidth);
						if (surfaceHeight <= screenHeight)
							break;
						surfaceHeight = screenHeight;
						surfaceWidth = (int) ((float) previewHeight
								/ (float) previewWidth * screenHeight);
						break;

					}
				}
			} else {
				// An exact-ratio preview fills the whole screen without distortion.
				surfaceWidth = screenWidth;
				surfaceHeight = screenHeight;
			}
		}
	}
}
