/*
 * Logs the home key under the camera activity's tag, then finishes that activity; it keeps no
 * other state.
 */
package unnamed;

import com.fentetia.watchme.camera.TakePictureActivity;

/**
 * The home key closes the remote camera.
 */
public final class HomeKeyCallback {
	private TakePictureActivity activity;

	public HomeKeyCallback(TakePictureActivity activity) {
		this.activity = activity;
	}

	public final void onHomePressed() {
		Log2.log(TakePictureActivity.TAG, "home key");
		activity.finish();
	}
}
