/*
 * Robolectric shadow of android.hardware.Camera that gives every JPEG callback the same tiny
 * picture, so code that saves or sends a taken photo receives real image bytes.
 */
package com.selnotro.atwork.modules.chat;

import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device camera's sensor (Robolectric's Camera hands over an empty picture):
 * each photo taken is the same small JPEG picture.
 */
@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {

    /**
     * Built once when the class loads. Each callback gets a clone, so a consumer that changes its
     * array can't alter the next photo.
     */
    static final byte[] PICTURE = jpeg();

    @RealObject
    private Camera mCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The shutter and raw callbacks still go through ShadowCamera. Passing null for jpeg keeps
        // the parent from also delivering its own picture.
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            jpeg.onPictureTaken(PICTURE.clone(), mCamera);
        }
    }

    private static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 4 by 4 black RGB image that ImageIO encodes as JPEG. An IOException here is
            // rethrown unchecked, which fails the class's static initialisation.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
