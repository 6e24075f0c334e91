/*
 * Lazily created single instance that starts the camera screen or triggers a shot on it. Callers
 * must assign context before calling any method, because each method reaches the system through
 * it. capturePhoto broadcasts a capture request when the camera activity is already on top, and
 * otherwise opens that activity; sendExitCameraBroadcast asks it to close.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentetia.watchme.camera.TakePictureActivity;

public final class CameraController {
	private static CameraController instance = null;
	public Context context;
	public static CameraController getInstance() {
		if (instance == null)
			instance = new CameraController();
		return instance;
	}

	private CameraController() {
	}
	
	public final void openCameraActivity() {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		km.inKeyguardRestrictedInputMode();
		
		if(AppConfig.cameraControllerEnabled){
			Intent intent = new Intent(context,TakePictureActivity.class);
			// NEW_TASK is needed because context may be a non-Activity context, such as the
			// application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	};
	public final void sendExitCameraBroadcast() {
		Intent exitCameraIntent = new Intent("com.fentetia.watchme.camera.CameraBroadcastReceiver.exit_camare");
		context.sendBroadcast(exitCameraIntent);
	}
	
	public final void capturePhoto(){
		ActivityManager activityManager =(ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the class name of the top activity in the most recent running task.
		String topActivityName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();

		if(!TextUtils.isEmpty(topActivityName)&&topActivityName.equals("com.fentetia.watchme.camera.TakePictureActivity")){
			Intent captureIntent =new Intent("com.fentetia.watchme.camera.CameraBroadcastReceiver.camare_capture");
			context.sendBroadcast(captureIntent);
		}else{
			openCameraActivity();
		}
			
	}
}
