/*
 * Holds a single ImageView reference through a getter and setter; it starts as null.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.widget.ImageView;

public final class ImageViewHolder {

    private ImageView imageView;

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

}
