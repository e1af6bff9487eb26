package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * Grid cell that shows one image from a path, loaded through AvatarLoader with a placeholder size
 * option.
 */
public class SortedImageItem extends LinearLayout {

    private ImageView imageView;

    public SortedImageItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_sorted_image, this);
        imageView = (ImageView) root.findViewById(R.id.sorted_imageview);
    }

    /**
     * The load goes through AvatarLoader, and the placeholder size comes from the
     * loading_cover_size mipmap resource.
     */
    public void setImage(String imagePath) {
        AvatarLoader.displayImage(imagePath, imageView, AvatarLoader.getPlaceholderSize(R.mipmap.loading_cover_size));
    }
}
