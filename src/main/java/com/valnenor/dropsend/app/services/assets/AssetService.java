/*
 * Copies a file packaged in the app's assets to a path on disk and marks it executable, so a
 * bundled binary can be run as a process. The copy streams through a 1 KB buffer, and any I/O
 * error is printed and not rethrown.
 */
package com.valnenor.dropsend.app.services.assets;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetService {
    private Context context;

    public AssetService( Context c) {
        context = c;
    }

    public void copyExecutableAsset(String assetName, String targetDestination) {
        InputStream stream = null;
        OutputStream output = null;

        try {
            // Opening the asset first means a missing asset name fails before the target file is
            // created.
            stream = context.getAssets().open(assetName);
            output = new FileOutputStream(targetDestination);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = stream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            stream.close();
            output.close();

            // Set only after both streams are closed, so the permission applies to the complete
            // file; the boolean result is not checked.
            new File(targetDestination).setExecutable(true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // An error above skips the closes in the try.
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(output);
        }
    }
}
