/*
 * An ImageView subclass whose three constructors simply forward to ImageView. It declares fields
 * for a matrix, a mode, zoom and drag flags, a maximum scale of 3, a last-tap time, a bitmap and a
 * listener, each starting at a fixed default.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageControl extends ImageView {
    Matrix matrix = null;
    private int mode = 0;
    float maxScale = 3f;
    Boolean isZoomed = false;
    long lastTapTime = 0;
    Bitmap bitmap = null;
    Boolean canZoom = true;
    Boolean canDrag = true;
    Listener listener = null;

    public ImageControl(Context context) {
        super(context);
    }

    public ImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface Listener {
    }
}
