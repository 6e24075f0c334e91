/*
 * Shows a live camera preview on a surface and configures the camera for it. The hosting context
 * must be a TakePictureActivity, whose previewReady flag this view sets when a preview starts and
 * clears when setCamera stops one. setCamera stores the camera, reads its supported preview sizes
 * and pushes display orientation, picture size and flash mode to it. surfaceChanged then starts
 * the preview, and onMeasure records in mPreviewSize the supported size that best fits the
 * measured view. setCameraDisplayOrientation is a separate way to set the display rotation from
 * the camera's sensor orientation and the screen rotation.
 */
package com.fentetia.watchme.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.fentetia.watchme.camera.TakePictureActivity;

import java.util.List;

import unnamed.AppConfig;
import unnamed.Log2;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = CameraPreview.class.getSimpleName();
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Context mContext;
    /**
     * Raw list of Camera.Size, null until setCamera receives a camera; onMeasure skips size
     * selection while it is null.
     */
    private List mSupportedPreviewSizes;
    /**
     * Size last chosen by onMeasure for the current measured width and height.
     */
    private Camera.Size mPreviewSize;
    private TakePictureActivity mActivity;

    public CameraPreview(Context context, Camera camera) {
        super(context);

        mContext = context;
        // The cast throws ClassCastException if the view is built with any other kind of context.
        mActivity = (TakePictureActivity) context;
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Prefers sizes whose width/height ratio is within 0.1 of w/h, choosing the one whose height
     * is closest to h; if none matches the ratio, the closest height wins regardless of ratio. For
     * example, w=1920 and h=1080 give a target of 1.778: 640x480 (ratio 1.333) is skipped and
     * 1280x720 (ratio 1.778, height off by 360) is kept. A null or empty list yields null.
     */
    private static Camera.Size getOptimalPreviewSize(List sizes, int w, int h) {
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;

        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : (List<Camera.Size>) sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {continue;}
            // The strict less-than keeps the first of two sizes that are equally far from the
            // target height.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The fallback pass starts from scratch, because the first pass left minDiff untouched
            // when nothing matched.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : (List<Camera.Size>) sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    @SuppressWarnings("deprecation")
    public final void startCameraPreview() {
        try {
            // The surface must be attached before startPreview. Any exception is logged at the
            // catch below; if startPreview fails, previewReady stays unchanged, but a failure in
            // autoFocus comes after the flag is already true.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mActivity.previewReady = true;
            Camera.Parameters parameters  = mCamera.getParameters();
            List focusModes = parameters.getSupportedFocusModes();
            // Runs a single autofocus pass only when the camera supports auto focus and AppConfig
            // does not ask to skip it; the null callback means the result is not reported back.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) && !AppConfig.skipAutoFocus()) {
                mCamera.autoFocus(null);
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot start preview", e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the suggested minimum within the limits of each measure spec, so an
        // EXACTLY spec yields the spec's own size.
        final int width = resolveSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mSupportedPreviewSizes != null) {
            Log2.log(TAG, "onMeasure-width:" + width);
            Log2.log(TAG, "onMeasure-height:" + height);
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes,
                    width, height);
            Log2.log(TAG, "mPreviewSize.width:" + mPreviewSize.width);
            Log2.log(TAG, "mPreviewSize.height:" + mPreviewSize.height);
        }
    }

    /**
     * Accepts null. A null camera only clears previewReady and skips all configuration. A non-null
     * camera has its sizes read, triggers a new layout pass, has any running preview stopped, and
     * then has its parameters rewritten while the preview is stopped.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null) {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            requestLayout();
        }

        // Stop the running preview before reconfiguring the camera
        if (mActivity.previewReady) {
            // A null camera (none could be opened) has no preview to stop.
            if (mCamera != null) {
                mCamera.stopPreview();
            }
            mActivity.previewReady = false;
        }

        if (mCamera != null) {
            Camera.Parameters mParameters = mCamera.getParameters();
            // Maps screen rotation to display orientation as follows: ROTATION_0 gives 90,
            // ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180. The preview
            // size is set back to its current value, so only the orientation actually changes.
            Display mDisplay = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int previewWidth = mCamera.getParameters().getPreviewSize().width;
            int previewHeight = mCamera.getParameters().getPreviewSize().height;
            if (mDisplay.getRotation() == Surface.ROTATION_0) {
                mParameters.setPreviewSize(previewWidth, previewHeight);
                mCamera.setDisplayOrientation(90);
            }
            if (mDisplay.getRotation() == Surface.ROTATION_90) {
                mParameters.setPreviewSize(previewWidth, previewHeight);
                mCamera.setDisplayOrientation(0);
            }
            if (mDisplay.getRotation() == Surface.ROTATION_180) {
                mParameters.setPreviewSize(previewWidth, previewHeight);
                mCamera.setDisplayOrientation(270);
            }
            if (mDisplay.getRotation() == Surface.ROTATION_270) {
                mParameters.setPreviewSize(previewWidth, previewHeight);
                mCamera.setDisplayOrientation(180);
            }

            // The list must be non-empty; the get(0) calls below throw IndexOutOfBoundsException
            // on an empty list.
            List<Camera.Size> pictureSizes = mParameters.getSupportedPictureSizes();

            for (Camera.Size size : pictureSizes) {
                Log2.log(TAG, "previewWidth:" +size.width);
                Log2.log(TAG, "previewHeight:" + size.height);
                Log2.log(TAG, "-----------");
            }

            int firstWith = pictureSizes.get(0).width;
            int firstHeight = pictureSizes.get(0).height;
            int lastWidth = pictureSizes.get(pictureSizes.size() - 1).width;
            int lastHeight = pictureSizes.get(pictureSizes.size() -1). height;

            Log2.log(TAG,"firstWith:" + firstWith);
            Log2.log(TAG,"firstHeight:" + firstHeight);

            Log2.log(TAG,"lastWidth:" + lastWidth);
            Log2.log(TAG,"lastHeight:" + lastHeight);

            // use the larger of the first and last supported picture sizes
            if (lastWidth > firstWith) {
                mParameters.setPictureSize(lastWidth, lastHeight);
            } else {
                mParameters.setPictureSize(firstWith, firstHeight);
            }

            List<String> flashModes = mParameters.getSupportedFlashModes();

            Log2.log(TAG,"flashModes:" + flashModes);

            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                // Devices whose Build.MODEL contains either marker string keep their current flash
                // mode instead of switching to auto.
                boolean isRedmi2 = (Build.MODEL.contains("9970") || Build.MODEL.contains("8970")) ? true : false;

                if (!isRedmi2) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            // Edits to mParameters have no effect on the camera until they are applied here in one
            // call.
            mCamera.setParameters(mParameters);
        }
    }

    /**
     * For a back camera with sensor orientation 90 at ROTATION_90, the result is (90 - 90 + 360) %
     * 360 = 0. For a front camera with orientation 270 at ROTATION_0, (270 + 0) % 360 = 270, and
     * this is then negated to (360 - 270) % 360 = 90 to offset the mirrored preview.
     */
    public void setCameraDisplayOrientation(int cameraID, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
        // Any rotation value outside the four cases keeps 0 degrees.
        int degress = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degress = 0;
                break;
            case Surface.ROTATION_180:
                degress = 180;
                break;
            case Surface.ROTATION_90:
                degress = 90;
                break;
            case Surface.ROTATION_270:
                degress = 270;
                break;
        }
        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degress) % 360;
            result = (360 - result) % 360;
        } else { // back-facing
            result = (info.orientation - degress +360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The preview is restarted on every surface change, but only after a camera has been set.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera != null) {
            startCameraPreview();
        }
    }
}
