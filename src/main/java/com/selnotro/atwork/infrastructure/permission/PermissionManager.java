package com.selnotro.atwork.infrastructure.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the system for permissions, and keeps the requests waiting for the user's answer, by
 * request code. The app's activities hand the answers in through onRequestPermissionsResult.
 */
public class PermissionManager {

    /**
     * One shared instance, with an unsynchronised map, so it should be used from one thread.
     */
    private static final PermissionManager INSTANCE = new PermissionManager();

    /** Request codes run from here up; the support library takes only the lower 16 bits. */
    private static final int FIRST_REQUEST_CODE = 0x100;

    /**
     * Request code to callback. An entry leaves when its answer arrives or on clear.
     */
    private final Map<Integer, PermissionCallback> pendingRequests = new HashMap<>();

    private int nextRequestCode = FIRST_REQUEST_CODE;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Granted at once when the app holds every permission already; otherwise the system asks the
     * user for the missing ones.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // Only the missing permissions are asked for, so the answer lists only these.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Called before this method returns. An empty permissions array also counts as
            // granted.
            callback.onGranted();
            return;
        }
        int requestCode = nextRequestCode;
        // Codes run 0x100 … 0xFFFF, then wrap to 0x100, staying within 16 bits. After 65280
        // requests a code still waiting would have its callback replaced.
        nextRequestCode = nextRequestCode >= 0xFFFF ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        // Stored before asking, so the answer always finds its callback.
        pendingRequests.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** As for the fragment's activity: the activity hands the answer in. */
    public void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        // The fragment must be attached. Its activity checks and asks, and the answer reaches the
        // activity, not the fragment.
        requestPermissions(fragment.getActivity(), permissions, callback);
    }

    /**
     * The user's answer to a request made here; other requests are left alone. An empty answer is a
     * cancelled request (the system answers so while another request waits): nothing is granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed before anything else, so each answer is handled at most once and an empty answer
        // drops the request.
        PermissionCallback callback = pendingRequests.remove(requestCode);
        if (callback == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A result array shorter than the permissions counts the rest as refused.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }

    /** Drops the waiting requests, when their screen leaves the foreground. */
    public void clear() {
        // Dropped callbacks are never called, even if their answer arrives later. The code counter
        // is not reset.
        pendingRequests.clear();
    }
}
