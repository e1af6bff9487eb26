// Stand-in for the WxLikeVideo recorder (no registry serves the library, and recording video is a
// device: here it stores the camera's preview frames, no encoding), under the obfuscated names the app calls.
package sz.itguy.wxlikevideo.b;

import android.hardware.Camera;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sz.itguy.wxlikevideo.a_2;

/**
 * The recorder: between xY (start) and stopRecording it writes each preview frame that the
 * camera hands it to the file, after a header with the output width and height.
 */
public class b_2 implements a_2 {

    private int width;
    private int height;
    private Camera camera;
    private DataOutputStream out;

    /** The output size. */
    public void aQ(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void init() {
    }

    /** Starts writing the camera's frames to the file at path. */
    public synchronized void xY(String path) throws org.bytedeco.javacv.FrameRecorder.Exception, org.bytedeco.javacv.FrameFilter.Exception {
        if (camera == null) {
            throw new org.bytedeco.javacv.FrameRecorder.Exception("No camera");
        }
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(width);
            out.writeInt(height);
        } catch (IOException e) {
            throw new org.bytedeco.javacv.FrameRecorder.Exception(e.getMessage());
        }
        camera.setPreviewCallback((data, cam) -> write(data));
    }

    private synchronized void write(byte[] frame) {
        if (out == null) {
            return;
        }
        try {
            out.writeInt(frame.length);
            out.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Whether it is recording. */
    public synchronized boolean aYm() {
        return out != null;
    }

    public synchronized void stopRecording() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    /** Stops. */
    public void aYo() {
        stopRecording();
    }

    /** Releases the camera. */
    public void aYq() {
        camera = null;
    }

    @Override
    public void aYh() {
    }

    @Override
    public void aYi() {
    }

    @Override
    public void aYj() {
    }

    @Override
    public void ha(boolean success) {
    }
}
