/*
 * Shows the legacy android.hardware.Camera preview in a SurfaceView and takes JPEG photos. The
 * host supplies the camera through CameraCallback.getCamera on surface creation or change, or
 * directly through initCamera. surfaceChanged records the surface size. setupCamera then picks
 * preview and picture sizes, resizes the view to the picture's aspect ratio and starts the
 * preview. The chosen sizes are kept for later setups. Measured sizes, finished photos and camera
 * release go back through the callback, which must be set before the view is measured.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final static String logTag = "CameraPreview";

    /**
     * Implemented by the host. It supplies the camera and is told of release, of measured size and
     * of finished JPEG data.
     */
    public interface CameraCallback {
        Camera getCamera();
        void onCameraReleased();

        void onDimensionsKnown (Rect rect);

        void onPictureReady (byte[] data);
    }

    private CameraCallback callback;

    private Rect surfaceRect;
    private Rect measuredRect;
    private Camera camera;

    // dimensions to use for UI layout
    private Camera.Size previewSize;
    /**
     * Once this is set, setupCamera reuses both chosen sizes and skips the size search and the
     * view resizing.
     */
    private Camera.Size pictureSize;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCallback (CameraCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the JPEG callback is passed, so shutter and raw data are ignored. A RuntimeException
     * from takePicture shows a toast instead of propagating.
     */
    public void takePhoto() {
        try {
            Camera.PictureCallback jpegHandler = (byte[] data, Camera camera) -> {
                callback.onPictureReady(data);
            };
            camera.takePicture(null, null, jpegHandler);
        }
        catch (RuntimeException r) {
            Log.e(logTag, "Take photo failed.", r);
            Toast.makeText(getContext(), "Failed to capture photo. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reuses one Rect, so the callback gets the same object each time, updated in place by later
     * measures.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        if (measuredRect == null) {
            measuredRect = new Rect(0, 0, width, height);
        }

        measuredRect.set(0, 0, width, height);
        callback.onDimensionsKnown(measuredRect);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            camera = this.callback.getCamera();
        }

        bindPreviewDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A camera that was missing at creation is fetched and bound here. Setup runs only once a
        // camera exists, and it needs the surface size recorded just before it.
        if (camera == null) {
            camera = callback.getCamera();
            if (camera != null) {
                bindPreviewDisplay(holder);
            }
        }

        if (camera != null) {
            surfaceRect = new Rect(0, 0, width, height);
            setupCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Unlike releaseCamera alone, reset is followed by reuse: the chosen sizes survive, so a
     * camera given later through initCamera is set up with them.
     */
    public void reset() {
        releaseCamera();
        camera = null;
    }

    /**
     * Binds the given camera to the current holder. If no size has been chosen yet, setupCamera
     * needs surfaceRect from an earlier surfaceChanged.
     */
    public void initCamera(Camera camera) {
        this.camera = camera;
        bindPreviewDisplay(getHolder());
        setupCamera();
    }

    private void setupCamera() {
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        Camera.Parameters parameters = camera.getParameters();

        // Pick the landscape preview size whose height is closest to the surface
        // height, preferring sizes that are not smaller than it.
        //
        // Skipped once a picture size has been chosen.
        if (pictureSize == null) {
            // For example, take a surface height of 1080 and the sizes 1280x720, 1920x1080 and
            // 2560x1440. 1280x720 is taken first (diff -360), 1920x1080 replaces it (diff 0), and
            // 2560x1440 (diff 360) is not closer. Once a size at least as tall as the surface is
            // held, a smaller size is never taken, even if it is closer.
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = null;
            double minHeightDiff = Double.MAX_VALUE;
            int width = surfaceRect.width();
            int height = surfaceRect.height();

            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    double ratio = (double) size.width / size.height;

                    if (ratio < 1) {
                        continue;
                    }

                    int heightDiff = size.height - height;
                    if (heightDiff >= 0 || minHeightDiff < 0 || minHeightDiff == Double.MAX_VALUE) {
                        if (Math.abs(heightDiff) < Math.abs(minHeightDiff)) {
                            minHeightDiff = heightDiff;
                            optimalSize = size;
                        }
                    }
                }

            }
            previewSize = optimalSize;
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Pick the largest picture size closest to the preview aspect ratio, then
        // fit the view to that ratio inside the surface.
        if (pictureSize == null) {
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            Camera.Size optimalSize = null;
            double minRatioDiff = Double.MAX_VALUE;
            int bestArea = Integer.MIN_VALUE;

            double previewRatio = (double) previewSize.width / previewSize.height;

            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                double ratioDiff = Math.abs(ratio - previewRatio);
                int area = size.width * size.height;
                if (ratioDiff < minRatioDiff || (ratioDiff == minRatioDiff && area > bestArea)) {
                    minRatioDiff = ratioDiff;
                    optimalSize = size;
                    bestArea = area;
                }
            }

            pictureSize = optimalSize;

            double ratio = (double) pictureSize.width / pictureSize.height;
            int newWidth;
            int newHeight;

            // For example, a 1080x1920 surface with a 4:3 picture size has a surface ratio of
            // 0.5625, below 1.333. So the view becomes 1080 wide and 1080 / 1.333 = 810 tall.
            if ((double) surfaceRect.width() / surfaceRect.height() >= ratio) {
                // height of surface is the smaller, scale with that
                newWidth = (int) (ratio * surfaceRect.height());
                newHeight = surfaceRect.height();
            }
            else {
                // width of surface is the smaller, scale with that
                newHeight = (int) (surfaceRect.width() / ratio);
                newWidth = surfaceRect.width();
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            // Only a change in width triggers new layout params; a change in height alone is not
            // applied.
            if (newWidth != lp.width) {
                lp.height = newHeight;
                lp.width = newWidth;
                setLayoutParams(lp);
            }
        }

        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        // A rejected parameter set is logged, and the preview still starts.
        try {
            camera.setParameters(parameters);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        camera.startPreview();
    }

    /**
     * Failing to attach the surface releases the camera, which also notifies the callback.
     */
    private void bindPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(logTag, "Error while setting preview display", e);
            releaseCamera();
        }
    }

    /**
     * Stops the preview and clears the preview callback before release, then nulls the field, so
     * later surface events fetch a new camera from the callback.
     */
    private void releaseCamera() {
        if (this.camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;

            callback.onCameraReleased();
        }
    }
}
