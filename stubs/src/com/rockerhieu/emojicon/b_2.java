// Stand-in for rockerhieu's emojicon library (com.rockerhieu.emojicon), which no registry this build reaches serves: the grid's click listener, under the obfuscated names the app calls.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The emoji grid (EmojiconGridFragment); here only its listener.
 */
public class b_2 {

    /** Hears a tapped emoji (OnEmojiconClickedListener). */
    public interface a_2 {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
