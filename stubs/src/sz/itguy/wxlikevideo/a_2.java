// Stand-in for the WxLikeVideo library (sz.itguy.wxlikevideo, a JavaCV video recorder that no registry serves), under the obfuscated names the app calls.
package sz.itguy.wxlikevideo;

/**
 * Hears what the camera preview does: before it starts (aYh), once started (aYi), when it failed
 * (aYj), and each autofocus result (ha).
 */
public interface a_2 {

    void aYh();

    void aYi();

    void aYj();

    void ha(boolean success);
}
