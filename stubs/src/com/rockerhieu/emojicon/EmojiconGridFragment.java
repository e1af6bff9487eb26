// Stand-in for rockerhieu's emojicon library (com.rockerhieu.emojicon), which no registry this build reaches serves: the grid's click listener.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The emoji grid (EmojiconGridFragment); here only its listener.
 */
public class EmojiconGridFragment {

    /** Hears a tapped emoji. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
