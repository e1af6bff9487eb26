/*
 * Shows one dropbox entry in detail, switching between an image viewer and a file card depending
 * on the record's type. Images are loaded from a server URL with a fallback to the local copy, and
 * GIFs are played from a local file that is downloaded first when it is missing. Other files get a
 * card with a bottom bar for download, send, save and a "more" menu; downloads and online previews
 * run through DropboxManager callbacks that update the progress, button and pager views. The
 * fragment keeps the current record in one shared field that the callbacks swap as fresh copies
 * arrive. onViewCreated must parse the arguments before it builds the content or binds listeners,
 * because both read that record and the rights state.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foreverht.cache.CacheManager;
import com.foreverht.db.service.repository.DropboxDbManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService.DropboxDeleteCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService.DropboxPreviewCallback;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.FileCategory.FileType;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.ImageUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.manager.DropboxManager.DropboxOperationCallback;
import com.selnotro.atwork.modules.chat.component.ItemListDialog;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewPagerAdapter;
import com.selnotro.atwork.modules.file.util.FileIconUtil;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.MediaFileUtil;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.FileOpenUtil;
import com.selnotro.atwork.utils.DrawableUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Every action reads the dropbox field at the moment it runs, so a replacement made by a download
 * or rename callback is picked up by later clicks without rebinding the listeners.
 */
public class FileDetailFragment extends BaseFragment {

    private View fileDetailLayout;
    private ImageView backButton;
    private TextView titleNameText;
    private ImageView fileTypeIcon;
    private TextView fileNameText;
    private TextView previewSupportText;
    private TextView previewOnlineText;
    private TextView openLocalText;
    private View bottomFunctionLayout;
    private ImageView openWithOthersIcon;
    private ImageView downloadIcon;
    private ImageView sendToContactIcon;
    private ImageView moreIcon;
    private View moreFunction;
    private View saveToDropboxFunction;
    private View saveToDropboxDivider;
    private View downloadFunction;
    private View sendToContactFunction;
    private TextView downloadText;

    private View openByOtherAppLayout;

    private View imageDetailLayout;
    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;
    private ImageView moreButton;

    private View downloadLayout;
    private TextView progressText;
    private TextView pauseText;

    private ViewPagerFixed previewPager;
    private View fileDetailView;
    private View bottomLayout;


    /**
     * Re-read from the database in parseArguments, then replaced by the objects passed to download
     * callbacks and by the first renamed record in onActivityResult.
     */
    private Dropbox dropbox;

    private LoadingDialog loadingDialog;
    private PreviewPagerAdapter previewAdapter;
    /**
     * Page URLs of the converted online preview; written to the saved state only when non-empty,
     * so the pager can be rebuilt after recreation.
     */
    private List<String> previewTranslateList = new ArrayList<>();
    /**
     * Deserialized from the arguments; DropboxManager.canOperate on it decides whether the bottom
     * bar is shown, whether a long press opens the menu, and which "not supported" tip text
     * appears.
     */
    private VoipCallState voipConfig = new VoipCallState();

    private View watermarkView;
    /**
     * Only mSourceId and mType are filled in, in parseArguments; the object serves as the lookup
     * key for CacheManager.hasWatermark.
     */
    private Watermark watermark = new Watermark();

