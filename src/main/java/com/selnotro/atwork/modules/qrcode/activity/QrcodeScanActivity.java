package com.selnotro.atwork.modules.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseActivity;

/**
 * Stand-in for the QR code scanner: scanning needs the phone's camera, which this build does not
 * drive, so the screen only says so.
 */
public class QrcodeScanActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, QrcodeScanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout: nothing here opens the camera or returns a result.
        setContentView(R.layout.activity_qrcode_scan);
    }
}
