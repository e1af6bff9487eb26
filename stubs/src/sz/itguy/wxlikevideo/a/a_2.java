// Stand-in for the WxLikeVideo library's camera helper (no registry serves the library), under the obfuscated names the app calls.
package sz.itguy.wxlikevideo.a;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * The camera helper: the default (back) camera's id, opening it, turning its picture to the
 * screen, its focus mode and the preview size that fits a width.
 */
public class a_2 {

    /** The first back-facing camera, else camera 0. */
    public static int aYl() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    public static Camera ma(int cameraId) {
        return Camera.open(cameraId);
    }

    /** Turns the preview to the activity's screen rotation, as Camera.setDisplayOrientation's documentation does. */
    public static void a(Activity activity, int cameraId, Camera camera) {
        if (Camera.getNumberOfCameras() <= cameraId) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity == null ? Surface.ROTATION_0 : activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /** Sets the focus mode when the camera supports it. */
    public static void a(String focusMode, Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
    }

    /** The preview size whose smaller side is nearest to the wanted length. */
    public static Camera.Size i(List<Camera.Size> sizes, int length) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(Math.min(size.width, size.height) - length) < Math.abs(Math.min(best.width, best.height) - length)) {
                best = size;
            }
        }
        return best;
    }
}
