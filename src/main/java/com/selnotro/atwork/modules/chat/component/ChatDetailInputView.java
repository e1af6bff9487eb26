/*
 * Every handler calls the listener without a null check, so setChatDetailInputListener must run
 * before the user can touch the view. For a mention, typing "@" stores its index and calls
 * onAtClick. The owner then puts the picked names in with insertSpan and calls afterAtInsert,
 * which removes the typed "@" and clears the select flags. The switch button swaps the text field
 * and the record button. Touches on the record button are passed to the listener, which decides
 * whether letting go cancels.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;

/**
 * The input under a chat or a bing: a text field with send, the emoji and more panels, and a
 * voice button that records while it is held (moving up before letting go cancels). Typing "@"
 * asks whom to mention, unless a mention is being put in (selectAtMode, replyAtMode).
 */
public class ChatDetailInputView extends LinearLayout {

    public boolean multiAtMode;

    /**
     * While this or replyAtMode is true, a typed "@" does not call onAtClick. afterAtInsert clears
     * this flag but leaves replyAtMode as it is.
     */
    public boolean selectAtMode;

    public boolean replyAtMode;

    /** Where the user typed the "@" that asked whom to mention. */
    private int mTypedAtIndex = -1;

    private final EditText mEditText;

    private final TextView mSwitchView;

    private final TextView mRecordView;

    /**
     * Only the switch button and switchToTextInput change this after it starts as Text.
     */
    private ChatInputType mInputType = ChatInputType.Text;

    private ChatDetailInputListener mListener;

    private Fragment mFragment;

    public ChatDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_chat_detail_input, this);
        mEditText = findViewById(R.id.chat_detail_input_edit);
        mSwitchView = findViewById(R.id.chat_detail_input_switch);
        mRecordView = findViewById(R.id.chat_detail_input_record);
        mSwitchView.setOnClickListener(v -> {
            if (mInputType == ChatInputType.Text) {
                switchToVoiceInput();
            } else {
                switchToTextInput(true);
            }
        });
        mEditText.setOnClickListener(v -> mListener.onInputClick());
        findViewById(R.id.chat_detail_input_emoji).setOnClickListener(v -> mListener.onEmojiClick());
        findViewById(R.id.chat_detail_input_more).setOnClickListener(v -> mListener.onMoreClick());
        // Text made only of spaces is not sent. Other text is sent untrimmed, and the field is not
        // cleared here.
        findViewById(R.id.chat_detail_input_send).setOnClickListener(v -> {
            String text = mEditText.getText().toString();
            if (!text.trim().isEmpty()) {
                mListener.onSendText(text);
            }
        });
        mRecordView.setOnTouchListener(this::onRecordTouch);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 1 means exactly one character was added at start. Typing "@" after
                // "hi " gives start 3 and asks, while pasting "a@" (count 2) does not.
                if (count == 1 && s.charAt(start) == '@' && !selectAtMode && !replyAtMode) {
                    mTypedAtIndex = start;
                    mListener.onAtClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every change. onAtCleared also fires whenever the field becomes
                // empty, including after clearText.
                mListener.onInputTextChanged();
                if (s.length() == 0) {
                    mListener.onAtCleared();
                }
            }
        });
    }

    private boolean onRecordTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on down keeps the move, up and cancel events of the same touch coming
            // to this view.
            case MotionEvent.ACTION_DOWN:
                mRecordView.setText(R.string.release_to_send);
                mListener.onRecordStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A y below 0 means the finger is above the button's top edge, which arms
                // cancelling. Moving back down reports recording again.
                if (event.getY() < 0) {
                    mListener.onRecordReadyCancel();
                } else {
                    mListener.onRecording();
                }
                return true;
            case MotionEvent.ACTION_UP:
                mRecordView.setText(R.string.chat_voice_hold);
                // The listener, not this view, decides whether lifting cancels, going by the state
                // left from the move events.
                if (mListener.isCancelState()) {
                    mListener.onRecordCancel();
                } else {
                    mListener.onRecordEnd();
                }
                return true;
            // A cancel from the system goes to its own callback rather than onRecordCancel, and
            // the button's text is reset here too.
            case MotionEvent.ACTION_CANCEL:
                mRecordView.setText(R.string.chat_voice_hold);
                mListener.onRecordSystemCancel();
                return true;
            default:
                return false;
        }
    }

    public void setChatDetailInputListener(ChatDetailInputListener listener) {
        mListener = listener;
    }

    /** The screen that the input belongs to. */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public EditText getEmojiIconEditText() {
        return mEditText;
    }

    public ChatInputType getChatInputType() {
        return mInputType;
    }

    /** Puts the text (a mention) in at the cursor. */
    public void insertSpan(SpannableString span) {
        // With no cursor, getSelectionStart returns -1, so the span goes in at 0.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        mEditText.getText().insert(start, span);
    }

    /** The mentions picked after an "@" are in: the typed "@" goes, and typing asks again. */
    public void afterAtInsert() {
        Editable text = mEditText.getText();
        // The text may have changed since the "@" was typed, so it is removed only if still at
        // that index. For "hi @" with index 3 and the span inserted at 4, the "@" at 3 is deleted.
        if (mTypedAtIndex >= 0 && mTypedAtIndex < text.length() && text.charAt(mTypedAtIndex) == '@') {
            text.delete(mTypedAtIndex, mTypedAtIndex + 1);
        }
        mTypedAtIndex = -1;
        // replyAtMode is left as it is, so a reply mention still blocks the "@" prompt.
        selectAtMode = false;
        multiAtMode = false;
    }

    public void clearText() {
        mEditText.setText("");
    }

    /** Back to the plain input: the field without focus. */
    public void resetInputView() {
        mEditText.clearFocus();
    }

    public void switchToTextInput(boolean showKeyboard) {
        mInputType = ChatInputType.Text;
        mSwitchView.setText(R.string.input_voice);
        mEditText.setVisibility(VISIBLE);
        mRecordView.setVisibility(GONE);
        // Passing true calls onInputClick as if the field were tapped.
        if (showKeyboard) {
            mListener.onInputClick();
        }
    }

    private void switchToVoiceInput() {
        mInputType = ChatInputType.Voice;
        mSwitchView.setText(R.string.input_text);
        // Hiding the field keeps its text for when the input switches back.
        mEditText.setVisibility(GONE);
        mRecordView.setVisibility(VISIBLE);
        mListener.onVoiceInputClick();
    }
}
