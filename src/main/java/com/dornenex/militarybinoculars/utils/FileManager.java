/*
 * Keeps one shared list of the .jpg and .mp4 files in the app's folder under the public Pictures
 * directory. The list is read from disk on first request and is then kept current by addPhoto and
 * addVideo. The folder name comes from NVApplication's Context, so the list cannot be built before
 * the application has started.
 */
package com.dornenex.militarybinoculars.utils;

import android.os.Environment;

import com.dornenex.militarybinoculars.NVApplication;
import com.dornenex.militarybinoculars.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photos (.jpg) and videos (.mp4) saved under Pictures/folder_name, newest first.
 */
public class FileManager {

    private static FileManager instance;

    private final List<File> files = new ArrayList<>();

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
            instance.initPhotosPaths();
        }
        return instance;
    }

    /**
     * Reads the folder again.
     */
    public void initPhotosPaths() {
        files.clear();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        File[] list = folder.listFiles();
        // listFiles returns null when the folder does not exist yet, which leaves the list empty.
        if (list == null) return;

        for (File file : list) {
            if (isPhoto(file) || file.getName().endsWith(".mp4")) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The reversed arguments sort newest first: a file modified at 200 comes before
                // one modified at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    public void addPhoto(File file) {
        // Inserting at the front keeps the newest-first order without sorting again.
        files.add(0, file);
    }

    public void addVideo(File file) {
        files.add(0, file);
    }

    /**
     * The newest photo in the form ImageLoader takes, or null when there is none.
     */
    public String getLastPhotoUri() {
        for (File file : files) {
            if (isPhoto(file)) return "file://" + file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; GalleryActivity's adapter is built on it.
     */
    public List<File> getFiles() {
        return files;
    }

    public static boolean isPhoto(File file) {
        return file.getName().endsWith(".jpg");
    }
}
