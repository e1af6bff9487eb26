package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

/**
 * The panel of more things to send under a chat input; each kind shows once the mode of the
 * input (initBingMode) offers it.
 */
public class ChatMoreView extends LinearLayout {

    /** Hears which kind the user picked. */
    public interface ChatMoreViewListener {

        void onCameraClick();

        void onPhotoClick();

        void onFileClick();

        void onCardClick();

        void onVoipClick();

        void onLocationClick();

        void onMeetingClick();

        void onDropboxClick();

        void onVideoClick();

        void onStickerClick();
    }

    private ChatMoreViewListener mListener;

    public ChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_chat_more_view, this);
        // Only camera, photo and file call the listener from this view. The listener must be set
        // before they are tapped.
        findViewById(R.id.chat_more_camera).setOnClickListener(v -> mListener.onCameraClick());
        findViewById(R.id.chat_more_photo).setOnClickListener(v -> mListener.onPhotoClick());
        findViewById(R.id.chat_more_file).setOnClickListener(v -> mListener.onFileClick());
    }

    /** The kinds a bing reply can be: a photo taken or picked, a file. */
    public void initBingMode() {
        // Set visible here whatever the layout starts them as.
        findViewById(R.id.chat_more_camera).setVisibility(VISIBLE);
        findViewById(R.id.chat_more_photo).setVisibility(VISIBLE);
        findViewById(R.id.chat_more_file).setVisibility(VISIBLE);
    }

    public void setChatMoreViewListener(ChatMoreViewListener listener) {
        mListener = listener;
    }
}
