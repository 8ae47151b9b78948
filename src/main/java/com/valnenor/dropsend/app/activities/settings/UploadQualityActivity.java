/*
 * Lets the user pick an upload quality for photos and for videos from two lists, each a disabled
 * header row followed by low, medium and high rows. onCreate fills parallel lists of quality
 * values and labels, builds one adapter per list, selects the row for the quality stored in
 * default shared preferences, and installs click listeners that write the chosen value back. Row
 * i+1 of a list stands for entry i of photoQualities or videoQualities, because the header takes
 * row 0.
 */
package com.valnenor.dropsend.app.activities.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.terms.media.PhotoQuality;
import com.valnenor.dropsend.api.model.terms.media.VideoQuality;
import com.valnenor.dropsend.app.adapters.IronAdapter;

import java.util.ArrayList;
import java.util.List;

public class UploadQualityActivity extends Activity {
    ListView listPhoto;
    ListView listVideo;

    IronAdapter adapterPhoto;
    IronAdapter adapterVideo;

    View photoHeader;
    View videoHeader;

    //
    // Lifecycle methods
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initialize
        photoHeader = createHeader(getString(R.string.prompt_photo_quality));
        videoHeader = createHeader(getString(R.string.prompt_video_quality));

        // The order Low, Medium, High must match the label order below, since a row position is
        // turned into an index into these lists.
        photoQualities.add(PhotoQuality.Low);
        photoQualities.add(PhotoQuality.Medium);
        photoQualities.add(PhotoQuality.High);
        videoQualities.add(VideoQuality.Low);
        videoQualities.add(VideoQuality.Medium);
        videoQualities.add(VideoQuality.High);

        photoLabelsQualities.add(getString(R.string.prompt_low_quality));
        photoLabelsQualities.add(getString(R.string.prompt_medium_quality));
        photoLabelsQualities.add(getString(R.string.prompt_hiqh_quality));
        videoLabelsQualities.add(getString(R.string.prompt_low_quality));
        videoLabelsQualities.add(getString(R.string.prompt_medium_quality));
        videoLabelsQualities.add(getString(R.string.prompt_hiqh_quality));

        super.onCreate(savedInstanceState);

        // display layout
        setContentView(R.layout.activity_upload_quality);

        // initialize the list views
        adapterPhoto = new IronAdapter();
        adapterVideo = new IronAdapter();

        // set the photo list view
        adapterPhoto.addView(photoHeader);
        photoHeader.setEnabled(false);  // Make header non selectable
        for (int i=0; i < photoLabelsQualities.size(); i++) {
            String item = photoLabelsQualities.get(i);
            adapterPhoto.addView(createListItemLabel("", item));
        }

        // set the video list view
        adapterVideo.addView(videoHeader);
        videoHeader.setEnabled(false);  // Make header non selectable
        for (int i=0; i < videoLabelsQualities.size(); i++) {
            String item = videoLabelsQualities.get(i);
            adapterVideo.addView(createListItemLabel("", item));
        }

        // initialize photo list view
        listPhoto = (ListView) findViewById(R.id.listPhoto);
        listPhoto.setAdapter(adapterPhoto);
        // Example: a stored Medium gives index 1, so row 2 (just after the header) is selected;
        // with nothing stored the High default gives index 2 and row 3; a value missing from the
        // list gives -1 and row 0, the header.
        int photoIndex = getPhotoQualityIndex();
        listPhoto.setSelection(photoIndex + 1);
        listPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int index = adapterPhoto.getIndexOfView(view);
                // Subtracting one removes the header offset used in setSelection, so the Low row
                // maps back to index 0 of photoQualities.
                setPhotoQualityIndex(index - 1);
            }
        });

        // initialize video list view
        listVideo = (ListView) findViewById(R.id.listVideo);
        listVideo.setAdapter(adapterVideo);
        int videoIndex = getVideoQualityIndex();
        listVideo.setSelection(videoIndex + 1);
        listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int index = adapterVideo.getIndexOfView(view);
                // The choice is written immediately; there is no separate save step.
                setVideoQualityIndex(index - 1);
            }
        });

    }

    //
    // Private methods
    //

    List<PhotoQuality> photoQualities = new ArrayList<>();
    List<VideoQuality> videoQualities = new ArrayList<>();

    List<String> photoLabelsQualities = new ArrayList<>();
    List<String> videoLabelsQualities = new ArrayList<>();

    private View createHeader(String header) {

        // Inflate the layout from XML
        View v = LayoutInflater.from(this).inflate(R.layout.common_header_view, null);

        // Initialize the header view
        TextView textView = (TextView) v.findViewById(R.id.textView);
        textView.setText(header);
        return v;
    }

    /**
     * Reads the quality name stored under photo_quality, defaulting to High, converts it with
     * valueOf and returns its position in photoQualities, or -1 if it is not in the list.
     */
    private int getPhotoQualityIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        PhotoQuality photoQuality = PhotoQuality.valueOf(prefs.getString("photo_quality", PhotoQuality.High.toString()));
        return photoQualities.indexOf(photoQuality);
    }

    /**
     * idx must be 0..2, or ArrayList.get throws IndexOutOfBoundsException; the name is stored
     * under the same key getPhotoQualityIndex reads, and commit writes synchronously before
     * returning.
     */
    private void setPhotoQualityIndex(int idx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        PhotoQuality newSize = photoQualities.get(idx);
        editor.putString("photo_quality", newSize.toString());
        editor.commit();
    }

    /**
     * Video counterpart of getPhotoQualityIndex, with the video_quality key and the same High
     * default.
     */
    private int getVideoQualityIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        VideoQuality videoQuality = VideoQuality.valueOf(prefs.getString("video_quality", VideoQuality.High.toString()));
        return videoQualities.indexOf(videoQuality);
    }

    /**
     * The key must stay equal to the one read in getVideoQualityIndex.
     */
    private void setVideoQualityIndex(int idx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        VideoQuality newSize = videoQualities.get(idx);
        editor.putString("video_quality", newSize.toString());
        editor.commit();
    }

    /**
     * Builds one row from the two-label layout, setting the key text and the value text.
     */
    private View createListItemLabel(String key, String value) {

        // Inflate the layout from XML
        View v = LayoutInflater.from(this).inflate(R.layout.common_list_item_two_labels, null);

        // Initialize the list item view
        TextView textKey = (TextView) v.findViewById(R.id.text_key);
        TextView textValue = (TextView) v.findViewById(R.id.text_value);
        textKey.setText(key);
        textValue.setText(value);
        return v;
    }
}
