package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.Calendar;

/**
 * Changes one field of the login user's profile: the name, the gender or the birthday, named by
 * its label as the my account screen shows it. Saving sends the value to the server, which checks
 * it; the changed profile is stored on this device and the screen closes. A refused value leaves
 * the screen open with the server's message.
 */
public class ModifyMyInfoActivity extends BaseActivity {

    /**
     * Extra keys. The type is a shown label, not a property name.
     */
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final String DATA_VALUE = "DATA_VALUE";

    /**
     * The field names sent to the server with the new value.
     */
    private static final String PROPERTY_NAME = "name";
    private static final String PROPERTY_GENDER = "gender";
    private static final String PROPERTY_BIRTHDAY = "birthday";

    private String mProperty;
    private EditText mNameInput;
    private RadioGroup mGenderGroup;
    private DatePicker mBirthdayPicker;
    private LoadingDialog mLoadingDialog;

    /**
     * @param type  the field's label: the nickname, sex or birthday string
     * @param value the value shown now; for the birthday its time in ms
     */
    public static Intent newIntent(Context context, String type, String value) {
        Intent intent = new Intent(context, ModifyMyInfoActivity.class);
        intent.putExtra(DATA_TYPE, type);
        intent.putExtra(DATA_VALUE, value);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(DATA_TYPE);
        String value = getIntent().getStringExtra(DATA_VALUE);
        // The label is matched against the current locale's strings. An unknown or missing label
        // closes the screen before any layout is set.
        mProperty = propertyOf(type);
        if (mProperty == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_modify_my_info);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(type);
        TextView saveView = findViewById(R.id.title_bar_common_right_text);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(v -> save());
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());

        mNameInput = findViewById(R.id.et_modify_name);
        mGenderGroup = findViewById(R.id.rg_modify_gender);
        mBirthdayPicker = findViewById(R.id.dp_modify_birthday);
        // Only the input of the chosen field is made visible.
        if (PROPERTY_NAME.equals(mProperty)) {
            mNameInput.setVisibility(View.VISIBLE);
            mNameInput.setText(value);
        } else if (PROPERTY_GENDER.equals(mProperty)) {
            mGenderGroup.setVisibility(View.VISIBLE);
            // A value that matches neither label leaves nothing checked, and saving then sends "".
            if (getString(R.string.male).equals(value)) {
                mGenderGroup.check(R.id.rb_modify_male);
            } else if (getString(R.string.female).equals(value)) {
                mGenderGroup.check(R.id.rb_modify_female);
            }
        } else {
            mBirthdayPicker.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            // The birthday value must be a time in ms written in decimal, or parseLong throws
            // here.
            calendar.setTimeInMillis(Long.parseLong(value));
            // Calendar and DatePicker both count months from 0, so the month passes straight
            // through.
            mBirthdayPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        }
    }

    private String propertyOf(String type) {
        if (getString(R.string.nickname).equals(type)) {
            return PROPERTY_NAME;
        }
        if (getString(R.string.sex).equals(type)) {
            return PROPERTY_GENDER;
        }
        if (getString(R.string.birthday).equals(type)) {
            return PROPERTY_BIRTHDAY;
        }
        return null;
    }

    /** The value to send: the typed name, "male"/"female" (empty if none is picked) or the birthday in ms. */
    private String getInputValue() {
        if (PROPERTY_NAME.equals(mProperty)) {
            return mNameInput.getText().toString();
        }
        if (PROPERTY_GENDER.equals(mProperty)) {
            int checked = mGenderGroup.getCheckedRadioButtonId();
            return checked == R.id.rb_modify_male ? "male" : checked == R.id.rb_modify_female ? "female" : "";
        }
        // Noon of the picked day, so the date reads the same in the time zones around this one.
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the value is exactly 12:00:00.000 local time
        // of the picked day.
        calendar.clear();
        // The picker's month is 0-based too, e.g. May is 4.
        calendar.set(mBirthdayPicker.getYear(), mBirthdayPicker.getMonth(), mBirthdayPicker.getDayOfMonth(), 12, 0);
        return String.valueOf(calendar.getTimeInMillis());
    }

    private void save() {
        // A new dialog on each save.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        UserApi.getInstance().modifyUserInfo(this, mProperty, getInputValue(), new UserApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                // The returned profile is stored before closing, so screens that read the database
                // see the new value.
                UserManager.getInstance().saveUser(user);
                mLoadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The screen stays open with the input kept, so the user can change the value and
                // save again.
                mLoadingDialog.dismiss();
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }
}
