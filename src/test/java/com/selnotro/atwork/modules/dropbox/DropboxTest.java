/*
 * Robolectric tests drive the app's file module end to end against the test server that
 * AppTestSupport provides, covering listing, upload and download, rename, move, send, delete,
 * search, type filter and shared spaces. openDropbox logs in, taps the apps-tab tile and returns
 * the file home once the listing has arrived. The helpers names, position and openFile read the
 * first pager page's list through its adapter, and openFile expects each tap to start
 * FileDetailActivity. Menu choices go through pickInDialog on the latest AlertDialog, and server
 * effects are checked with entry. Each step that loads asynchronously is followed by a waitFor
 * before anything is asserted.
 */
package com.selnotro.atwork.modules.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.FileDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every test runs with the same fixed 411×891 dp screen qualifiers, so the views that find and
 * isShown look at are laid out alike from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DropboxTest extends AppTestSupport {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards; the upload test writes its
     * source file there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Alice opens Dropbox from the apps tab; the dropbox home once her files have come. */
    private Activity openDropbox() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_app);
        // The tile is looked up through its label text, so the wait ends only once a shown
        // AppItemView holds a TextView reading exactly that name.
        waitFor(() -> find(main.getWindow().getDecorView(), AppItemView.class, "Dropbox") != null);
        // The tile drops a tap within 500 ms of the last one, which the clock of an earlier test may have set.
        java.lang.reflect.Field lastClick = ClickUtil.class.getDeclaredField("sLastClickTime");
        // The field is looked up with getDeclaredField and made accessible so reflection can write
        // it; the null target works because the field is static.
        lastClick.setAccessible(true);
        // With -1 stored as the last tap time, the next tap is far enough from it whatever time
        // the test clock shows.
        lastClick.setLong(null, -1);
        find(main.getWindow().getDecorView(), AppItemView.class, "Dropbox").performClick();
        Intent intent = nextStarted();
        // The tile must start the module's base activity; the test fails here before opening
        // anything else.
        assertEquals(DropboxBaseActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = open(intent);
        // Waiting for a known file name is how the helper tells that the server's listing has
        // reached the adapter; callers rely on the rows being there.
        waitFor(() -> names(home).contains("Plan.txt"));
        return home;
    }

    /** The first view of the type (shown) with a TextView child of that text, or null. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth-first in pre-order, so a parent of the right type whose subtree
        // holds the text wins over its children; isShown drops views that are hidden themselves or
        // sit under a hidden ancestor.
        if (type.isInstance(root) && root.isShown() && hasText(root, text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // The match is exact and case-sensitive on the whole text, and hasText also looks through
        // every descendant, so a container matches when any TextView inside it has that text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ListView fileList(Activity home) {
        ViewPager pager = home.findViewById(R.id.dropbox_pager);
        // The first pager page is the one holding the personal file list that every helper here
        // reads.
        return pager.getChildAt(0).findViewById(R.id.dropbox_file_list);
    }

    /** The names the list shows (the rows' texts), day headers left out. */
    private static List<String> names(Activity home) {
        ListView list = fileList(home);
        List<String> names = new ArrayList<>();
        // Walking the adapter rather than the ListView's children counts rows that are off screen
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items flagged mIsTimeline are the day headers, and items that are not Dropbox
            // objects, such as the footer, are skipped.
            if (item instanceof Dropbox && !((Dropbox) item).mIsTimeline) {
                // A fresh row is built with a null convertView for each kept item, so the name
                // read is the text the row would display.
                View row = list.getAdapter().getView(i, null, list);
                names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
            }
        }
        return names;
    }

    /** Taps the row of this name and opens what it started (a file's page). */
    private static Activity openFile(Activity home, String name) throws Exception {
        ListView list = fileList(home);
        // The wait ends only when a row with this name is both present and uploaded; the position
        // is then looked up again for the click.
        waitFor(() -> position(list, name) >= 0);
        list.performItemClick(null, position(list, name), 0);
        Intent intent = nextStarted();
        assertEquals(FileDetailActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Where the list has the uploaded file of this name, or -1. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Both conditions must hold, so a row with the same name but an upload state other
            // than Uploaded yields -1.
            if (item instanceof Dropbox && name.equals(((Dropbox) item).getFullName())
                    && Dropbox.UploadState.Uploaded.equals(((Dropbox) item).mUploadStatus)) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the item of this text in the list dialog shown last. */
    private static void pickInDialog(String text) {
        // Items are compared by toString, and the loop does not stop at the first match, so every
        // item with that text is clicked.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        // settle then runs before the caller's next step looks at what the pick opened.
        settle();
    }

    private String entry(String sourceType, String sourceId, String fileId) {
        // Returns the server's stored value for a file id within one source, or null once no entry
        // remains, as the delete step checks.
        return server.dropboxEntries(sourceType, sourceId).get(fileId);
    }

    @Test
    public void openingDropboxFromTheAppsTabListsMyFiles() throws Exception {
        Activity home = openDropbox();

        // The two files come first in this order and the folder Documents last.
        assertEquals(Arrays.asList("Logo.png", "Plan.txt", "Documents"), names(home));
        // The adapter holds more entries than named rows because headers and the footer are
        // counted too.
        assertTrue(names(home).size() < fileList(home).getAdapter().getCount());
        // The last adapter entry is the footer, whose total-size text starts with "Used: ".
        View footer = fileList(home).getAdapter().getView(fileList(home).getAdapter().getCount() - 1, null, fileList(home));
        assertTrue(((TextView) footer.findViewById(R.id.total_size)).getText().toString().startsWith("Used: "));
    }

    @Test
    public void aFileUploadedThenDownloadedHasTheSameBytes() throws Exception {
        Activity home = openDropbox();
        byte[] bytes = "Minutes of the Monday meeting\n".getBytes(StandardCharsets.UTF_8);
        File file = folder.newFile("minutes.txt");
        Files.write(file.toPath(), bytes);

        ViewPager pager = home.findViewById(R.id.dropbox_pager);
        // The upload button must fire an ACTION_GET_CONTENT picker; receiveResult then hands the
        // temporary file's URI back as if a user had picked it.
        pager.getChildAt(0).findViewById(R.id.dropbox_upload).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> names(home).contains("minutes.txt"));
        // The server entry for the new file is its name followed by @ with nothing after it, the
        // same shape the rename step sees before the move.
        assertTrue(server.dropboxEntries("User", "u-0001").containsValue("minutes.txt@"));

        Activity page = openFile(home, "minutes.txt");
        // The download is done once the bar for opening with another app becomes visible.
        page.findViewById(R.id.download_function).performClick();
        waitFor(() -> page.findViewById(R.id.ll_open_by_other_app).getVisibility() == View.VISIBLE);
        // The local database record is found through the file id in the page's intent extra, and
        // its local path must hold exactly the bytes that were uploaded.
        Dropbox downloaded = com.foreverht.db.service.repository.DropboxDbManager.getInstance().queryByFileId(
                ((Dropbox) page.getIntent().getParcelableExtra("INTENT_KEY_DROPBOX_FILE")).mFileId);
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloaded.mLocalPath).toPath()));
    }

    @Test
    public void renameMoveSendAndDeleteChangeTheServersState() throws Exception {
        Activity page = openFile(openDropbox(), "Plan.txt");

        // The more button opens a list dialog; settle lets it show before pickInDialog reads its
        // items.
        page.findViewById(R.id.more_function).performClick();
        settle();
        pickInDialog("Rename");
        Activity rename = open(nextStarted());
        ((EditText) rename.findViewById(R.id.dropbox_rename_input)).setText("Plan 2026");
        rename.findViewById(R.id.dropbox_rename_ok).performClick();
        waitFor(rename::isFinishing);
        // The input carried no extension, yet the stored name keeps .txt.
        assertEquals("Plan 2026.txt@", entry("User", "u-0001", "f-plan"));
        // The page and the rename screen were opened separately, so the rename screen's result
        // code and intent are handed over by hand; only then does the page show the new name,
        // without extension.
        shadowOf(page).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Plan 2026", ((TextView) page.findViewById(R.id.file_name)).getText().toString());

        page.findViewById(R.id.more_function).performClick();
        settle();
        pickInDialog("Move");
        Activity move = open(nextStarted());
        ListView folders = move.findViewById(R.id.dropbox_folder_list);
        // The folder list is waited on until it holds two entries; position 1 is the move target,
        // and the entry then ends with that folder's id after the @.
        waitFor(() -> folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 1, 1);
        waitFor(move::isFinishing);
        assertEquals("Plan 2026.txt@f-docs", entry("User", "u-0001", "f-plan"));

        page.findViewById(R.id.send_to_contact_function).performClick();
        // Sending opens a contact dialog, and the wait covers both its creation and its showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pickInDialog("Bob Li");
        // The send is checked on the server side, where the session with the chosen contact
        // records the file's full name as its last message.
        waitFor(() -> "Plan 2026.txt".equals(server.sessionOf("alice", "u-0002").get("last_message")));

        page.findViewById(R.id.more_function).performClick();
        settle();
        pickInDialog("Delete");
        // Delete asks for confirmation; the positive button confirms it, after which the page
        // finishes and the server no longer has the entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
        assertEquals(null, entry("User", "u-0001", "f-plan"));
    }

    @Test
    public void searchAndTheTypeFilter() throws Exception {
        Activity home = openDropbox();
        View files = ((ViewPager) home.findViewById(R.id.dropbox_pager)).getChildAt(0);

        EditText search = files.findViewById(R.id.dropbox_search_input);
        // The uppercase query still finds Plan.txt, so this search is not case-sensitive; it runs
        // on the IME search action rather than on typing.
        search.setText("PLA");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = files.findViewById(R.id.dropbox_search_result);
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("Plan.txt", ((Dropbox) results.getAdapter().getItem(0)).getFullName());
        assertEquals(View.VISIBLE, results.getVisibility());

        // The query is cleared before the type filter is used, which opens a popup whose grid
        // lists the types.
        search.setText("");
        files.findViewById(R.id.dropbox_type_filter).performClick();
        AdapterView<?> types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.file_type_grid);
        types.performItemClick(null, 1, 1);
        AdapterView<?> grid = files.findViewById(R.id.dropbox_image_grid);
        // Type 1 switches to the image grid, holding only the logo; mFileName carries the name
        // without extension.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Logo", ((Dropbox) grid.getAdapter().getItem(0)).mFileName);

        files.findViewById(R.id.dropbox_type_filter).performClick();
        types.performItemClick(null, 2, 2);
        // Type 2 leaves the list showing only the text file.
        assertEquals(Arrays.asList("Plan.txt"), names(home));
    }

    @Test
    public void anImageOpensInTheViewerAndOtherFilesOnTheFilePage() throws Exception {
        Activity home = openDropbox();

        Activity image = openFile(home, "Logo.png");
        // An image opens in the viewer layout, with the file layout gone.
        assertEquals(View.VISIBLE, image.findViewById(R.id.image_detail_layout).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.file_detail_layout).getVisibility());

        Activity page = openFile(home, "Plan.txt");
        assertEquals(View.GONE, page.findViewById(R.id.image_detail_layout).getVisibility());
        // A text file opens on the file page, whose title shows the name without its extension.
        assertEquals("Plan", ((TextView) page.findViewById(R.id.file_name)).getText().toString());
        page.findViewById(R.id.preview_online).performClick();
        ViewPager preview = page.findViewById(R.id.preview_image_pager);
        // Online preview fills a pager that becomes visible with a single page for this file.
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals(1, preview.getAdapter().getCount());
    }

    @Test
    public void sharedSpacesFollowOwnershipAndTheReadOnlySetting() throws Exception {
        Activity home = openDropbox();
        ViewPager pager = home.findViewById(R.id.dropbox_pager);
        // Page 1 of the pager holds the shared spaces; the wait is for the organisation's name to
        // show there.
        pager.setCurrentItem(1);
        settle();
        View orgs = pager.getChildAt(1);
        waitFor(() -> find(orgs, TextView.class, "Product team") != null);

        // A discussion's file is the uploader's: alice may not rename bob's roadmap.
        ((android.widget.ExpandableListView) orgs.findViewById(R.id.dropbox_org_list)).performItemClick(null, 2, 2);
        // Flat position 2 of the organisation list opens the discussion space.
        Activity discussion = open(nextStarted());
        waitFor(() -> names(discussion).contains("Roadmap.txt"));
        Activity roadmap = openFile(discussion, "Roadmap.txt");
        roadmap.findViewById(R.id.more_function).performClick();
        settle();
        // The toast shadow is reset first, so the latest toast can only come from this rename
        // pick.
        ShadowToast.reset();
        pickInDialog("Rename");
        assertEquals("You have no right to rename this file", ShadowToast.getTextOfLatestToast());

        // Alice runs the organisation: she makes its public area read-only, which hides the file actions.
        find(orgs, TextView.class, "Set").performClick();
        // The setting screen opens from the Set label; switching read-only on is confirmed when
        // the organisation row shows "Read only".
        Activity setting = open(nextStarted());
        setting.findViewById(R.id.dropbox_read_only).performClick();
        waitFor(() -> find(orgs, TextView.class, "Read only") != null);
        ((android.widget.ExpandableListView) orgs.findViewById(R.id.dropbox_org_list)).performItemClick(null, 1, 1);
        // Flat position 1 opens the public area, which is now read-only.
        Activity publicArea = open(nextStarted());
        waitFor(() -> names(publicArea).contains("Handbook.pdf"));
        // The file page's bottom action bar is gone and the upload button is not shown.
        assertEquals(View.GONE, openFile(publicArea, "Handbook.pdf").findViewById(R.id.file_detail_bottom_layout).getVisibility());
        assertFalse(publicArea.findViewById(R.id.dropbox_upload).isShown());
    }
}
