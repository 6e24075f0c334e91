/*
 * Worker-thread job that writes a rotated photo to its file as a JPEG at quality 90. It then
 * registers the photo through TakePictureActivity.insertImage, using the activity's content
 * resolver.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fentetia.watchme.camera.TakePictureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class PictureFileSaver implements Runnable {
	private final Bitmap bitmap;
	private JpegPictureCallback callback;
	private final File file;

	PictureFileSaver(JpegPictureCallback callback,File file,Bitmap bitmap) {
		this.callback = callback;
		this.file = file;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		try {
			
			// 写数据到文件
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			Log2.log(TakePictureActivity.TAG,"pictureFile.getPath():"+file.getPath());
			// 保存到系统数据库
			TakePictureActivity.insertImage(callback.activity.getContentResolver(), bitmap, file.getPath(), "CoolWatch photo",
			"Image of RemoteCapture");
			
			// Recycling comes last because insertImage still reads the bitmap. On an I/O failure
			// the error is only printed, and the bitmap is not recycled here.
			if (bitmap != null)
				bitmap.recycle();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

}
