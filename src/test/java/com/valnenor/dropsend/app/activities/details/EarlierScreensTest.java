/*
 * Checks with Robolectric that the shell, file details and file preview screens start from the
 * extras they read. The shell tests store the business account through AccountsSyncUtils before
 * building ShellActivity. They then check its action bar tab count, and that the selected tab
 * survives recreate(). typeIcon builds a FileDetailsActivity for a StorageFile with a given name
 * and reads the resource id behind its docImage view, so the icon choice is tested by file name
 * alone.
 */
package com.valnenor.dropsend.app.activities.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.StubTest;
import com.valnenor.dropsend.api.model.storage.StorageFile;
import com.valnenor.dropsend.app.accounts.AccountsSyncUtils;
import com.valnenor.dropsend.app.activities.shell.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The earlier shell, details and preview screens open when started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class EarlierScreensTest {

    /** The resource of the type icon that the details screen shows for a file of this name. */
    private static int typeIcon(String name) {
        // The size is fixed at 1500 so that only the name differs between calls; the file reaches
        // the screen as the "data" extra.
        StorageFile file = new StorageFile();
        file.setName(name);
        file.setSize(1500);
        Intent details = new Intent(RuntimeEnvironment.getApplication(), FileDetailsActivity.class).putExtra("data", file);
        ImageView icon = Robolectric.buildActivity(FileDetailsActivity.class, details).setup().get().findViewById(R.id.docImage);
        // The shadow reports the resource id the drawable was created from, which is compared with
        // R.drawable values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachOpensWithItsExtras() {
        AccountsSyncUtils.AddAccount(RuntimeEnvironment.getApplication(), StubTest.BUSINESS, StubTest.BUSINESS_PASSWORD, null, false);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // With a business account stored, the shell shows four action bar tabs.
        assertEquals(4, shell.getSupportActionBar().getTabCount());

        StorageFile file = new StorageFile();
        file.setName("plan.txt");
        file.setSize(1500);
        Intent details = new Intent(RuntimeEnvironment.getApplication(), FileDetailsActivity.class).putExtra("data", file);
        FileDetailsActivity activity = Robolectric.buildActivity(FileDetailsActivity.class, details).setup().get();
        assertEquals("plan.txt", ((TextView) activity.findViewById(R.id.nameText)).getText().toString());

        // The jpg name gets the image icon, while README, which has no extension, gets the unknown
        // icon.
        assertEquals(R.drawable.image, typeIcon("beach.jpg"));
        assertEquals(R.drawable.unknown, typeIcon("README"));

        Intent preview = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("path", "/sdcard/plan.txt");
        // The preview screen is given only a "path" extra; it counts as opened when setup leaves
        // it not finishing.
        assertFalse(Robolectric.buildActivity(FilePreviewActivity.class, preview).setup().get().isFinishing());
    }

    @Test
    public void theShellKeepsItsTabOverARotation() {
        AccountsSyncUtils.AddAccount(RuntimeEnvironment.getApplication(), StubTest.BUSINESS, StubTest.BUSINESS_PASSWORD, null, false);
        ActivityController<ShellActivity> shell = Robolectric.buildActivity(ShellActivity.class).setup();
        // Selecting index 3, the last of the four tabs, lets recreate show that the selection is
        // restored rather than reset to the first tab.
        shell.get().getSupportActionBar().selectTab(shell.get().getSupportActionBar().getTabAt(3));
        assertEquals(3, shell.recreate().get().getSupportActionBar().getSelectedNavigationIndex());
    }
}
