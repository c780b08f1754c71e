/*
 * Builds its rows straight on the list that FileManager.getInstance() returns, so the rows follow
 * the singleton's order. Photos get a thumbnail loaded through ImageLoader and videos a fixed
 * icon. A tap passes the chosen file to whichever app handles ACTION_VIEW.
 */
package com.dornenex.militarybinoculars;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.militarybinoculars.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Lists the saved photos and videos, newest first, and opens one in the system's viewer.
 */
public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // ArrayAdapter first fills txtName with File.toString(), which is the full path; getView
        // then replaces it with the bare file name.
        adapter = new ArrayAdapter<File>(this, R.layout.item_gallery, R.id.txtName, FileManager.getInstance().getFiles()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
                File file = getItem(position);
                ((TextView) view.findViewById(R.id.txtName)).setText(file.getName());
                if (FileManager.isPhoto(file)) {
                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imgThumb);
                } else {
                    // Rows are recycled through convertView, so a photo load still pending for
                    // this ImageView is cancelled; otherwise it could finish later and cover the
                    // video icon.
                    ImageLoader.getInstance().cancelDisplayTask(imgThumb);
                    imgThumb.setImageResource(R.drawable.btn_record);
                }
                return view;
            }
        };

        ListView listGallery = (ListView) findViewById(R.id.listGallery);
        listGallery.setAdapter(adapter);
        listGallery.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = adapter.getItem(position);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type rests on the extension test alone: anything not ending in .jpg is sent as
        // video/mp4, matching the two kinds FileManager keeps.
        intent.setDataAndType(Uri.fromFile(file), FileManager.isPhoto(file) ? "image/jpeg" : "video/mp4");
        startActivity(intent);
    }
}
