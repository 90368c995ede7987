/*
 * Static helpers shared by the background tasks: process-wide request credentials that getHeaders
 * packs into a header map, with the API key also kept in private shared preferences. It also maps
 * Volley errors to WorkManager results and handles plain-text files in the app's cache and files
 * directories. The get*File methods create a missing file before returning it, so the write
 * methods and readFile work on an existing empty file or on null.
 */
package app.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.internal.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

public class AppUtils {
    /**
     * These static fields are shared by every caller in the process and are not synchronized. They
     * hold 0 and null until the setters or saveApiKey run.
     */
    public static int websiteId;
    public static String apiKey;
    public static String tokenId;

    public static void setWebsiteId(int id) {
        websiteId = id;
    }

    public static void setTokenId(String id) { tokenId = id; }

    public static void saveApiKey(Context context, String key) {
        context.getSharedPreferences("name", Context.MODE_PRIVATE)
                .edit()
                .putString("api_key", key)
                .apply();
        // The in-memory copy is updated together with the preference, so getApiKey returns the new
        // key without reading preferences. apply() writes the preference asynchronously.
        apiKey = key;
    }

    public static String getApiKey(Context context) {
        // Preferences are read only when the cached key is null or empty. If nothing was ever
        // saved, the result stays null and the next call reads preferences again.
        if(apiKey == null || apiKey.isEmpty())
            apiKey = context.getSharedPreferences("name", Context.MODE_PRIVATE)
                .getString("api_key", null);                                                    // Default value is null

        return apiKey;
    }

    /**
     * Builds a new map from the current static values on each call. It does not load the key from
     * preferences, so call getApiKey with a context first after a restart. Unset fields give null
     * values, and an unset website id gives "0".
     */
    public static HashMap<String, String> getHeaders(){
        HashMap<String, String> map = new HashMap<>();
        map.put("token_id", tokenId);
        map.put("api_key", apiKey);
        map.put("website_id", String.valueOf(websiteId));
        return map;
    }

    /**
     * Reads a public static int field by reflection, so field "X" of a class with public static
     * int X = 7 gives 7. It returns -1 for a null class or for a missing or inaccessible field, so
     * a real value of -1 looks the same. The field must be static because getInt(null) is used.
     */
    public static int getStaticFieldInt(Class cls, String field){

        if (cls == null)
            return -1;

        int res = -1;
        try {
            Field publicField = null;
            publicField = cls.getField(field);
            new StringBuilder().append("field for id ").append(field).append(": ").append(publicField.toString()).toString();
            res = publicField.getInt(null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return res;

    }

    /**
     * NetworkError and TimeoutError map to Result.retry(). Every other case maps to Result.failure(),
     * including a null error.
     */
    public static ListenableWorker.Result toWorkerResult(VolleyError e){

        if (e == null) {
            return ListenableWorker.Result.failure();
        }

        if (e instanceof NetworkError) {
            return ListenableWorker.Result.retry();
        }
        if (e instanceof ServerError) {
            return ListenableWorker.Result.failure();
        }
        if (e instanceof AuthFailureError) {
            return ListenableWorker.Result.failure();
        }
        if (e instanceof ParseError) {
            return ListenableWorker.Result.failure();
        }
        if (e instanceof TimeoutError) {
            return ListenableWorker.Result.retry();
        }
        if (e.networkResponse == null) {
            return ListenableWorker.Result.failure();
        }
        switch (e.networkResponse.statusCode) {
            // ERROR
            case 400:
            case 401:
            case 415:
            case 503:
            case 500:
            case 501:
            case 403:
            case 404:
            case 405:
                return ListenableWorker.Result.failure();
            default:
                return ListenableWorker.Result.failure();
        }

    }

    /**
     * Overwrites the named cache file with the content's bytes in the platform default charset.
     * Failures are swallowed, so the caller cannot tell whether the write happened.
     */
    public static void writeCacheFile(Context context, String name, String content){
        try (FileOutputStream fileOutputStream = new FileOutputStream(getCacheFile(context, name))) {
            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
        } catch (FileNotFoundException f) {
            // creates the missing directories and file, then writes again
            File file = getCacheFile(context, name);
            try {
                // The retry runs only when mkdirs creates the parent and createNewFile creates the
                // file on this call. If either already existed, the method returns without
                // writing.
                if (file.getParentFile().mkdirs()) {
                    if (file.createNewFile()) {
                        writeCacheFile(context, name, content);
                    }
                }
            } catch (IOException ignored) { }
            return;
        } catch (IOException i) {
        }
    }

    public static void writeFilesFile(Context context, String name, String content){
        try (FileOutputStream fileOutputStream = new FileOutputStream(getFilesDirFile(context, name))) {
            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
        } catch (FileNotFoundException f) {
            // creates the missing directories and file, then writes again
            File file = getFilesDirFile(context, name);
            try {
                if (file.getParentFile().mkdirs()) {
                    if (file.createNewFile()) {
                        writeFilesFile(context, name, content);
                    }
                }
            } catch (IOException ignored) { }
            return;
        } catch (IOException i) {
        }
    }

    /**
     * Resolves name under the cache directory and creates any missing parents and an empty file.
     * It returns null only if file creation throws IOException.
     */
    public static File getCacheFile(Context context, String name){
        Uri.Builder builder = Uri.fromFile(context.getCacheDir()).buildUpon();
        Uri uri = builder.appendPath(name).build();

        File file = new File(uri.getPath());
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            return file;
        }
        catch (IOException i) {
        }
        return null;
    }

    /**
     * Because an unknown name gets a new empty file, readFile on such a name yields "" rather than
     * null.
     */
    public static File getFilesDirFile(Context context, String name){
        Uri.Builder builder = Uri.fromFile(context.getFilesDir()).buildUpon();
        Uri uri = builder.appendPath(name).build();

        File file = new File(uri.getPath());
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            return file;
        }
        catch (IOException i) {
        }
        return null;
    }

    /**
     * The buffer is sized from available(), which is the remaining byte count for a local file,
     * and filled in one read. A 5-byte file gives a 5-character ASCII string. The result is null
     * only on IOException.
     */
    public static String readFile(Context context, String name){
        try (FileInputStream fileInputStream = new FileInputStream(getFilesDirFile(context, name))) {
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            return new String(bytes);
        } catch (IOException i) {}
        return null;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(permission);
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the listener through View's hidden mListenerInfo and ListenerInfo.mOnClickListener
     * fields. It returns null when the view has no listener info, or when any lookup fails; such
     * failures are logged.
     */
    public static View.OnClickListener getClickListener(View view){
        Field field;
        Object obj;
        try {
            Class<?> viewImplementation = Class.forName("android.view.View");
            Field listener = viewImplementation.getDeclaredField("mListenerInfo");
            listener.setAccessible(true);
            obj = listener.get(view);
            Class<?> listenerInfo = Class.forName("android.view.View$ListenerInfo");
            field = listenerInfo.getDeclaredField("mOnClickListener");
            if (obj != null) {
                return (View.OnClickListener) field.get(obj);
            }

        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return null;
    }

}
