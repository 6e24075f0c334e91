package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentetia.watchme.camera.TakePictureActivity;

/**
 * The watch's camera commands while TakePictureActivity is open (see CameraController): capture
 * takes a picture, exit closes the screen; open finds it already open.
 */
public final class CameraCommandReceiver extends BroadcastReceiver {
	private TakePictureActivity activity;

	public CameraCommandReceiver(TakePictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log2.log(TakePictureActivity.TAG, "action:" + action);
		if ("com.fentetia.watchme.camera.CameraBroadcastReceiver.camare_capture".equals(action)) {
			activity.takePicture();
		} else if ("com.fentetia.watchme.camera.CameraBroadcastReceiver.exit_camare".equals(action)) {
			activity.finish();
		}
	}
}
