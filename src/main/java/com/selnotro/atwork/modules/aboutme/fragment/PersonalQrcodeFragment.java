/*
 * Shows the user's QR business card. loadData reads a User from the "intent_data" argument, shows
 * the avatar and name, and requests the personal QR bitmap, which is kept in qrBitmap. The right
 * title-bar text opens a bottom menu that either saves that bitmap to the gallery or opens the QR
 * scanner, the latter only when no VoIP call is being handled and camera permission is granted.
 * loadData and bindClickListeners need the views found by initViews.
 */
package com.selnotro.atwork.modules.aboutme.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.qrcode.QrcodeApi;
import com.selnotro.atwork.component.BottomMenuDialog;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ImageUtils;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * 个人信息-名片
 */
public class PersonalQrcodeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "z";

    private ImageView avatarView, qrCodeView, mBackView;

    private TextView nameView;

    private TextView rightTextView;

    private TextView topTextView, bottomTextView;

    private User user;

    /**
     * Set only when the QR request succeeds, and it stays null until then. The save menu item
     * converts whatever is stored here.
     */
    private Bitmap qrBitmap;

    private TextView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
        bindClickListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the text loadData made visible is recoloured to the common
        // black item colour.
        setRightTextColor();
    }

    public void setRightTextColor() {
        rightTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
    }

    @Override
    protected void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.personal_qr_avatar);
        nameView = (TextView) view.findViewById(R.id.personal_qr_name);
        qrCodeView = (ImageView) view.findViewById(R.id.personal_qr_code);
        mTitleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        mBackView = (ImageView) view.findViewById(R.id.title_bar_common_back);
        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        topTextView = (TextView) view.findViewById(R.id.tv_card_top);
        bottomTextView = (TextView) view.findViewById(R.id.tv_card_bottom);
    }

    private void loadData() {
        mTitleView.setText(getString(R.string.qr_postcard));
        rightTextView.setText(getString(R.string.more_item));
        rightTextView.setVisibility(View.VISIBLE);

        // Without arguments or a User under "intent_data", the method returns early. The avatar,
        // name, QR request and both card texts are then all left unset.
        Bundle data = getArguments();
        if (null != data) {
            user = (User) data.getParcelable("intent_data");

        }
        if (user == null) {
            return;
        }



        AvatarLoader.displayImage(user.mAvatar, avatarView, AvatarLoader.getAvatarOptions());
        nameView.setText(user.getShowName());

        QrcodeApi.getInstance().getPersonalQrcode(mActivity, user.mUserId, new QrcodeApi.QrcodeCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, long expiredAt) {
                PersonalQrcodeFragment.this.qrBitmap = bitmap;
                qrCodeView.setImageBitmap(bitmap);
                // FIT_XY stretches the bitmap to fill the view's bounds exactly.
                qrCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });

        // Both card texts are format strings filled with the app's own name.
        topTextView.setText(getString(R.string.personal_qrcode, getString(R.string.app_name)));
        bottomTextView.setText(getString(R.string.personal_qrcode_hint, getString(R.string.app_name)));
    }

    private void bindClickListeners() {
        mBackView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    /**
     * The tapped item is identified by comparing its label with resource strings, so the labels in
     * the menu array must match save_qrcode_img and sweep_qrcode exactly.
     */
    private void showMoreMenu() {

        final BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setMenuItems(mActivity.getResources().getStringArray(R.array.popup_dialog_personal_qrcode_array));
        dialog.setOnMenuItemClickListener(dialogValue -> {
            if (getResources().getString(R.string.save_qrcode_img).equals(dialogValue)) { //保存二维码到本地

                byte[] bytes = BitmapUtil.bitmapToBytes(qrBitmap, false);
                // The result of the gallery save chooses which toast is shown, and the dialog
                // closes either way.
                boolean save = ImageUtils.saveImageToGallery(getActivity(), bytes, null, false);
                if (save) {
                    ToastUtil.showToast(R.string.save_success);
                } else {
                    ToastUtil.showToast(R.string.save_wrong);
                }
                dialog.dismiss();
            }
            if (getResources().getString(R.string.sweep_qrcode).equals(dialogValue)) {//扫一下
                // Returns with the menu still open, before any permission request is made.
                if (VoipHelper.isHandlingVoip()) {
                    ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }

                PermissionManager.getInstance().requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                    @Override
                    public void onGranted() {

                        Intent intent = QrcodeScanActivity.newIntent(mActivity);
                        startActivity(intent);
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // when the fragment state has already been saved, as can happen when the
                        // grant arrives after a system permission dialog.
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onDenied(String deniedPermission) {
                        // On denial, the dialog stays open and an alert naming the denied
                        // permission is shown.
                        KeyboardUtils.showPermissionAlert(mActivity, deniedPermission);
                    }
                });
            }
        });

        // The dialog is hosted in the child fragment manager under the tag "show_more_qrcode".
        dialog.show(getChildFragmentManager(), "show_more_qrcode");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_common_back) {
            // The title-bar back arrow follows the same path as the system back key.
            onBackPressed();
        } else if (id == R.id.title_bar_common_right_text) {
            showMoreMenu();
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the host screen and returns false.
        finish();
        return false;
    }

}
