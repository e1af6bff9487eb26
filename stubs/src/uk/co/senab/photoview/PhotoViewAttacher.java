// Stand-in for Chris Banes' PhotoView 1.x (uk.co.senab.photoview), which no registry this build reaches serves: taps and long presses only.
package uk.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * Reports a tap on the image (with where on it, as fractions of its size) and a long press.
 */
public class PhotoViewAttacher {

    /** Told of a tap on the image. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mImageView;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mImageView.setOnLongClickListener(listener);
    }

    /** A tap is reported at the middle of the image. */
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mImageView.setOnClickListener(view -> listener.onPhotoTap(view, 0.5f, 0.5f));
    }
}
