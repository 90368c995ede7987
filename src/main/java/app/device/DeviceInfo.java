package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the push code tells the server about the device, and the token id it last subscribed with
 * (kept in the "najva_public_prefs" preferences beside the push token).
 */
public class DeviceInfo {

    private static final String PREFS = "najva_public_prefs";
    private static final String TOKEN_ID = "token_id";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True until a token id has been saved.
     */
    public static boolean isFirstRun(Context context) {
        return !preferences(context).contains(TOKEN_ID);
    }

    public static boolean isTokenChanged(Context context, String tokenId) {
        String saved = preferences(context).getString(TOKEN_ID, null);
        return saved == null || !saved.equals(tokenId);
    }

    public static void saveTokenId(Context context, String tokenId) {
        preferences(context).edit().putString(TOKEN_ID, tokenId).apply();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The versionName of the installed app, or null when the package cannot be found.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageInfo(Context context) {
        return context.getPackageName();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }
}
