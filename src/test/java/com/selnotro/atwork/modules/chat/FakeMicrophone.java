package com.selnotro.atwork.modules.chat;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device microphone (Robolectric's MediaRecorder records nothing): while
 * recording it hears a steady sound of the given level, and each read of the level adds one
 * AMR-NB frame to the output file, as a real recording grows. Level 0 is a silent room.
 */
@Implements(MediaRecorder.class)
public class FakeMicrophone extends ShadowMediaRecorder {

    /**
     * Volatile so a level set by a test is seen by whichever thread reads the amplitude.
     */
    public static volatile int sLevel = 5400;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // The AMR file header comes first, as in a real recording.
        append("#!AMR\n".getBytes());
    }

    @Implementation
    protected int getMaxAmplitude() {
        // At level 0 no frame is written, so the file holds only its header.
        if (sLevel > 0) {
            byte[] frame = new byte[32];
            frame[0] = 0x3c;
            // Only the level's low byte fits: 5400 is 0x1518, written as 0x18.
            frame[1] = (byte) sLevel;
            append(frame);
        }
        return sLevel;
    }

    private void append(byte[] bytes) {
        // Opened in append mode so each frame follows the bytes already written.
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
