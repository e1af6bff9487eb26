/*
 * Robolectric tests for the personal QR code card, reached from the me tab through the my-account
 * screen. The @Before method walks the screens to the card and waits for the QR image to render,
 * so every test starts with the card activity in the card field and a finished code. decode reads
 * an image back through ZXing, and assertAlicesCard checks the start of the encoded user-card
 * link; both the display test and the gallery-save test use this same check. tapMenuItem drives
 * the "more" dialog that the save and scan tests share, and it resets toasts before each tap so
 * later toast checks only see what that tap caused.
 */
package com.selnotro.atwork.modules.aboutme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.aboutme.activity.PersonalQrcodeActivity;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The personal QR card, from the my-account screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalQrcodeTest extends AppTestSupport {

    /**
     * Application context, used only to resolve menu item strings when searching the dialog for a
     * view by its text.
     */
    private Context app;

    private Activity card;

    /** Alice opens her card from the QR code row of her account once its QR code has come. */
    @Before
    public void openAlicesCard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        click(showTab(logInAsAlice(), R.string.tab_me), R.id.about_me_my_account);
        Activity myAccount = open(nextStarted());
        TabLayout tabs = myAccount.findViewById(R.id.my_account_tabLayout);
        // The account screen is ready only once its tab layout holds its single tab; clicking a
        // row before that could hit a view tree that is not yet built.
        waitFor(() -> tabs.getTabCount() == 1);
        settle();
        ((ViewGroup) myAccount.findViewById(R.id.ll_user_info_place)).getChildAt(2).performClick();
        Intent intent = nextStarted();
        // Confirms that the click started the card activity and not some other screen before the
        // test opens it.
        assertEquals(PersonalQrcodeActivity.class.getName(), intent.getComponent().getClassName());
        card = open(intent);
        // The QR image arrives asynchronously; waiting for a BitmapDrawable means decode later
        // reads the final code and not a placeholder or an empty view.
        waitFor(() -> qrCodeView().getDrawable() instanceof BitmapDrawable);
    }

    private ImageView qrCodeView() {
        return card.findViewById(R.id.personal_qr_code);
    }

    /** The text of the QR code in the picture. */
    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills one ARGB int per pixel with a stride equal to the width, so a 300 by 300
        // image gives 90,000 ints. HybridBinarizer then thresholds the luminance, and QRCodeReader
        // throws if it finds no code, which fails the calling test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static void assertAlicesCard(String text) {
        // Only the prefix up to the ampersand after the name is compared, with the space in the
        // name encoded as '+'; any later query parameters may vary freely.
        assertTrue(text, text.startsWith("atwork://user-card?domain_id=atwork&user_id=u-0001&name=Alice+Chen&"));
    }

    /** Opens the "more" menu and taps the item; the menu. */
    private DialogFragment tapMenuItem(int textId) {
        // The menu opens from the title bar's right text, and settle lets the dialog fragment
        // attach before the lookup below.
        click(card, R.id.title_bar_common_right_text);
        settle();
        // The dialog is found by the tag "show_more_qrcode" in the child fragment manager of the
        // fragment in fragment_container; if the tag or its host changes, menu is null and the
        // next line throws.
        DialogFragment menu = (DialogFragment) ((FragmentActivity) card).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("show_more_qrcode");
        ArrayList<View> items = new ArrayList<>();
        // Searches the dialog's whole view tree for views whose text contains the item string;
        // requiring exactly one match keeps the tap unambiguous.
        menu.getDialog().getWindow().getDecorView().findViewsWithText(items, app.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, items.size());
        ShadowToast.reset();
        items.get(0).performClick();
        settle();
        // The menu is returned so callers can check whether the tap closed it (getDialog is null)
        // or left it open.
        return menu;
    }

    @Test
    public void cardShowsTheServersQrCodeOfTheUser() throws Exception {
        assertEquals("QR code card", ((TextView) card.findViewById(R.id.title_bar_common_title)).getText().toString());
        assertEquals("Alice Chen", ((TextView) card.findViewById(R.id.personal_qr_name)).getText().toString());
        assertEquals("My AtWork card", ((TextView) card.findViewById(R.id.tv_card_top)).getText().toString());
        assertAlicesCard(decode(((BitmapDrawable) qrCodeView().getDrawable()).getBitmap()));
    }

    @Test
    public void saveWritesTheCardToTheGallery() throws Exception {
        // Robolectric has no media provider: the first row inserted (id 1) gets this stream.
        ShadowContentResolver resolver = shadowOf(card.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The stream has to be registered before the tap, so the bytes the app writes after its
        // insert land in saved and can be read back.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);

        DialogFragment menu = tapMenuItem(R.string.save_qrcode_img);

        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
        // A successful save closes the menu, so the fragment no longer has a dialog.
        assertNull(menu.getDialog());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The first insert goes to external images with the relative path Pictures/AtWork, which
        // places the file in that folder of the gallery.
        assertEquals("Pictures/AtWork", insert.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        byte[] png = saved.toByteArray();
        // The saved PNG is decoded back to a bitmap and must carry the same user-card link as the
        // image shown on screen.
        assertAlicesCard(decode(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    @Test
    public void scanOpensTheScannerWithTheCameraAndNotDuringACall() throws Exception {
        // During a call the menu stays open and nothing starts.
        VoipManager.getInstance().startMeeting("meeting-1", null, VoipType.VOICE, new CallParams());
        // The try/finally ends the meeting even if an assertion fails, because VoipManager is a
        // shared singleton and a meeting left open would change the steps below and later tests.
        try {
            DialogFragment menu = tapMenuItem(R.string.sweep_qrcode);
            assertEquals("You are in a call. Try again when it has ended", ShadowToast.getTextOfLatestToast());
            assertNotNull(menu.getDialog());
            // While in a call, no camera permission is requested at all, and the menu stays open
            // so the test closes it itself.
            assertNull(shadowOf(card).getLastRequestedPermission());
            menu.dismiss();
        } finally {
            VoipManager.getInstance().resetMeeting();
        }

        // The system asks for the camera; refused, the app says so and no scanner opens.
        DialogFragment menu = tapMenuItem(R.string.sweep_qrcode);
        ShadowActivity.PermissionsRequest request = shadowOf(card).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric records the permission prompt as a started activity; consuming it here lets
        // the assertNull below prove that no scanner started after the denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Feeding back a denied result should make the app explain itself in an alert dialog
        // instead of opening the scanner.
        card.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The alert and the menu are both closed before the retry, so the next tapMenuItem finds
        // exactly one fresh menu.
        menu.dismiss();
        settle();

        // Granted, the scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapMenuItem(R.string.sweep_qrcode);
        assertTrue(launch(nextStarted()) instanceof QrcodeScanActivity);
    }
}
