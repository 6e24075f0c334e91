package unnamed;

import android.hardware.Camera;

/**
 * The shutter callback of a picture taken after focusing failed. Nothing is done when the shutter
 * fires.
 */
final class FocusFailedShutterCallback implements Camera.ShutterCallback {

	FocusFailedShutterCallback(FocusThenCaptureCallback owner) {
	}

	@Override
	public final void onShutter() {
	}
}
