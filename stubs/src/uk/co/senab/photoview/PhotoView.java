// Stand-in for Chris Banes' PhotoView 1.x (uk.co.senab.photoview), which no registry this build reaches serves: a plain ImageView.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that PhotoViewAttacher makes tappable; no pinch zoom here.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
