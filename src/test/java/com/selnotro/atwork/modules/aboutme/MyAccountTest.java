/*
 * Robolectric tests of the my-account screen against the stub server. Each test logs the test user
 * in, opens the about-me tab and follows the started intent into MyAccountActivity. It then checks
 * what the screen shows, or drives an edit and checks both the screen and the server's stored
 * profile. The helpers read the info rows from the ll_user_info_place container by position or as
 * label-to-value pairs, and pickAvatar stands in for the system image picker by answering the
 * screen's GET_CONTENT request with a file URI.
 */
package com.selnotro.atwork.modules.aboutme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.aboutme.activity.ModifyMyInfoActivity;
import com.selnotro.atwork.modules.aboutme.activity.MyAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Extends AppTestSupport, whose before and after steps give each test a fresh stub server and
 * reset shared statics.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends AppTestSupport {

    /**
     * Holds the files handed to the picker; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Logs alice in on the login screen and opens my account from the about-me tab. */
    private ActivityController<MyAccountActivity> openMyAccount() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_me);

        click(main, R.id.about_me_my_account);
        Intent intent = nextStarted();
        // Fails early if the account entry opened some other screen.
        assertEquals(MyAccountActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here and
        // kept as a controller for later pause, stop and restart.
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class, intent).setup();
        TabLayout tabs = controller.get().findViewById(R.id.my_account_tabLayout);
        // The tab bar fills once the employee record has arrived; one tab is expected for the test
        // user.
        waitFor(() -> tabs.getTabCount() == 1);
        // Two settle rounds give delayed work 600 ms of main-looper time after the tabs fill.
        settle();
        settle();
        return controller;
    }

    /** The rows' labels and the values they show. */
    private static Map<String, String> rows(Activity screen) {
        // LinkedHashMap keeps the rows in screen order, so a failing comparison prints them in
        // that order; a repeated label would overwrite the earlier row.
        Map<String, String> rows = new LinkedHashMap<>();
        ViewGroup container = screen.findViewById(R.id.ll_user_info_place);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView value = row.findViewById(R.id.my_account_info_value);
            // A row whose value text is not visible is recorded as "(icon)", as the avatar and QR
            // code rows are expected to be below.
            rows.put(((TextView) row.findViewById(R.id.my_account_info_key)).getText().toString(),
                    value.getVisibility() == View.VISIBLE ? value.getText().toString() : "(icon)");
        }
        return rows;
    }

    /**
     * Index 0 is the avatar row and index 1 the name row, as in the expected order of the first
     * test.
     */
    private static View row(Activity screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.ll_user_info_place)).getChildAt(index);
    }

    @Test
    public void myAccountShowsTheProfileAndTheEmployeeRecord() throws Exception {
        Activity screen = openMyAccount().get();

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Avatar", "(icon)");
        expected.put("Name", "Alice Chen");
        expected.put("My QR code", "(icon)");
        expected.put("Gender", "Female");
        expected.put("Birthday", "Apr 12, 1990");
        assertEquals(expected, rows(screen));

        TabLayout tabs = screen.findViewById(R.id.my_account_tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Selnotro Tech", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_custom)).getText().toString());
        // The first employee page is found by its tag; its fields below come from the server's
        // employee record.
        View page = screen.findViewById(R.id.my_account_viewPager).findViewWithTag("EmployeeViewPager0");
        assertEquals("Shenzhen head office", ((TextView) page.findViewById(R.id.tv_employee_org_detail)).getText().toString());
        assertEquals("Product", ((TextView) page.findViewById(R.id.tv_employee_department)).getText().toString());
        assertEquals("Product manager", ((TextView) page.findViewById(R.id.tv_employee_position)).getText().toString());
        // A height above zero shows that the page was laid out, not only filled.
        assertTrue(page.getHeight() > 0);
        // Alice's record is not of the type that edits it on the web page.
        assertEquals(View.GONE, screen.findViewById(R.id.title_bar_common_right_text).getVisibility());
    }

    @Test
    public void nameChangesOnTheServerAndOnTheScreenAndAnEmptyNameIsRefused() throws Exception {
        ActivityController<MyAccountActivity> controller = openMyAccount();
        // Row 1 is the name row; tapping it starts the edit screen.
        row(controller.get(), 1).performClick();
        Intent intent = nextStarted();
        assertEquals(ModifyMyInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the account screen matches it going into the background, so the
        // later restart and resume run its return path.
        controller.pause().stop();
        Activity modify = launch(intent);
        assertEquals("Alice Chen", ((TextView) modify.findViewById(R.id.et_modify_name)).getText().toString());

        // Spaces alone count as no name: a toast appears, the edit screen stays open and the
        // server keeps the old name.
        type(modify, R.id.et_modify_name, "  ");
        click(modify, R.id.title_bar_common_right_text);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The name must be 1 to 20 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertEquals("Alice Chen", server.profileValue("alice", "name"));

        type(modify, R.id.et_modify_name, "Alice Wang");
        click(modify, R.id.title_bar_common_right_text);
        // The edit screen finishing marks a save the app accepted; the server check then confirms
        // it was stored.
        waitFor(modify::isFinishing);
        assertEquals("Alice Wang", server.profileValue("alice", "name"));

        // Bringing the account screen back must make it show the new name without being rebuilt.
        controller.restart().resume();
        waitFor(() -> "Alice Wang".equals(rows(controller.get()).get("Name")));
    }

    @Test
    public void aPickedImageBecomesTheAvatarAndAFileThatIsNoImageIsRefused() throws Exception {
        Activity screen = openMyAccount().get();
        // An 8 by 8 black PNG made with ImageIO gives real image bytes to upload and compare.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        byte[] png = image.toByteArray();
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());

        // A plain text file must fail, and the server's avatar value stays empty.
        assertEquals("Could not update the avatar", pickAvatar(screen, text));
        assertEquals("", server.profileValue("alice", "avatar"));

        assertEquals("Avatar updated", pickAvatar(screen, writeFile("avatar.png", png)));
        // The avatar value holds a media id; the bytes stored under it must equal the picked
        // file's bytes.
        assertArrayEquals(png, server.mediaBytes(server.profileValue("alice", "avatar")));
    }

    private File writeFile(String name, byte[] bytes) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Taps the avatar row, answers the image picker with the file; the toast shown. */
    private String pickAvatar(Activity screen, File file) {
        // Cleared so that the wait below sees only this pick's toast.
        ShadowToast.reset();
        row(screen, 0).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Delivers RESULT_OK with the file URI to the screen, as the picker's answer would arrive.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
