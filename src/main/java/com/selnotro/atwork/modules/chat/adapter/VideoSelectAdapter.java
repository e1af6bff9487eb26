/*
 * Backs a list of saved videos shown in VideoHistoryDialog, in which each entry is a video name
 * without extension and the entry "plus_button" stands for an add tile. getView reuses views
 * through VideoViewHolder and loads a cached thumbnail; if that load fails, it builds a thumbnail
 * from the video file on a background executor and saves it to the cache path. Tapping a cover
 * selects it and reveals a send tip, and tapping the tip passes the cached video path to the
 * RecordCallback and clears the selection. editMode and selectedPosition are read on each getView,
 * and their setters do not call notifyDataSetChanged.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ImageUtils;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;
import com.selnotro.atwork.modules.chat.component.chat.VideoHistoryDialog;
import com.selnotro.atwork.modules.chat.component.chat.VideoRecordDialog;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.VideoFileUtils;

import java.io.File;
import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {
	private boolean editMode = false;

	/**
	 * -1 means nothing is selected; any other value is the row whose send tip is shown.
	 */
	private int selectedPosition = -1;

	private VideoHistoryDialog dialog;

	private List<String> videoPaths;

	private VideoRecordDialog.RecordCallback listener;

    private Context mContext;

	public static class VideoViewHolder {
		FrameLayout videoLayout;
		ImageView coverImage;
		ImageView deleteImage;
		TextView sendTipText;
	}

	public VideoSelectAdapter(Context context, VideoHistoryDialog dialog, List<String> videoPaths) {
		this.dialog = dialog;

		this.videoPaths = videoPaths;

        this.mContext = context;
	}

	@Override
	public int getCount() {
		return videoPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so ids can't tell rows apart.
		return -1;
	}

	public String getPath(int position) {
		return videoPaths.get(position);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final VideoViewHolder viewHolder;

		if (view == null) {

			// Inflated with the dialog's context and a null parent, so the item root's layout
			// params are not resolved against a parent.
			view = ((LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_video_select, null);

			viewHolder = new VideoViewHolder();

			viewHolder.videoLayout = view.findViewById(R.id.fl_item_video);
			viewHolder.coverImage = view.findViewById(R.id.iv_cover);
			viewHolder.deleteImage = view.findViewById(R.id.iv_del);
			viewHolder.sendTipText = view.findViewById(R.id.tv_tip_send);

			view.setTag(viewHolder);

		} else {
			viewHolder = (VideoViewHolder) view.getTag();
		}

		// Listeners are bound again on every call because they capture position, which changes
		// when a view is recycled for another row.
		bindActions(position, viewHolder);

		// Computed for the plus_button entry as well, but only real video entries use it.
		final String thumbnailPath = ImageUtils.getThumbnailCachePath(mContext, getPath(position));

		if (editMode) {
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteImage.setVisibility(View.GONE);
		}

		if (selectedPosition == position) {
			viewHolder.sendTipText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sendTipText.setVisibility(View.GONE);
		}

		if (!"plus_button".equalsIgnoreCase(getPath(position))) {

			viewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			AvatarLoader.displayImage(thumbnailPath, viewHolder.coverImage, AvatarLoader.buildOptions(R.mipmap.loading_chat_size, -1), new AvatarLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap) {
				}

				@Override
				public void onImageLoadFailed() {

					// The video file is the video directory plus the entry name plus ".mp4"; for
					// an entry "abc" that is the directory followed by "abc.mp4". The thumbnail is
					// generated into the same thumbnailPath, so later loads find it in the cache.
					final String videoPath = AppConfigUtil.getInstance().getVideoDir(mContext) + getPath(position) + ".mp4";

					generateThumbnail(videoPath, thumbnailPath, viewHolder);

				}
			});

		} else {

			viewHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

			viewHolder.coverImage.setImageResource(R.mipmap.video_add);

		}

		bindVisibility(getPath(position), viewHolder);
		// The add label shows only on the plus_button tile and is looked up by id on each call
		// instead of being kept in the holder.
		view.findViewById(R.id.tv_add_video).setVisibility("plus_button".equalsIgnoreCase(getPath(position)) ? View.VISIBLE : View.GONE);

		return view;
	}


    /**
     * 获取视频缩略图
     *
     * @param thumbnailPath 缩略图目标地址
     */
    @SuppressLint("StaticFieldLeak")
    private void generateThumbnail(final String videoPath, final String thumbnailPath,
                                   final VideoViewHolder holder) {

        // When the video file is missing, nothing is generated and the cover stays as the loader
        // left it.
        if (!PathUtils.isFileExists(videoPath)) {
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                // Runs on ExecutorHolder's executor. It extracts a MINI_KIND frame, compresses it
                // at AppConfig.IMAGE_QUALITY and saves the bytes to thumbnailPath, so later
                // getView calls load the thumbnail from there.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(PathResolver.getInstance().resolvePath(videoPath, false), MediaStore.Images.Thumbnails
                        .MINI_KIND);

                byte[] thumbnailBytes = BitmapUtil.compressToBytes(bitmap, AppConfig.IMAGE_QUALITY);

                FileUtils.saveBytes(thumbnailPath, thumbnailBytes);

                return bitmap;
            }


            @Override
            protected void onPostExecute(Bitmap bitmap) {

                // A null bitmap means no frame could be extracted, and the cover is left
                // unchanged.
                if (null != bitmap) {

                    AvatarLoader.displayImage(thumbnailPath, holder.coverImage, AvatarLoader.buildOptions(
                            R.mipmap.loading_chat_size, -1));

                }

            }
        }.executeOnExecutor(ExecutorHolder.getExecutor(), new Void[0]);

    }


	private void bindActions(final int position, VideoViewHolder viewHolder) {

		viewHolder.deleteImage.setOnClickListener((view) -> {

			File file = VideoFileUtils.getVideoFile(mContext, getPath(position));
			// The entry leaves the list only when the file existed and was deleted; removal is by
			// value, so the first matching path is the one dropped.
			if (file.exists() && file.delete()) {
				videoPaths.remove(getPath(position));
				notifyDataSetChanged();
			}

		});

		viewHolder.coverImage.setOnClickListener((view) -> {
			// Tapping the add tile only dismisses the dialog. A video cover can be selected only
			// outside edit mode.
			if ("plus_button".equalsIgnoreCase(getPath(position))) {
				dialog.dismiss();
			} else {
				if (!editMode) {
					selectedPosition = position;
					notifyDataSetChanged();
				}
			}
		});

		viewHolder.sendTipText.setOnClickListener((view) -> {
			// Without a listener the tap does nothing and the selection stays. With one,
			// onRecordComplete receives false and the cached path for this entry, and then the
			// selection is cleared.
			if (null != listener) {
				listener.onRecordComplete(false, VideoFileUtils.getCachedVideoPath(mContext, getPath(position)));
				selectedPosition = -1;
				notifyDataSetChanged();
			}
		});

	}

	public void setEditMode(boolean edit) {
		this.editMode = edit;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	public void setListener(VideoRecordDialog.RecordCallback listener) {
		this.listener = listener;
	}

	/**
	 * In edit mode the whole add tile is hidden; video tiles always stay visible.
	 */
	private void bindVisibility(String path, VideoViewHolder viewHolder) {
		if ("plus_button".equalsIgnoreCase(path) && editMode) {
			viewHolder.videoLayout.setVisibility(View.GONE);
		} else {
			viewHolder.videoLayout.setVisibility(View.VISIBLE);
		}
	}

}
