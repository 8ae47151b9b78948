/*
 * Exercises the Inbox tab end to end: the stub has PERSONAL send files to BUSINESS, the business
 * account logs in, and the tests drive the list, the details screen and downloads. inbox() also
 * points external storage at a temp folder. It binds DownloadNotificationService to a
 * Robolectric-built instance, whose started commands runStartedService replays by hand. screen and
 * listOf look up the fragment currently shown inside the INBOX_TAG container, so they follow
 * navigation from the list to details and back. Other tests swap Api.dataService to fake a dead
 * network or an empty delete reply. One drives DownloadUtil directly through ShadowDownloadManager
 * request states.
 */
package com.valnenor.dropsend.app.fragments.inbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.api.model.inbox.InboxCategory;
import com.valnenor.dropsend.api.model.inbox.InboxFileNew;
import com.valnenor.dropsend.api.model.inbox.InboxItem;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.details.FileDetailsFragment;
import com.valnenor.dropsend.app.fragments.details.ImageDetailFragment;
import com.valnenor.dropsend.app.manager.DownloadUtil;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.net.network.retrofit.DataService;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.services.DownloadNotificationService;
import com.valnenor.dropsend.app.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;

public class InboxTest extends StubTest {

    /**
     * Shared by all tests in the class and created the first time inbox runs.
     */
    private static Path sdcard;
    /**
     * The activity after login; tests that rotate replace it with the recreated one.
     */
    private FragmentActivity shell;
    /**
     * The controller whose instance is bound for the details screen and whose commands
     * runStartedService delivers.
     */
    private ServiceController<DownloadNotificationService> service;

