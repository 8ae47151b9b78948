/*
 * Exercises the Storage tab against the stub server: listing, opening folders, delete, rename,
 * downloads and recreation. openStorage logs in, registers the download service's binder for
 * bindService, selects the tab and waits for the root rows; the other helpers then read the
 * current list through the container field and drive taps, long-press menus and dialogs, idling
 * the main looper after each so posted work runs. Checks compare what the list shows,
 * single-letter group headers included, with what the stub now holds. Download tests hold the
 * ShadowDownloadManager class lock while a request is enqueued and given its status, so the app
 * reads only the final status.
 */
package com.valnenor.dropsend.app.fragments.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.api.model.storage.StorageContentNew;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.activities.shell.ShellActivity;
import com.valnenor.dropsend.app.fragments.details.FileDetailsFragment;
import com.valnenor.dropsend.app.fragments.details.ImageDetailFragment;
import com.valnenor.dropsend.app.manager.DownloadUtil;
import com.valnenor.dropsend.app.services.DownloadNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class StorageTest extends StubTest {

    /**
     * Reassigned after each recreation so view and string lookups use the live activity.
     */
    private Activity shell;
    /**
     * The Storage tab's container; list, details, tap and select all read its current child, so it
     * must be set before any of them is used and set again after a recreation.
     */
    private StorageContainerFragment storage;

    /** Logs in, opens the Storage tab and waits for the root list. */
    private void openStorage() throws Exception {
        shell = loginBusiness();
        // Robolectric creates no bound service itself: bindService gets the binder the app's service gives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(shell, DownloadNotificationService.class),
                Robolectric.buildService(DownloadNotificationService.class).create().get().onBind(null));
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("STORAGE_TAG");
        // Runs the tab switch and its fragment transactions before the container is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        storage = (StorageContainerFragment) ((FragmentActivity) shell).getSupportFragmentManager().findFragmentByTag("STORAGE_TAG");
        // The root shows its folders first, then a header row "W" ahead of welcome.txt.
        shows("Archive", "Projects", "W", "welcome.txt");
    }

    private ListView list() {
        Fragment list = storage.getCurrentFragment();
        // Gives null while the current screen is not a list or its view is gone, such as when
        // details are showing; rows(null) then returns an empty list, so the wait simply keeps
        // going.
        return list instanceof StorageListFragment && list.getView() != null ? (ListView) list.getView().findViewById(R.id.list) : null;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Every adapter item, header rows included, is read as StorageContentNew; a header's name
        // is its letter.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) rows.add(((StorageContentNew) list.getAdapter().getItem(i)).getName());
        return rows;
    }

    /** Waits until the storage list shows these rows, letter headers included. */
    private void shows(final String... rows) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list()).equals(Arrays.asList(rows));
                }
            });
        } catch (AssertionError e) {
            // Replaces the wait's failure with the rows actually shown, which tells more than a
            // plain timeout.
            throw new AssertionError("the list shows " + rows(list()));
        }
    }

    private static List<Object> stubNames(String folderId) {
        List<Object> names = new ArrayList<>();
        // Names come in the stub's own order, with no headers and no sorting; "" is the root's id
        // as used in these tests.
        for (Map<String, Object> item : stub.folderItems(BUSINESS, folderId)) names.add(item.get("name"));
        return names;
    }

    private View row(String name) {
        // The name must be shown: indexOf gives -1 otherwise.
        int pos = rows(list()).indexOf(name);
        return list().getAdapter().getView(pos, null, list());
    }

    private void tap(String name) {
        int pos = rows(list()).indexOf(name);
        list().performItemClick(row(name), pos, list().getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row and picks the entry with this label in the menu it opens. */
    private void longPress(String name, int label) {
        int pos = rows(list()).indexOf(name);
        // Calls the long-click listener directly with the same arguments a real long press would
        // pass.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(name), pos, list().getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
        // The long-press menu is a dialog whose custom frame holds a ListView of plain string
        // labels, so entries are matched by text.
        ListView menu = (ListView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The loop does not stop at a match, so every entry with that label is clicked; the
            // position also stands in as the id.
            if (shell.getString(label).equals(menu.getAdapter().getItem(i))) menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a selection mode from its toolbar button, selects one file and taps the mode's action. */
    private void select(int button, String name, int action) {
        // The toolbar button starts the selection mode, so the following tap selects the row
        // instead of opening it.
        storage.getCurrentFragment().getView().findViewById(button).performClick();
        tap(name);
        // The mode's action is looked up in the activity, where the mode's menu views live.
        shell.findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK in the dialog on top (delete confirmation, rename). */
    private static void ok() {
        // The dialog on top must have an R.id.ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText nameField() {
        // The rename dialog puts its EditText as the first child of the conteiner frame.
        return (EditText) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.conteiner)).getChildAt(0);
    }

    private FileDetailsFragment details() throws Exception {
        return waitFor(new Callable<FileDetailsFragment>() {
            public FileDetailsFragment call() {
                Fragment f = storage.getCurrentFragment();
                // A non-null view means the details screen has been created, not just added.
                return f instanceof FileDetailsFragment && f.getView() != null ? (FileDetailsFragment) f : null;
            }
        });
    }

    /** Robolectric's DownloadManager; its polling readers wait on ShadowDownloadManager.class. */
    private ShadowDownloadManager.ShadowRequest enqueued(long id, long fileId, String name) {
        // Checks the enqueued request: a URL built from the stub's port and the file id, a
        // destination in the public Downloads folder under the file's name, and a first header of
        // Cookie carrying SessionID.
        ShadowDownloadManager downloads = Shadow.extract(shell.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        // For example, file id 8 gives ".../storage/download?file_ids[]=8".
        assertEquals("https://localhost:" + stub.port() + "/storage/download?file_ids[]=" + fileId, request.getUri().toString());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        assertEquals(target.getPath(), request.getDestination().getPath());
        Pair<String, String> cookie = request.getRequestHeaders().get(0);
        assertEquals("Cookie", cookie.first);
        assertTrue(cookie.second, cookie.second.contains("SessionID="));
        return request;
    }

    @Test
    public void theRootAndAnOpenedFolderListTheStubsItems() throws Exception {
        openStorage();
        tap("Projects");
        // Projects holds the folder Logo, then header "P" and plan.txt.
        shows("Logo", "P", "plan.txt");
        shell.onBackPressed();
        shows("Archive", "Projects", "W", "welcome.txt");
        tap("welcome.txt");
        assertEquals("welcome.txt", ((TextView) details().getView().findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void theShellActivitysStorageTabShowsTheRootList() throws Exception {
        loginBusiness();
        ShellActivity shellActivity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // In ShellActivity the action-bar tab at index 3 opens the container tagged "storageTag".
        shellActivity.getSupportActionBar().selectTab(shellActivity.getSupportActionBar().getTabAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        storage = (StorageContainerFragment) shellActivity.getSupportFragmentManager().findFragmentByTag("storageTag");
        shows("Archive", "Projects", "W", "welcome.txt");
    }

    @Test
    public void aFolderStaysOpenAfterADeleteInIt() throws Exception {
        openStorage();
        tap("Projects");
        shows("Logo", "P", "plan.txt");
        longPress("plan.txt", R.string.pop_up_menu_delete);
        ok();
        // Deleting the folder's only file also removes its "P" header, while the folder stays
        // open.
        shows("Logo");
        // The stub's Projects folder has id "9"; only Logo is left in it.
        assertEquals(Arrays.asList("Logo"), stubNames("9"));
        shell.onBackPressed();
        shows("Archive", "Projects", "W", "welcome.txt");
        // Back from the folder must return to the root without finishing the activity.
        assertFalse(shell.isFinishing());
    }

    @Test
    public void deletesAFileFromTheSelectionModeAndAFolderFromTheLongPressMenu() throws Exception {
        openStorage();
        select(R.id.ivDelete, "welcome.txt", R.id.menu_delete);
        ok();
        // The "W" header disappears along with its last file.
        shows("Archive", "Projects");
        longPress("Archive", R.string.pop_up_menu_delete);
        ok();
        shows("Projects");
        // Only Projects is left at the root in the stub.
        assertEquals(Arrays.asList("Projects"), stubNames(""));
    }

    @Test
    public void aRenameFromTheLongPressMenuReachesTheStubAndTheList() throws Exception {
        openStorage();
        longPress("welcome.txt", R.string.pop_up_menu_rename);
        // The rename dialog offers the name without its extension; the extension is added back on
        // save, so "2024 welcome" becomes "2024 welcome.txt".
        assertEquals("welcome", nameField().getText().toString());
        nameField().setText("2024 welcome");
        ok();
        // A name starting with a digit is grouped under "#", which comes after the folders.
        shows("Archive", "Projects", "#", "2024 welcome.txt");
        // The stub's order puts the renamed file after both folders, in a different order from the
        // list.
        assertEquals(Arrays.asList("Projects", "Archive", "2024 welcome.txt"), stubNames(""));
    }

    @Test
    public void aRenameFromTheDetailsScreenReachesTheStubAndTheList() throws Exception {
        openStorage();
        tap("welcome.txt");
        final TextView fileName = details().getView().findViewById(R.id.file_name);
        // ibEdit opens the same rename dialog that the long-press menu uses.
        details().getView().findViewById(R.id.ibEdit).performClick();
        nameField().setText("hello");
        ok();
        // The title changes only once the stub has answered, with the extension added back.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fileName.getText().toString().equals("hello.txt");
            }
        });
        assertEquals(Arrays.asList("Projects", "Archive", "hello.txt"), stubNames(""));
        shell.onBackPressed();
        shows("Archive", "Projects", "H", "hello.txt");
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        openStorage();
        longPress("welcome.txt", R.string.pop_up_menu_rename);
        EditText name = nameField();
        name.setText("");
        ok();
        // The empty name sets an error on the field instead of renaming, and the stub is left
        // unchanged.
        assertEquals(shell.getString(R.string.error_name_cant_empty), String.valueOf(name.getError()));
        assertEquals(Arrays.asList("Projects", "Archive", "welcome.txt"), stubNames(""));
    }

    @Test
    public void aDownloadEnqueuesTheStubUrlWithTheCookieAndReportsAFailure() throws Exception {
        openStorage();
        // While the lock is held the app cannot read the request, so it sees only the status set
        // below.
        synchronized (ShadowDownloadManager.class) {
            select(R.id.ivDownload, "welcome.txt", R.id.menu_download);
            // Id 0 is the first request enqueued in this test.
            enqueued(0, 8, "welcome.txt").setStatus(DownloadManager.STATUS_FAILED);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A failed status must end in the failure toast.
                return "Load failed!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aCancelKeepsTheDownloadsThatFinishedBefore() throws Exception {
        openStorage();
        synchronized (ShadowDownloadManager.class) {
            longPress("welcome.txt", R.string.pop_up_menu_download);
            enqueued(0, 8, "welcome.txt").setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // DownloadUtil's count drops to 0 once the only download has finished.
                return DownloadUtil.getInstance().getCount() == 0;
            }
        });
        longPress("welcome.txt", R.string.pop_up_menu_download);
        // A second download is started and then cancelled from the list's bCancel button.
        storage.getCurrentFragment().getView().findViewById(R.id.bCancel).performClick();
        ShadowDownloadManager downloads = Shadow.extract(shell.getSystemService(Context.DOWNLOAD_SERVICE));
        // The finished request 0 is kept, while the cancelled request 1 is removed.
        assertNotNull(downloads.getRequest(0));
        assertNull(downloads.getRequest(1));
    }

    @Test
    public void downloadsFromTheLongPressMenuAndTheDetailsScreenWhereAnImageThenOpensItsPreview() throws Exception {
        openStorage();
        synchronized (ShadowDownloadManager.class) {
            longPress("welcome.txt", R.string.pop_up_menu_download);
            enqueued(0, 8, "welcome.txt").setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        tap("Projects");
        shows("Logo", "P", "plan.txt");
        tap("Logo");
        shows("L", "logo.png");
        tap("logo.png");
        final View preview = details().getView().findViewById(R.id.ivPreview);
        synchronized (ShadowDownloadManager.class) {
            details().getView().findViewById(R.id.ivDownload).performClick();
            // Id 1 is the second request in this test, for file id 12, logo.png.
            ShadowDownloadManager.ShadowRequest request = enqueued(1, 12, "logo.png");
            // Robolectric's DownloadManager fetches nothing: put the stub's bytes where the request says.
            File target = new File(request.getDestination().getPath());
            target.getParentFile().mkdirs();
            // The stub's bytes for file 12 are written to the destination so the app finds a real
            // image there.
            Files.write(target.toPath(), stub.fileBytes(BUSINESS, 12));
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The preview appears only after the image download succeeds.
                return preview.getVisibility() == View.VISIBLE;
            }
        });
        preview.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storage.getCurrentFragment() instanceof ImageDetailFragment;
            }
        });
    }

    @Test
    public void aSecondDownloadStartedWhileTheFirstRunsGivesItsOwnId() throws Exception {
        DownloadUtil util = DownloadUtil.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // Both downloads are started before either ends; null is passed as the third argument.
        long first = util.starSingleStorageDownload(app, gson.fromJson("{\"file_id\":8,\"name\":\"welcome.txt\"}", FolderItem.class), null);
        long second = util.starSingleStorageDownload(app, gson.fromJson("{\"file_id\":12,\"name\":\"logo.png\"}", FolderItem.class), null);
        // Cancels both so nothing stays queued.
        util.cancel();
        // The ids follow each other, so the second download gets its own id.
        assertEquals(first + 1, second);
    }

    @Test
    public void theListAndTheDetailsScreenComeBackAfterARotation() throws Exception {
        // The login is done by hand so that NavigationActivity is built by a controller, which can
        // recreate it.
        final Activity login = fillLogin(BUSINESS, BUSINESS_PASSWORD, "localhost:" + stub.port());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(login, DownloadNotificationService.class),
                Robolectric.buildService(DownloadNotificationService.class).create().get().onBind(null));
        // The activity is built from the intent the login started, which waitFor awaits.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(login).getNextStartedActivity();
            }
        })).setup();
        shell = controller.get();
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("STORAGE_TAG");
        shadowOf(Looper.getMainLooper()).idle();
        storage = (StorageContainerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("STORAGE_TAG");
        shows("Archive", "Projects", "W", "welcome.txt");
        // recreate rebuilds the activity as a configuration change does; the list must come back
        // filled.
        shell = controller.recreate().get();
        shows("Archive", "Projects", "W", "welcome.txt");
        tap("welcome.txt");
        // Recreating while details are showing must bring back the same file's details.
        shell = controller.recreate().get();
        assertEquals("welcome.txt", ((TextView) details().getView().findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void aRenameThatFailsAfterTheDetailsScreenWasLeftEndsQuietly() throws Exception {
        openStorage();
        tap("welcome.txt");
        details().getView().findViewById(R.id.ibEdit).performClick();
        nameField().setText("hello");
        try {
            // The stub answers nothing while its lock is held; it stops before it answers.
            synchronized (stub) {
                ok();
                // The details screen is left before that failure reaches the app.
                shell.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                stub.stop();
            }
            // The loading dialog must still close even though its screen has gone.
            final Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !loading.isShowing();
                }
            });
        } finally {
            // The stub has been stopped, so the field is cleared whether or not the wait passed.
            stub = null;
        }
    }
}
