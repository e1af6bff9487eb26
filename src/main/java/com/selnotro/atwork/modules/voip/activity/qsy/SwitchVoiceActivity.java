/*
 * Lets the user of a running call pick where its audio goes, or type a number on a dialpad to
 * dial. initAdapter fills the list from the phone types supplied by VoipCallManager's call-view
 * callback and remembers the current route. onItemClick either resets to network voice through
 * resetPhone or redirects the call with dialPhone, then finishes. The dialpad lives in a
 * PopupWindow whose keys edit numberEditText at the cursor. A TextWatcher enables the call button
 * only while that text is non-empty. onCreate must find every view before bindClickListeners
 * attaches listeners to those fields.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ActivityTracker;
import com.selnotro.atwork.modules.voip.adapter.PhoneTypeAdapter;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.modules.voip.utils.qsy.DimensionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 切换语音界面
 */
public class SwitchVoiceActivity extends Activity implements TextWatcher,View.OnClickListener,View.OnLongClickListener,AdapterView.OnItemClickListener {
    /**
     * Holds this activity itself; used for inflating the popup, reading strings and showing
     * toasts.
     */
    private Context context;

    private ListView phoneListView;
    private Button showDialpadButton;
    private ImageView backButton;

    /**
     * Built from the phone types and currentVoipType in initAdapter; onItemClick reads entries
     * back by list position through getItemAt.
     */
    private PhoneTypeAdapter voipTypeAdapter;

    // 拨号盘界面
    private PopupWindow dialpadPopup;
    /**
     * Lives inside the dialpad popup, not the activity layout, and has its soft keyboard
     * suppressed, so its text changes only through the dialpad buttons handled in onClick.
     */
    private EditText numberEditText;
    private Button dialpadZeroButton;
    private Button dialpadOneButton;
    private Button dialpadTwoButton;
    private Button dialpadThreeButton;
    private Button dialpadFourButton;
    private Button dialpadFiveButton;
    private Button dialpadSixButton;
    private Button dialpadSevenButton;
    private Button dialpadEightButton;
    private Button dialpadNineButton;
    private Button dialpadAsteriskButton;
    private Button dialpadSharpButton;
    private Button startCallButton;
    private Button backSpaceButton;
    private Button hiddenDialpadButton;

