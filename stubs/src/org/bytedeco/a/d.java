// Stand-in for JavaCV's FrameRecorder (org.bytedeco, obfuscated), whose exception the recorder code catches.
package org.bytedeco.a;

public class d {

    /** The recorder's exception. */
    public static class a_2 extends Exception {

        public a_2(String message) {
            super(message);
        }
    }
}
