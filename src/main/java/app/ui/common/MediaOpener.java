package app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a recorded or downloaded media item (audio, video) to the player apps on the device.
 */
public class MediaOpener {

    /**
     * path is either a local file (a recording that is still on the device) or the absolute URL of
     * an uploaded item. A file that exists is shared through the app's FileProvider (authority
     * package name + ".provider") with read permission; anything else is opened as a URL. The MIME
     * type comes from the extension, so "a/b/voice.mp3" opens as audio/mpeg.
     */
    public static void open(String path, Activity activity) {
        Uri uri;
        File file = new File(path);
        if (file.exists()) {
            uri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.parse(path);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
