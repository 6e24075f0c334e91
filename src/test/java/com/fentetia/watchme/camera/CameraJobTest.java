/*
 * Exercises TakePictureActivity, the remote camera screen, over Robolectric's camera, storage and
 * media-store shadows. setUp grants the camera permission, declares the camera feature, registers
 * two cameras with ids 0 and 1 and a mounted primary storage volume, and hands CameraController
 * the application context; tearDown takes it back and clears queued frames. Tests feed watch
 * frames through AppConfig.handlePacket, click the screen's buttons and check the camera opened,
 * the saved photo and its media row, the frames sent and the activity's result.
 */
package com.fentetia.watchme.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import com.fentetia.cwatch.R;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.StorageVolumeBuilder;
import stubs.StandInWatch;
import unnamed.AppConfig;
import unnamed.BtConnectionManager;
import unnamed.CameraController;
import unnamed.Frames;

/** The remote camera over Robolectric's camera, storage and media-store shadows. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {
	/** A camera that another app holds: opening the camera with id {@code busy} fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * The default -1 matches no id, so opening fails only after a test sets busy; it is static
		 * because the shadowed open is static.
		 */
		static int busy = -1;

		@Implementation
		protected static Camera open(int id) {
			if (id == busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(id);
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Facing equals the id: 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT.
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// A mounted primary volume on the external storage directory gives the photo saver
		// somewhere to write.
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
				Environment.getExternalStorageDirectory(), "phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
				.setIsPrimary(true).build());
		// MonitorManager.start hands the controller its context once the watch is linked
		CameraController.getInstance().context = app;
	}

	@After
	public void tearDown() {
		CameraController.getInstance().context = null;
		BtConnectionManager.writeQueue.clear();
	}

	private TakePictureActivity open() {
		TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean saving() {
		// True while any live thread has a PictureFileSaver frame on its stack, so the wait below
		// also covers a saver still writing after its file appears.
		return Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.stream(trace)
				.anyMatch(frame -> frame.getClassName().equals("unnamed.PictureFileSaver")));
	}

	@Test
	public void watchCaptureSavesPhotoInDcimAndMediaStore() throws Exception {
		TakePictureActivity activity = open();
		// Opening the screen alone queues one frame of type 1.
		assertEquals(1, Frames.ofType(Frames.drain(), 1).size());
		// The activity manager is made to report TakePictureActivity as the top activity of the
		// one running task before the capture frame arrives.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, TakePictureActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));

		AppConfig.handlePacket(StandInWatch.frame(21, 3, 2));
		idle();
		Camera camera = TakePictureActivity.getCamera(activity);
		// The capture frame must start autofocus; the test then fires the success callback itself.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		// till the saver thread has written the photo and its media row
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// At most 50 waits of 100 ms, five seconds in all; list() is null while the folder is
		// missing, and the loop goes on while the folder is empty or a saver thread is alive.
		for (int i = 0; i < 50 && (folder.list() == null || folder.list().length == 0 || saving()); i++) {
			Thread.sleep(100);
		}
		Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_display_name", "relative_path", "_data" }, null, null, null);
		assertTrue(row.moveToFirst());
		// The display name must be IMG_, eight digits, an underscore, six digits and .jpg.
		assertTrue(row.getString(0).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(row.getString(1).startsWith("DCIM/Camera"));
		// one photo, one file: the one the app named, which the row points at
		File saved = new File(folder, row.getString(0));
		assertEquals(List.of(saved), List.of(folder.listFiles()));
		assertEquals(saved.getPath(), row.getString(2));
		assertTrue(saved.length() > 0);
		// Saving the photo queues one frame of type 5.
		assertEquals(1, Frames.ofType(Frames.drain(), 5).size());

		// a second later, OK hands back the photo taken
		Thread.sleep(1000);
		activity.findViewById(R.id.ok_capture).performClick();
		assertEquals(Uri.fromFile(saved), shadowOf(activity).getResultIntent().getParcelableExtra("uri"));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void cameraThatFailsToOpenAndNoPhotoFolderCrashNothing() throws Exception {
		// Camera 1 fails to open, so switching to it leaves no camera and no ready preview;
		// re-capture then runs without a camera and must not throw.
		BusyCamera.busy = 1;
		TakePictureActivity activity = open();
		activity.findViewById(R.id.switch_camera_btn).performClick();
		assertNull(TakePictureActivity.getCamera(activity));
		assertFalse(activity.previewReady);
		activity.findViewById(R.id.re_capture).performClick();
		// a file where the photo folder goes: OK hands back no photo
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile());
		activity.findViewById(R.id.ok_capture).performClick();
		// The result is still RESULT_OK, but its intent has no uri.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(shadowOf(activity).getResultIntent().hasExtra("uri"));
	}

	@Test
	public void switchCameraStoresTheId() {
		TakePictureActivity activity = open();
		activity.findViewById(R.id.switch_camera_btn).performClick();
		// Each switch stores the new id under camera_id and opens that camera; the getInt defaults
		// are the opposite of the expected value, so a missing key fails.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("camera_id", 0));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.switch_camera_btn).performClick();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("camera_id", 1));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void noCameraExitAndHomeKeyClose() {
		TakePictureActivity exit = open();
		// This frame from the watch finishes the screen.
		AppConfig.handlePacket(StandInWatch.frame(21, 3, 3));
		idle();
		assertTrue(exit.isFinishing());

		TakePictureActivity home = open();
		// The home-key broadcast with reason homekey finishes the screen.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(home.isFinishing());

		// With the camera feature off the screen finishes at once, so only create is run.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		// Android goes from a finish() in onCreate straight to onDestroy
		assertTrue(Robolectric.buildActivity(TakePictureActivity.class).create().get().isFinishing());
	}
}