    /** Paula sends the files (form fields of storage/send.json) to Bruno; Bruno logs in and opens the Inbox tab. */
    private ListView inbox(String sendForm, final int rows) throws Exception {
        // The form fields follow the recipient, so "file_ids=1,7" sends two files, which appear as
        // three rows with the date header.
        stub.sendAs(PERSONAL, "recipients=" + BUSINESS + "&" + sendForm);
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, public Downloads lies under external storage, where the FileProvider of
        // the completion notification looks; one folder per JVM, since FileProvider caches it.
        if (sdcard == null) sdcard = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // The details screen binds DownloadNotificationService; the framework hands it this instance.
        service = Robolectric.buildService(DownloadNotificationService.class).create();
        // onBind(null) gives the binder that bindService hands to the details screen for this
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadNotificationService.class), service.get().onBind(null));
        shell = (FragmentActivity) loginBusiness();
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("INBOX_TAG");
        final ListView list = (ListView) screen(InboxListFragment.class).requireView().findViewById(R.id.inbox_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count includes header rows, so one file shows as a date header plus the
                // file, 2 rows.
                return list.getCount() == rows;
            }
        });
        return list;
    }

    /** The screen shown in the Inbox tab's container, once it is of the given class. */
    private <T extends Fragment> T screen(final Class<T> type) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                BaseFragment container = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag("INBOX_TAG");
                Fragment f = container == null ? null : container.getCurrentFragment();
                // Null until the container's current fragment is of the wanted class and resumed,
                // so a screen still in transition is never returned.
                return type.isInstance(f) && f.isResumed() ? type.cast(f) : null;
            }
        });
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof InboxFileNew && name.equals(((InboxFileNew) row).getName())) {
                // The click carries the row's position and adapter id; no row view is passed.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Header rows never match, because only InboxFileNew rows are compared by name.
        throw new AssertionError(name + " not listed");
    }

    private FileDetailsFragment details(String sendForm, String name) throws Exception {
        // Two rows: the date header and the single file sent.
        tap(inbox(sendForm, 2), name);
        return screen(FileDetailsFragment.class);
    }

    /** Runs the command that the details screen sent to DownloadNotificationService. */
    private void runStartedService() {
        Intent started;
        // Started services are taken in order, skipping any other component, until the
        // DownloadNotificationService intent comes up; if none was started, started becomes null
        // and the loop throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DownloadNotificationService.class.getName()));
        // startCommand(0, 1) delivers the intent with no flags and start id 1 to the instance
        // already created in inbox.
        service.withIntent(started).startCommand(0, 1);
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static File downloaded(String name) {
        // Downloads resolves under the temp folder set as the external storage public directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static String latestNotificationChannel() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is read; each test that calls this runs a single download.
        return shadowOf(nm).getAllNotifications().get(0).getChannelId();
    }

    @Test
    public void theListShowsTheReceivedFileUnderItsHeader() throws Exception {
        ListView list = inbox("file_ids=1", 2);
        // The header shows the send date in DateFormat MEDIUM, which is today for a file just
        // sent.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()),
                ((InboxCategory) list.getItemAtPosition(0)).toString());
        assertEquals("readme.txt", ((InboxFileNew) list.getItemAtPosition(1)).getName());
    }

    @Test
    public void detailsShowTheSenderAndSize() throws Exception {
        View view = details("file_ids=1", "readme.txt").requireView();
        assertEquals(PERSONAL, ((TextView) view.findViewById(R.id.addressMail)).getText().toString());
        // The expected text is built from the stub's bytes of file 1 through Utils.fileSize and
        // the file_details_file_size format.
        String size = Utils.fileSize(shell, stub.fileBytes(PERSONAL, 1).length);
        assertEquals(shell.getString(R.string.file_details_file_size, size), ((TextView) view.findViewById(R.id.file_size)).getText().toString());
    }

    @Test
    public void aDownloadWritesTheFileIntoDownloadsAndPreviewShowsIt() throws Exception {
        FileDetailsFragment details = details("file_ids=7", "sunset.png");
        details.requireView().findViewById(R.id.ivDownload).performClick();
        // The download click only sends a service intent; the command must be run here for any
        // download to happen.
        runStartedService();
        waitForToast(shell.getString(R.string.download_notification_msg_complete));
        // The saved bytes must match the stub's copy exactly.
        assertArrayEquals(stub.fileBytes(PERSONAL, 7), Files.readAllBytes(downloaded("sunset.png").toPath()));
        assertEquals(DropsendApplication.CHANNEL_ID, latestNotificationChannel());

        View preview = details.requireView().findViewById(R.id.ivPreview);
        // The preview button must be visible once the download has finished.
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        final ImageView image = (ImageView) screen(ImageDetailFragment.class).requireView().findViewById(R.id.ivPreview);
        assertNotNull(waitFor(new Callable<Object>() {
            public Object call() {
                // Picasso's dispatcher holds results for 200 ms of the (paused) clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return image.getDrawable();
            }
        }));
    }

    @Test
    public void aSmallTextFileIsTheFileNotAnErrorReply() throws Exception {
        long id = stub.storeAs(PERSONAL, "note.txt", "Bruno, the plan is in Projects. Call me on Monday. Paula\n".getBytes("UTF-8"));
        // The stored size is pinned at 57 bytes (56 characters plus the newline), so the download
        // under test is a short text body that must be saved as the file itself.
        assertEquals(57, stub.fileBytes(PERSONAL, id).length);
        details("file_ids=" + id, "note.txt").requireView().findViewById(R.id.ivDownload).performClick();
        runStartedService();
        waitForToast(shell.getString(R.string.download_notification_msg_complete));
        assertArrayEquals(stub.fileBytes(PERSONAL, id), Files.readAllBytes(downloaded("note.txt").toPath()));
    }

    @Test
    public void aDownloadWithAWrongPasswordWritesNothingAndReportsTheError() throws Exception {
        // The file was sent with the password "secret", and the dialog below enters "guess".
        details("file_ids=1&password=secret", "readme.txt").requireView().findViewById(R.id.ivDownload).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(R.id.conteiner)).getChildAt(0)).setText("guess");
        // OK in the password dialog sends the entered password along with the download command.
        ask.findViewById(R.id.ok).performClick();
        runStartedService();
        waitForToast(shell.getString(R.string.download_notification_msg_failed));
        // A failed download leaves no file in Downloads.
        assertFalse(downloaded("readme.txt").exists());
        NotificationManager nm = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
        // The server's error message appears as the notification's sub text.
        assertEquals("Wrong password", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void deleteRemovesTheFilesFromTheStubAndTheList() throws Exception {
        // Two files give three rows: the header, readme.txt and sunset.png.
        ListView list = inbox("file_ids=1,7", 3);
        // In the list's delete mode: select readme.txt, tap Delete, confirm.
        screen(InboxListFragment.class).requireView().findViewById(R.id.ivDelete).performClick();
        // In delete mode a tap selects the row instead of opening details.
        tap(list, "readme.txt");
        // The delete item sits in the action mode bar, so it is found by walking the decor view
        // rather than through the options menu.
        assertTrue(tapActionItem(shell.getWindow().getDecorView(), R.id.menu_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After the confirmation, the newest list must shrink to the header plus sunset.png.
        list = listOf(2);
        assertEquals(1, stub.receivedFiles(BUSINESS).size());
        assertEquals("sunset.png", ((InboxFileNew) list.getItemAtPosition(1)).getName());

        // From the details screen: Delete, confirm; the tab shows the new, empty list.
        tap(list, "sunset.png");
        screen(FileDetailsFragment.class).requireView().findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // An empty list has no rows at all, not even a header.
        listOf(0);
        assertEquals(0, stub.receivedFiles(BUSINESS).size());
        BaseFragment container = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag("INBOX_TAG");
        // No back stack entries means the details screen was not left beneath the new list.
        assertEquals(0, container.getChildFragmentManager().getBackStackEntryCount());
    }

    /** The list of the newest list screen, once it has that many rows. */
    private ListView listOf(final int rows) throws Exception {
        return waitFor(new Callable<ListView>() {
            public ListView call() {
                BaseFragment container = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag("INBOX_TAG");
                Fragment f = container.getCurrentFragment();
                // Null until the current fragment is a resumed InboxListFragment whose list has
                // the wanted row count, so a list from before a reload is not returned.
                if (!(f instanceof InboxListFragment) || !f.isResumed()) return null;
                ListView list = (ListView) f.requireView().findViewById(R.id.inbox_list);
                return list.getCount() == rows ? list : null;
            }
        });
    }

    /** Taps the action bar (or action mode) button of the menu item with that id. */
    private static boolean tapActionItem(View view, int id) {
        // A view is clicked only if it is an action item bound to a menu item with that id; views
        // with no item data are skipped.
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData() != null
                && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
            return view.performClick();
        }
        // Otherwise the children are searched depth-first; the condition ends the loop at once for
        // views that are not groups, and the first click that returns true stops the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapActionItem(((ViewGroup) view).getChildAt(i), id)) return true;
        }
        return false;
    }

    @Test
    public void theListsHeaderAndFileRowsSortTogether() throws Exception {
        ListView list = inbox("file_ids=1", 2);
        InboxItem header = (InboxItem) list.getItemAtPosition(0);
        InboxItem file = (InboxItem) list.getItemAtPosition(1);
        // Sorting a header together with a file must not throw, and compareTo must give opposite
        // signs when the two are compared each way.
        Collections.sort(Arrays.asList(header, file));
        assertEquals(-header.compareTo(file), file.compareTo(header));
    }

    @Test
    public void afterARotationTheListIsFilledAndOpensDetails() throws Exception {
        inbox("file_ids=1", 2);
        // shell is reassigned to the activity that rotate returns, so later lookups use the new
        // fragment manager.
        shell = rotate(shell, "INBOX_TAG");
        tap(listOf(2), "readme.txt");
        screen(FileDetailsFragment.class);
    }

    @Test
    public void aListThatCannotBeFetchedHidesTheProgressAndSaysSo() throws Exception {
        shell = (FragmentActivity) loginBusiness();
        // The network goes down: nothing answers on that port.
        Api.dataService = new RestAdapter.Builder().setEndpoint("https://localhost:1").build().create(DataService.class);
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("INBOX_TAG");
        // The progress view belongs to the parent container fragment, not to the list fragment.
        View progress = screen(InboxListFragment.class).getParentFragment().requireView().findViewById(R.id.login_status);
        waitForToast(shell.getString(R.string.msg_something_wrong));
        // Once the error toast has shown, the progress must be hidden.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aDeleteAnsweredWithAnEmptyBodyClosesTheProgressDialog() throws Exception {
        ListView list = inbox("file_ids=1", 2);
        // The server answers the delete with an empty body.
        Api.dataService = new RestAdapter.Builder().setEndpoint(ApiHelper.getBaseUri()).setClient(new Client() {
            // Each request is first sent to the real stub through UrlConnectionClient.
            public Response execute(Request request) throws IOException {
                Response r = new UrlConnectionClient().execute(request);
                // Only URLs containing "delete" get their body replaced with zero bytes of
                // application/json; the status, reason and headers are kept.
                return !request.getUrl().contains("delete") ? r
                        : new Response(r.getUrl(), r.getStatus(), r.getReason(), r.getHeaders(), new TypedByteArray("application/json", new byte[0]));
            }
        }).build().create(DataService.class);
        tap(list, "readme.txt");
        screen(FileDetailsFragment.class).requireView().findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The newest dialog after the confirmation is taken as the progress dialog.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the stub has deleted the file, and the progress dialog is
                // closed.
                return stub.receivedFiles(BUSINESS).isEmpty() && !progress.isShowing();
            }
        });
    }

    @Test
    public void anInboxDownloadOfDownloadUtilReportsItsEndOnceWithTheCountLeft() throws Exception {
        // CopyOnWriteArrayList lets the listener add entries from whichever thread reports the end
        // while the test thread reads the list.
        final List<String> ends = new CopyOnWriteArrayList<>();
        DownloadUtil util = DownloadUtil.getInstance();
        // The count taken before the download is the value expected as the listener's left
        // argument.
        int before = util.getCount();
        // Gson fills the FolderItem from the JSON fields file_id and name.
        FolderItem item = new Gson().fromJson("{\"file_id\":5,\"name\":\"notes.txt\"}", FolderItem.class);
        long id = util.starSingleInboxDownload(RuntimeEnvironment.getApplication(), item, "token", new DownloadUtil.DownloadListener() {
            public void loadProgress(long bytesSoFar, long total) {
            }

            public void startDownload() {
            }

            public void loadException(int code, String message) {
            }

            public void loadFinish(int status, int left) {
                ends.add(status + "/" + left);
            }
        });
        ShadowDownloadManager downloads = Shadow.extract(util.getManager());
        // The shadow request lets the test change the status DownloadManager reports for this id.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        // Pending: polled, not ended.
        Thread.sleep(300);
        // While the status is still pending, 300 ms pass without an end being reported.
        assertEquals(List.of(), ends);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ends.isEmpty();
            }
        });
        // A second pause checks that the end is reported once and not on later polls; the expected
        // entry is "8/" plus before, since STATUS_SUCCESSFUL is 8.
        Thread.sleep(300);
        assertEquals(List.of(DownloadManager.STATUS_SUCCESSFUL + "/" + before), ends);
    }
}
