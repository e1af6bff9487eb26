// Stand-in for rockerhieu's emojicon library (com.rockerhieu.emojicon), which no registry this build reaches serves: EmojiconsFragment, whose two listener setters keep the obfuscated name a that the app calls; a row of a few emoji and a backspace key.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The emoji panel (EmojiconsFragment): a few emoji to tap and a backspace key.
 */
public class EmojiconsFragment extends Fragment {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDC4D", "\uD83D\uDE4F", "\u2764"};

    /** Hears the backspace key. */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View view);
    }

    private OnEmojiconBackspaceClickedListener mBackspaceListener;

    private EmojiconGridFragment.OnEmojiconClickedListener mClickListener;

    public void a(OnEmojiconBackspaceClickedListener listener) {
        mBackspaceListener = listener;
    }

    public void a(EmojiconGridFragment.OnEmojiconClickedListener listener) {
        mClickListener = listener;
    }

    /** Deletes the character before the cursor. */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /** Puts the emoji in at the cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows one row of five emoji and a backspace key, unlike the library's fragment, which
        // pages through emoji in category tabs.
        LinearLayout row = new LinearLayout(inflater.getContext());
        for (String emoji : EMOJI) {
            Button button = new Button(inflater.getContext());
            button.setText(emoji);
            button.setOnClickListener(v -> mClickListener.onEmojiconClicked(new Emojicon(emoji)));
            row.addView(button);
        }
        Button backspace = new Button(inflater.getContext());
        backspace.setText("\u232B");
        backspace.setOnClickListener(v -> mBackspaceListener.onEmojiconBackspaceClicked(v));
        row.addView(backspace);
        return row;
    }
}
