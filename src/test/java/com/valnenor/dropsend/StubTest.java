package com.valnenor.dropsend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnenor.dropsend.app.activities.login.LoginActivity;
import com.valnenor.dropsend.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Runs the app in Robolectric against one stub server per test JVM, reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    public static final String BUSINESS = "bruno@acme.example";
    public static final String BUSINESS_PASSWORD = "bruno-pass1";
    public static final String PERSONAL = "paula@example.com";
    protected static StubServer stub;

    @Before
    public void resetStubAndBus() throws Exception {
        if (stub == null) {
            stub = StubServer.start(0, Files.createTempDirectory("stub").toFile());
        }
        stub.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Turns the device: the activity is made again from its saved state; the tab's container is retained and gives the new one. */
    public static FragmentActivity rotate(FragmentActivity shell, String tab) {
        Fragment container = shell.getSupportFragmentManager().findFragmentByTag(tab);
        shell.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return container.requireActivity();
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Fills the launcher's login form as a user does; domain null for a personal login. */
    public static LoginActivity fillLogin(String email, String password, String domain) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        if (domain != null) {
            ((CheckBox) login.findViewById(R.id.is_business)).setChecked(true);
            ((EditText) login.findViewById(R.id.domain)).setText(domain);
        }
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /** Waits for the activity that the given one starts, and starts it. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(final Activity from) throws Exception {
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs the business account in at the stub and returns the screen the login opens. */
    public static Activity loginBusiness() throws Exception {
        LoginActivity login = fillLogin(BUSINESS, BUSINESS_PASSWORD, "localhost:" + stub.port());
        Activity next = startNext(login);
        assertTrue(login.isFinishing());
        return next;
    }

    /** Robolectric installs no manifest content providers here; Picasso.get() takes its context from its provider. */
    @Before
    public void setUpPicassoProvider() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }
}
