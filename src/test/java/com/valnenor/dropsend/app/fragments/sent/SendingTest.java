/*
 * Drives the send flow end to end in Robolectric against the stub server that StubTest provides: a
 * business login, picking a file in Storage, filling in the send screen, then checking what the
 * stub recorded as sent and received. Helpers find a screen through the tab's container fragment
 * and its current child, tap list rows by their shown text, and tap menu items by searching the
 * window for a shown ActionMenuView. The shell field holds the current activity and is replaced
 * after each rotation, so later lookups read the recreated one. Sent-list tests first seed the
 * stub with one send and register the download service's binder before logging in.
 */
package com.valnenor.dropsend.app.fragments.sent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.api.model.contacts.Contact;
import com.valnenor.dropsend.app.adapters.TableAdapter;
import com.valnenor.dropsend.app.fragments.BaseFragment;
import com.valnenor.dropsend.app.fragments.contact.ContactsFragment;
import com.valnenor.dropsend.app.fragments.details.FileDetailsFragment;
import com.valnenor.dropsend.app.fragments.storage.StorageListFragment;
import com.valnenor.dropsend.app.net.network.retrofit.Api;
import com.valnenor.dropsend.app.net.network.retrofit.DataService;
import com.valnenor.dropsend.app.services.DownloadNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.RestAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SendingTest extends StubTest {

    /**
     * Set by each login and reassigned after every rotate call; screen and tapMenuItem read it, so
     * a stale activity here would make them search fragments and views that are gone.
     */
    private FragmentActivity shell;

    /** The screen shown in a tab's container, once it is of the given class. */
    private <T extends Fragment> T screen(final String tab, final Class<T> type) throws Exception {
        // The callable returns null until the tab's container holds a resumed fragment of that
        // type, so waitFor keeps asking while a screen is still being replaced or restored; with
        // Fragment.class it simply waits for whatever screen is current.
        return waitFor(new Callable<T>() {
            public T call() {
                // A tab whose container has not been created yet gives a null container, which is
                // treated as not ready rather than failing.
                BaseFragment container = (BaseFragment) shell.getSupportFragmentManager().findFragmentByTag(tab);
                Fragment f = container == null ? null : container.getCurrentFragment();
                return type.isInstance(f) && f.isResumed() ? type.cast(f) : null;
            }
        });
    }

    /** Whether the view or one of its children shows the text. */
    private static boolean shows(View view, String text) {
        // Only whole text matches, not a substring; contentEquals compares against the
        // CharSequence, so styled text also counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // The search is depth first and stops at the first view that matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the row that shows the text, once the list has it. */
    private static void tapRow(final ListView list, final String text) throws Exception {
        waitFor(new Callable<View>() {
            public View call() {
                for (int i = 0; i < list.getCount(); i++) {
                    // A row is built fresh from the adapter for each position, so rows that are
                    // off screen or not yet laid out are found too.
                    View row = list.getAdapter().getView(i, null, list);
                    if (shows(row, text)) {
                        // The row's own position and id go to the list's click listener, the same
                        // arguments a real tap would pass.
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                        return row;
                    }
                }
                // No row shows the text yet: null makes waitFor ask again once the adapter has
                // been filled.
                return null;
            }
        });
    }

    /** Taps the menu item with that id in the action bar or the action mode (or in their overflow). */
    private static boolean tapMenuItem(View view, int id) {
        // isShown skips menus in hidden bars, so an item left over from an ended action mode is
        // not tapped.
        if (view instanceof ActionMenuView && view.isShown()) {
            Menu menu = ((ActionMenuView) view).getMenu();
            MenuItem item = menu.findItem(id);
            if (item != null && item.isVisible() && item.isEnabled()) {
                // performIdentifierAction runs the item's action even when it sits in the overflow
                // and has no view of its own.
                menu.performIdentifierAction(id, 0);
                return true;
            }
        }
        // The first shown ActionMenuView anywhere under the given view that has the item wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapMenuItem(((ViewGroup) view).getChildAt(i), id)) return true;
        }
        return false;
    }

    /** From the Home tab's Send button: selects the file in Storage and goes on to the send screen. */
    private SendFragment sendScreenFromHome(String file) throws Exception {
        shell = (FragmentActivity) loginBusiness();
        // The test expects Home's send button to lead to the Storage tab, whose list it then waits
        // for.
        screen("HOME_TAG", Fragment.class).requireView().findViewById(R.id.bt_send).performClick();
        Fragment list = screen("STORAGE_TAG", Fragment.class);
        tapRow((ListView) list.requireView().findViewById(R.id.list), file);
        // The send item is only tapped once it is visible and enabled; false until then makes the
        // wait retry after the row selection has taken effect.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tapMenuItem(shell.getWindow().getDecorView(), R.id.menu_send);
            }
        });
        // The send screen is opened inside the Storage tab's container, not in a tab of its own.
        return screen("STORAGE_TAG", SendFragment.class);
    }

    private static void type(SendFragment send, int field, String text) {
        ((EditText) send.requireView().findViewById(field)).setText(text);
    }

    /** Taps Send and waits for the screen to go back to the storage list. */
    private void send(SendFragment send) throws Exception {
        // Only a send the app accepts brings back the storage list, so a refused send leaves this
        // wait unfinished.
        send.requireView().findViewById(R.id.send_btn).performClick();
        screen("STORAGE_TAG", StorageListFragment.class);
    }

    @Test
    public void aSendFromHomeReachesTheRecipientsInbox() throws Exception {
        SendFragment send = sendScreenFromHome("welcome.txt");
        // Each setText replaces the whole field; the test expects the trailing comma, and then the
        // semicolon, to turn the typed text into a recipient, so both addresses are sent.
        type(send, R.id.to_field, PERSONAL + ",");
        type(send, R.id.to_field, "carla@example.org;");
        type(send, R.id.subject_field, "Hello");
        send(send);
        assertEquals("Your files have been sent", ShadowToast.getTextOfLatestToast());
        // The stub keeps one sent record per recipient in the order they were added: two
        // recipients give two records.
        List<Map<String, Object>> sent = stub.sentFiles(BUSINESS);
        assertEquals(2, sent.size());
        assertEquals(PERSONAL, sent.get(0).get("email"));
        assertEquals("carla@example.org", sent.get(1).get("email"));
        assertEquals("welcome.txt", sent.get(0).get("name"));
        List<Map<String, Object>> inbox = stub.receivedFiles(PERSONAL);
        assertEquals("welcome.txt", inbox.get(0).get("name"));
        assertEquals(BUSINESS, inbox.get(0).get("sender_email"));
        // These are the values the test expects when the send settings dialog was never used.
        assertEquals("0", inbox.get(0).get("downloads_limit"));
        assertEquals("14", inbox.get(0).get("expires"));
    }

    @Test
    public void aSendWithNoRecipientShowsTheErrorAndSendsNothing() throws Exception {
        SendFragment send = sendScreenFromHome("welcome.txt");
        // Clicked directly rather than through send(), whose wait for the storage list would never
        // end when the send is refused.
        send.requireView().findViewById(R.id.send_btn).performClick();
        assertEquals("Please add at least one valid recipient", ShadowToast.getTextOfLatestToast());
        // The very same instance is still current, so the refusal kept the screen and what was
        // typed into it.
        assertTrue(screen("STORAGE_TAG", Fragment.class) == send);
        // A bare address with no separator after it is still accepted when Send is tapped.
        type(send, R.id.to_field, PERSONAL);
        send(send);
        // One recipient gives one record, and the refused attempt added none.
        assertEquals(1, stub.sentFiles(BUSINESS).size());
    }

    @Test
    public void pickingAContactAddsItsEmailAsARecipient() throws Exception {
        SendFragment send = sendScreenFromHome("welcome.txt");
        send.requireView().findViewById(R.id.bt_contacts).performClick();
        ContactsFragment contacts = screen("STORAGE_TAG", ContactsFragment.class);
        tapRow((ListView) contacts.requireView().findViewById(R.id.contact_list), "dana@acme.example");
        // Picking a contact returns to the send screen; it is fetched again because the instance
        // may have changed.
        send = screen("STORAGE_TAG", SendFragment.class);
        ViewGroup chips = send.requireView().findViewById(R.id.llContactList);
        // Each recipient is shown as one child view of llContactList, its address in tvFileName.
        assertEquals(1, chips.getChildCount());
        assertEquals("dana@acme.example", ((TextView) chips.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString());
        send(send);
        assertEquals("dana@acme.example", stub.sentFiles(BUSINESS).get(0).get("email"));
    }

    @Test
    public void theSendSettingsSavedInTheDialogGoWithTheNextSend() throws Exception {
        SendFragment send = sendScreenFromHome("welcome.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tapMenuItem(shell.getWindow().getDecorView(), R.id.menu_settings);
            }
        });
        // getLatestDialog stays null until the settings dialog has been shown.
        AlertDialog dialog = (AlertDialog) waitFor(new Callable<Dialog>() {
            public Dialog call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        ((EditText) dialog.findViewById(R.id.et_password)).setText("secret");
        ((Spinner) dialog.findViewById(R.id.sp_downloads)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.sp_expiration)).setSelection(6);
        // The positive button saves the settings; the toast awaited next confirms the save before
        // the send starts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Send Settings were saved".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A trailing space also ends an address.
        type(send, R.id.to_field, PERSONAL + " ");
        send(send);
        Map<String, Object> received = stub.receivedFiles(PERSONAL).get(0);
        assertEquals(true, received.get("has_password"));
        // As asserted, downloads spinner position 3 comes out as a limit of "3", while expiration
        // spinner position 6 comes out as "7".
        assertEquals("3", received.get("downloads_limit"));
        assertEquals("7", received.get("expires"));
    }

    @Test
    public void theSentListShowsTheSentFileAndDeleteRemovesIt() throws Exception {
        sentTab();
        SendListFragment list = screen("SENT_TAG", SendListFragment.class);
        tapRow((ListView) list.requireView().findViewById(R.id.sent_list), "welcome.txt");
        FileDetailsFragment details = screen("SENT_TAG", FileDetailsFragment.class);
        // A details screen opened from the Sent tab labels the address "To:" and shows the
        // recipient.
        assertEquals("To:", ((TextView) details.requireView().findViewById(R.id.addresToFrom)).getText().toString());
        assertEquals(PERSONAL, ((TextView) details.requireView().findViewById(R.id.addressMail)).getText().toString());
        details.requireView().findViewById(R.id.ivDelete).performClick();
        // Confirms the delete in the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The list is fetched again because it was replaced by the details screen; it is final so
        // the callable can read it.
        final ListView rows = screen("SENT_TAG", SendListFragment.class).requireView().findViewById(R.id.sent_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the stub having no sent records and the list having no rows, so
                // a refreshed stub with an unrefreshed list does not pass.
                return stub.sentFiles(BUSINESS).isEmpty() && rows.getCount() == 0;
            }
        });
    }

    @Test
    public void contactsFilledTwiceLeaveNoStaleRowToRemove() {
        // TableAdapter is tested on its own: it fills contact rows into a bare LinearLayout with
        // no activity.
        LinearLayout rows = new LinearLayout(RuntimeEnvironment.getApplication());
        TableAdapter adapter = new TableAdapter(RuntimeEnvironment.getApplication(), rows, R.layout.list_item_contact_send);
        Contact contact = new Contact();
        contact.setEmail(PERSONAL);
        adapter.fillContacts(Arrays.asList(contact));
        // A second fill with the same contact must replace the rows, not add to them; otherwise
        // removing row 0 would leave one row behind and the count would be 1, not 0.
        adapter.fillContacts(Arrays.asList(contact));
        assertTrue(adapter.removeContact(0));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void afterARotationTheContactsAndTheSendScreenStillWork() throws Exception {
        sendScreenFromHome("welcome.txt");
        // rotate returns the recreated activity, which becomes the one every later lookup uses.
        shell = rotate(shell, "STORAGE_TAG");
        SendFragment send = screen("STORAGE_TAG", SendFragment.class);
        send.requireView().findViewById(R.id.bt_contacts).performClick();
        screen("STORAGE_TAG", ContactsFragment.class);
        // The second rotation happens while the contacts screen is showing, so picking a contact
        // must still reach the restored send screen.
        shell = rotate(shell, "STORAGE_TAG");
        tapRow((ListView) screen("STORAGE_TAG", ContactsFragment.class).requireView().findViewById(R.id.contact_list), "dana@acme.example");
        send(screen("STORAGE_TAG", SendFragment.class));
        assertEquals("dana@acme.example", stub.sentFiles(BUSINESS).get(0).get("email"));
    }

    /** Business logs in with one file sent to Paula and opens the Sent tab. */
    private void sentTab() throws Exception {
        // Seeds one send of file id 8 from the business account to the personal one, so the Sent
        // list has a row as soon as it loads.
        stub.sendAs(BUSINESS, "recipients=" + PERSONAL + "&file_ids=8");
        Application app = RuntimeEnvironment.getApplication();
        // The details screen binds DownloadNotificationService; the framework hands it this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadNotificationService.class),
                Robolectric.buildService(DownloadNotificationService.class).create().get().onBind(null));
        // The binder is registered before login so it is ready whenever the details screen binds
        // the service.
        shell = (FragmentActivity) loginBusiness();
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("SENT_TAG");
    }

    @Test
    public void afterARotationTheSentListIsFilledAndOpensDetails() throws Exception {
        sentTab();
        // Waiting for the list before rotating makes the rotation happen after it has been filled
        // once.
        screen("SENT_TAG", SendListFragment.class);
        shell = rotate(shell, "SENT_TAG");
        // After rotation the recreated list must fill itself again and a row tap must still open
        // the details.
        tapRow((ListView) screen("SENT_TAG", SendListFragment.class).requireView().findViewById(R.id.sent_list), "welcome.txt");
        screen("SENT_TAG", FileDetailsFragment.class);
    }

    @Test
    public void aResendAnsweredAfterLeavingItsScreenGoesBackToTheList() throws Exception {
        sentTab();
        tapRow((ListView) screen("SENT_TAG", SendListFragment.class).requireView().findViewById(R.id.sent_list), "welcome.txt");
        // ivSend on the details screen starts a resend of that file in the Sent tab.
        screen("SENT_TAG", FileDetailsFragment.class).requireView().findViewById(R.id.ivSend).performClick();
        SendFragment send = screen("SENT_TAG", SendFragment.class);
        type(send, R.id.to_field, "carla@example.org");
        // Clicked directly, as the test leaves the screen before the answer arrives instead of
        // waiting for it.
        send.requireView().findViewById(R.id.send_btn).performClick();
        // Going back while the send may still be in flight means its answer can arrive after the
        // send screen has gone.
        shell.onBackPressed();
        screen("SENT_TAG", SendListFragment.class);
        // Two records: the seeded send plus the resend.
        assertEquals(2, stub.sentFiles(BUSINESS).size());
    }

    @Test
    public void aSentListThatCannotBeFetchedHidesTheProgressAndSaysSo() throws Exception {
        // The login runs while the stub still answers; only then is the data service pointed away.
        shell = (FragmentActivity) loginBusiness();
        // The network goes down: nothing answers on that port.
        Api.dataService = new RestAdapter.Builder().setEndpoint("https://localhost:1").build().create(DataService.class);
        ((TabHost) shell.findViewById(android.R.id.tabhost)).setCurrentTabByTag("SENT_TAG");
        // The progress view belongs to the tab's container fragment, the list's parent, not to the
        // list itself.
        final View progress = screen("SENT_TAG", SendListFragment.class).getParentFragment().requireView().findViewById(R.id.login_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The failure toast shows that the error path ran; the progress view must be gone
                // by then.
                return shell.getString(R.string.msg_something_wrong).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, progress.getVisibility());
    }
}
