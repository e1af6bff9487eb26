package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;

import java.io.File;

/**
 * Opens apps: a light app's page in the web view, an Android app by its package, an apk for
 * installing, and the app's own screens behind the system apps.
 */
public class AppLauncher {

    /** Opens a light app's page (its entry) under its name. */
    public static void openApp(Activity activity, App app) {
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(app.mEntry).setTitle(app.mAppName);
        activity.startActivity(WebViewActivity.newIntent(activity, action));
    }

    /** Opens a light app at the entry given, under its name. */
    public static void openLightApp(Activity activity, LightApp app, String entry) {
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(entry).setTitle(app.mAppName);
        activity.startActivity(WebViewActivity.newIntent(activity, action));
    }

    /**
     * Opens the screen behind a system app, named by its entry: "voip" the meeting history, "bing"
     * the bing list, "dropbox" the dropbox home; any other entry is only logged.
     */
    public static void openSystemApp(Context context, SystemApp app) {
        if ("bing".equals(app.mEntry)) {
            context.startActivity(BingListActivity.getIntent(context));
            return;
        } else if ("dropbox".equals(app.mEntry)) {
            context.startActivity(DropboxBaseActivity.newIntent(context));
            return;
        } else if ("voip".equals(app.mEntry)) {
            context.startActivity(VoipHistoryActivity.getIntent(context));
            return;
        }
        LogUtil.e("AppLauncher", "no screen in the app yet for the system app " + app.mEntry);
    }

    /** Starts the installed app of the package; a toast when it can't be started. */
    public static void openNativeApp(Context context, String packageName, boolean newTask, App app) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtil.showToast(R.string.native_app_not_installed);
            return;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Hands the file at the path to an app of the phone that opens files of the MIME type. */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(context, new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the camera for a photo into a new file of the app; the path it will be at. */
    public static String takePhoto(Fragment fragment, int requestCode) {
        File dir = new File(fragment.getContext().getFilesDir(), "camera");
        dir.mkdirs();
        File photo = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(fragment.getContext(), photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return photo.getAbsolutePath();
    }

    /** The file's address for another app, through the app's FileProvider (a file address would throw). */
    private static Uri contentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Hands the apk at the path to the system's installer. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(context, new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Calls the number (the app holds CALL_PHONE when this is called). */
    public static void callPhone(Context context, String number) {
        startExternal(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void sendSms(Context context, String number) {
        sendSms(context, number, null);
    }

    /** Opens the messages app with a message to the number, with the body filled in if given. */
    public static void sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        startExternal(context, intent);
    }

    public static void sendEmail(Context context, String address) {
        startExternal(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    private static void startExternal(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(R.string.no_app_to_open);
        }
    }
}
