/*
 * Shows the device's photos, or photos and videos, in a grid and lets the user tap them in or out
 * of a selection, for either a MediaSelectActivity host or a FileSelectActivity host. onAttach
 * takes the selection list, modes and limits from the host, then onViewCreated shows a loading
 * dialog and asks AlbumManager for cached albums. If none are cached, a load is started and the
 * local broadcast "ACTION_LOAD_ALBUM_END" calls loadMedia again. Taps run through the item click
 * listener into either the media toggle or the file toggle, and each change ends with the host's
 * refreshSelectStatus so its summary stays in step with the grid.
 */
package com.selnotro.atwork.modules.image.select;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.config.ImageConfig;
import com.selnotro.atwork.infrastructure.manager.AlbumManager;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.MediaFolder;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.MediaType;
import com.selnotro.atwork.infrastructure.model.file.LocalFile;
import com.selnotro.atwork.modules.chat.audio.FileToPostConverter;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.fragment.FileSelectBaseFragment;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.image.adapter.MediaSelectAdapter;
import com.selnotro.atwork.modules.image.component.MediaSelectItemView;
import com.selnotro.atwork.modules.image.listener.MediaSelectListener;
import com.selnotro.atwork.infrastructure.utils.PathUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaSelectFragment extends FileSelectBaseFragment {

    public static final String TAG = "ag";

    private Activity mActivity;

    private AlbumManager fileManager;
    /**
     * Filled from the AlbumManager cache in loadMedia and indexed by selectAlbum, so folder
     * positions reported to the host through onAlbumsLoaded must match this order.
     */
    public List<MediaFolder> albumFolders = new ArrayList<>();//相册集
    /**
     * The list the grid currently shows and that click positions index into; it is replaced, not
     * edited, when another album is picked.
     */
    private List<FileItem> mediaList = new ArrayList<>(); //当前文件夹图片集
    /**
     * In media mode this is the same list object the MediaSelectActivity holds, so adds and
     * removes here are seen by the host. In file mode it is a fresh list built by
     * loadSelectedFromFiles.
     */
    private List<FileItem> selectedMedia;//已选择图片
    /**
     * Only set when the host is a FileSelectActivity; it stays null in media mode.
     */
    private List<FileCategory> selectedFiles;//已选择文件
    private boolean isFileSelectMode = false; //是否是文件选择模式
    private boolean singleSelectMode = false; //单选模式
    private boolean directReturn = false;//点了一张图之后，直接返回MediaSelectActivity逻辑
    private boolean allowFullMode;
    private ChooseImagesRequest chooseRequest;
    private List<MediaType> mediaTypes = new ArrayList<>();

    //view
    private GridView mediaGridView;
    private LoadingDialog loadingDialog;

    //adapter
    private MediaSelectAdapter mediaAdapter;

    private MediaSelectListener mediaSelectCallback;

    //handler
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            messageWhat = msg.what;
            switch (messageWhat) {
            }
        }
    };
    /**
     * Holds the last code the handler received, so onDestroy can drop pending messages with that
     * code.
     */
    private int messageWhat;

    /**
     * Second half of the load handshake: when AlbumManager had no cache, loadMedia starts a load,
     * and this receiver retries loadMedia once that load announces its end.
     */
    private BroadcastReceiver albumEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_LOAD_ALBUM_END".equals(intent.getAction())) {
                loadMedia();
            }
        }
    };

    /**
     * Reads all selection state from the host, so these fields are set before any view work. A
     * host of any other type leaves the defaults: no request, multi-select, and a null
     * selectedMedia.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fileManager = AlbumManager.getInstance();
        this.mActivity = activity;
        if (mActivity instanceof MediaSelectActivity) {
            mediaSelectCallback = (MediaSelectActivity) mActivity;
            MediaSelectActivity mediaSelectActivity = (MediaSelectActivity) mActivity;
            selectedMedia = mediaSelectActivity.selectedMediaList;
            singleSelectMode = mediaSelectActivity.singleSelect;
            directReturn = mediaSelectActivity.directReturn;
            chooseRequest = mediaSelectActivity.chooseImagesRequest;
            allowFullMode = mediaSelectActivity.allowFullMode;
            mediaTypes = mediaSelectActivity.mediaTypes;
        } else if (mActivity instanceof FileSelectActivity) {
            isFileSelectMode = true;
            selectedFiles = ((FileSelectActivity) mActivity).selectedFileList;
            loadSelectedFromFiles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_media, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts before the receiver is registered; loadMedia returns early once the
        // adapter has items, so a later broadcast does not reload.
        showLoadingAndLoad();

        registerAlbumReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the receiver never outlives the view.
        unregisterAlbumReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(messageWhat);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initView(View view) {
        mediaGridView = (GridView) view.findViewById(R.id.media_gridview);
        mediaAdapter = new MediaSelectAdapter(mActivity, mediaList, selectedMedia);
        mediaAdapter.setSingleSelectMode(singleSelectMode || (allowFullMode && isFullMode()));
        mediaGridView.setAdapter(mediaAdapter);
        mediaGridView.setOnItemClickListener(mItemClickListener);
    }

    private void registerAlbumReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOAD_ALBUM_END");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(albumEndReceiver, intentFilter);
    }

    private void unregisterAlbumReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(albumEndReceiver);
    }

    /**
     * A rejected tap leaves selection and check state unchanged. Any item whose duration is
     * greater than 300000 gets a toast and is not toggled, whichever mode the fragment is in.
     */
    private AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {
        MediaSelectItemView mediaSelectItemView = (MediaSelectItemView) view;
        FileItem fileItem = mediaList.get(position);
        if (fileItem == null) {
            return;
        }

        //视频时长超过限制时不可选
        if (fileItem instanceof LocalFile) {
            if(300000L < ((LocalFile) fileItem).getDuration()) {
                toastRes(R.string.select_video_duration_max);
                return;
            }
        }


        if (isFileSelectMode) {
            toggleFileSelection(mediaSelectItemView, fileItem);
        } else {
            toggleMediaSelection(mediaSelectItemView, fileItem);
        }
    };

    /**
     * With directReturn the host takes the item and returns at once. Otherwise a one-item list,
     * already marked selected, goes to the preview screen together with the host's full-mode and
     * edit flags. It is started from the host activity with code 10001, so the result arrives at
     * the host, not at this fragment.
     */
    private void openPreview(FileItem fileItem) {
        if (directReturn) {
            MediaSelectActivity mSelectActivity = (MediaSelectActivity) mActivity;
            mSelectActivity.selectAndReturn(fileItem);
        } else {
            List<FileItem> list = new ArrayList<>();
            list.add(fileItem);
            fileItem.isSelected = true;
            Intent intent = MediaPreviewActivity.getIntent(mActivity, MediaPreviewActivity.PreviewMode.IMAGE_SELECT);
            intent.putExtra("image_select_list", (Serializable) list);
            intent.putExtra("DATA_SELECT_FULL_MODE", ((MediaSelectActivity) mActivity).isSelectFullMode());
            intent.putExtra("DATA_OPEN_FULL_MODE_SELECT",((MediaSelectActivity) mActivity).isOpenFullModeSelect());
            intent.putExtra("data_choose_image_request", chooseRequest);
            intent.putExtra("selectImageWithEdit", ((MediaSelectActivity) mActivity).isSelectImageWithEdit());
            mActivity.startActivityForResult(intent, 10001);
        }

    }

    /**
     * Checks the limit only when adding; removing is always allowed. The flag is flipped before
     * both lists are updated, so selectedFiles and selectedMedia change together.
     */
    private void toggleFileSelection(MediaSelectItemView mediaSelectItemView, FileItem fileItem) {
        if (!fileItem.isSelected) {
            if (isOverSelectLimit(FileToPostConverter.toFileCategory(fileItem))) {
                return;
            }
        }

        fileItem.isSelected = !fileItem.isSelected;
        toggleMediaFile(fileItem);
        toggleMediaItem(mediaSelectItemView, fileItem);
    }

    private void toggleMediaFile(FileItem fileItem) {
        FileCategory fileCategory = FileToPostConverter.toFileCategory(fileItem);
        toggleSelectedFile(fileCategory);
    }

    /**
     * canSelectMedia returns true when the tap must not toggle, either because a limit toast was
     * shown or because single or full mode already sent the item to preview or return.
     */
    private void toggleMediaSelection(MediaSelectItemView mediaSelectItemView, FileItem fileItem) {
        if (!fileItem.isSelected) {
            if (canSelectMedia(fileItem)) {
                return;
            }
        }

        fileItem.isSelected = !fileItem.isSelected;

        toggleMediaItem(mediaSelectItemView, fileItem);
    }

    /**
     * Items match by file path, ignoring case, so a second tap on the same file removes it even if
     * it is a different FileItem object. The loop removes from the list it iterates but stops
     * right after, which avoids a concurrent-modification failure.
     */
    private void toggleMediaItem(MediaSelectItemView mediaSelectItemView, FileItem fileItem) {
        boolean result = false;
        for (FileItem other : selectedMedia) {
            if (other != null && fileItem.filePath.equalsIgnoreCase(other.filePath)) {
                selectedMedia.remove(other);
                mediaSelectItemView.setChecked(false);
                result = true;
                break;
            }
        }

        if (result) {
            if (isFileSelectMode) {
                ((FileSelectActivity) mActivity).refreshSelectStatus();
            } else {
                ((MediaSelectActivity) mActivity).refreshSelectStatus();
            }

            return;
        }

        // The size is filled in before the item joins the selection, so isTotalSizeExceeded sums
        // real file lengths for later taps.
        computeItemSize(fileItem);
        selectedMedia.add(fileItem);
        mediaSelectItemView.setChecked(true);


        if (isFileSelectMode) {
            ((FileSelectActivity) mActivity).refreshSelectStatus();
        } else {
            ((MediaSelectActivity) mActivity).refreshSelectStatus();
        }
    }

    /**
     * A size of 0 is treated as unknown and read from disk. A missing file keeps 0.
     */
    private void computeItemSize(FileItem fileItem) {
        if (0 == fileItem.size) {
            File file = new File(fileItem.filePath);
            if (file.exists()) {
                fileItem.size = file.length();
            }
        }
    }


    /**
     * 通知条件small loading, 并且加载相册使用的媒体数据
     */
    private void showLoadingAndLoad() {
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show(getString(R.string.images_loading));

        loadMedia();
    }

    /**
     * 加载相册数据, 尚未缓存时触发相册加载
     */
    private void loadMedia() {
        if (mediaAdapter.getCount() > 0) {
            return;
        }
        LinkedHashMap<String, MediaFolder> mAlbumCaches = AlbumManager.getInstance().getAlbums(mediaTypes);
        if (mAlbumCaches != null) {
            albumFolders = new ArrayList<>(mAlbumCaches.values());
            if (mediaTypes.contains(MediaType.VIDEO)) {
                mediaList = mAlbumCaches.get("all media").getMediaList();
            } else {
                mediaList = mAlbumCaches.get("all img").getMediaList();
            }
            if (mediaAdapter != null) {
                mediaAdapter.setData(mediaList, selectedMedia);
                if (!isFileSelectMode) {
                    mediaSelectCallback.onAlbumsLoaded(albumFolders);
                }
            }

            loadingDialog.dismiss();

        } else {
            AlbumManager.getInstance().loadAlbums();
        }

    }

    /**
     * The position must be a valid index into albumFolders; the current selection is passed again
     * so the new folder shows its checks.
     */
    public void selectAlbum(int folderPosition) {
        if (albumFolders == null || mediaAdapter == null || mActivity == null) {
            return;
        }

        MediaFolder mediaFolder = albumFolders.get(folderPosition);
        if (mediaFolder == null) {
            return;
        }
        mediaList = mediaFolder.getMediaList();
        mediaAdapter.setData(mediaList, selectedMedia);
    }

    /**
     * Re-sends the current folder and selection to the adapter, for when the host has changed the
     * selection, for example after a preview.
     */
    public void refresh() {
        if (albumFolders == null || mediaAdapter == null || mActivity == null) {
            return;
        }

        mediaAdapter.setData(mediaList, selectedMedia);
    }


    /**
     * Called from onAttach in file mode so the grid can show images already chosen elsewhere as
     * checked. Null entries and entries whose type is not File_Image are left out. For example,
     * two images and a PDF give two items.
     */
    private void loadSelectedFromFiles() {
        selectedMedia = null;
        selectedMedia = new ArrayList<>();

        if (null == selectedFiles) {
            return;
        }

        if (selectedFiles.isEmpty()) {
            return;
        }

        // Image entries are copied; non-image entries are skipped.
        for (FileCategory fileCategory : selectedFiles) {
            if (null == fileCategory) {
                continue;
            }

            if (fileCategory.fileType.equals(FileCategory.FileType.File_Image)) {
                FileItem fileItem = FileToPostConverter.toFileItem(fileCategory);
                selectedMedia.add(fileItem);
            } else {
                continue;
            }
        }
    }

    /**
     * Unlike the media toggle, a match needs both the same path, ignoring case, and the same file
     * type. A new entry with size 0 gets its length from disk before it is added.
     */
    private void toggleSelectedFile(FileCategory selectedFile) {
        boolean result = false;

        for (FileCategory other : selectedFiles) {
            if (other != null && other.filePath.equalsIgnoreCase(selectedFile.filePath) && other.fileType.equals(selectedFile.fileType)) {
                selectedFiles.remove(other);
                result = true;
                break;
            }
        }

        if (result) {
            return;
        }

        if (0 == selectedFile.size) {
            File file = new File(selectedFile.filePath);
            if (file.exists()) {
                selectedFile.size = file.length();
            }
        }
        selectedFiles.add(selectedFile);
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the whole host activity rather than popping this fragment, and returns false.
        getActivity().finish();
        return false;
    }

    @Override
    protected void toggleFile(FileCategory fileCategory) {
        toggleSelectedFile(fileCategory);
    }

    @Override
    protected List<FileCategory> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * In single-select or full mode, a tap never toggles: it checks the total size and then opens
     * preview or returns the item. Otherwise checks run in order: count, single size, total size,
     * then the host's full-image size limit, and the first that fails shows its toast. For
     * example, with a limit of 9 and 9 items selected, the count check stops the tap.
     */
    protected boolean canSelectMedia(FileItem fileItem) {
        if (singleSelectMode || isFullMode()) {

            if (isTotalSizeExceeded(fileItem)) {
                toast(getString(R.string.max_total_select_image_size,PathUtils.formatFileSize(getMaxTotalSize())));
                return true;
            }
            openPreview(fileItem);
            return true;
        }

        // The message names media or images to match the requested types.
        if (isCountLimitReached()) {
            if (mediaTypes.contains(MediaType.VIDEO)) {
                toast(getString(R.string.max_select_media, "" + getMaxSelectCount()));
            } else {
                toast(getString(R.string.max_select_images, "" + getMaxSelectCount()));
            }
            return true;
        }
        if (isSingleSizeExceeded(fileItem)) {
            toast(getString(R.string.max_single_select_image_size, PathUtils.formatFileSize(getMaxSingleSize())));
            return true;
        }

        if (isTotalSizeExceeded(fileItem)) {
            toast(getString(R.string.max_total_select_image_size,PathUtils.formatFileSize(getMaxTotalSize())));
            return true;
        }

        // Only applies when the host has full-size selection turned on.
        if (mActivity instanceof MediaSelectActivity) {
            MediaSelectActivity activity = (MediaSelectActivity) mActivity;
            if (activity.isSelectFullMode() && activity.isOverFullImageSize(fileItem.size)) {
                toast(getString(R.string.full_img_size_limit, PathUtils.formatFileSize(ImageConfig.MAX_FULL_IMG_SIZE)));
                return true;
            }
        }

        return false;
    }

    /**
     * Uses >=, so with a limit of 9 the tenth tap is refused while 9 are selected.
     */
    private boolean isCountLimitReached() {
        return selectedMedia.size() >= getMaxSelectCount();
    }

    /**
     * A limit of -1 means no per-file cap.
     */
    private boolean isSingleSizeExceeded(FileItem fileItem) {
        long maxSingleSize = getMaxSingleSize();
        if (-1 != maxSingleSize) {
            if (fileItem.size > maxSingleSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sum covers what is already selected plus the candidate. For example, 6 MB selected plus
     * a 5 MB item against a 10 MB cap gives 11 MB, which is refused. A cap of -1 skips the check.
     */
    private boolean isTotalSizeExceeded(FileItem fileItem) {
        long maxTotalSize = getMaxTotalSize();
        if (-1 != maxTotalSize) {
            long selectedMediaSize = 0;
            for (FileItem item : selectedMedia) {
                selectedMediaSize += item.size;
            }

            long willTotalSize = selectedMediaSize + fileItem.size;
            if (willTotalSize > maxTotalSize) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRequest() {
        if (null != chooseRequest) {
            return true;
        }

        return false;
    }

    /**
     * Without a request, full mode is off.
     */
    public boolean isFullMode() {
        if (hasRequest()) {
            return chooseRequest.isFullMode();
        }
        return false;
    }

    /**
     * Without a request the count cap is 9 and both size caps are -1, so only the count is
     * limited.
     */
    public int getMaxSelectCount() {
        if (hasRequest()) {
            return chooseRequest.fileLimit.maxSelectCount;
        }
        return 9;
    }

    public long getMaxSingleSize() {
        if (hasRequest()) {
            return chooseRequest.fileLimit.maxSingleSize;
        }
        return -1L;
    }


    public long getMaxTotalSize() {
        if (hasRequest()) {
            return chooseRequest.fileLimit.maxTotalSize;
        }
        return -1L;
    }
}
