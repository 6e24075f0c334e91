/*
 * Autofocus callback that takes a picture whether focusing succeeded or failed; only the shutter
 * callback class differs. previewReady is cleared after each takePicture call because the camera
 * preview stops while a picture is taken.
 */
package unnamed;

import android.hardware.Camera;

import com.fentetia.watchme.camera.TakePictureActivity;

public final class FocusThenCaptureCallback implements Camera.AutoFocusCallback {
	private TakePictureActivity activity;
	
	public FocusThenCaptureCallback(TakePictureActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {

		// 获取到对焦结果后执行以下操作:
		if (success) {
			//对焦成功，去拍照
			// 参数1:立即执行的快门回调
			TakePictureActivity.getCamera(activity).takePicture(new SilentShutterCallback(this), null,
					TakePictureActivity.getPictureCallback(activity));
			activity.previewReady = false;

		} else {
			//自动对焦失败，也去拍照
			Log2.log(TakePictureActivity.TAG, "自动对焦失败");
			
			TakePictureActivity.getCamera(activity).takePicture(new FocusFailedShutterCallback(this), null, TakePictureActivity.getPictureCallback(activity));
			activity.previewReady = false;
		}
	}

}
