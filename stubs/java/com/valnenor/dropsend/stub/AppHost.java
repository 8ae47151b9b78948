/*
 * Stand-in for the device: runs the app in Robolectric as its host. It starts the stub server on
 * -Dhost.port (443), launches the activity that the manifest names MAIN/LAUNCHER through the
 * launcher intent, logs the personal seed account in the way a user does (-Dhost.email,
 * -Dhost.password) and writes a PNG of each screen it reaches under target/screens/.
 * The default host reaches the stub through -Djdk.net.hosts.file=stubs/hosts (README: Start).
 */
package com.valnenor.dropsend.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("host.port", 443), new File("target/stub-data"));
        try {
            Intent launch = StubTest.launcherIntent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity first = Robolectric.buildActivity(type, launch).setup().get();
            shot(first, "1-start");
            ((EditText) first.findViewById(R.id.email)).setText(System.getProperty("host.email", StubTest.PERSONAL));
            ((EditText) first.findViewById(R.id.password)).setText(System.getProperty("host.password", "paula-pass1"));
            first.findViewById(R.id.sign_in_button).performClick();
            shot(StubTest.startNext(first), "2-after-login");
        } finally {
            server.stop();
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screen: " + file);
    }
}
