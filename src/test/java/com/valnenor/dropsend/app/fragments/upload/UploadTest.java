/*
 * Drives uploads end to end, through the UI and through the bound upload service, against a stub
 * server, then checks what the server stored. UI tests log in, open the upload screen from Home or
 * the Storage tab, and answer the document picker with content URIs whose bytes are served from
 * memory. Each test then polls the server's folder listing for the file. Other tests call the
 * service's binder directly and hook its listener callbacks to cancel or start uploads at chosen
 * moments. The setup method gives every test a fresh manager singleton and service binding.
 */
package com.valnenor.dropsend.app.fragments.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.IUploadListener;
import com.valnenor.dropsend.IUploadServices;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.api.model.storage.StorageContentNew;
import com.valnenor.dropsend.app.activities.login.LoginActivity;
import com.valnenor.dropsend.app.activities.settings.SettingsItem;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.home.HomeFragment;
import com.valnenor.dropsend.app.fragments.storage.StorageListFragment;
import com.valnenor.dropsend.app.manager.UploadManager;
import com.valnenor.dropsend.app.net.network.retrofit.MyCookieManager;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.services.UploadNotificationService;
import com.valnenor.dropsend.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class UploadTest extends StubTest {

    /**
     * Set by login and replaced after a user switch; the helpers read whichever values are
     * current.
     */
    private FragmentActivity shell;
    private BaseFragment home;
    /**
     * Created in setup; its binder is what the app receives when it binds, and tests also send it
     * start commands directly.
     */
    private ServiceController<UploadNotificationService> service;

    /** The app binds UploadNotificationService; Robolectric hands the fragment this service's binder. */
    @Before
    public void bindUploadService() throws Exception {
        // UploadManager is a process-wide singleton: each test's app gets a new one.
        Field single = UploadManager.class.getDeclaredField("uploadManager");
        single.setAccessible(true);
        // The field is static, so it is set with a null target; this drops any manager left over
        // from an earlier test.
        single.set(null, null);
        // create() runs the service's onCreate, so the binder taken below belongs to a live
        // service.
        service = Robolectric.buildService(UploadNotificationService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder for this component, so a bindService call from the app for
        // UploadNotificationService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadNotificationService.class), service.get().onBind(null));
    }

    private void login() throws Exception {
        // The Home container is then looked up by its fragment tag in the logged-in shell.
        shell = (FragmentActivity) loginBusiness();
        home = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag("HOME_TAG");
    }

    /** Home's Upload button; waits for the folder list and the free space. */
    private UploadFragment openUpload() throws Exception {
        home.getCurrentFragment().getView().findViewById(R.id.bt_upload).performClick();
        // Polls until the current fragment is the upload screen and both the folder spinner and
        // the storage size text have content. Callers can then pick a folder by label and rely on
        // the free space being known. The fragment is returned only once all three hold.
        return waitFor(new Callable<UploadFragment>() {
            public UploadFragment call() {
                Fragment f = home.getCurrentFragment();
                return f instanceof UploadFragment && ((Spinner) f.getView().findViewById(R.id.spinner)).getCount() > 0
                        && ((TextView) f.getView().findViewById(R.id.tvStorageSize)).length() > 0 ? (UploadFragment) f : null;
            }
        });
    }

    /** A document the picker offers: a content:// URI whose last segment ends in the name, and its bytes. */
    private static Uri document(String name, final byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
        // The supplier builds a new stream on each call, so every read of the URI starts at byte
        // zero, however often the app opens it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            public InputStream get() {
                return new ByteArrayInputStream(bytes);
            }
        });
        return uri;
    }

    /** Answers the picker that the app started with these documents, as the framework does. */
    private void pick(Uri... uris) {
        Intent data = new Intent();
        // One document goes in the intent's data. Two or more go in ClipData, with the first as
        // the clip's initial item and the rest added after it. An empty call would fail at
        // uris[0].
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
            data.setClipData(clip);
        }
        // The picker must be the next activity started for a result. Its request code is checked
        // before the result is delivered with that same intent.
        ShadowActivity.IntentForResult picker = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(15552, picker.requestCode);
        shadowOf(shell).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // Idling the main looper runs the work the result handler posted before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the documents and the folder in the upload screen and taps Send. */
    private void send(UploadFragment upload, String folder, Uri document) {
        upload.getView().findViewById(R.id.btnChooseFile).performClick();
        pick(document);
        Spinner spinner = upload.getView().findViewById(R.id.spinner);
        // Each matching row is selected in turn, so with duplicate labels the last one wins; with
        // no match the spinner keeps its current selection.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().trim().equals(folder)) spinner.setSelection(i);
        }
        upload.getView().findViewById(R.id.send_btn).performClick();
        // Runs what the Send click posted to the main thread. The transfer itself finishes later,
        // which callers wait for on the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] stored(String folderId, String name) throws Exception {
        // Reads from the default stub server.
        return stored(stub, folderId, name);
    }

    /** Waits until the server holds a file of this name in the folder and gives its bytes. */
    private static byte[] stored(final StubServer server, final String folderId, final String name) throws Exception {
        // Polls the folder listing until an item with this name carries a file_id; an entry with
        // the name but no file_id is passed over. That id is then used to fetch the stored bytes.
        Number id = waitFor(new Callable<Number>() {
            public Number call() {
                for (Map<String, Object> item : server.folderItems(BUSINESS, folderId)) {
                    if (name.equals(item.get("name")) && item.containsKey("file_id")) return (Number) item.get("file_id");
                }
                return null;
            }
        });
        return server.fileBytes(BUSINESS, id.longValue());
    }

    private static List<Object> stubNames(String folderId) {
        List<Object> names = new ArrayList<>();
        // Names keep listing order and duplicates, which lets a test count copies of one name.
        for (Map<String, Object> item : stub.folderItems(BUSINESS, folderId)) names.add(item.get("name"));
        return names;
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable: two calls with 1000 give the same
        // bytes, while 1000 and 1001 differ at least in length.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private void backHome() throws Exception {
        // Polls until Home's current fragment is the Home screen again.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.getCurrentFragment() instanceof HomeFragment;
            }
        });
    }

    /** Settings > Upload quality from Home's menu, and a tap on the row of that list. */
    private void chooseQuality(int listId, int row) throws Exception {
        // The settings item must be reported as handled; the settings screen is then taken as the
        // next started activity.
        assertTrue(home.onOptionsItemSelected(shadowOf(shell).getOptionsMenu().findItem(R.id.menu_settings)));
        Activity settings = startNext(shell);
        ListView rows = settings.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the enum constant, so only the upload-quality row
            // is clicked.
            if (rows.getAdapter().getItem(i) == SettingsItem.UPLOAD_QUALITY) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // The row is a position in the list with the given id, on the screen opened by the
        // upload-quality row. Tests pass 1 for the photo or the video list.
        ListView list = startNext(settings).findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Finishing settings returns to the shell for the upload that follows.
        settings.finish();
    }
    @Test
    public void uploadFromHomePutsTheFileIntoTheChosenFolder() throws Exception {
        login();
        // 200000 random bytes, compared whole against the server's copy.
        byte[] bytes = random(200000);
        send(openUpload(), "Projects", document("report.bin", bytes));
        // The folder chosen by the label Projects is read back on the server under id 9.
        assertArrayEquals(bytes, stored("9", "report.bin"));
        // Waiting for Home lets the upload flow finish its UI steps before the test ends.
        backHome();
    }

    @Test
    public void afterASwitchOfUserTheUploadGoesToTheNewLoginsServer() throws Exception {
        login();
        // A completed upload to the original server, so the switch below follows a finished
        // transfer.
        send(openUpload(), "Projects", document("first.bin", random(1000)));
        stored("9", "first.bin");
        backHome();
        // Settings > Switch user; the picker started before is no screen of the app.
        shadowOf(shell).clearNextStartedActivities();
        assertTrue(home.onOptionsItemSelected(shadowOf(shell).getOptionsMenu().findItem(R.id.menu_settings)));
        Activity settings = startNext(shell);
        // Switch user must lead to the login screen, which is checked as the next started
        // activity.
        settings.findViewById(R.id.tvSwitchUser).performClick();
        assertTrue(startNext(settings) instanceof LoginActivity);
        // Port 0 lets the second stub take any free port, which port() reports for the login
        // address; its data lives in a new temporary directory.
        StubServer other = StubServer.start(0, Files.createTempDirectory("other").toFile());
        try {
            // Logging in against the second server gives a new shell, so shell and home are
            // replaced for the rest of the test.
            shell = (FragmentActivity) startNext(fillLogin(BUSINESS, BUSINESS_PASSWORD, "localhost:" + other.port()));
            home = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag("HOME_TAG");
            byte[] bytes = random(2000);
            send(openUpload(), "Projects", document("second.bin", bytes));
            assertArrayEquals(bytes, stored(other, "9", "second.bin"));
            // The original stub must not hold the file, which shows the upload used the new
            // login's server.
            assertFalse(stubNames("9").contains("second.bin"));
            // The run ends before its server stops, so no late error reaches the next test.
            backHome();
        } finally {
            // Stopped in finally, so a failed assertion still releases the second server.
            other.stop();
        }
    }

    @Test
    public void uploadFromTheStorageTabLandsInTheOpenFolderAndTheListShowsIt() throws Exception {
        login();
        final BaseFragment storage = uploadInArchive();
        // 70000 and 1000 bytes; both are expected in folder 13, the folder open after the Archive
        // row is tapped.
        byte[] a = random(70000), b = random(1000);
        // Two URIs, so the picker result carries them as ClipData.
        pick(document("a.bin", a), document("b.bin", b));
        assertArrayEquals(a, stored("13", "a.bin"));
        assertArrayEquals(b, stored("13", "b.bin"));
        // The storage list refreshes asynchronously, so the test polls until both names are rows
        // of the open folder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = list(storage);
                return list != null && rows(list).contains("a.bin") && rows(list).contains("b.bin");
            }
        });
    }

    @Test
    public void twoFilesOverTheFreeSpaceFromTheStorageTabReportTheRefusedOne() throws Exception {
        // The business account with 1500 bytes free: each file fits alone, not both.
        long used = ((Number) stub.account(BUSINESS).get("storage_used")).longValue();
        // Writes a copy of the seed file in which every occurrence of the literal 53687091200
        // becomes used + 1500; the original file stays untouched.
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), new String(Files.readAllBytes(new File("stubs/seed.json").toPath()))
                .replace("53687091200", String.valueOf(used + 1500)).getBytes());
        // The property points the stub's reset at the copy. It is cleared in finally so that later
        // resets read the default seed again.
        System.setProperty("stub.seed", seed.getPath());
        try {
            stub.reset();
        } finally {
            System.clearProperty("stub.seed");
        }
        login();
        final BaseFragment storage = uploadInArchive();
        // a.bin takes 1000 of the 1500 free bytes; b.bin's 1001 more would need 2001 in all.
        pick(document("a.bin", random(1000)), document("b.bin", random(1001)));
        final TextView progress = storage.getCurrentFragment().getView().findViewById(R.id.tvUploadProgress);
        final NotificationManager notifications = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans all notifications for one whose title starts with Upload. String.valueOf turns a
        // missing title into the text null, so an untitled notification is skipped rather than
        // causing a crash.
        Notification done = waitFor(new Callable<Notification>() {
            public Notification call() {
                for (Notification n : shadowOf(notifications).getAllNotifications()) {
                    if (String.valueOf(n.extras.getString(Notification.EXTRA_TITLE)).startsWith("Upload")) return n;
                }
                return null;
            }
        });
        assertEquals(shell.getString(R.string.upload_canceled), done.extras.getString(Notification.EXTRA_TITLE));
        // The progress line must read the error text with 7 appended by string concatenation.
        assertEquals(shell.getString(R.string.upload_msg_error) + 7, progress.getText().toString());
        // Only a.bin may be listed in the Archive folder.
        assertEquals(List.of("a.bin"), stubNames("13"));
    }

    /** Storage tab, the Archive folder, Upload: the picker is open. */
    private BaseFragment uploadInArchive() throws Exception {
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("STORAGE_TAG");
        // Idling lets the tab switch create the Storage container before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        final BaseFragment storage = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag("STORAGE_TAG");
        // Polls until the storage list is loaded and has an Archive row.
        ListView root = waitFor(new Callable<ListView>() {
            public ListView call() {
                ListView list = list(storage);
                return list != null && rows(list).contains("Archive") ? list : null;
            }
        });
        int archive = rows(root).indexOf("Archive");
        // The click passes the adapter's item id for the row, as a real tap would.
        root.performItemClick(root.getAdapter().getView(archive, null, root), archive, root.getAdapter().getItemId(archive));
        shadowOf(Looper.getMainLooper()).idle();
        // The upload menu item is sent straight to the Storage container; callers answer the
        // resulting picker with pick.
        storage.onOptionsItemSelected(shadowOf(shell).getOptionsMenu().findItem(R.id.menu_upload));
        return storage;
    }

    private static ListView list(BaseFragment storage) {
        Fragment f = storage.getCurrentFragment();
        // Null until the current fragment is a storage list with a view, so callers can poll while
        // the screen changes without a crash.
        return f instanceof StorageListFragment && f.getView() != null ? (ListView) f.getView().findViewById(R.id.list) : null;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Every adapter item is cast to StorageContentNew; names come out in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((StorageContentNew) list.getAdapter().getItem(i)).getName());
        return rows;
    }

    @Test
    public void aFileOverTheFreeSpaceIsRefused() throws Exception {
        login();
        Map<String, Object> account = stub.account(BUSINESS);
        // Free space is max minus used, taken from the stub's account record.
        long free = ((Number) account.get("storage_max")).longValue() - ((Number) account.get("storage_used")).longValue();
        File huge = new File(RuntimeEnvironment.getApplication().getCacheDir(), "huge.bin");
        // setLength to free + 1 makes the file one byte larger than the free space without writing
        // its content.
        RandomAccessFile sparse = new RandomAccessFile(huge, "rw");
        sparse.setLength(free + 1);
        sparse.close();
        // A file URI, read by path rather than through a stream registered with document().
        send(openUpload(), "Projects", Uri.fromFile(huge));
        // The refusal must be this exact toast text, the upload screen must stay current and the
        // server must not list the file.
        assertEquals("You can't sending this, please un check som file", ShadowToast.getTextOfLatestToast());
        assertTrue(home.getCurrentFragment() instanceof UploadFragment);
        assertFalse(stubNames("9").contains("huge.bin"));
    }

    @Test
    public void cancelFromTheNotificationStopsTheUploadAndLeavesNothing() throws Exception {
        login();
        final NotificationManager notifications = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
        final String canceled = shell.getString(R.string.upload_canceled);
        // The batch after a cancelled one gets a progress notification with Cancel as well.
        for (final String name : new String[]{"big.bin", "next.bin"}) {
            // 16 * 1024 * 1024 = 16777216 bytes per file.
            send(openUpload(), "Projects", document(name, random(16 * 1024 * 1024)));
            // Waits for a non-zero progress bar on the progress screen, so the transfer has begun
            // before notifications are checked.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    Fragment f = home.getCurrentFragment();
                    return f instanceof FileUploadFragment && ((ProgressBar) f.getView().findViewById(R.id.progress_bar)).getProgress() > 0;
                }
            });
            // The upload screen shows its own progress, so there is no progress notification yet.
            Notification before = shadowOf(notifications).getNotification(UploadManager.uploadNotificationsId);
            // In the second round the notification may still carry the first round's cancelled
            // title, which is accepted.
            assertTrue(before == null || canceled.equals(before.extras.getString(Notification.EXTRA_TITLE)));
            ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("INBOX_TAG");
            // After switching to the Inbox tab, the test waits for a progress notification titled
            // with this file's name.
            Notification progress = waitFor(new Callable<Notification>() {
                public Notification call() {
                    Notification n = shadowOf(notifications).getNotification(UploadManager.uploadNotificationsId);
                    return n != null && name.equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
                }
            });
            // The notification must be posted on the application's channel.
            assertEquals(DropsendApplication.CHANNEL_ID, progress.getChannelId());
            // The first action's pending intent is unwrapped to its saved intent and delivered to
            // the service as a start command, as tapping Cancel would.
            service.withIntent(shadowOf(progress.actions[0].actionIntent).getSavedIntent()).startCommand(0, 1);
            // The same notification id must then carry the cancelled title.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    Notification n = shadowOf(notifications).getNotification(UploadManager.uploadNotificationsId);
                    return canceled.equals(n.extras.getString(Notification.EXTRA_TITLE));
                }
            });
            // The pause and idle give a late failure time to show as a connection-error toast,
            // which must not appear.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(shell.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
            // The cancelled file must be absent from Projects.
            assertFalse(stubNames("9").contains(name));
            ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("HOME_TAG");
            shadowOf(Looper.getMainLooper()).idle();
            // Back is pressed until Home is current, so the next round opens the upload screen
            // from Home.
            while (!(home.getCurrentFragment() instanceof HomeFragment)) {
                shell.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Native graphics mode makes bitmap compress and decode produce real PNG data and real
     * dimensions.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeImageAtLowQualityArrivesScaledDown() throws Exception {
        login();
        // Row 1 of the photo quality list is the setting this test expects to yield the size
        // checked below.
        chooseQuality(R.id.listPhoto, 1);
        // A 1000 x 750 single-colour image; the expected 600 x 450 keeps the same 4:3 ratio.
        Bitmap image = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        send(openUpload(), "Projects", document("photo.png", png.toByteArray()));
        byte[] arrived = stored("9", "photo.png");
        Bitmap scaled = BitmapFactory.decodeByteArray(arrived, 0, arrived.length);
        assertEquals(600, scaled.getWidth());
        assertEquals(450, scaled.getHeight());
    }

    @Test
    public void aVideoAtLowQualityArrivesConverted() throws Exception {
        login();
        chooseQuality(R.id.listVideo, 1);
        File clip = File.createTempFile("clip", ".avi");
        // ffmpeg writes a one-second, 10 fps, 1280 x 720 test pattern to the temp .avi; a non-zero
        // exit code fails the test before any upload.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=10",
                "-t", "1", "-y", clip.getPath()).inheritIO().start().waitFor());
        send(openUpload(), "Projects", document("clip.avi", Files.readAllBytes(clip.toPath())));
        File arrived = File.createTempFile("arrived", ".mp4");
        // The stored name ends in .mp4, not .avi, so the converted file is looked up under the new
        // extension.
        Files.write(arrived.toPath(), stored("9", "clip.mp4"));
        // ffprobe prints width and height in CSV without prefixes; the trimmed output must be
        // 240,135, the source's 16:9 ratio at a smaller size.
        Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", arrived.getPath()).start();
        assertEquals("240,135", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void aFileOver2GiBGoesOutInChunks() throws Exception {
        login();
        File huge = new File(RuntimeEnvironment.getApplication().getCacheDir(), "huge.bin");
        RandomAccessFile sparse = new RandomAccessFile(huge, "rw");
        // (1L << 31) + 1 = 2147483649 bytes, one byte past 2 GiB, made without writing content.
        sparse.setLength((1L << 31) + 1);
        sparse.close();
        send(openUpload(), "Projects", Uri.fromFile(huge));
        try {
            // Reading the file's MD5 takes a while; then the first chunk, or an error.
            String shown = null;
            // Up to three waits: an AssertionError from the first two is swallowed, and the third
            // is rethrown, so the MD5 phase gets three wait periods.
            for (int i = 0; i < 3 && shown == null; i++) {
                try {
                    shown = waitFor(new Callable<String>() {
                        public String call() {
                            Fragment f = home.getCurrentFragment();
                            String text = f instanceof FileUploadFragment && f.getView() != null
                                    ? ((TextView) f.getView().findViewById(R.id.tvUploadProgress)).getText().toString() : "";
                            String error = shell.getString(R.string.error_connection);
                            // Yields the progress text once it mentions kB, or the
                            // connection-error text if that toast is the latest. Either ends the
                            // poll, and the error text then becomes the failure message below.
                            return text.contains(" kB") ? text : error.equals(ShadowToast.getTextOfLatestToast()) ? error : null;
                        }
                    });
                } catch (AssertionError e) {
                    if (i == 2) throw e;
                }
            }
            // 2^31 / 1024 = 2097152, so the total appears in whole kB, and the first chunk must
            // read 64 kB.
            assertTrue(shown, shown.endsWith(" 64 / 2097152 kB"));
        } finally {
            // Runs even after a failed assertion: the binder cancels the upload and the large file
            // is removed from the cache.
            binder().cancelUpload();
            huge.delete();
        }
    }

    private IUploadServices binder() {
        // The service's binder, cast to its AIDL interface, gives direct access to the start,
        // cancel and listener calls.
        return (IUploadServices) service.get().onBind(null);
    }

    /** Starts an upload of one new file into Projects through the service, as the upload screen does. */
    private void upload(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file is written to the app cache so that the service can read it by path.
        Files.write(file.toPath(), bytes);
        // Uses the current base URI and session cookies, so it must run after login; the single
        // path goes to folder 9.
        binder().startUpload(ApiHelper.getBaseUri(), MyCookieManager.sessionCookies, List.of(file.getPath()), "9");
    }

    /** Does nothing; a test overrides the callback it needs, where startOnce starts one upload. */
    private class Listener extends IUploadListener.Stub {
        /**
         * Set by the first startOnce call, so later callbacks start nothing more.
         */
        boolean done;

        void startOnce(String name, byte[] bytes) {
            if (done) return;
            done = true;
            try {
                upload(name, bytes);
            } catch (Exception e) {
                // Rethrown unchecked, since startOnce declares no checked exceptions.
                throw new AssertionError(e);
            }
        }

        public void onStartUpload(String fileName) {
        }

        public void onUploadProgress(String fileName, long fileLength, int chunkIndex, int chunkCount, long uploadedBytes,
                long byteSize, long uploadedBytesAll, long byteSizeAll) throws android.os.RemoteException {
        }

        public void onFinishUpload(String fileName) {
        }

        public void onUploadError(String fileName, int errorCode) {
        }

        public void onFinish(int filesInQueue, boolean success) throws android.os.RemoteException {
        }

        public void onFileCountChanged(int count) {
        }
    }

    @Test
    public void aFileQueuedAsAnUploadEndsIsUploadedToo() throws Exception {
        login();
        byte[] second = random(3000);
        // One million random bytes for first.bin, started before the listener is attached.
        upload("first.bin", random(1000000));
        // The listener is added while first.bin is under way; startOnce keeps the second upload to
        // one, even if onFinish fires again.
        binder().addUploadListener(new Listener() {
            public void onFinish(int filesInQueue, boolean success) throws android.os.RemoteException {
                // The user starts the next upload just as the first one ends.
                startOnce("second.bin", second);
            }
        });
        // second.bin must arrive with its exact bytes, so an upload started from within onFinish
        // is not dropped.
        assertArrayEquals(second, stored("9", "second.bin"));
    }

    @Test
    public void anUploadStartedRightAfterACancelRunsAlone() throws Exception {
        login();
        byte[] next = random(300000);
        // big.bin starts first; the listener sees its progress reports.
        upload("big.bin", random(1000000));
        binder().addUploadListener(new Listener() {
            public void onUploadProgress(String fileName, long fileLength, int chunkIndex, int chunkCount, long uploadedBytes,
                    long byteSize, long uploadedBytesAll, long byteSizeAll) throws android.os.RemoteException {
                // Cancel and a new upload while the worker is between two chunks of big.bin.
                if (!done) binder().cancelUpload();
                // Follows the cancel of the first callback. done then blocks further cancels and
                // uploads, so progress reports for next.bin change nothing.
                startOnce("next.bin", next);
            }
        });
        assertArrayEquals(next, stored("9", "next.bin"));
        // The pause gives a duplicate next.bin or a late big.bin time to appear before the listing
        // is read.
        Thread.sleep(1500);
        List<Object> names = stubNames("9");
        // indexOf equals lastIndexOf only when next.bin is listed once; the whole listing is the
        // failure message.
        assertEquals(names.toString(), names.indexOf("next.bin"), names.lastIndexOf("next.bin"));
        assertFalse(names.contains("big.bin"));
    }

    @Test
    public void aCancelDuringTheLastChunkEndsAsCancelled() throws Exception {
        login();
        upload("last.bin", random(1000000));
        binder().addUploadListener(new Listener() {
            public void onUploadProgress(String fileName, long fileLength, int chunkIndex, int chunkCount, long uploadedBytes,
                    long byteSize, long uploadedBytesAll, long byteSizeAll) throws android.os.RemoteException {
                // Cancels on each progress report for the final chunk, whose index is chunkCount -
                // 1.
                if (chunkIndex == chunkCount - 1) binder().cancelUpload();
            }
        });
        // A fixed wait, as nothing here is polled for the end of the upload.
        Thread.sleep(3000);
        NotificationManager notifications = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(shell.getString(R.string.upload_canceled), shadowOf(notifications)
                .getNotification(UploadManager.uploadNotificationsId).extras.getString(Notification.EXTRA_TITLE));
        // No notification may be posted at the next id.
        assertEquals(null, shadowOf(notifications).getNotification(UploadManager.uploadNotificationsId + 1));
        assertFalse(stubNames("9").contains("last.bin"));
    }

    @Test
    public void anUploadLeftBeforeTheServerAnswersGoesToTheChosenFolder() throws Exception {
        login();
        // The screen is opened before the lock is taken, so its folder list and free space are
        // already loaded.
        UploadFragment upload = openUpload();
        byte[] bytes = random(3000);
        // The stub answers nothing while its lock is held.
        synchronized (stub) {
            send(upload, "Projects", document("left.bin", bytes));
            // Back is pressed while the server is still held, so the upload screen is left before
            // any answer arrives.
            shell.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, the file must still arrive in folder 9.
        assertArrayEquals(bytes, stored("9", "left.bin"));
    }
}