    /**
     * Set by showPreviewPager and saved in onSaveInstanceState, so a recreated view reopens the
     * pager instead of the file card.
     */
    private boolean previewMode = false; //用于标记当前是否处于查看远程文件模式

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: refreshContent and the listeners dereference dropbox and voipConfig,
        // which parseArguments sets, and initIcons comes after so its visibility settings are
        // applied last.
        parseArguments();
        refreshContent();
        bindListeners();
        initIcons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A record still marked Downloading when the fragment resumes is stopped and started
        // again, which registers a new callback that writes progress into this fragment's views.
        if(Dropbox.DropboxStatus.Downloading.equals(dropbox.mDownloadStatus)) {
            DropboxManager.getInstance().stopDownload(mActivity, dropbox);
            startDownload();
        } else {
            // Not downloading: hides the progress row, shows the bottom functions, and, if the
            // file is already on disk, switches to the local-open actions.
            updateDownloadState(false);
        }
    }

    @Override
    protected void initViews(View rootView) {

        fileDetailLayout = rootView.findViewById(R.id.file_detail_layout);
        backButton = fileDetailLayout.findViewById(R.id.title_bar_chat_detail_back);
        titleNameText = fileDetailLayout.findViewById(R.id.title_bar_chat_detail_name);
        moreButton = fileDetailLayout.findViewById(R.id.title_bar_main_more_btn);
        // The title-bar more button stays hidden; menus open from the bottom "more" function or
        // from a long press on the image.
        moreButton.setVisibility(View.GONE);

        fileTypeIcon = fileDetailLayout.findViewById(R.id.file_type_icon);
        fileNameText = fileDetailLayout.findViewById(R.id.file_name);
        previewSupportText = fileDetailLayout.findViewById(R.id.is_support_preview_online);
        previewOnlineText = fileDetailLayout.findViewById(R.id.preview_online);
        openLocalText = fileDetailLayout.findViewById(R.id.file_transfer_open_local);

        bottomFunctionLayout = fileDetailLayout.findViewById(R.id.file_detail_bottom_function);
        openByOtherAppLayout = bottomFunctionLayout.findViewById(R.id.ll_open_by_other_app);
        openWithOthersIcon = bottomFunctionLayout.findViewById(R.id.iv_file_open_with_others);
        downloadIcon = bottomFunctionLayout.findViewById(R.id.iv_file_download);
        downloadFunction = bottomFunctionLayout.findViewById(R.id.download_function);
        downloadText = downloadFunction.findViewById(R.id.download_text);
        sendToContactIcon = bottomFunctionLayout.findViewById(R.id.iv_send_to_contact);
        sendToContactFunction = bottomFunctionLayout.findViewById(R.id.send_to_contact_function);
        saveIcon = bottomFunctionLayout.findViewById(R.id.iv_save);
        saveToDropboxFunction = bottomFunctionLayout.findViewById(R.id.save_to_dropbox_function);
        saveToDropboxDivider =  bottomFunctionLayout.findViewById(R.id.v_line_save_to_dropbox_function);
        moreIcon = bottomFunctionLayout.findViewById(R.id.iv_more);
        moreFunction = bottomFunctionLayout.findViewById(R.id.more_function);

        downloadLayout = rootView.findViewById(R.id.file_detail_download_layout);
        progressText = downloadLayout.findViewById(R.id.download_progress);
        pauseText = downloadLayout.findViewById(R.id.download_pause);

        previewPager = rootView.findViewById(R.id.preview_image_pager);
        fileDetailView = rootView.findViewById(R.id.file_detail_view);
        bottomLayout = rootView.findViewById(R.id.file_detail_bottom_layout);

        imageDetailLayout = rootView.findViewById(R.id.image_detail_layout);
        photoView = imageDetailLayout.findViewById(R.id.image_photo_view);
        // Created here and recreated in bindListeners if it is null, so listeners can always be
        // attached to it.
        photoViewAttacher = new PhotoViewAttacher(photoView);

        loadingDialog = new LoadingDialog(mActivity);

        watermarkView = rootView.findViewById(R.id.watermark_view);
    }

    /**
     * Icons are looked up by name at 25dp converted to pixels; each one is applied only when the
     * lookup returns non-null, so a missing icon leaves the layout's default image in place.
     */
    private void initIcons() {
        float iconSize = DensityUtils.dip2px(getActivity(), 25.0F);
        Drawable saveIcon = DrawableUtil.getIconDrawable(getActivity(), "file_save_to_disk", iconSize);
        Drawable moreIcon = DrawableUtil.getIconDrawable(getActivity(), "file_more", iconSize);
        Drawable sendToContactIcon = DrawableUtil.getIconDrawable(getActivity(), "file_send_to_contact", iconSize);
        Drawable downloadIcon = DrawableUtil.getIconDrawable(getActivity(), "file_download", iconSize);
        Drawable pauseIcon = DrawableUtil.getIconDrawable(getActivity(), "file_pause_download", iconSize);
        Drawable openWithOthersIcon = DrawableUtil.getIconDrawable(getActivity(), "file_open_with_others", iconSize);
        if(saveIcon != null) {
            this.saveIcon.setImageDrawable(saveIcon);
        }
        if(moreIcon != null) {
            this.moreIcon.setImageDrawable(moreIcon);
        }
        if(sendToContactIcon != null) {
            this.sendToContactIcon.setImageDrawable(sendToContactIcon);
        }
        if(downloadIcon != null) {
            this.downloadIcon.setImageDrawable(downloadIcon);
        }

        if(pauseIcon != null) {
            // The pause icon is drawn above the pause text, as its top compound drawable, rather
            // than inside an ImageView.
            this.pauseText.setCompoundDrawablesWithIntrinsicBounds(null, pauseIcon, null, null);
        }

        if(openWithOthersIcon != null) {
            this.openWithOthersIcon.setImageDrawable(openWithOthersIcon);
        }

        // The save-to-dropbox button and its divider are toggled together by the same flag, so no
        // divider is left orphaned when the feature is off.
        ViewUtils.setVisible(saveToDropboxFunction, AppConfig.enableSaveToDropbox);
        ViewUtils.setVisible(saveToDropboxDivider, AppConfig.enableSaveToDropbox);
    }

    /**
     * Returns early when there are no arguments, leaving dropbox, voipConfig and the watermark key
     * at their defaults.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        if(args == null) {
            return;
        }
        dropbox = args.getParcelable("INTENT_KEY_DROPBOX_FILE");
        // Only the file id of the passed parcelable is used; the stored row replaces it, so the
        // download status and local path come from the database.
        dropbox = DropboxDbManager.getInstance().queryByFileId(dropbox.mFileId);

        voipConfig = (VoipCallState) args.getSerializable("INTENT_KEY_DROPBOX_CONFIG");
        // Without operation rights the whole bottom bar is hidden, not just single buttons.
        if(!DropboxManager.canOperate(voipConfig)) {
            bottomLayout.setVisibility(View.GONE);
        }

        watermark.mSourceId = dropbox.mSourceId;
        watermark.mType = Watermark.WatermarkSource.DROPBOX;

    }

    /**
     * Image records show the loading dialog first, and every image branch ends by dismissing it,
     * either on success or with a toast.
     */
    private void refreshContent() {

        if(isImageDetail()) {
            loadingDialog.show();
            if(AppConfig.enableScreenRotation) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // A GIF needs a real local file: the path must be non-empty and the file must exist,
            // otherwise the original is downloaded and shown once the download succeeds.
            if("gif".equalsIgnoreCase(dropbox.mExtension)) {
                if(!TextUtils.isEmpty(dropbox.mLocalPath) && new File(dropbox.mLocalPath).exists()) {
                    showGifPreview();
                } else {
                    downloadOrgImage(dropbox);
                }
            } else {
                loadRemoteImage();
            }
        } else {
            titleNameText.setText(R.string.file_detail);
            fileTypeIcon.setBackgroundResource(FileIconUtil.getIconRes(dropbox.mExtension));
            fileNameText.setText(StringUtils.ellipsize(dropbox.mFileName, 40, 10, 12, 12));
            // The File type gets the generic preview tip and a visible "preview online" link;
            // every other type hides the link and gets a "not supported" tip whose wording depends
            // on the operation rights.
            previewSupportText.setText(Dropbox.DropboxType.File.equals(dropbox.mFileType) ? getString(R.string.preview_tip) : getPreviewTip());
            previewOnlineText.setVisibility(Dropbox.DropboxType.File.equals(dropbox.mFileType) ? View.VISIBLE : View.GONE);

        }
    }

    private String getPreviewTip() {
        return DropboxManager.canOperate(voipConfig) ? getString(R.string.not_support_preview_online) : getString(R.string.not_support_preview_online_no_right);
    }

    /**
     * Checks the file content, not the extension, so a ".gif" that is not really a GIF is decoded
     * as a still bitmap instead.
     */
    private void showGifPreview() {
        if(MediaFileUtil.isGif(dropbox.mLocalPath)) {
            showGif(photoView, dropbox.mLocalPath);
        } else {
            loadLocalImage();
        }
    }

    /**
     * Without a file id the network is skipped and the local copy is used directly.
     */
    private void loadRemoteImage() {
        if(!TextUtils.isEmpty(dropbox.mFileId)) {
            String userId = AccountManager.getInstance().getLoginUserId(mActivity);
            // The URL template is filled positionally with domain id, source type, source id, file
            // id and login user id, so its placeholders must follow that order.
            AvatarLoader.displayImage(String.format(ServerConfig.getInstance().getDropboxImageUrl(),
                    dropbox.mDomainId, dropbox.mSourceType.toString(), dropbox.mSourceId, dropbox.mFileId, userId),
                    photoView, AvatarLoader.getDefaultOptions(), new AvatarLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    loadingDialog.dismiss();
                    showBitmap(bitmap);
                }

                @Override
                public void onImageLoadFailed() {
                    // Failure falls back to the local path when one is recorded; if there is none,
                    // a timeout toast is shown and the dialog closes.
                    if(!TextUtils.isEmpty(dropbox.mLocalPath)) {
                        loadLocalImage();
                    } else {
                        ToastUtil.showToast(R.string.load_image_timeout);
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            loadLocalImage();
        }
    }

    /**
     * Decodes the file synchronously; an empty path or a failed decode (null bitmap) both end in
     * the same timeout toast.
     */
    private void loadLocalImage() {
        if(!TextUtils.isEmpty(dropbox.mLocalPath)) {
            loadingDialog.dismiss();
            Bitmap bitmap = ImageUtils.decodeBitmap(dropbox.mLocalPath, false);
            if (null != bitmap) {
                showBitmap(bitmap);
            } else {
                ToastUtil.showToast(R.string.load_image_timeout);
                loadingDialog.dismiss();
            }
        } else {
            ToastUtil.showToast(R.string.load_image_timeout);
            loadingDialog.dismiss();
        }
    }

    private void showBitmap(Bitmap bitmap) {
        // onDestroy sets photoView to null, so a loader callback that arrives after destruction
        // stops here.
        if(photoView == null) {
            return;
        }
        photoView.setImageBitmap(bitmap);

        // The watermark overlay goes on top of the image only when the global config or the cached
        // source settings ask for it.
        if(shouldShowWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            WatermarkHelper.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
        }
    }

    private void showMoreDialog() {
        String[] items = !AccountSettings.getInstance().isEmailEnabled() ? getResources().getStringArray(R.array.dropbox_image_detail_more_without_email)
                : getResources().getStringArray(R.array.dropbox_image_detail_more);
        showMoreMenu(items);
    }

    /**
     * Removing menu entries compares the localized labels by string equality, so the array entries
     * must match those strings exactly to be filtered.
     */
    private void showMoreMenu(String[] items) {
        final ItemListDialog itemDialog = new ItemListDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> itemList = new ArrayList<>();
        itemList.addAll(Arrays.asList(items));
        if(!AccountSettings.getInstance().isEmailEnabled()){
            itemList.remove(getString(R.string.send_email));
        }
        if(AppConfig.forbidLocalFiles) {
            itemList.remove(getString(R.string.save_to_phone));
        }
        bundle.putStringArrayList("DATA_ITEMS_LIST", itemList);
        // Builds "name.ext" with exactly one dot: "report" with "pdf" or with ".pdf" both give
        // "report.pdf", and an empty extension leaves just "report".
        StringBuilder titleBuilder = new StringBuilder(dropbox.mFileName);
        if(!TextUtils.isEmpty(dropbox.mExtension)) {
            if(!dropbox.mExtension.startsWith(".")) {
                titleBuilder.append(".");
            }
            titleBuilder.append(dropbox.mExtension);
        }
        bundle.putString("DATA_ITEMS_TITLE", titleBuilder.toString());

        itemDialog.setArguments(bundle);
        // Empty selections are ignored; otherwise the dialog closes before the action runs, so
        // follow-up dialogs are not stacked under it.
        itemDialog.setOnItemClickListener(s -> {
            if(TextUtils.isEmpty(s)) {
                return;
            }
            itemDialog.dismiss();

            onMenuItemSelected(s);
        });
        itemDialog.show(getFragmentManager(), "TEXT_POP_DIALOG");
    }

    /**
     * Labels are matched case-insensitively against string resources, and an unmatched label does
     * nothing; rename, move and delete check hasFileRight first and stop with a toast if it is
     * false.
     */
    private void onMenuItemSelected(String menuItem) {
        if(getString(R.string.send_to_contact).equalsIgnoreCase(menuItem)) {

            DropboxManager.getInstance().sendToContact(mActivity, dropbox);

        } else if(getString(R.string.send_email).equalsIgnoreCase(menuItem)) {

            // Sending by email requests WRITE_CONTACTS; on denial a permission dialog is shown,
            // and the email is still sent if that dialog was confirmed when it was dismissed.
            PermissionManager.getInstance().requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CONTACTS}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    DropboxManager.getInstance().sendEmail(mActivity, FileDetailFragment.this, dropbox);
                }

                @Override
                public void onDenied(String message) {
                    AlertDialogBuilder builder = KeyboardUtils.createPermissionDialog(mActivity, message);
                    builder.setOnDismissListener(dialog -> {
                        if (builder.confirmed) {
                            DropboxManager.getInstance().sendEmail(mActivity, FileDetailFragment.this, dropbox);
                        }
                    });
                    builder.show();
                }
            });

        } else if(getString(R.string.rename).equalsIgnoreCase(menuItem)) {

            if(!DropboxManager.getInstance().hasFileRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtil.showToast(R.string.no_right_rename_file);
                return;
            }
            DropboxManager.getInstance().renameFile(mActivity, dropbox);

        }  else if(getString(R.string.move).equalsIgnoreCase(menuItem)) {

            if(!DropboxManager.getInstance().hasFileRight(mActivity, dropbox,dropbox.mSourceId)) {
                ToastUtil.showToast(R.string.no_right_move_file);
                return;
            }
            moveFile(dropbox);

        } else if(getString(R.string.save_to_phone).equalsIgnoreCase(menuItem)) {

            saveToPhone(dropbox);
        } else if(getString(R.string.delete).equalsIgnoreCase(menuItem)) {

            if(!DropboxManager.getInstance().hasFileRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtil.showToast(R.string.no_right_delete_file);
                return;
            }
            // Deletion needs a second confirmation; only the confirm listener calls deleteFile,
            // and cancel just closes the dialog.
            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
            builder.setTitleText(R.string.delete_these_files);
            builder.setContent(R.string.delete_these_files_message);
            builder.setPositiveText(R.string.ok);
            builder.setNegativeText(R.string.cancel);
            builder.setOnNegativeClickListener((DialogListeners.OnNegativeClickListener) dialog -> {
                builder.dismiss();
            });
            builder.setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> {
                deleteFile();
            });
            builder.show();
        } else if(getString(R.string.file_attr).equalsIgnoreCase(menuItem)) {
            DropboxManager.getInstance().showFileAttribute(this, dropbox);
        }
    }

    /**
     * Has a side effect: it switches the visible layout on every call, and a null dropbox counts
     * as not an image, so the file layout is shown.
     */
    private boolean isImageDetail() {
        boolean isImage = dropbox != null && Dropbox.DropboxType.Image.equals(dropbox.mFileType);
        fileDetailLayout.setVisibility(isImage ? View.GONE : View.VISIBLE);
        imageDetailLayout.setVisibility(isImage ? View.VISIBLE : View.GONE);
        return isImage;
    }

    private void bindListeners() {

        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        downloadFunction.setOnClickListener(view -> {
            startDownload();
        });

        sendToContactFunction.setOnClickListener(view -> {
            DropboxManager.getInstance().sendToContact(mActivity, dropbox);
        });

        // The file-card more menu uses its own arrays, separate from the image long-press menu,
        // again chosen by whether email is enabled.
        saveToDropboxFunction.setOnClickListener(view -> saveToDropbox(dropbox));

        moreFunction.setOnClickListener(view -> {

            String[] items;
            if(!AccountSettings.getInstance().isEmailEnabled()){
                items = getResources().getStringArray(R.array.dropbox_file_detail_more_without_email);
            }else{
                items = getResources().getStringArray(R.array.dropbox_file_detail_more);
            }

            showMoreMenu(items);
        });

        previewOnlineText.setOnClickListener(view -> previewOnline());

        // Acts as a toggle: while Downloading it pauses and restores the bottom bar; in any other
        // state it starts (or resumes) the download.
        pauseText.setOnClickListener(view -> {
            if(Dropbox.DropboxStatus.Downloading.equals(dropbox.mDownloadStatus)) {
                ToastUtil.showToast(R.string.pause_download_file);
                DropboxManager.getInstance().pauseDownload(mActivity, dropbox);
                updateDownloadState(false);
            } else {
                startDownload();
            }
        });

        openByOtherAppLayout.setOnClickListener(view -> {
            // Without a local path there is nothing to open, so the click is ignored.
            if(StringUtils.isEmpty(dropbox.mLocalPath)) {
                return;
            }

            if(dropbox.mExtension.endsWith(".apk")) {
                AppLauncher.installApk(getContext(), dropbox.mLocalPath);

            } else {
                FileType fileType = FileCategory.fromExtension(dropbox.mExtension);
                // Audio and video are blocked while a VoIP call is being handled; other file types
                // still open.
                if(VoipHelper.isHandlingVoip() && (FileType.File_Audio == fileType || FileType.File_Video == fileType)) {
                    ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                } else {
                    // The local path is resolved asynchronously through PathResolver, and the file
                    // opens only in that callback, using the file type of the extension's
                    // category.
                    PathResolver.getInstance().resolve(dropbox.mLocalPath, false, path -> AppLauncher.openFile(getContext(), path, fileType.getFileType()));
                }
            }
        });

        openLocalText.setOnClickListener(view -> openLocal());

        if(photoViewAttacher == null) {
            photoViewAttacher = new PhotoViewAttacher(photoView);
        }

        // Both branches return true and so consume the long press; the menu opens only when
        // canOperate allows it.
        photoViewAttacher.setOnLongClickListener(view -> {
            if(!DropboxManager.canOperate(voipConfig)) {
                return true;
            }
            showMoreDialog();
            return true;
        });

        // A tap anywhere on the photo behaves like the back button.
        photoViewAttacher.setOnPhotoTapListener((view, x, y) -> onBackPressed());
    }

    /**
     * A stored media id lets the fetch start at once; otherwise the record is fetched first and
     * the returned object's mMediaId is used without being stored in the field.
     */
    private void previewOnline() {
        loadingDialog.show();
        if(!StringUtils.isEmpty(dropbox.mMediaId)) {
            loadPreviewImages(dropbox.mMediaId);
        } else {
            DropboxManager.getInstance().fetchDropbox(mActivity, dropbox, new ApiCallback<Dropbox>() {
                @Override
                public void onSuccess(Dropbox dropbox) {
                    loadPreviewImages(dropbox.mMediaId);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The loading dialog shown above is dismissed here on fetch errors, and in
                    // both loadPreviewImages callbacks otherwise.
                    loadingDialog.dismiss();
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
                }
            });
        }
    }

    private void loadPreviewImages(String mediaId) {
        // The file category string of the extension is sent with the media id to select the kind
        // of conversion.
        DropboxManager.getInstance().fetchPreviewImages(mActivity, mediaId, FileCategory.fromExtension(dropbox.mExtension).getString(),new DropboxPreviewCallback() {
            @Override
            public void onSuccess(List<String> translateUrlList) {
                loadingDialog.dismiss();
                // An empty result closes the dialog but keeps the previous list and the current
                // view.
                if (CollectionUtil.isEmpty(translateUrlList)) {
                    return;
                }
                previewTranslateList = translateUrlList;
                showPreviewPager(previewTranslateList);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // This error code gets the conversion-failed message; every other code is reported
                // as a network error.
                if(errorCode == 202401) {
                    ToastUtil.showToast(R.string.file_transform_fail);
                    return;
                }
                ToastUtil.showToast(R.string.dropbox_network_error);
            }
        });
    }

    private void openLocal() {
        // Resolves the path asynchronously and then lets FileOpenUtil open it inside the app.
        PathResolver.getInstance().resolve(dropbox.mLocalPath, false, path -> FileOpenUtil.openLocalFile(getContext(), path));
    }

    /**
     * Runs from an async callback and from onViewStateRestored, so it exits when the fragment is
     * no longer attached.
     */
    private void showPreviewPager(List<String> urls) {
        if(!isAdded()) {
            return;
        }
        if(AppConfig.enableScreenRotation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        previewMode = true;

        if(shouldShowWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            WatermarkHelper.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
        }

        previewPager.setVisibility(View.VISIBLE);
        fileDetailView.setVisibility(View.GONE);
        // A fresh adapter is built on every call, so the pager shows only the latest URL list.
        previewAdapter = null;
        previewAdapter = new PreviewPagerAdapter(mActivity, urls);
        previewPager.setAdapter(previewAdapter);
    }

    /**
     * The status is set before updateDownloadState so the progress row appears at once, and the
     * first progress text uses whatever mDownloadedSize the record already holds.
     */
    private void startDownload() {
        dropbox.mDownloadStatus = Dropbox.DropboxStatus.Downloading;
        updateDownloadState(true);
        updateDownloadProgress();
        DropboxManager.getInstance().downloadFile(mActivity, dropbox, new DropboxManager.DropboxOperationCallback() {
            @Override
            public void onStart(Dropbox dropbox) {
                // The manager's instance replaces the field, so the later progress writes and
                // state checks act on the object the manager is updating.
                FileDetailFragment.this.dropbox = dropbox;
            }

            @Override
            public void onProgress(long progress) {
                // Writes to the outer field (there is no local dropbox here), which after onStart
                // is the manager's instance.
                dropbox.mDownloadedSize = progress;
                updateDownloadProgress();
            }

            @Override
            public void onSuccess(Dropbox dropbox) {
                // The field is not replaced on success; the layout is rebuilt from the status and
                // local path of the object taken in onStart.
                updateDownloadState(false);
                DropboxBaseActivity.refreshDropboxData();
            }

            @Override
            public void onFail(Dropbox dropbox) {
                FileDetailFragment.this.dropbox = dropbox;
                updateDownloadState(false);
            }
        });
    }

    /**
     * Moves a single entry: a one-element id list, with the origin folder taken from the field's
     * parent id.
     */
    private void moveFile(Dropbox dropbox) {
        ArrayList<String> sourceIdArray = new ArrayList<>();
        sourceIdArray.add(dropbox.mFileId);
        MoveToDropboxActivity.start(mActivity, dropbox.mDomainId, dropbox.mSourceId, dropbox.mSourceType,
                this.dropbox.mParentId, sourceIdArray);
    }

    /**
     * With no local copy, or a path that no longer exists, the original is downloaded instead;
     * that path shows its own success toast.
     */
    private void saveToPhone(Dropbox dropbox) {
        if(TextUtils.isEmpty(dropbox.mLocalPath)) {
            downloadOrgImage(dropbox);
            return;
        }
        File file = new File(dropbox.mLocalPath);
        if(!file.exists()) {
            downloadOrgImage(dropbox);
            return;
        }
        String dropboxName = AccountManager.getInstance().getLoginUsername(mActivity);
        String dropboxTime = DropboxManager.getInstance().getSaveFileName(mActivity, dropbox);
        // The target is built from the login username and the save name chosen by DropboxManager,
        // plus ".ext" when an extension exists.
        String saveFilePath = AppConfigUtil.getInstance().buildDropboxPath(dropboxName, dropboxTime);
        if(!TextUtils.isEmpty(dropbox.mExtension)) {
            saveFilePath += "." + dropbox.mExtension;
        }
        try {

            if(file.getAbsolutePath().equalsIgnoreCase(saveFilePath)) {

                // the target path is the source itself, so look for a free "(n)" name
                int count = 1;
                File targetFile;
                // For example, if base/x.jpg is the source, base/x(1).jpg is tried, then
                // base/x(2).jpg if that exists, and so on until a free name is found.
                do {
                    saveFilePath = AppConfigUtil.getInstance().buildDropboxPath(dropboxName, dropboxTime) + "(" + count++ + ")";
                    if(!TextUtils.isEmpty(dropbox.mExtension)) {
                        saveFilePath += ("." + dropbox.mExtension);
                    }

                    targetFile = new File(saveFilePath);
                } while (targetFile.exists());

                saveFilePath = targetFile.getAbsolutePath();
            }
            // A copy failure shows the save error and returns before any record is changed.
            PathUtils.copyFile(file.getAbsolutePath(), saveFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(R.string.save_wrong);
            return;
        }
        File savedFile = new File(saveFilePath);
        // The record now points at the copy and is persisted, so later opens and the refreshed
        // lists use the saved file.
        this.dropbox.mLocalPath = saveFilePath;
        DropboxManager.getInstance().updateDropbox(this.dropbox);
        DropboxBaseActivity.refreshDropboxData();

        ToastUtil.showToast(R.string.save_image_to_mobile_success, savedFile.getParent());

        // For a GIF the animation is reloaded from the new local path.
        if("gif".equalsIgnoreCase(this.dropbox.mExtension)) {
            showGifPreview();
        }
    }

    /**
     * Shares DropboxManager.downloadFile with startDownload but shows only the loading dialog;
     * progress is ignored.
     */
    private void downloadOrgImage(Dropbox dropbox) {
        loadingDialog.show();
        DropboxManager.getInstance().downloadFile(mActivity, dropbox, new DropboxOperationCallback() {
            @Override
            public void onStart(Dropbox dropbox) {
                FileDetailFragment.this.dropbox = dropbox;
            }

            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onSuccess(Dropbox dropbox) {
                loadingDialog.dismiss();
                File savedFile = new File(dropbox.mLocalPath);
                FileDetailFragment.this.dropbox = dropbox;
                // The downloaded record is written to the database before the lists refresh, so
                // they see the new local path.
                DropboxDbManager.getInstance().insertOrUpdate(dropbox);
                DropboxBaseActivity.refreshDropboxData();

                // A GIF is displayed straight away; any other type only reports where it was
                // saved.
                if("gif".equalsIgnoreCase(dropbox.mExtension)) {
                    showGifPreview();
                } else {
                    ToastUtil.showToast(R.string.save_image_to_mobile_success, savedFile.getParent());
                }
            }

            @Override
            public void onFail(Dropbox dropbox) {
                FileDetailFragment.this.dropbox = dropbox;

                loadingDialog.dismiss();
                ToastUtil.showToast(R.string.download_org_image_fail);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Only discussion and organization scopes report RESULT_OK to the hosting activity before
        // it closes.
        if(dropbox != null && (Dropbox.DropboxScope.Discussion.equals(dropbox.mSourceType) || Dropbox.DropboxScope.Organization.equals(dropbox.mSourceType)) ) {
            mActivity.setResult(Activity.RESULT_OK);
        }
        finish(true);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == DropboxManager.REQUEST_RENAME && resultCode == Activity.RESULT_OK) {
            // A rename result carries the changed records; the first one becomes the current
            // record and its name is shown shortened.
            List<Dropbox> modifyList = data.getParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK");
            if(CollectionUtil.isEmpty(modifyList)) {
                return;
            }
            dropbox = modifyList.get(0);
            fileNameText.setText(StringUtils.ellipsize(dropbox.mFileName, 40, 10, 12, 12));
            DropboxBaseActivity.refreshDropboxData();
        } else if(requestCode == 561 ||
                (requestCode == 10030 && resultCode == Activity.RESULT_OK)) {
            DropboxBaseActivity.refreshDropboxData();
        }
    }

    /**
     * Deletes this single entry on the server; on success the local records are removed, the lists
     * refresh, and the activity closes.
     */
    public void deleteFile() {
        List<String> dropboxIds = new ArrayList<>();
        dropboxIds.add(dropbox.mFileId);
        DropboxManager.getInstance().deleteFiles(mActivity, dropboxIds, dropbox.mParentId,
                dropbox.mDomainId, dropbox.mSourceType, dropbox.mSourceId, new DropboxDeleteCallback() {
                    @Override
                    public void onSuccess(List<Dropbox> dropboxes) {
                        DropboxManager.getInstance().removeDropboxes(mActivity, dropboxIds);
                        DropboxBaseActivity.refreshDropboxData();
                        mActivity.finish();
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Only this error code produces a message, and it differs for folders and
                        // files; other codes show nothing.
                        if (errorCode == 204003) {
                            if (DropboxManager.isFolder(mActivity, dropbox)) {
                                ToastUtil.showToast(R.string.no_right_ops_this_folder);
                            } else {
                                ToastUtil.showToast(R.string.no_right_delete_file);
                            }
                        }
                    }
                });
    }


    /**
     * Swaps the progress row and the bottom bar, then relabels download as "continue" for Pause or
     * Fail.
     */
    public void updateDownloadState(boolean isDownloading) {
        downloadLayout.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        bottomFunctionLayout.setVisibility(isDownloading ? View.GONE : View.VISIBLE);

        if(Dropbox.DropboxStatus.Pause.equals(dropbox.mDownloadStatus) || Dropbox.DropboxStatus.Fail.equals(dropbox.mDownloadStatus)) {
            downloadText.setText(AtworkApplication.getResourceString(R.string.download_continue));
        }

        // Local actions appear only when the record is Downloaded or Not_Upload and its file
        // really exists on disk: download hides, open-with-others shows unless local files are
        // forbidden, and canOpenLocally picks in-app opening over online preview.
        if(Dropbox.DropboxStatus.Downloaded.equals(dropbox.mDownloadStatus) || Dropbox.UploadState.Not_Upload.equals(dropbox.mUploadStatus)) {
            if(!TextUtils.isEmpty(dropbox.mLocalPath) && new File(dropbox.mLocalPath).exists()) {
                downloadFunction.setVisibility(View.GONE);
                if(!AppConfig.forbidLocalFiles) {
                    openByOtherAppLayout.setVisibility(View.VISIBLE);
                }

                if(FileOpenUtil.canOpenLocally(dropbox.mLocalPath)) {
                    openLocalText.setVisibility(View.VISIBLE);
                    previewOnlineText.setVisibility(View.GONE);
                    previewSupportText.setVisibility(View.GONE);
                } else {
                    openLocalText.setVisibility(View.GONE);
                    previewOnlineText.setVisibility(View.VISIBLE);
                    previewSupportText.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Called from download callbacks, so it stops when the fragment is detached; the text reads
     * "label(done/total)" with both sizes formatted.
     */
    private void updateDownloadProgress() {
        if(!isAdded()) {
            return;
        }
        String downloadText = new StringBuilder(getString(R.string.dropbox_downloading))
                .append("(")
                .append(PathUtils.formatFileSize((int) dropbox.mDownloadedSize))
                .append("/")
                .append(PathUtils.formatFileSize(dropbox.mFileSize))
                .append(")")
                .toString();

        progressText.setText(downloadText);
    }

    private void saveToDropbox(Dropbox dropbox) {
        // Started from the activity with request code 561, the same code that onActivityResult
        // handles by refreshing the lists.
        mActivity.startActivityForResult(SaveToDropboxActivity.createIntent(mActivity, dropbox, null), 561);
    }

    /**
     * Assigned in initViews and given its drawable in initIcons.
     */
    private ImageView saveIcon;

    /**
     * The watermark goes on before decoding; IOException and NullPointerException are only
     * printed, and the loading dialog is dismissed in every case.
     */
    private void showGif(ImageView image, String path) {

        try {
            if(shouldShowWatermark()) {
                watermarkView.setVisibility(View.VISIBLE);
                WatermarkHelper.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
            }

            // Decodes the GIF straight from the file path; the drawable then replaces the
            // first-frame bitmap set just before it.
            GifDrawable gifDrawable = new GifDrawable(path);

            Bitmap bitmap = gifDrawable.getCurrentFrame();
            image.setImageBitmap(bitmap);
            image.setImageDrawable(gifDrawable);

            bitmap.recycle();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        loadingDialog.dismiss();
    }

    /**
     * The global watermark setting takes precedence; otherwise the decision comes from the cache
     * entry for this source id and DROPBOX type.
     */
    private boolean shouldShowWatermark() {

        if(AppConfig.watermarkConfig.isEnabled()) {
            return true;
        }

        return CacheManager.getInstance().hasWatermark(watermark);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the view references makes the null check in showBitmap skip image callbacks
        // that finish after destruction.
        photoViewAttacher = null;
        if(photoView != null) {
            photoView.destroyDrawingCache();
        }
        photoView = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is always saved, but the URL list only when non-empty, so restoring can yield a
        // null list.
        outState.putBoolean("DATA_PREVIEW_MODE", previewMode);
        if(!CollectionUtil.isEmpty(previewTranslateList)) {
            outState.putStringArrayList("DATA_PREVIEW_TRANSLATE_LIST", (ArrayList<String>) previewTranslateList);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the flag and list, and reopens the preview pager when the fragment was in
        // preview mode.
        if(savedInstanceState != null) {
            previewMode = savedInstanceState.getBoolean("DATA_PREVIEW_MODE", false);
            previewTranslateList = savedInstanceState.getStringArrayList("DATA_PREVIEW_TRANSLATE_LIST");
            if(previewMode) {
                showPreviewPager(previewTranslateList);
            }
        }

    }

    /**
     * Only calls the superclass; no view is rebuilt when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
