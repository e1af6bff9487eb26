package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeLockFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the lock screen that asks for the gesture code, or the login password instead. Without a
 * route class or close switch it is the lock shown when the app comes back, and only the right
 * code leaves it.
 */
public class GestureCodeLockActivity extends SingleFragmentActivity {

    /** The screen to open once the code is right, instead of returning RESULT_OK. */
    public static final String DATA_ROUTE_CLASS = "action_route_class";

    /** CLOSE_SWITCH_ON when the code is asked for before turning the lock off. */
    public static final String DATA_CLOSE_SWITCH = "action_close_switch";

    /**
     * Any other value, such as 0, means the code is not asked for to turn the lock off.
     */
    public static final int CLOSE_SWITCH_ON = 1;

    /**
     * @param routeClass  the screen to open once the code is right, or null to return RESULT_OK
     * @param closeSwitch CLOSE_SWITCH_ON to ask before turning the lock off, else 0
     */
    public static Intent newIntent(Context context, Class<?> routeClass, int closeSwitch) {
        // The route class goes in as a Serializable extra and may be null; closeSwitch goes in as
        // an int.
        return new Intent(context, GestureCodeLockActivity.class)
                .putExtra(DATA_ROUTE_CLASS, routeClass)
                .putExtra(DATA_CLOSE_SWITCH, closeSwitch);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeLockFragment();
    }
}
