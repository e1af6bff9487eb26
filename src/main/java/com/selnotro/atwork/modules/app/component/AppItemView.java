/*
 * Shows one application tile (icon, name, remove badge, download overlay and light-app notice) and
 * turns taps into launching, downloading or removing that application. bind stores the group,
 * application and edit flag, and the handlers installed once in the constructor read them when
 * they fire, so they act on the most recently bound application. A long press toggles edit mode
 * through the remove listener. In edit mode taps do nothing and the remove badge asks for
 * confirmation. It then either uninstalls an installed native package or removes the application
 * on the server and, after success, from the local cache.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.InstallOrRemoveAppApi;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.type.AppEnforceLevel;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.utils.AppUninstallUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.manager.NativeAppDownloader;
import com.selnotro.atwork.modules.app.service.AppCacheService;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.modules.main.manager.MainSessionManager;
import com.selnotro.atwork.modules.main.util.MainUserUtil;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AppIconUtil;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.PackageUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用项布局
 */
public class AppItemView extends RelativeLayout {
    private ImageView appIcon;
    private ImageView removeButton;
    private TextView appName;

    /**
     * Set only by bind and read by every handler, so they always describe the last bound
     * application; app is null until the first bind.
     */
    private App app;
    private AppGroup appGroup;
    private boolean editMode;

    private AppRemoveListener removeListener;
    private BaseFragment.MailClickListener mailClickListener;

    private RelativeLayout appContainer;
    private RelativeLayout nativeAppBackground;
    private TextView nativeAppProgress;
    private TextView nativeAppStatus;

    private LightNoticeItemView lightNoticeView;
    private View iconBackground;

    private Activity mActivity;

    /**
     * The handlers read mActivity only when they fire, so assigning it after setListeners still
     * gives them the Activity.
     */
    public AppItemView(Activity context) {
        super(context);
        initView();
        setListeners();
        initExtra();
        mActivity = context;
    }

    private void initExtra() {

    }

    //设置删除按钮点击、长按切换编辑模式及点击打开应用的监听
    private void setListeners()
    {
        removeButton.setOnClickListener((v)->{

            // Enforced applications cannot be removed: a toast is shown and no dialog opens.
            if(AppEnforceLevel.Enforce.equals(app.mEnforceLevel)){
                ToastUtil.showToast(mActivity.getString(R.string.app_is_enforce));
                return;
            }

            // The dialog is cancelable and its negative button only dismisses it, so nothing is
            // removed unless confirm is pressed.
            AlertDialogBuilder dialog = new AlertDialogBuilder(mActivity,AlertDialogBuilder.DialogStyle.CLASSIC);
            dialog.setTitleText(R.string.remove_app);
            dialog.setContent(R.string.remove_app_submit);
            dialog.setCancelable(true);
            dialog.setOnNegativeClickListener((DialogListeners.OnNegativeClickListener)(eView)->{
                dialog.dismiss();
            });
            dialog.setOnConfirmListener((DialogListeners.OnConfirmListener)(eView)->{
                // An installed native package is uninstalled from the device, after it is recorded
                // in the listener's native-app map keyed by its download URL.
                if(app instanceof NativeApp && PackageUtils.isAppInstalled(getContext(),  ((NativeApp)app).mPackageName)){


                    NativeApp nativeApp = (NativeApp) app;

                    removeListener.getNativeApps().put(nativeApp.mDownloadUrl, nativeApp);

                    AppUninstallUtil.uninstall(mActivity, nativeApp.mPackageName);
                } else {
                    // Every other case, including a native app whose package is not installed,
                    // goes through the server API with a one-element id list and false as the
                    // fourth argument.
                    List<String> appIds = new ArrayList<>();
                    appIds.add(app.mAppId);

                    InstallOrRemoveAppApi installOrRemoveAppApi = new InstallOrRemoveAppApi(mActivity);
                    installOrRemoveAppApi.installOrRemoveApps(mActivity, AccountManager.getInstance().getAccessToken(mActivity), appIds,false,new InstallOrRemoveAppApi.Callback() {
                        @Override
                        public void onSuccess(InstallOrRemoveAppResponseJson installOrRemoveAppResponseJson) {
                            // The tile is removed locally only after the server succeeds; on
                            // failure ErrorHandler reports the code and nothing changes here.
                            removeApp();
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            ErrorHandler.handleError(ErrorHandler.ErrorModule.App, errorCode, message);
                        }
                    });
                }


            });
            dialog.show();
        });

        // A long press flips edit mode through the listener rather than setting the field, so this
        // view's editMode only changes at the next bind. Returning true consumes the press so no
        // click follows.
        setOnLongClickListener((AppItemView)->{
            if(removeListener != null)
                removeListener.setEditMode(!editMode);
            return true;
        });

        setOnClickListener((v) ->{
            if(editMode)
                return;

            // Taps that ClickUtil counts as too fast for a 500 ms window are dropped.
            if (ClickUtil.isFastClick(500)) {
                return;
            }
            // The type checks run in this order and the first match wins; an application of none
            // of these types does nothing.
            if(app instanceof LightApp){
                AppLauncher.openApp(mActivity, app);
                return;
            }

            if (app instanceof LocalApp) {
                openLocalApp();
                return;
            }

            if (app instanceof NativeApp) {
                openNativeApp();
                return;
            }

            if (app instanceof ServiceApp) {
                openServiceApp();
                return;
            }

            if(app instanceof SystemApp){
                openSystemApp();
                return;
            }

        });
    }