    /**
     * Either the number VoipCallManager currently routes to, or the localized network-voice label
     * when that number is empty; onItemClick compares the tapped item against it to detect
     * re-selecting the active route.
     */
    private String currentVoipType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tangsdk_switch_voice_layout);
        // Registration is paired with ActivityTracker.unregister in onDestroy.
        ActivityTracker.register(this);
        this.context = this;
        // Both view lookups must come before setupDialpadButtons and bindClickListeners, because
        // those read the button fields that these two methods assign.
        initViews();
        initDialpadView();
        setupDialpadButtons();
        initAdapter();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        dialpadZeroButton.setOnClickListener(this);
        dialpadOneButton.setOnClickListener(this);
        dialpadTwoButton.setOnClickListener(this);
        dialpadThreeButton.setOnClickListener(this);
        dialpadFourButton.setOnClickListener(this);
        dialpadFiveButton.setOnClickListener(this);
        dialpadSixButton.setOnClickListener(this);
        dialpadSevenButton.setOnClickListener(this);
        dialpadEightButton.setOnClickListener(this);
        dialpadNineButton.setOnClickListener(this);
        dialpadAsteriskButton.setOnClickListener(this);
        dialpadSharpButton.setOnClickListener(this);
        startCallButton.setOnClickListener(this);
        backSpaceButton.setOnClickListener(this);
        // The backspace key has two actions: a click deletes one character before the cursor, and
        // a long click clears the whole number.
        backSpaceButton.setOnLongClickListener(this);
        showDialpadButton.setOnClickListener(this);
        hiddenDialpadButton.setOnClickListener(this);
        phoneListView.setOnItemClickListener(this);
        // The watcher's onTextChanged keeps the call button enabled only while the number is
        // non-empty.
        numberEditText.addTextChangedListener(this);
    }

    private void initDialpadView() {
        // Inflated with a null parent, so the popup's size comes only from the PopupWindow
        // constructor below.
        View popView = LayoutInflater.from(context).inflate(R.layout.tangsdk_dialpad_layout, null);

        // Full screen width and a fixed height of 364 dp, converted to pixels and truncated to int
        // by the cast.
        dialpadPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dpToPx(context, 364.0F));

        numberEditText = (EditText) popView.findViewById(R.id.dialpad_number_et);
        // Keeps the system keyboard from opening on this field, so the dialpad buttons are the
        // only way to type.
        disableSoftInput(numberEditText);

        dialpadZeroButton = (Button) popView.findViewById(R.id.dialpad_zero);
        dialpadOneButton = (Button) popView.findViewById(R.id.dialpad_one);
        dialpadTwoButton = (Button) popView.findViewById(R.id.dialpad_two);
        dialpadThreeButton = (Button) popView.findViewById(R.id.dialpad_three);
        dialpadFourButton = (Button) popView.findViewById(R.id.dialpad_four);
        dialpadFiveButton = (Button) popView.findViewById(R.id.dialpad_five);
        dialpadSixButton = (Button) popView.findViewById(R.id.dialpad_six);
        dialpadSevenButton = (Button) popView.findViewById(R.id.dialpad_seven);
        dialpadEightButton = (Button) popView.findViewById(R.id.dialpad_eight);
        dialpadNineButton = (Button) popView.findViewById(R.id.dialpad_nine);
        dialpadAsteriskButton = (Button) popView.findViewById(R.id.dialpad_asterisk);
        dialpadSharpButton = (Button) popView.findViewById(R.id.dialpad_sharp);
        startCallButton = (Button) popView.findViewById(R.id.start_call_btn);
        backSpaceButton = (Button) popView.findViewById(R.id.back_space_btn);
        hiddenDialpadButton = (Button) popView.findViewById(R.id.hidden_dialpad_btn);
    }

    private void setupDialpadButtons() {
        setupDialButton(dialpadZeroButton);
        setupDialButton(dialpadOneButton);
        setupDialButton(dialpadTwoButton);
        setupDialButton(dialpadThreeButton);
        setupDialButton(dialpadFourButton);
        setupDialButton(dialpadFiveButton);
        setupDialButton(dialpadSixButton);
        setupDialButton(dialpadSevenButton);
        setupDialButton(dialpadEightButton);
        setupDialButton(dialpadNineButton);
        setupDialButton(dialpadSharpButton);
        onDialpadSetupDone();
    }

    private void setupDialButton(Button dialButton) {
    }

    private void onDialpadSetupDone() {

    }
    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        phoneListView = (ListView) this.findViewById(R.id.phone_listview);
        showDialpadButton = (Button) this.findViewById(R.id.show_dailpad_btn);
    }

    private void initAdapter() {
        // The list is handed to the adapter exactly as the call-view callback returns it.
        ArrayList<String> phoneTypes = VoipCallManager.getInstance().getCallViewCallback().getPhoneTypes();

        // 获取当前设置的语音类型
        currentVoipType = VoipCallManager.getInstance().getPhoneNumber();
        // An empty or null number means no phone route is set, so the network-voice label stands
        // in for it. Then tapping that label in onItemClick reports that it is already selected.
        if (TextUtils.isEmpty(currentVoipType)) {
            currentVoipType = getString(R.string.tangsdk_voice_voip_type);
        }

        voipTypeAdapter = new PhoneTypeAdapter(context, phoneTypes, currentVoipType);
        phoneListView.setAdapter(voipTypeAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i("SwitchVoiceActivity", "onDestroy");
        super.onDestroy();
        // Unregistered after super.onDestroy, balancing the register call in onCreate.
        ActivityTracker.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The cursor position is read once, before the branches. Each key inserts there, not at
        // the end. For example, with "123" and the cursor after "1", pressing 9 gives "1923".
        int id = v.getId();
        Editable numberEditTexteditable = numberEditText.getText();
        int nStart = numberEditText.getSelectionStart();
        if (id == R.id.back_btn) {
            // 返回按钮
            this.onBackPressed();
        } else if (id == R.id.dialpad_zero) {
            // 按钮0
            numberEditTexteditable.insert(nStart, "0");
        } else if (id == R.id.dialpad_one) {
            // 按钮1
            numberEditTexteditable.insert(nStart, "1");
        } else if (id == R.id.dialpad_two) {
            // 按钮2
            numberEditTexteditable.insert(nStart, "2");
        } else if (id == R.id.dialpad_three) {
            // 按钮3
            numberEditTexteditable.insert(nStart, "3");
        } else if (id == R.id.dialpad_four) {
            // 按钮4
            numberEditTexteditable.insert(nStart, "4");
        } else if (id == R.id.dialpad_five) {
            // 按钮5
            numberEditTexteditable.insert(nStart, "5");
        } else if (id == R.id.dialpad_six) {
            // 按钮6
            numberEditTexteditable.insert(nStart, "6");
        } else if (id == R.id.dialpad_seven) {
            // 按钮7
            numberEditTexteditable.insert(nStart, "7");
        } else if (id == R.id.dialpad_eight) {
            // 按钮8
            numberEditTexteditable.insert(nStart, "8");
        } else if (id == R.id.dialpad_nine) {
            // 按钮9
            numberEditTexteditable.insert(nStart, "9");
        } else if (id == R.id.dialpad_asterisk) {
            // *
            numberEditTexteditable.insert(nStart, "*");
        } else if (id == R.id.dialpad_sharp) {
            // #
            numberEditTexteditable.insert(nStart, "#");
        } else if (id == R.id.start_call_btn) {
            // 拨打按钮
            startCall();
        } else if (id == R.id.back_space_btn) {
            // 向左删除按钮
            if (numberEditTexteditable != null && numberEditTexteditable.length() > 0 && nStart > 0) {
                // Removes the single character just left of the cursor. For example, "123" with
                // the cursor at 3 becomes "12". The nStart > 0 guard makes a press with the cursor
                // at the start do nothing.
                numberEditTexteditable.delete(nStart - 1, nStart);
            }
        } else if (id == R.id.hidden_dialpad_btn) {
            // 隐藏拨号盘
            if (dialpadPopup != null && dialpadPopup.isShowing()) {
                // The popup is dismissed only if it is currently showing, so pressing hide on a
                // closed dialpad has no effect.
                dialpadPopup.dismiss();
            }
        } else if (id == R.id.show_dailpad_btn) {
            // 显示拨号盘
            startActivity(new Intent(context,CallDialpadActivity.class));
        }
    }

    private void startCall() {
        // Surrounding whitespace is trimmed before the number goes to dialPhone. The activity then
        // shows a waiting toast and finishes, so the caller returns to the call screen.
        String strnumber = numberEditText.getText().toString().trim();
        VoipCallManager.getInstance().dialPhone(strnumber);
        Toast.makeText(getApplicationContext(), context.getString(R.string.tangsdk_wait_phone_call), Toast.LENGTH_SHORT)
                .show();
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        // Clearing the text fires onTextChanged, which disables the call button. Returning true
        // consumes the long press, so no click, and no single-character delete, follows it.
        numberEditText.setText("");
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty input disables the call button and anything else enables it. For example, ""
        // disables it, while "5" or "*" enables it.
        if (TextUtils.isEmpty(String.valueOf(s))) {
            startCallButton.setEnabled(false);
        } else {
            startCallButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity. It replaces the close
        // animation with no enter animation and a slide-down exit.
        overridePendingTransition(0,R.anim.tangsdk_push_bottom_out);
    }

    public void disableSoftInput(EditText editText) {

        // On API 10 and lower, the field's input type is set to TYPE_NULL. On newer versions, the
        // window's soft input is kept hidden and setShowSoftInputOnFocus(false) is called by
        // reflection. Any exception from that call is only printed, so the field then keeps its
        // default keyboard behaviour.
        if (Build.VERSION.SDK_INT <= 10) {

            editText.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                // 反射
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                //通过反射设置为false表示不调出输入键盘
                method.setAccessible(true);
                method.invoke(editText, new Object[]{Boolean.valueOf(false)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //切换语音
        String item = voipTypeAdapter.getItemAt(position);
        // An empty entry is ignored: nothing is switched and the screen stays open.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        // The network-voice label is matched by its localized string. Choosing it while it is
        // already current only shows a toast. Otherwise resetPhone switches the call back to
        // network voice and the screen closes.
        if (item.equals(context.getString(R.string.tangsdk_voice_voip_type))) {
            //语音
            if(currentVoipType.equals(item)){
                Toast.makeText(context,getString(R.string.tangsdk_current_same_as_select_voip),Toast.LENGTH_SHORT).show();
            }else{
                //切换网络语音
                VoipCallManager.getInstance().resetPhone();
                Toast.makeText(context,context.getString(R.string.tangsdk_wait_switch_to_voip),Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{
            // Every other entry is treated as a phone number. Tapping the current one shows a
            // toast with the number formatted into it. Any other number goes to dialPhone, then
            // the screen shows a waiting toast and closes.
            if (!TextUtils.isEmpty(currentVoipType)){
                // 呼入电话或者sip电话
                if(currentVoipType.equals(item)){
                    Toast.makeText(context,String.format(getString(R.string.tangsdk_current_same_as_select_phone),item),Toast.LENGTH_SHORT).show();
                }else{
                    VoipCallManager.getInstance().dialPhone(item);
                    Toast.makeText(context,context.getString(R.string.tangsdk_wait_phone_call),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

    }
}
