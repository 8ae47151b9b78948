/*
 * Shows the details of one file passed in the intent extra "data": its name, description, size,
 * and an icon picked from its extension. onCreate fills the views once. onCreateOptionsMenu adds
 * four action items, each in a group of its own, and RefreshAccordingState then shows or hides
 * them according to mState. humanReadableByteCount formats the size, and
 * mapFileTypeToImageResource turns the format from FormatsUtil into a drawable.
 */
package com.valnenor.dropsend.app.activities.details;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.IDSFile;
import com.valnenor.dropsend.app.manager.FormatsUtil;

public class FileDetailsActivity extends AppCompatActivity {

    /**
     * Public and non-final, so other code can replace the theme before the activity starts;
     * onCreate applies it.
     */
    public static int THEME = R.style.AppTheme;

    /**
     * Each id serves as both the item id and its group id, so setGroupVisible with it toggles
     * exactly one menu item.
     */
    private static int downloadID = 0;
    private static int previewID = 1;
    private static int deleteID = 2;
    private static int cancelID = 3;
    /**
     * Starts as IsNotDownloaded, so a fresh screen offers the download item and hides preview and
     * cancel.
     */
    private DownloadState mState = DownloadState.IsNotDownloaded;
    IDSFile mFile;
    Menu mMenu;
    ImageView mDocView;
    TextView mDescriptionText;
    TextView mNameText;
    TextView mSizeText;
    TextView mFromText;
    TextView mStatusText;
    ProgressBar mProgressBar;

    /**
     * Scales by powers of 1000 (si) or 1024, with exp the whole number of powers. For example,
     * 1500 with si gives exp 1 and "1.5 kB", and 2048 without si gives "2.0 KiB". Values below one
     * unit print as plain bytes, for example "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(THEME);
        // Requires the launching intent to carry extras holding an IDSFile under "data".
        mFile = (IDSFile) getIntent().getExtras().getSerializable("data");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_details);
        mDocView = (ImageView) findViewById(R.id.docImage);
        mDescriptionText = (TextView) findViewById(R.id.descriptionText);
        mNameText = (TextView) findViewById(R.id.nameText);
        mSizeText = (TextView) findViewById(R.id.sizeText);
        mFromText= (TextView) findViewById(R.id.fromText);
        mProgressBar= (ProgressBar) findViewById(R.id.progressBar);
        mStatusText= (TextView) findViewById(R.id.statusBar);
        mDescriptionText.setText(mFile.getDescription());
        mNameText.setText(mFile.getName());
        mSizeText.setText(getString(R.string.prompt_size)+humanReadableByteCount(mFile.getSize().intValue(),true));
        // Passes the extension without its dot, taken after the last dot, e.g. "a.tar.gz" gives "gz";
        // a name without a dot is passed whole and gives the unknown icon.
        mDocView.setImageResource(mapFileTypeToImageResource(FormatsUtil.AnalizeFile(mFile.getName().substring(mFile.getName().lastIndexOf(".") + 1))));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Items are ordered 1 to 4 and always shown as actions. mMenu is kept so their visibility
        // can be set right after.
        menu.add(downloadID,downloadID, 1, R.string.prompt_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(previewID, previewID, 2, R.string.prompt_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(cancelID, cancelID, 3, R.string.prompt_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(deleteID, deleteID, 4, R.string.prompt_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenu=menu;
        RefreshAccordingState();
        return true;
    }
    /**
     * Downloading and UnZipping show the same single item, cancel. The delete group is never
     * touched here, so it stays visible in every state.
     */
    private void RefreshAccordingState() {
       switch(mState){
           case IsNotDownloaded:
               mMenu.setGroupVisible(downloadID,true);
               mMenu.setGroupVisible(previewID,false);
               mMenu.setGroupVisible(cancelID,false);
               break;
           case Downloaded:
               mMenu.setGroupVisible(downloadID,false);
               mMenu.setGroupVisible(previewID,true);
               mMenu.setGroupVisible(cancelID,false);
               break;
           case Downloading:
               mMenu.setGroupVisible(downloadID,false);
               mMenu.setGroupVisible(previewID,false);
               mMenu.setGroupVisible(cancelID,true);
               break;
           case UnZipping:
               mMenu.setGroupVisible(downloadID,false);
               mMenu.setGroupVisible(previewID,false);
               mMenu.setGroupVisible(cancelID,true);
               break;


       }
    }

    /**
     * Returns 0 for a format that has no case here.
     */
    public int mapFileTypeToImageResource(FormatsUtil.Format format) {
        switch (format) {
            case PDF: {
                return R.drawable.pdf;
            }
            case Archive: {
                return R.drawable.archive;
            }
            case Music: {
                return R.drawable.music;
            }
            case Image: {
                return R.drawable.image;
            }
            case Text: {
                return R.drawable.text;
            }
            case Unknown: {
                return R.drawable.unknown;
            }
            case Video: {
                return R.drawable.video;
            }
            case Web: {
                return R.drawable.web;
            }
        }
        return 0;
    }
    /**
     * States that decide which menu items RefreshAccordingState shows.
     */
    enum  DownloadState{
        IsNotDownloaded,
        Downloaded,
        Downloading,
        UnZipping


    }
}
