/*
 * Checks FileCacheService through the Robolectric application's own instance. The tests cover
 * where a storage file's cached copy is placed, and that committing a temp directory replaces a
 * directory already in the cache. They also check that asking for space beyond what is free
 * deletes files in order of last-modified time. The files sit in the Sent and Recieved folders,
 * and the free space is whatever the local_storage_size preference leaves after the reserved
 * space.
 */
package com.valnenor.dropsend.app.services.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.api.model.storage.StorageFile;
import com.valnenor.dropsend.app.services.fileSystem.FileSystemService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileCacheServiceTest {

    private static StorageFile file(String name, String uid) {
        StorageFile file = new StorageFile();
        file.setName(name);
        file.setUid(uid);
        return file;
    }

    @Test
    public void aFileIsCachedInItsFolderUnderItsNameAndUid() {
        DropsendApplication app = (DropsendApplication) RuntimeEnvironment.getApplication();
        // "report.pdf" with uid "7" must map to "report-7.pdf" in the Storage folder, the uid
        // going before the extension.
        assertEquals(new File(FileSystemService.GetPathToFolder(app, "Storage"), "report-7.pdf").getPath(),
                app.getFileCacheService().getPathToFile(file("report.pdf", "7")));
    }

    @Test
    public void committingADirectoryReplacesTheCachedOneAndSucceeds() throws Exception {
        FileCacheService cache = ((DropsendApplication) RuntimeEnvironment.getApplication()).getFileCacheService();
        StorageFile dir = file("photos", "3");
        File old = new File(cache.getPathToDirectory(dir), "old.jpg");
        // Puts old.jpg in the cached directory first, so the test can show it is gone after the
        // commit.
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());
        String temp = cache.getTempPathForDirectory();
        assertTrue(new File(temp, "new.jpg").createNewFile());
        assertTrue(cache.commitCreatedDirectory(dir, 1, temp));
        // Only new.jpg may remain, so the old contents must be replaced, not merged with the new
        // ones.
        assertArrayEquals(new String[]{"new.jpg"}, new File(cache.getPathToDirectory(dir)).list());
    }

    @Test
    public void aFileOverTheFreeSpaceButUnderTheLimitEvictsTheOldestEntries() throws Exception {
        DropsendApplication app = (DropsendApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("local_storage_size", 1000).commit();
        File oldest = new File(FileSystemService.GetPathToFolder(app, "Sent"), "oldest");
        File newer = new File(FileSystemService.GetPathToFolder(app, "Recieved"), "newer");
        Files.write(oldest.toPath(), new byte[300]);
        Files.write(newer.toPath(), new byte[300]);
        // Fixed timestamps make oldest strictly older than newer, whatever times the file system
        // would give on creation.
        assertTrue(oldest.setLastModified(1000000) && newer.setLastModified(2000000));
        FileCacheService cache = app.getFileCacheService();
        cache.IncreaseReservedSpace(800L);
        try {
            // 200 of the 1000 remain, so 200 are cleared: the oldest entry goes.
            assertNotNull(cache.prepareTempPathForSize(400L));
        } finally {
            // Releases the reservation in finally, so it does not outlive the test even when the
            // assertion fails.
            cache.IncreaseReservedSpace(-800L);
        }
        // Deleting the 300-byte oldest file covers the 200 bytes needed, so newer must still be
        // there.
        assertFalse(oldest.exists());
        assertTrue(newer.exists());
    }
}
