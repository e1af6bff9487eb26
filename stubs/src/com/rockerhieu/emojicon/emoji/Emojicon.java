// Stand-in for rockerhieu's emojicon library (com.rockerhieu.emojicon), which no registry this build reaches serves: one emoji character.
package com.rockerhieu.emojicon.emoji;

/**
 * An emoji: the text it puts into an input.
 */
public class Emojicon {

    private final String mEmoji;

    public Emojicon(String emoji) {
        mEmoji = emoji;
    }

    public String getEmoji() {
        return mEmoji;
    }
}