    private void openSystemApp() {
        SystemApp systemApp = (SystemApp) app;
        AppLauncher.openSystemApp(getContext(), systemApp);
    }

    private void openServiceApp() {
        // The service session is registered with ChatManager before ChatDetailActivity starts with
        // return_back set, and the activity slides in from the right.
        ChatSession session = ChatSession.newSession(SessionType.Service, app).setOrgId(app.mOrgId);
        ChatManager.getInstance().enterChatSession(session);
        Intent i = ChatDetailActivity.newIntent(getContext(), app.mAppId);
        i.putExtra("return_back", true);
        mActivity.startActivity(i);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void openNativeApp() {
        NativeApp nativeApp = (NativeApp) app;

        // Without a package name there is nothing to launch or check, so only a toast is shown.
        if (StringUtils.isEmpty(((NativeApp) app).mPackageName)){
            ToastUtil.showToast("不正确的原生应用，未指定包名");
            return;
        }

        // Not installed and no download URL leaves nothing to do. Because this case returns, the
        // next branch means not installed with a URL, and its else branch means installed.
        if (!AtworkApplication.getInstalledPackages().contains(nativeApp.mPackageName)&&StringUtils.isEmpty(nativeApp.mDownloadUrl)){
            ToastUtil.showToast("未安装且未指定下载地址");
            return;
        }


        if(!AtworkApplication.getInstalledPackages().contains(nativeApp.mPackageName)&&!StringUtils.isEmpty(nativeApp.mDownloadUrl)){
            // An APK already in the download folder, matched by application name plus .apk (an app
            // named Notes matches Notes.apk), is installed instead of downloaded again; a null
            // file list counts as nothing downloaded.
            String[] files = KeyboardUtils.getDownloadedFiles(mActivity);
            String fileName = nativeApp.mAppName+ ".apk";
            if(files!=null&&Arrays.asList(files).contains(fileName))
            {
                // The path is the login user's download folder, a slash and the file name, and
                // PathResolver hands the resolved path to the installer through its callback.
                final String filePath =  AppConfigUtil.getInstance().getAppDownloadPath(AccountManager.getInstance().getLoginUser(mActivity)) + "/" + fileName;
                PathResolver.getInstance().resolve(filePath, false, (path)->{
                    AppLauncher.installApk(getContext(),path);
                });
            }
            else {
                // mDownloadState 1 is set below before the download starts and reset to 0 on
                // error, so a tap during a download starts no second one.
                if (((NativeApp) app).mDownloadState == 1) {
                    return;
                }

                // The task is stored under the app id and marked downloading before startDownload,
                // so refreshView is called with the task already in place.
                NativeAppDownloader nativeAppDownloader = NativeAppDownloader.getInstance();
                NativeAppDownloader.DownloadTask downloadTask = new NativeAppDownloader.DownloadTask(mActivity, nativeApp);
                ((NativeApp) app).mDownloadState = 1;
                downloadTask.status = NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADING;

                nativeAppDownloader.mDownloadTasks.put(nativeApp.mAppId, downloadTask);
                nativeAppDownloader.refreshView(getContext(), nativeApp, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);

                nativeAppDownloader.startDownload(getContext(), nativeApp, downloadTask, new MediaUploader.UploadCallback() {

                    @Override
                    public String getMsgId() {
                        // Identifies the callback by the application id, the same key used for the
                        // task map.
                        return nativeApp.mAppId;
                    }

                    @Override
                    public void onDownloaded() {
                        downloadTask.status = NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                        nativeAppDownloader.refreshView(getContext(), nativeApp, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);
                    }

                    @Override
                    public void onError(int code, String msg, boolean forceUpdate) {
                        // On error the state returns to 0 so a later tap can try again, and the
                        // tile redraws as not installed; a code of -99 with a null message shows
                        // no toast, any other error does.
                        nativeApp.mDownloadState = 0;
                        downloadTask.status = NativeAppDownloader.DownloadStatus.STATUS_NOT_INSTALL;
                        nativeAppDownloader.refreshView(getContext(), nativeApp, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);
                        if(code == -99 && msg == null) {

                        } else {
                            ToastUtil.showToast(getContext().getString(R.string.download_native_app_fail));
                        }
                    }

                    @Override
                    public void onProgress(double progress) {
                        // Progress is truncated to a whole number before it is passed on, e.g.
                        // 42.7 becomes 42.
                        nativeAppDownloader.refreshProgress(nativeApp.mAppId, nativeAppProgress, (long) progress, NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADING);
                    }
                });
            }
        } else {
            // An installed package is launched directly by its package name.
            AppLauncher.openNativeApp(getContext(), nativeApp.mPackageName, true, app);
        }
    }

    private void openLocalApp() {
        // Without a mail listener a tap on a local application does nothing; with one, the
        // listener is told first, and then the chat session with the app id is entered if
        // ChatManager has one.
        if(mailClickListener != null) {
            LocalApp localApp = (LocalApp) this.app;
            mailClickListener.onMailClick(localApp);

            Session session = ChatManager.getInstance().getSession(localApp.mAppId, null);
            if (session != null) {
                ChatManager.getInstance().enterChat(mActivity, session);
            }
        }
    }

    /**
     * Drops the last bound app from AppCacheService; only on success does it tell the remove
     * listener and delete the chat session with the same id, otherwise it shows a toast.
     */
    public void removeApp(){
        AppCacheService.getInstance().removeApp(app.mAppId, new AppCacheService.OperationCallback(){

            @Override
            public void onSuccess() {
                removeListener.onAppRemoved(appGroup, app);
                ChatManager.getInstance().deleteSession(app.mAppId);
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast(getResources().getString(R.string.remove_app_fail));
            }
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_grid_apps_child, this);
        iconBackground = view.findViewById(R.id.v_icon_bg);
        appIcon = (ImageView) view.findViewById(R.id.app_icon);
        appName = (TextView) view.findViewById(R.id.app_name);
        removeButton = (ImageView) view.findViewById(R.id.app_remove);
        appContainer = (RelativeLayout) view.findViewById(R.id.app_container);
        nativeAppBackground = (RelativeLayout) view.findViewById(R.id.native_app_background);
        nativeAppProgress = (TextView) view.findViewById(R.id.native_app_progress);
        nativeAppStatus = (TextView) view.findViewById(R.id.native_app_status);
        // Every child view is looked up once here, and bind and the handlers assume the layout
        // provides all of these ids.
        lightNoticeView = (LightNoticeItemView) view.findViewById(R.id.app_item_view);
    }

    /**
     * appChanged is computed before this.app is overwritten, so it compares the previous
     * application with the new one and tells AppIconUtil whether the icon belongs to a different
     * app.
     */
    public void bind(AppGroup group, App app, boolean editMode) {

        boolean appChanged = isAppChanged(app);

        this.editMode = editMode;
        this.app = app;
        this.appGroup = group;
        //初始化视图
        appName.setText(app.mAppName);
        // Edit mode shows the remove badge and always hides the notice; outside it, only light
        // apps keep the notice view, which showNotice then shows or hides.
        if(editMode) {
            removeButton.setVisibility(View.VISIBLE);
            lightNoticeView.setVisibility(GONE);

        } else {
            removeButton.setVisibility(View.GONE);

            if(!(app instanceof LightApp)) {
                lightNoticeView.setVisibility(GONE);
            }


        }
        if(app instanceof NativeApp){
            // The status view is tagged with the app id before refreshView draws this app's
            // current download state.
            nativeAppStatus.setTag(((NativeApp) app).mAppId);
            NativeAppDownloader nativeAppDownloader = NativeAppDownloader.getInstance();
            nativeAppDownloader.refreshView(getContext(), (NativeApp) app, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);
        } else {
            // The download overlay is hidden for non-native apps, since the same view may earlier
            // have been bound to a native one.
            nativeAppBackground.setVisibility(View.GONE);
        }

        if(app instanceof LightApp)
            showNotice(MainSessionManager.getInstance().getLightNoticeData(MainUserUtil.getCurrentUserId(), app.mAppId));

        AppIconUtil.setAppIcon(getContext(), app, appIcon, appChanged);
    }


    private boolean isAppChanged(App app) {
        // Relies on App.equals; a null previous app, as on the first bind, counts as a change.
        return (null == this.app) || (!this.app.equals(app));
    }


    /**
     * 显示通知消息
     */
    private void showNotice(@Nullable LightNoticeData data) {
        // Null data leaves the old notice content in place but hides the view; it is visible only
        // outside edit mode and with data present.
        if(data != null)
            lightNoticeView.showNotice(data);


        if(!editMode && data != null) {
            lightNoticeView.setVisibility(VISIBLE);
        } else {
            lightNoticeView.setVisibility(GONE);
        }
    }

    /**
     * The remove and uninstall paths call this listener directly, so it must be set before the
     * user confirms a removal.
     */
    public void setAppRemoveListener(AppRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Read only by openLocalApp; while it is null, tapping a local application does nothing.
     */
    public void setOnK9MailClickListener(BaseFragment.MailClickListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }

}
