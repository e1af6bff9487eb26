/*
 * Renders an incoming Bing or chat message as a small floating notice and turns touches on it into
 * a tap or a dismissal. showMessage picks one of three binders by message type; each fills the
 * title through BingManager.bindContactName with a ContactNameBinder and a format string, and
 * fills either the text line or the voice line. onTouchEvent handles the whole gesture itself: a
 * release that barely moved calls the stored click listener, and an upward swipe asks BingManager
 * to dismiss the window, as the cancel icon does.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.infrastructure.newmessage.type.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.bing.util.BingUtils;

public class BingNoticeFloatWindow extends FrameLayout {


    WindowManager mWindowManager;
    Handler mHandler;

    Context mContext;

    WindowManager.LayoutParams layoutParams;



    /**
     * Touch positions in screen coordinates, with the status bar height taken off the y value.
     */
    private float rawX, rawY;//原始坐标
    private float downRawX, downRawY;
    private float touchX, touchY;//触摸点在原View中的坐标
    /**
     * Set once a tap has fired the listener; from then on onTouchEvent consumes every touch
     * without acting.
     */
    private boolean clicked; // 是否被点击

    private OnClickListener clickListener;

    private TextView mTvTitle, contentView;

    private TextView voiceView;

    private ImageView cancelView;


    public BingNoticeFloatWindow(Context context) {
        super(context);
        this.mContext = context;
        mWindowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        mHandler = new Handler(Looper.getMainLooper());

        initViews();

    }

    private void initViews() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.component_new_bing_float, this);

        mTvTitle = (TextView)view.findViewById(R.id.tv_title_label);
        contentView = (TextView)view.findViewById(R.id.tv_content);
        voiceView = (TextView)view.findViewById(R.id.tv_voice);
        cancelView = (ImageView)view.findViewById(R.id.iv_cancel);

        view.setOnClickListener(clickListener);

        // The cancel icon closes the window through BingManager rather than removing the view
        // here.
        cancelView.setOnClickListener( v -> {
            BingManager.getInstance().dismissFloatWindow();
        });
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }


    /**
     * Voice messages show the voice line and hide the text line; all other types do the reverse,
     * then Bing text messages and plain chat messages get different titles.
     */
    public void showMessage(ChatMessage offlineMessage) {
        if (offlineMessage instanceof BingVoiceMessage) { ///语音类型
            bindVoiceMessage((BingVoiceMessage) offlineMessage);
        } else {

            contentView.setVisibility(VISIBLE);
            voiceView.setVisibility(GONE);
            if (offlineMessage instanceof BingTextMessage) { //bing通知
                bindTextMessage(offlineMessage);

            } else { //普通的消息通知
                bindChatMessage(offlineMessage);

            }

        }
    }

    /**
     * A text message that mentions the current user gets the @ title in the highlight color; any
     * other message gets a title naming the sender.
     */
    private void bindChatMessage(ChatMessage offlineMessage) {
        boolean iSBeMentionedMe = offlineMessage instanceof TextChatMessage
                && ((TextChatMessage) offlineMessage).isAtMe(AtworkApplication.appContext);// 判断消息是否@我


        if (iSBeMentionedMe) {
            mTvTitle.setText(R.string.at);//标题(@)
            mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_message_num_bg));//标题颜色

        } else { //普通消息(显示发送人名字)

            String sessionId = null;
            // Only discussion messages pass a discussion id, using the message target as the
            // discussion; one-to-one messages pass null.
            if (ParticipantType.Discussion == offlineMessage.mToType) {
                sessionId = offlineMessage.to;
            }
            ContactNameBinder binder = ContactNameBinder
                    .create()
                    .setTextView(mTvTitle)
                    .setUserId(offlineMessage.from)
                    .setDomainId(offlineMessage.mFromDomain)
                    .setDiscussionId(sessionId)
                    .setFormat(mContext.getString(R.string.bing_reply_receive_title)); //格式为: xxx 回复了一个新消息

            BingManager.getInstance().bindContactName(binder);
            mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.light_black));

        }

        // Attachments, voice and commands become fixed labels, text messages their text, and other
        // types an empty string.
        String content = BingUtils.getMessageLabel(offlineMessage);

        contentView.setText(content);
    }

    /**
     * Bing text messages take the discussion id from the message itself and show its content as
     * the body.
     */
    private void bindTextMessage(ChatMessage offlineMessage) {
        BingTextMessage message = (BingTextMessage) offlineMessage;


        ContactNameBinder binder = ContactNameBinder
                .create()
                .setTextView(mTvTitle)
                .setUserId(offlineMessage.from)
                .setDomainId(offlineMessage.mFromDomain)
                .setDiscussionId(message.getDiscussionId())
                .setFormat(mContext.getString(R.string.bing_msg_receive_title)); // 格式为: xxx 发要您一个bing邀请
        BingManager.getInstance().bindContactName(binder);


        contentView.setText(message.mContent);
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.light_black));
    }

    /**
     * Same title format as Bing text messages, but the body is the voice line, filled from
     * getVoiceText.
     */
    private void bindVoiceMessage(BingVoiceMessage offlineMessage) {

        contentView.setVisibility(GONE);
        voiceView.setVisibility(VISIBLE);

        ContactNameBinder binder = ContactNameBinder
                .create()
                .setTextView(mTvTitle)
                .setUserId(offlineMessage.from)
                .setDomainId(offlineMessage.mFromDomain)
                .setDiscussionId(offlineMessage.getDiscussionId())
                .setFormat(mContext.getString(R.string.bing_msg_receive_title)); // 格式为: xxx 发要您一个bing邀请
        BingManager.getInstance().bindContactName(binder);
        voiceView.setText(offlineMessage.getVoiceText());
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.light_black));
    }


    /**
     * Returns true so this view consumes the whole gesture. Positions are read again on each
     * event, and the ACTION_DOWN position is kept to measure the gesture on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clicked) {
            return true;
        }
        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is used as the status bar height and taken off every raw y.
        int statusBar = frame.top;
        Log.d("BingNoticeFloatWindow", "statusBar: " + statusBar);

        int w = mWindowManager.getDefaultDisplay().getWidth();
        int h = mWindowManager.getDefaultDisplay().getHeight();

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBar;

        Log.i("onTouchEvent", "x: " + rawX + ", y: " + rawY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                Log.i("ACTION_DOWN", "mXInView: " + touchX + ", mTouchStartY: " + touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - statusBar;

                Log.i("ACTION_MOVE", "mXInScreen: " + rawX + ", mYInScreen: " + rawY + ", mXInView: " + touchX + ", mYInView: " + touchY);

                break;
            case MotionEvent.ACTION_UP:
                // A tap is under 5 px of travel on both axes: down at (100, 300) and up at (103,
                // 302) fires the listener; clicked is set only when a listener exists and has run.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                        clicked = true;
                        Log.i("BingNoticeFloatWindow", "click floating window");
                    }
                } else {
                    // Otherwise x is snapped to the nearer screen edge, 0 for the left half or the
                    // display width for the right half.
                    if (rawX < w/2) {
                        rawX = 0;

                    } else {
                        rawX = w;

                    }
                }

                // Checked on every release, tap or not: down at y 300 and up at y 280 gives 20 >
                // 10, so the window is dismissed; a tap moves under 5 px and so never gets here.
                if (10 < downRawY - rawY) {
                    BingManager.getInstance().dismissFloatWindow(); //向上滑动时, 取消显示
                }
                break;
        }

        return true;

    }

    /**
     * Stores the listener instead of registering it with the view, so it is reached only through
     * the tap test in onTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
