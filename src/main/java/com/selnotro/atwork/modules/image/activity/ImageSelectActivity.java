/*
 * Runs the image picker screen and returns the chosen images to the caller. It reads mode flags
 * from the launch intent, hosts the picking fragment, and drives the title bar, album popup,
 * preview, edit and full-size controls. The shared selectedImages list is filled by the fragment
 * and by preview or edit results, and each result path reads it. onCreate must read extras and
 * create the fragment before setup and refreshViews, because isSelectOnly and the title count
 * query the fragment. finishSelection chooses one of three result routes: a compressed JSON list
 * with code 288, a single compressed JSON with code 272, or RESULT_OK carrying the raw list or,
 * for Cordova callers, compressed paths.
 */
package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.ProgressDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.cordova.plugin.model.ImgSelectedResponseJson;
import com.selnotro.atwork.infrastructure.config.ImageConfig;
import com.selnotro.atwork.infrastructure.model.file.ImageAlbum;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.utils.ImageFileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageInfoUtils;
import com.selnotro.atwork.modules.image.fragment.ImageSelectFragment;
import com.selnotro.atwork.modules.image.listener.ImageSelectCallback;
import com.selnotro.atwork.modules.image.component.AlbumPopupWindow;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.FragmentSwitcher;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 */
public class ImageSelectActivity extends AtworkBaseActivity implements ImageSelectCallback {

	/**
	 * Mode flags filled by readIntentExtras; they decide which controls setup hides, the right
	 * button label, and which route finishSelection takes.
	 */
	public boolean selectWithEdit;
	public boolean selectImages;
	public boolean fromCordovaPlugin;
	public boolean dataImageCrop;
	public ChooseImagesRequest chooseImagesRequest;
	/**
	 * Current selection; may be replaced wholesale by the list passed as "multi_select_list",
	 * after which preview and edit results clear and refill it in place.
	 */
	public List<ImageFile> selectedImages = new ArrayList<>();

	/**
	 * One listener for every clickable view; onViewClick dispatches on the view id.
	 */
	private View.OnClickListener clickListener = this::onViewClick;

	/**
	 * Half-transparent black overlay shown only while the album popup is open.
	 */
	View maskView;

	private ImageView backButton;
	private TextView titleText;
	private TextView titleRightText;
	private TextView albumText;
	private TextView previewText;
	private TextView editText;

	private ImageSelectFragment selectImageFragment;

	private List<ImageAlbum> albums = new ArrayList<>();
	private AlbumPopupWindow albumPopupWindow;
	private ViewTreeObserver viewTreeObserver;

	private RelativeLayout albumSelectLayout;
	private LinearLayout changeAlbumArea;
	private FragmentSwitcher fragmentSwitcher;
	/**
	 * Placeholder until the album bar is first measured; then it holds the bar's height so the
	 * popup opens just above the bar.
	 */
	private int popupYOffset = 100;

	private CheckBox fullSizeCheckBox;
	private TextView fullSizeText;
	/**
	 * fullModeSelected records whether originals were requested; openFullModeSelect only controls
	 * whether the checkbox is offered at all.
	 */
	private boolean fullModeSelected = false;
	private boolean openFullModeSelect = false;

	private ProgressDialog compressingDialog;

	/**
	 * Carries no extras, so every mode flag read later defaults to false unless the caller adds
	 * it.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ImageSelectActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
		readIntentExtras();
		initViews();
		initListeners();
		initFragments();
		setup();
		refreshViews();
	}

	/**
	 * Re-derives the title count, edit button and full-size checkbox from selectedImages; call it
	 * after any change to the selection.
	 */
	public void refreshViews() {
		updateTitle();
		updateEditButton();
		updateFullSizeState();
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.title_bar_common_back);
		titleText = (TextView)findViewById(R.id.title_bar_common_title);
		titleRightText = (TextView)findViewById(R.id.title_bar_common_right_text);
		albumText = (TextView)findViewById(R.id.select_image_album);
		previewText = (TextView)findViewById(R.id.tv_preview);
		editText = (TextView)findViewById(R.id.tv_edit);
		albumSelectLayout = (RelativeLayout)findViewById(R.id.album_select_layout);

