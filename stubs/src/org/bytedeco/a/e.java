// Stand-in for JavaCV's FrameFilter (org.bytedeco, obfuscated), whose exception the recorder code catches.
package org.bytedeco.a;

public class e {

    /** The filter's exception. */
    public static class a_2 extends Exception {

        public a_2(String message) {
            super(message);
        }
    }
}
