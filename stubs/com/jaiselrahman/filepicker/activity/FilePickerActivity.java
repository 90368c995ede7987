// Stand-in for jaiselrahman FilePicker's FilePickerActivity: picks through the system document picker and returns local copies.
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Started with a Configurations under "CONFIGS". Opens ACTION_OPEN_DOCUMENT for the allowed types,
 * copies each chosen document into the cache directory and finishes with RESULT_OK and the copies
 * as MediaFiles under "MEDIA_FILES". A cancelled pick finishes with RESULT_CANCELED and no data.
 */
public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";

    private static final int REQUEST_DOCUMENTS = 1;

    private Configurations configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra(CONFIGS);
        if (configs == null) {
            configs = new Configurations.Builder().build();
        }
        // After a configuration change the document picker is already open.
        if (savedInstanceState == null) {
            // Unlike the library's activity, which lists media from MediaStore in its own grid,
            // this stub hands the whole choice to the system document picker, so no grid, folders
            // or selection count are shown.
            startActivityForResult(buildPickIntent(), REQUEST_DOCUMENTS);
        }
    }

    private Intent buildPickIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, configs.getMaxSelection() != 1);

        Set<String> mimeTypes = new LinkedHashSet<>();
        if (configs.isShowImages()) {
            mimeTypes.add("image/*");
        }
        if (configs.isShowVideos()) {
            mimeTypes.add("video/*");
        }
        if (configs.isShowFiles()) {
            String[] suffixes = configs.getSuffixes();
            if (suffixes == null || suffixes.length == 0) {
                mimeTypes.add("*/*");
            } else {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                for (String suffix : suffixes) {
                    String mimeType = map.getMimeTypeFromExtension(suffix.toLowerCase());
                    // Extensions without a known MIME type are offered as generic binary files.
                    mimeTypes.add(mimeType != null ? mimeType : "application/octet-stream");
                }
            }
        }

        if (mimeTypes.isEmpty() || mimeTypes.contains("*/*")) {
            intent.setType("*/*");
        } else if (mimeTypes.size() == 1) {
            intent.setType(mimeTypes.iterator().next());
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENTS) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        for (Uri uri : uris) {
            // The library's grid stops the user at the limit, but here the picker may return more,
            // and the surplus documents are dropped without notice.
            if (configs.getMaxSelection() > 0 && mediaFiles.size() >= configs.getMaxSelection()) {
                break;
            }
            MediaFile mediaFile = copyToCache(uri);
            if (mediaFile != null) {
                mediaFiles.add(mediaFile);
            }
        }

        Intent result = new Intent();
        result.putParcelableArrayListExtra(MEDIA_FILES, mediaFiles);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Returns null when the document cannot be read, or is empty and empty files are skipped. */
    private MediaFile copyToCache(Uri uri) {
        String name = null;
        long size = -1;
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (size == 0 && configs.isSkipZeroSizeFiles()) {
            return null;
        }

        File dir = new File(getCacheDir(), "filepicker");
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (file.length() == 0 && configs.isSkipZeroSizeFiles()) {
            file.delete();
            return null;
        }

        // The library's MediaFile also carries size, MIME type, URI and other fields, and its path
        // points at the original file rather than a cache copy; this stub fills only the path and
        // name.
        MediaFile mediaFile = new MediaFile();
        mediaFile.setPath(file.getAbsolutePath());
        mediaFile.setName(name);
        return mediaFile;
    }
}
