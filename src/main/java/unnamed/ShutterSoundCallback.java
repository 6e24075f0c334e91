package unnamed;

import android.hardware.Camera;

import com.fentetia.watchme.camera.TakePictureActivity;

/**
 * The shutter callback of a picture taken without focusing first; giving one lets the shutter
 * sound play. Nothing else is done when the shutter fires.
 */
public final class ShutterSoundCallback implements Camera.ShutterCallback {

	public ShutterSoundCallback(TakePictureActivity activity) {
	}

	@Override
	public final void onShutter() {
	}
}
