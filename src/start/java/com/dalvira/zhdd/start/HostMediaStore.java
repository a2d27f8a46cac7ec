/*
 * Answers media store queries from the host's Pictures directory. install() registers the provider
 * under the media store authority and seeds a 相机 folder. query() gathers the files of every folder
 * directly under Pictures, sorts them newest first by modification time, and returns them as rows
 * holding just the requested columns. insert, update and delete change nothing.
 */
package com.dalvira.zhdd.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalvira.zhdd.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands for the phone's media store, which Robolectric does not have: the images are the files in
 * the folders under the host's Pictures directory, each folder a bucket, newest first. The
 * phone's camera folder starts with two placeholder pictures.
 */
public class HostMediaStore extends ContentProvider {

    static void install() throws IOException {
        // Registering under MediaStore.AUTHORITY routes the app's content resolver calls for media
        // store URIs to this class.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "相机");
        // mkdirs() is true only when it creates the folder. The two resource pictures are
        // therefore copied, as IMG_1.png and IMG_2.png, once per fresh Pictures directory.
        if (camera.mkdirs()) {
            int[] pictures = {R.drawable.default_cover, R.drawable.icon_addpic};
            for (int i = 0; i < pictures.length; i++) {
                try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(pictures[i]);
                        FileOutputStream out = new FileOutputStream(new File(camera, "IMG_" + (i + 1) + ".png"))) {
                    in.transferTo(out);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        // Only folders directly under Pictures count as buckets, and only plain files inside them
        // are listed. Files in Pictures itself and deeper folders are skipped. A missing Pictures
        // directory gives null and so an empty cursor.
        File[] buckets = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(File::isDirectory);
        for (File bucket : buckets == null ? new File[0] : buckets) {
            images.addAll(Arrays.asList(bucket.listFiles(File::isFile)));
        }
        // Comparing b before a makes the order descending, so a file modified at 2000 comes before
        // one modified at 1000. The query's uri, selection and sort order are not used.
        images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File image : images) {
            // The row has exactly the requested columns, so a caller must name the columns it
            // wants. _ID is the hash of the path, so a file keeps the same id across queries.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID:
                        row[i] = image.getAbsolutePath().hashCode();
                        break;
                    case MediaStore.Images.Media.DATA:
                        row[i] = image.getAbsolutePath();
                        break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                        row[i] = image.getParentFile().getName();
                        break;
                    default:
                        // Any column not named above gets the modification time in seconds.
                        row[i] = image.lastModified() / 1000;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