		changeAlbumArea = (LinearLayout)findViewById(R.id.change_album_area);
		fullSizeCheckBox = (CheckBox)findViewById(R.id.cb_send_full_image);
		fullSizeText = (TextView)findViewById(R.id.tv_full_size);

		viewTreeObserver = albumSelectLayout.getViewTreeObserver();
		// The listener removes itself on its first call, so the offset is taken once from the
		// laid-out height and later layout passes are not affected.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				albumSelectLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				popupYOffset = albumSelectLayout.getMeasuredHeight();
				return true;
			}
		});

		maskView = new View(this);
		maskView.setBackgroundColor(Color.BLACK);
		maskView.setAlpha((float) 0.5);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Added after setContentView so the mask sits above the whole layout at full size.
		addContentView(maskView, params);
		maskView.setVisibility(View.GONE);
	}

	/**
	 * Builds a new popup on each open so it shows the current albums. With BOTTOM gravity the y
	 * offset counts up from the bottom edge, so a 120px bar puts the popup 120px above the bottom.
	 */
	private void showAlbumPopup() {
		albumPopupWindow = new AlbumPopupWindow(this, albums, this);
		albumPopupWindow.showAtLocation(findViewById(R.id.rl_image_select),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, popupYOffset);
		maskView.setVisibility(View.VISIBLE);
		// Hides the mask however the popup is dismissed, keeping mask and popup visibility in
		// step.
		albumPopupWindow.setOnDismissListener(this::hideMask);
	}

	void hideMask() {
		maskView.setVisibility(View.GONE);
	}

	private void setup() {
		titleText.setText(R.string.select_image);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(getRightButtonText());

		albumText.setFocusable(true);
		albumText.setClickable(true);

		// In edit or single-select mode both the send button and preview are hidden; multi-image
		// mode hides only preview.
		if (isSelectOnly()) {
			titleRightText.setVisibility(View.GONE);
			previewText.setVisibility(View.GONE);
		}

		if (selectImages) {
			previewText.setVisibility(View.GONE);
		}

		if (openFullModeSelect) {
			fullSizeCheckBox.setVisibility(View.VISIBLE);
			fullSizeText.setVisibility(View.VISIBLE);
		}
	}

	private boolean isSelectOnly() {
		// Needs selectImageFragment, so it is valid only after initFragments.
		return selectWithEdit || selectImageFragment.isSingleSelect();
	}

	private void initListeners() {
		titleRightText.setOnClickListener(clickListener);
		albumText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		editText.setOnClickListener(clickListener);
		previewText.setOnClickListener(clickListener);
		changeAlbumArea.setOnClickListener(clickListener);
		fullSizeCheckBox.setOnCheckedChangeListener(this::onFullSizeChecked);
	}

	void onFullSizeChecked(CompoundButton compoundButton, boolean checked) {
		// Rejects the check if any selected image exceeds the full-size limit. setChecked(false)
		// fires this listener again with checked false, and that call sets fullModeSelected to
		// false.
		if (checked && hasOverSizedSelection()) {
			ToastUtils.showToast(R.string.full_img_size_limit, FileSizeUtils.formatSize(ImageConfig.MAX_FULL_IMAGE_SIZE));
			fullSizeCheckBox.setChecked(false);
		} else {
			fullModeSelected = checked;
		}
	}

	/**
	 * Explicit reference to this screen, used inside the anonymous worker thread and the click
	 * handler.
	 */
	final Activity activity = this;
	private void readIntentExtras() {
		fromCordovaPlugin = getIntent().getBooleanExtra("from_cordova_plugin", false);
		selectWithEdit = getIntent().getBooleanExtra("selectImageWithEdit", false);
		dataImageCrop = getIntent().getBooleanExtra("data_image_crop", false);
		selectImages = getIntent().getBooleanExtra("selectImages", false);
		// The list is assigned without a copy, so later in-place changes also affect the object
		// the caller passed in.
		List multi_select_list = (List) getIntent().getSerializableExtra("multi_select_list");
		if (multi_select_list != null) {
			selectedImages = multi_select_list;
		}

		chooseImagesRequest = getIntent().getParcelableExtra("data_choose_image_request");

		// A request object overrides the "from_cordova_plugin" extra with its own fromCordova
		// flag.
		if (chooseImagesRequest != null) {
			fromCordovaPlugin = chooseImagesRequest.fromCordova;
		}

		openFullModeSelect = getIntent().getBooleanExtra("DATA_OPEN_FULL_MODE_SELECT", false);

	}

	void onViewClick(View v){
		switch (v.getId()) {
			case R.id.title_bar_common_back:
				finish();
				activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.title_bar_common_right_text:
				// With nothing selected the send button does nothing.
				if (selectedImages.isEmpty()) {
					return;
				}
				finishSelection();
				break;
			case R.id.select_image_album:
			case R.id.change_album_area:
				showAlbumPopup();
				break;
			case R.id.tv_preview:
				if (selectedImages.isEmpty()) {
					Toast.makeText(this, getString(R.string.cannot_preview), Toast.LENGTH_LONG).show();
					return;
				}
				// Request codes 10001 and 10002 are matched in onActivityResult to route preview
				// and edit results.
				Intent intent = ImagePreviewActivity.newIntent(this, ImagePreviewActivity.PreviewMode.IMAGE_SELECT);
				intent.putExtra("image_select_list", (Serializable) selectedImages);
				intent.putExtra("DATA_SELECT_FULL_MODE", fullModeSelected);
				intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", openFullModeSelect);
				startActivityForResult(intent, 10001);
				break;
			case R.id.tv_edit:
				// Edits the first selected item; updateEditButton shows this control only when
				// exactly one image is selected.
				startActivityForResult(ImageEditActivity.newIntent(this, selectedImages.get(0)), 10002);
				break;
			default:
				break;
		}
	}

	//完成选择，按模式返回结果
	public void finishSelection() {
		// Multi-image mode is checked first, so it wins even when edit or single-select also
		// applies. The select-only branch expects a non-empty selection because it takes element
		// 0.
		if (selectImages) {
			sendMultipleImages(selectedImages);
		} else if (isSelectOnly()) {
			sendSingleImage(selectedImages.get(0));
		} else {
			finishWithResult();
		}
	}

	private void initFragments() {
		fragmentSwitcher = new FragmentSwitcher(this, R.id.fragment_select_image);

		selectImageFragment = new ImageSelectFragment();
		fragmentSwitcher.addFragment(selectImageFragment, ImageSelectFragment.TAG);
	}

	@Override
	public void setAlbums(List<ImageAlbum> albums) {
		// A null list is ignored, leaving the albums already held.
		if (albums != null) {
			this.albums = albums;
		}
	}

	@Override
	public void onAlbumSelected(int position) {
		selectImageFragment.switchAlbum(position);

		// position indexes the list last given to setAlbums, so the popup and this list must
		// agree.
		ImageAlbum album = albums.get(position);
		albumText.setText(album.albumName);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open album popup; a second one leaves the screen.
		if (albumPopupWindow != null && albumPopupWindow.isShowing()) {
			albumPopupWindow.dismiss();
			return;
		}

		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// Cordova callers get compressed file paths under "imagePaths", produced on a worker
		// thread; other callers get the ImageFile list and full-size flag without compression.
		if (fromCordovaPlugin) { //来源网页压缩
			compressingDialog = new ProgressDialog(this);
			compressingDialog.show(R.string.compressing);
			compressAndFinish(selectedImages, bundle, intent);
			return;
		}

		bundle.putSerializable("GET_IMAGE_LIST_FLAG", (Serializable) selectedImages);
		bundle.putBoolean("DATA_SELECT_FULL_MODE", fullModeSelected);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (10001 == requestCode) {
			onPreviewResult(resultCode, data);
		} else if (10002 == requestCode) {
			onEditResult(resultCode, data);
		}
	}

	private void onEditResult(int resultCode, Intent data) {
		// A cancelled edit leaves the selection unchanged. Otherwise the edited image replaces the
		// whole selection and is sent straight away.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ImageFile imageFile = (ImageFile) data.getSerializableExtra(ImageEditActivity.RESULT_IMAGE);
			setSingleSelected(imageFile);
			finishSelection();
		}
	}

	private void onPreviewResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Preview can drop or change items, so its list replaces the selection and its
			// full-size flag replaces ours before the UI refreshes.
			List previewResult = (List) data.getSerializableExtra("result_select_preview_image_intent");
			if (previewResult != null) {
				replaceSelected(previewResult);
				boolean imageSend = data.getBooleanExtra("image_send", false);
				fullModeSelected = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);
				updateFullSizeState();

				if (imageSend) {
					finishSelection();
				} else {
					// Returning from preview without sending in select-only mode starts the
					// selection over.
					if (isSelectOnly()) {
						selectedImages.clear();
					}
					selectImageFragment.refresh();
					refreshViews();

				}
			}
		}
	}

	private boolean hasOverSizedSelection() {
		for (ImageFile imageFile : selectedImages) {
			// Only entries flagged isSelected are checked against the limit.
			if (imageFile.isSelected) {
				if (isOverSize(imageFile.size)) {
					return true;
				}

			}
		}
		return false;
	}

	public boolean isOverSize(long size) {
		// Strict comparison: an image exactly at the limit still counts as allowed.
		return ImageConfig.MAX_FULL_IMAGE_SIZE < size;
	}

	private void updateFullSizeState() {
		long fullSizeCount = 0;
		for (ImageFile imageFile : selectedImages) {
			if (imageFile.isSelected) {
				fullSizeCount += imageFile.size;
			}
		}
		if (0 != fullSizeCount) {
			fullSizeText.setText(getString(R.string.original_img));
		} else {
			fullSizeText.setText(getString(R.string.original_img));
		}
		// setChecked fires onFullSizeChecked. If fullModeSelected is true but an oversized image
		// is selected, that listener unchecks the box and turns the mode off.
		fullSizeCheckBox.setChecked(fullModeSelected);
	}

	private void replaceSelected(List<ImageFile> previewResult) {
		// Refills the existing list object instead of assigning a new one, so other holders of the
		// reference see the change.
		selectedImages.clear();
		selectedImages.addAll(previewResult);
	}

	private void setSingleSelected(ImageFile imageFile) {
		selectedImages.clear();
		selectedImages.add(imageFile);
	}

	@Deprecated
	public void compressAndFinish(final List<ImageFile> images, final Bundle bundle, final Intent intent) {
		// Compresses each image in list order off the UI thread, then finishes on the UI thread.
		// The hand-off runs only when compressingDialog is set, which finishWithResult does before
		// calling this.
		new Thread() {
			@Override
			public void run() {
				ArrayList<String> imagePathList = new ArrayList<>();
				for (ImageFile imageFile : images) {
					imagePathList.add(ImageFileUtils.compressImage(activity, imageFile.imagePath));
				}
				if (compressingDialog != null) {
					runOnUiThread(() -> finishWithPaths(bundle, imagePathList, intent));
				}
			}

			void finishWithPaths(Bundle bundle, ArrayList imagePathList, Intent intent) {
				compressingDialog.dismiss();
				bundle.putSerializable("imagePaths", imagePathList);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}.start();
	}


	public void updateTitle() {
		int count = selectedImages.size();
		// An empty selection shows the plain label in gray. For example, 3 picked with a maximum
		// of 9 shows "label(3/9)" in black.
		if (count == 0) {
			String rightButtonText = getRightButtonText();
			titleRightText.setText(rightButtonText);
			titleRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
			return;
		}

		StringBuilder builder = new StringBuilder(getRightButtonText());
		builder.append("(");
		builder.append(count);
		builder.append("/");
		builder.append(getMaxCount());
		builder.append(")");
		titleRightText.setText(builder.toString());
		titleRightText.setTextColor(getResources().getColor(R.color.common_item_black));
	}

	private int getMaxCount() {
		// The maximum comes from the fragment, the same source the picker uses.
		return selectImageFragment.getMaxCount();
	}

	@NonNull
	public String getRightButtonText() {
		// Caller-driven modes show "done"; the plain picker shows "send".
		if (fromCordovaPlugin || selectWithEdit || selectImages) {
			return getString(R.string.done);
		}
		return getString(R.string.button_send);
	}

	public void updateEditButton() {
		// Editing applies to exactly one image, matching the get(0) in the edit click.
		if (1 == selectedImages.size()) {
			editText.setTextColor(ContextCompat.getColor(this, R.color.white));
			editText.setVisibility(View.VISIBLE);
		} else {
			editText.setVisibility(View.GONE);
		}
	}

	//返回单张图片结果
	public void sendSingleImage(ImageFile image) {
		// An empty path sends nothing and leaves the screen open. Compression here runs on the
		// calling thread.
		String imagePath = image.imagePath;
		if (!TextUtils.isEmpty(imagePath)) {
			String filePath = ImageFileUtils.compressImage(this, imagePath);
			sendImageResult(filePath, image, "");
		}
	}

	private void sendImageResult(String filePath, ImageFile image, String mediaId) {
		// key keeps the original path while filePath points to the compressed copy, and dimensions
		// and size are read from the compressed file.
		ImgSelectedResponseJson imgSelectedResponseJson = new ImgSelectedResponseJson();
		imgSelectedResponseJson.key = image.imagePath;
		imgSelectedResponseJson.filePath = filePath;
		imgSelectedResponseJson.mediaId = mediaId;

		ImageInfoUtils.ImageMeta imgInfoTemp = ImageInfoUtils.getImageInfo(filePath);
		imgSelectedResponseJson.imageInfo = new ImgSelectedResponseJson.ImageInfo();
		imgSelectedResponseJson.imageInfo.height = imgInfoTemp.height;
		imgSelectedResponseJson.imageInfo.width = imgInfoTemp.width;
		imgSelectedResponseJson.imageInfo.size = imgInfoTemp.size;

		Intent intent = new Intent();
		intent.putExtra("data_select_imgs", imgSelectedResponseJson);
		// Result code 272 marks a single-image result; sendMultipleImages uses 288 for lists.
		setResult(272, intent);
		finish();
	}

	//返回多张图片结果
	private void sendMultipleImages(List<ImageFile> imageFiles) {
		compressingDialog = new ProgressDialog(this);
		compressingDialog.show(R.string.compressing);
		// Copies the selection so later changes to selectedImages cannot affect the worker while
		// it runs. Output order matches selection order.
		final List<ImageFile> files = new ArrayList<>(imageFiles);
		new Thread(() -> {
			ArrayList<ImgSelectedResponseJson> imgSelectedResponseJsons = new ArrayList<>();
			for (ImageFile imageFile : files) {
				// Compression and image-info reads run on a worker thread.
				String filePath = ImageFileUtils.compressImage(this, imageFile.imagePath);
				ImageInfoUtils.ImageMeta imgInfoTemp = ImageInfoUtils.getImageInfo(filePath);
				ImgSelectedResponseJson imgSelectedResponseJson = new ImgSelectedResponseJson();
				imgSelectedResponseJson.key = imageFile.imagePath;
				imgSelectedResponseJson.filePath = filePath;
				imgSelectedResponseJson.imageInfo = new ImgSelectedResponseJson.ImageInfo();
				imgSelectedResponseJson.imageInfo.height = imgInfoTemp.height;
				imgSelectedResponseJson.imageInfo.width = imgInfoTemp.width;
				imgSelectedResponseJson.imageInfo.size = imgInfoTemp.size;
				imgSelectedResponseJsons.add(imgSelectedResponseJson);
			}

			runOnUiThread(() -> {
				// The dialog is dismissed and the result set on the UI thread, after every image
				// has been compressed.
				compressingDialog.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("data_select_imgs", imgSelectedResponseJsons);
				intent.putExtras(bundle);
				setResult(288, intent);
				finish();
			});
		}).start();
	}

	/**
	 * Exposes the full-size choice to the fragment and other collaborators.
	 */
	public boolean isFullModeSelected() {
		return fullModeSelected;
	}
}
