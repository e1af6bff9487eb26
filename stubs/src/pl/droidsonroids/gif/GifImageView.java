// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose decoder is native code that the JVM host cannot load: a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for GIFs; here it shows what it is given, as a still picture.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
