package unnamed;

import android.view.View;

import com.fentetia.watchme.camera.TakePictureActivity;

/**
 * A tap on the preview takes a picture.
 */
public final class PreviewClickListener implements View.OnClickListener {
	private TakePictureActivity activity;

	public PreviewClickListener(TakePictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.takePicture();
	}
}
