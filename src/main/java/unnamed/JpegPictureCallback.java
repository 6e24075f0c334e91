/*
 * Turns JPEG bytes from the camera into an upright bitmap and hands it to a background saver.
 * Without a target file it only restarts the preview. Otherwise it decodes the data, rotates it by
 * camera facing, queues a request to the watch, restarts the preview and starts a PictureFileSaver
 * thread, which reaches the activity back through this callback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;

import com.fentetia.watchme.camera.TakePictureActivity;

import java.io.File;

public final class JpegPictureCallback implements Camera.PictureCallback {
	TakePictureActivity activity;
	
	public JpegPictureCallback(TakePictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		// 获取保存图片的文件
		File pictureFile = TakePictureActivity.getPhotoFile(activity);
		if (pictureFile == null) {
			Log.d(TakePictureActivity.TAG, "Error creating media file, check storage permissions: ");
			// The preview runs again for the next shot.
			activity.restartPreview();
		} else {
			BitmapFactory.Options options =new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory needed for the
			// decoded photo.
			options.inPreferredConfig=Bitmap.Config.RGB_565;
			options.inPurgeable=true;
			options.inInputShareable=true;
			Bitmap bitmap  = BitmapFactory.decodeByteArray(data, 0, data.length,options);
			Matrix matrix = new Matrix();
			if (TakePictureActivity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
				activity.rotation=0;
			}
	        
			if (TakePictureActivity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				activity.rotation=180;
			}
	        	 
			 // Facing overrides the stored rotation. A back camera gives 0, so the image turns 90
			 // degrees; a front camera gives 180, so it turns 270. A stored 90 turns by 0 and a
			 // stored 270 by 180.
			 if(activity.rotation==0 || activity.rotation==180){
				 matrix.postRotate(activity.rotation+90);
		   }
		   if(activity.rotation==90 || activity.rotation==270){

			  matrix.postRotate(activity.rotation-90);
		   }
		  
	      Bitmap rotatedBitmap = bitmap;
	      rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	  
	      if (bitmap != null)
				bitmap.recycle();
	      
	     //发送指令给手表
	      ProtocolHelper.sendRequestSetting();
	      //恢复预览
	      activity.restartPreview();
	      //保存照片
	      new Thread(new PictureFileSaver(this,pictureFile,rotatedBitmap)).start();
		}
	}

}
