package com.selnotro.atwork.modules.voip.activity.agora;

import com.selnotro.atwork.support.BaseActivity;

/**
 * The screen of an Agora call, which the ongoing-call notification reopens (with the extra
 * "extra_start_from_outside"). Its call fragment comes into it with the call screen.
 */
public class AgoraCallActivity extends BaseActivity {
}
