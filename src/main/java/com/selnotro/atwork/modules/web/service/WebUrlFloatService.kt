/*
 * Shows a floating overlay button above other apps; tapping it opens the hooked web URL in
 * WebViewActivity and then removes the overlay. The service registers a local broadcast receiver
 * when it is created, and the companion's show and kill broadcasts drive adding and removing the
 * overlay through that receiver. Callers must start the service with init first, because local
 * broadcasts are not kept and any sent before the receiver registers are lost. Showing also needs
 * float-window permission and, when sent through sendShowIfEnabled, a non-empty hooking URL.
 */
package com.selnotro.atwork.modules.web.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils
import com.selnotro.atwork.infrastructure.utils.StringUtils
import com.selnotro.atwork.modules.app.activity.WebViewActivity
import com.selnotro.atwork.modules.app.model.WebViewControlAction
import com.selnotro.atwork.modules.web.component.WebUrlHookingFloatView
import com.selnotro.atwork.utils.FloatWindowHelper

class WebUrlFloatService : Service(), View.OnClickListener {

    private var wm: WindowManager? = null

    private var floatView: WebUrlHookingFloatView? = null


    private val floatViewBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (showActionName() == action) {
                // A show request without float-window permission is dropped silently, and no
                // permission prompt is made here.
                if (FloatWindowHelper.checkFloatPermission(this@WebUrlFloatService)) {

                    addFloatView()

                }
            } else if (killActionName() == action) {
                removeFloatView()
            }
        }
    }


    /**
     * The service is only started, never bound, so binding returns no binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val intentFilters = IntentFilter().also {
            it.addAction(showAction)
            it.addAction(killAction)
        }

        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(floatViewBroadcastReceiver, intentFilters)
    }

    private fun addFloatView() {
        // Prevents stacking a second overlay while one is on screen; a view that exists but is not
        // shown is simply replaced by a new one.
        if (floatView?.isShown == true) {
            return
        }

        val params = WindowManager.LayoutParams()
        floatView = WebUrlHookingFloatView(this)

        floatView!!.setOnClickListener(this)

        // With top-left gravity, x equal to the display width pushes the button to the right edge
        // and y sits at half height; on a 1080x1920 display x is 1080 and y is 960.
        val deltaX = wm!!.defaultDisplay.width
        val deltaY = wm!!.defaultDisplay.height

        FloatWindowHelper.setWindowType(params)
        params.format = PixelFormat.RGBA_8888
        // Not focusable and not touch-modal, so key presses and touches outside the button still
        // reach the app underneath.
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        params.gravity = Gravity.LEFT or Gravity.TOP
        params.x = deltaX
        params.y = deltaY /2

        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        floatView!!.params = params

        wm!!.addView(floatView, params)
    }

    private fun removeFloatView() {
        try {
            if (floatView != null)
            {
                // removeView throws if the view is not attached, which the catch absorbs;
                // floatView is cleared only when removal succeeds.
                wm!!.removeView(floatView)
                floatView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        // The URL is read again at tap time, so if it has become empty the tap does nothing and
        // the overlay stays.
        val url = HeadsetUtils.getInstance().getHookingUrl(AtworkApplication.appContext)

        if (StringUtils.isEmpty(url)) {
            return
        }

        val webViewControlAction = WebViewControlAction.newAction().setUrl(url).setFromFloatView(true)


        // NEW_TASK is required because the activity is started from a Service context, not from an
        // activity.
        startActivity(WebViewActivity.newIntent(this, webViewControlAction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        // Removal goes through the kill broadcast, reaching removeFloatView by way of the receiver
        // rather than by a direct call.
        sendKillBroadcast()
    }



    companion object {

        private const val showAction = "action_show_web_url_hooking_float_view"

        private const val killAction = "action_kill_web_url_hooking_float_view"


        fun init() {
            val context = AtworkApplication.appContext

            context.startService(Intent(context, WebUrlFloatService::class.java))
        }

        fun sendShowIfEnabled() {
            if (isFloatEnabled()) {
                sendShowBroadcast()
            }
        }

        fun sendShowBroadcast() {
            val context = AtworkApplication.appContext

            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(showActionName()))
        }

        fun sendKillBroadcast() {
            val context = AtworkApplication.appContext

            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(killActionName()))
        }


        fun showActionName(): String {
            return showAction
        }

        fun killActionName(): String {
            return killAction
        }

        fun isFloatEnabled(): Boolean {
            return !StringUtils.isEmpty(HeadsetUtils.getInstance().getHookingUrl(AtworkApplication.appContext))
        }

    }



}
