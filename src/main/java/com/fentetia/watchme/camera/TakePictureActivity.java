/*
 * Full-screen camera activity that can show over the lock screen. onCreate opens the camera whose
 * id is saved in the default preferences, places a CameraPreview in the layout and registers a
 * non-exported receiver for open, exit and capture commands. The buttons retake, capture, switch
 * between camera ids 0 and 1, and return the uri of the last photo. previewReady guards capture:
 * takePicture clears it and restartPreview sets it again. Helper callbacks reach the camera, the
 * picture callback and the photo file through the static accessors. A camera is held from onCreate
 * or onResume until onDestroy, and the home-key watcher is registered in onResume and unregistered
 * in onPause.
 */
package com.fentetia.watchme.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.broadcast.HomeWatcher;
import com.fentetia.watchme.gson.StorageList;
import com.fentetia.watchme.view.CameraPreview;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AppConfig;
import unnamed.CameraCommandReceiver;
import unnamed.FocusThenCaptureCallback;
import unnamed.HomeKeyCallback;
import unnamed.ShutterSoundCallback;
import unnamed.JpegPictureCallback;
import unnamed.Log2;
import unnamed.PreviewClickListener;
import unnamed.ProtocolHelper;

public class TakePictureActivity extends Activity implements
		View.OnClickListener {
	
	public static final String TAG = TakePictureActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance. onCreate loads it from the camera_id preference,
	 * and the switch button toggles it between 0 and 1.
	 */
	private static int cameraId = 0;
	private HomeWatcher mHomeWatcher;
	private StorageList mStorageList;
	private CameraCommandReceiver commandReceiver;
	private Camera mCamera;
	/** The file of the photo last taken, or null; the OK button hands it back. */
	private File photoFile;
	private CameraPreview mCameraPreview;
	/**
	 * True while a preview runs and no capture is in progress. takePicture sets it false and
	 * restartPreview sets it true.
	 */
	public boolean previewReady;
	public int rotation = 0;
	private Button mReCaptureButton;
	private SharedPreferences preferences = null;
	/**
	 * Both callbacks hold this activity so they can reach its camera and state once the camera
	 * calls them back.
	 */
	private Camera.PictureCallback mPicture = new JpegPictureCallback(this);
	
	private Camera.AutoFocusCallback autoFocusCallback = new FocusThenCaptureCallback(this);

	public static Camera getCamera(TakePictureActivity activity) {
		return activity.mCamera;
	}

	public static Camera.PictureCallback getPictureCallback(TakePictureActivity activity) {
		return activity.mPicture;
	}

	public static int getCameraId() {
		return cameraId;
	}

	/** Names the file for the photo being taken and keeps it as the photo last taken. */
	public static File getPhotoFile(TakePictureActivity activity) {
		// The assignment is a side effect: the OK button returns this same file later. It may
		// store null when the folder cannot be created.
		return activity.photoFile = activity.createPhotoFile();
	}

	/**
	 * 把图片写入媒体库，返回其Uri字符串，失败时返回null
	 */
	public static final String insertImage(ContentResolver resolver,
			Bitmap source, String path, String title, String description) {
		// Columns are set by their raw MediaStore names.
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("description", description);
		values.put("datetaken", System.currentTimeMillis());
		values.put("mime_type", "image/jpeg");
		// The media store takes no _data path on insert since Android 10: name the file and its folder,
		// then point the new row at the file already written, so the store makes no second file.
		values.put("_display_name", new File(path).getName());
		values.put("relative_path", Environment.DIRECTORY_DCIM + "/Camera");
		Uri url = null;
		try {
			// The row is inserted first to get its uri; the existing file path is then set on it
			// as _data.
			url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			ContentValues data = new ContentValues();
			data.put("_data", path);
			resolver.update(url, data, null, null);
			// With no bitmap, the new row is deleted and null is returned.
			if (source != null) {
				OutputStream imageOut = resolver.openOutputStream(url);
				try {
					// The bitmap is written as a JPEG at quality 50 through the row's output
					// stream.
					source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
				} finally {
					imageOut.close();
				}
				ContentUris.parseId(url);
			} else {
				Log.e(TAG, "Failed to create thumbnail, removing original");
				resolver.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to insert image", e);
			if (url != null) {
				resolver.delete(url, null, null);
				url = null;
			}
		}
		return url != null ? url.toString() : null;
	}

	private Camera openCamera() {
		Camera camera = null;
		try {
			// This opens the id stored in preferences, not the static cameraId. The two agree
			// because onCreate loads one from the other and the switch button writes both. On
			// failure it returns null and reports false through sendDisplayState.
			camera = Camera.open(preferences.getInt("camera_id", 0));
			ProtocolHelper.sendDisplayState(true);
		} catch (Exception e) {
			ProtocolHelper.sendDisplayState(false);
		}
		return camera;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release(); // release the camera for other applications
			// Setting the field to null lets onResume see that no camera is held and open one
			// again.
			mCamera = null;
		}
	}

	private File createPhotoFile() {
		File photoDirectory;
		boolean useRootCameraFolder = false;
		final String Model = Build.MODEL;

		// On models whose name contains 9970 or 8970, photos go to <storage>/Camera instead of
		// <storage>/DCIM/Camera.
		if (Model.contains("9970") || Model.contains("8970")) {
			useRootCameraFolder = true;
		}

		if (useRootCameraFolder == false) {
			Log2.log(TAG,"mStorageList.hasExtSdcard():" + mStorageList.hasExtSdcard());
			// The external SD card is used when present; otherwise the internal one is used.
			if (mStorageList.hasExtSdcard()) {
				Log2.log(TAG,
						"路径：" + mStorageList.getSdcardPath(StorageList.EXTERNAL_SDCARD) + "/DCIM/Camera");
				photoDirectory = new File(mStorageList.getSdcardPath(StorageList.EXTERNAL_SDCARD)
						+ "/DCIM/Camera");
			} else {
				Log2.log(TAG,
						"路径：" + mStorageList.getSdcardPath(StorageList.INTERNAL_SDCARD) + "/DCIM/Camera");
				photoDirectory = new File(mStorageList.getSdcardPath(StorageList.INTERNAL_SDCARD)
						+ "/DCIM/Camera");
			}

		} else {

			if (mStorageList.hasExtSdcard()) {
				photoDirectory = new File(mStorageList.getSdcardPath(StorageList.EXTERNAL_SDCARD)
						+ "/Camera");
			} else {
				photoDirectory = new File(mStorageList.getSdcardPath(StorageList.INTERNAL_SDCARD)
						+ "/Camera");
			}
		}

		// 创建SD卡目录创建不成功，如果该目录已存在时返回false
		if (!photoDirectory.exists() && !photoDirectory.mkdirs()) {
			Log.d(TAG, "failed to create directory");
			// This null reaches photoFile through getPhotoFile, and the OK button then returns no
			// uri.
			return null;
		}

		File pictureFile;
		String filename;
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		// The name has one-second resolution in local time, for example IMG_yyyyMMdd_HHmmss.jpg.
		filename = "IMG_" + timeStampFormat.format(new Date()) + ".jpg";
		pictureFile = new File(photoDirectory.getPath() + File.separator
				+ filename);

		return pictureFile;
	}

	public final void takePicture() {
		// Nothing happens unless a preview is running and a camera is open, so taps made during a
		// capture are ignored.
		if (previewReady && mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			List<String> focusModes = p.getSupportedFocusModes();
			Log2.log(TAG, "focusModes:"+focusModes);
			// When auto focus is supported, the autofocus callback takes the picture; otherwise
			// the picture is taken at once with a shutter callback.
			boolean autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
			if(autoFocusSupported){
				mCamera.autoFocus(autoFocusCallback);
			}else{
				mCamera.takePicture(new ShutterSoundCallback(this), null,
						mPicture);
			}
			// The flag is cleared right away, so no second capture can start before restartPreview
			// runs.
			previewReady = false;
		}
	}

	public final void restartPreview() {
		// Assumes mCamera is non-null; the retake button checks this before calling.
		mCamera.startPreview();
		previewReady = true;
		Camera.Parameters p = mCamera.getParameters();
		List<String> focusModes = p.getSupportedFocusModes();
		// The camera refocuses only when auto focus is supported and AppConfig.skipAutoFocus is
		// false. The null callback means the result is not observed.
		if(focusModes != null && 
				focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) &&
				!AppConfig.skipAutoFocus()){
			mCamera.autoFocus(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_capture:
			// Nothing to restart when no camera could be opened.
			if (mCamera != null) {
				restartPreview();
			}
			break;
		case R.id.tack_capture:
			// takePicture checks previewReady again and also checks that a camera is open.
			if (previewReady) {
				takePicture();
			}
			break;
		case R.id.ok_capture:
			Intent intent = new Intent();
			// The photo last taken; no uri when none was.
			if (photoFile != null) {
				intent.putExtra("uri", Uri.fromFile(photoFile));
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.switch_camera_btn:
			// 切换前后摄像头
			if (mCamera != null) {
				// The preview must stop before the camera is released; releaseCamera then clears
				// mCamera.
				mCamera.stopPreview();
			}
			// 把原来的Preview停掉，之后重新新建
			releaseCamera();// 注意，在mCamera.stopPreview()之后调用
			// 更新显示的camera的index
			cameraId++;
			// This toggles the id, for example 1 + 1 = 2 and 2 % 2 = 0, so only ids 0 and 1 are
			// ever used.
			cameraId = cameraId % 2;
			// 把camera id 保存到配置文件中
			preferences.edit().putInt("camera_id",cameraId).commit();
			// This may be null if the open fails; the preview is still handed that value.
			mCamera = openCamera();
			Log2.log(TAG, "ratation:" + rotation);
			mCameraPreview.setCamera(mCamera);
			mCameraPreview.startCameraPreview();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing inside onCreate goes straight to onDestroy. There, the null camera and
		// receiver are skipped.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(this, "没有可用摄像头", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// 锁屏时也显示并点亮屏幕
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					/* 设置屏幕常亮 */
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			setContentView(R.layout.activity_take_picture);
			mStorageList = new StorageList(this);
			
			//注意getDefaultSharedPreferences的使用，区别于getPreferences(MODE_PRIVATE)
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			
			// The saved id goes into the static field so that switching continues from it.
			cameraId = preferences.getInt("camera_id", 0);
		
			initPreview();
			mReCaptureButton = (Button) findViewById(R.id.re_capture);
			mReCaptureButton.setOnClickListener(this);
			findViewById(R.id.photo_view);
			findViewById(R.id.ok_capture).setOnClickListener(this);
			findViewById(R.id.tack_capture).setOnClickListener(this);
			findViewById(R.id.switch_camera_btn).setOnClickListener(this);
		}

	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		if (commandReceiver != null) {
			this.unregisterReceiver(commandReceiver);
			commandReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化Preview预览及相机控制的Receiver
	 */
	private void initPreview() {

		// This may be null when no camera can be opened; the preview and the buttons are still set
		// up.
		mCamera = openCamera();

		mCameraPreview = new CameraPreview(this, mCamera);
		mCameraPreview
				.setOnClickListener(new PreviewClickListener(this));
		mCameraPreview.setCamera(mCamera);

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mCameraPreview);

		commandReceiver = new CameraCommandReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.fentetia.watchme.camera.CameraBroadcastReceiver.open_camare");
		intentFilter
				.addAction("com.fentetia.watchme.camera.CameraBroadcastReceiver.exit_camare");
		intentFilter
				.addAction("com.fentetia.watchme.camera.CameraBroadcastReceiver.camare_capture");
		// The maximum priority puts this receiver first for ordered broadcasts with these actions.
		intentFilter.setPriority(Integer.MAX_VALUE);
		// From Android 13, a dynamically registered receiver must declare whether it is exported.
		// Not exported limits its senders to this app and the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(commandReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(commandReceiver, intentFilter);
		}
	}

	// 监听HOME键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log2.log(TAG, "按下HOME键");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止监听HOME键
		HomeWatcher homeWatcher = mHomeWatcher;
		// mHomeWatcher is set in onResume, which always runs before onPause.
		if (homeWatcher.mReceiver != null) {
			homeWatcher.mContext.unregisterReceiver(homeWatcher.mReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开始监听HOME键
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.mListener = new HomeKeyCallback(this);
		mHomeWatcher.mReceiver = new HomeWatcher.InnerRecevier(mHomeWatcher);
		if (mHomeWatcher.mReceiver != null) {
			mHomeWatcher.mContext.registerReceiver(mHomeWatcher.mReceiver,
					mHomeWatcher.mFilter);
		}

		// The camera is released only in onDestroy, so it is still held after a pause. It is
		// opened again only when none is held; the preview view and the command receiver made in
		// onCreate stay.
		if (mCamera == null) {
			mCamera = openCamera();
		}
		// The preview is given the camera again and restarted even when the camera was kept
		// through the pause.
		mCameraPreview.setCamera(mCamera);
		mCameraPreview.startCameraPreview();
	}

}
