/*
 * Builds the number from key taps and lets backspace trim it. On start it passes the trimmed
 * number to VoipCallManager.dialPhone, shows a wait notice and closes; the hide button closes
 * without dialing.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;

/**
 * The dial pad of a QSY call, from the voice-route screen: the typed number gets the call's voice
 * (VoipCallManager.dialPhone); cancel closes it.
 */
public class CallDialpadActivity extends Activity implements View.OnClickListener {

    /**
     * Twelve keys, the digits plus asterisk and sharp. All of them share the one click handler,
     * which tells them apart from the control buttons only by id.
     */
    private static final int[] DIGIT_BUTTONS = {R.id.dialpad_zero, R.id.dialpad_one, R.id.dialpad_two, R.id.dialpad_three,
            R.id.dialpad_four, R.id.dialpad_five, R.id.dialpad_six, R.id.dialpad_seven, R.id.dialpad_eight,
            R.id.dialpad_nine, R.id.dialpad_asterisk, R.id.dialpad_sharp};

    private EditText mNumberEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tangsdk_dialpad_layout);
        mNumberEditText = findViewById(R.id.dialpad_number_et);
        for (int id : DIGIT_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.back_space_btn).setOnClickListener(this);
        findViewById(R.id.start_call_btn).setOnClickListener(this);
        findViewById(R.id.hidden_dialpad_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_space_btn) {
            int length = mNumberEditText.length();
            if (length > 0) {
                // Removes only the last character; with an empty field nothing happens.
                mNumberEditText.getText().delete(length - 1, length);
            }
        } else if (id == R.id.start_call_btn) {
            String number = mNumberEditText.getText().toString().trim();
            // A blank or all-space entry is ignored and the pad stays open.
            if (TextUtils.isEmpty(number)) {
                return;
            }
            VoipCallManager.getInstance().dialPhone(number);
            Toast.makeText(getApplicationContext(), R.string.tangsdk_wait_phone_call, Toast.LENGTH_SHORT).show();
            finish();
        } else if (id == R.id.hidden_dialpad_btn) {
            finish();
        } else {
            // Any view not matched above is taken to be a key Button and its label text is
            // appended, so a key's label is what gets dialed.
            mNumberEditText.append(((Button) v).getText());
        }
    }
}
