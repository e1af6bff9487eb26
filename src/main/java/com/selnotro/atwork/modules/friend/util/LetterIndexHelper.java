package com.selnotro.atwork.modules.friend.util;

import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters a list of users is indexed by, as FriendListAdapter groups them.
 */
public class LetterIndexHelper {

    /** The upper-case first letters in the users' order, each once, and "#" last for the rest. */
    public static String[] getFirstLetters(List<User> users) {
        List<String> letters = new ArrayList<>();
        boolean other = false;
        for (User user : users) {
            // Pinyin wins; the name is the fallback when pinyin is null or empty.
            String source = user.mPinyin == null || user.mPinyin.isEmpty() ? user.mName : user.mPinyin;
            // Users with no usable name or a first character that is not a letter all go under
            // "#".
            if (source == null || source.isEmpty() || !Character.isLetter(source.charAt(0))) {
                other = true;
                continue;
            }
            // Character.isLetter also accepts non-Latin letters, so a name without pinyin may give
            // its own first character.
            String letter = source.substring(0, 1).toUpperCase();
            // Letters follow the users' order: "li", "Lu", "wang", "3x" give L, W, #.
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        if (other) {
            letters.add("#");
        }
        return letters.toArray(new String[0]);
    }
}
