// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose decoder is native code that the JVM host cannot load: shows the first frame only.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * A GIF file drawn as its first frame.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String path) throws IOException {
        super(Resources.getSystem(), decode(path));
    }

    private static Bitmap decode(String path) throws IOException {
        // Any format BitmapFactory decodes is accepted here; the real class accepts GIFs only.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        return bitmap;
    }

    /** Frees the picture. */
    public void recycle() {
        getBitmap().recycle();
    }

    /** A copy of the frame shown now. */
    public Bitmap getCurrentFrame() {
        return getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }
}
