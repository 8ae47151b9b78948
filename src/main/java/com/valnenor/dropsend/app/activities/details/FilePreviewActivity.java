/*
 * Opens a preview screen for a file path passed as the "path" extra. The theme is set before
 * super.onCreate, the preview layout is inflated, and the path is kept in mFile.
 */
package com.valnenor.dropsend.app.activities.details;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.R;

public class FilePreviewActivity extends AppCompatActivity {

    public static int THEME = R.style.AppTheme;

    private DownloadState mState;
    String mFile;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        setTheme(THEME);
        mFile = (String) getIntent().getExtras().getSerializable("path");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);

    }
    enum  DownloadState{
        IsNotDownloaded,
        Downloaded,
        Downloading,
        UnZipping


    }
}
