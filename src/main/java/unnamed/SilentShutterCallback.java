package unnamed;

import android.hardware.Camera;

/**
 * A shutter callback that does nothing when the shutter fires.
 * 
 */
final class SilentShutterCallback implements Camera.ShutterCallback{

    /**
     * Creates the callback; the owner is not kept.
     */
    SilentShutterCallback(FocusThenCaptureCallback owner) {

    }

    /**
     * Does nothing.
     */
    @Override
    public final void onShutter() {

    }
}
