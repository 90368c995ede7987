/*
 * Detects app updates by comparing the version stored in a files-directory file with the current
 * app version. The first check only records the version. After that, a version that differs,
 * ignoring case, queues a form request to the operator-update URL with the new version in the
 * builder's preferences, and then records it.
 */
package app.version;

import app.storage.AppUtils;
import app.device.DeviceInfo;
import app.device.data.ApiUrl;
import app.device.data.StorageKey;

import android.content.Context;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import com.najva.sdk.core.works.FormRequestWorker;

public class VersionCheckThread extends Thread implements VersionTask {

    public final Context context;

    public VersionCheckThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        checkAppVersion();
    }

    @Override
    public void checkAppVersion(){

        String lastAppVersion = AppUtils.readFile(context, StorageKey.APP_VERSION_FILE_NAME.value);
        String currentAppVersion = DeviceInfo.getAppVersion(context);

        // First record only: the version is saved and no request is sent. readFile gives "" for a
        // file not yet written.
        if(lastAppVersion == null || lastAppVersion.isEmpty())
            AppUtils.writeFilesFile(context, StorageKey.APP_VERSION_FILE_NAME.value, DeviceInfo.getAppVersion(this.context));
        else {
            // The check ignores case, so "1.0A" and "1.0a" count as equal.
            if(!lastAppVersion.equalsIgnoreCase(currentAppVersion)){
                FormRequestWorker.Builder b = new FormRequestWorker.Builder(context);
                b.url = ApiUrl.UPDATE_OPERATOR.url;
                b.method = 1;
                b.preferences.edit().putString("app_version", currentAppVersion).apply();

                OneTimeWorkRequest w = b.build();

                /* run request*/
                WorkManager.getInstance().enqueue(w);
                // The new version is recorded right after enqueueing, so a failed request is not
                // repeated on the next check.
                AppUtils.writeFilesFile(context, StorageKey.APP_VERSION_FILE_NAME.value, currentAppVersion);
            }
        }
    }
}
