package co.zaldefen.app.bayaar.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * What every screen shares: context, inflater, typefaces, the screens in front, the socket flags,
 * and the signed-in user's token and id. The token and id are kept in the "session" preferences,
 * so they survive a restart; setUp reads them back. It is not the Application itself (that is
 * MainApplication, which sets it up): a static getUserId cannot sit in a Context subclass.
 */
public class App implements Application.ActivityLifecycleCallbacks {

    /**
     * Every request carries the token under this one header, as "Token " + the stored token (the
     * form ActivityConfirmPhone writes by hand). The other names are the callers' aliases of it.
     */
    public static final String TOKEN_HEADER = "Authorization";
    public static final String TOKEN_KEY = TOKEN_HEADER;
    public static final String tokenKey = TOKEN_HEADER;
    public static final String tokenHeader = TOKEN_HEADER;
    public static final String AUTH_HEADER = TOKEN_HEADER;
    public static final String AUTH_KEY = TOKEN_HEADER;
    public static final String authHeader = TOKEN_HEADER;
    public static final String authHeaderKey = TOKEN_HEADER;
    public static final String authKey = TOKEN_HEADER;
    public static final String HEADER_KEY = TOKEN_HEADER;
    public static final String headerKey = TOKEN_HEADER;
    public static final String paramKey = TOKEN_HEADER;
    public static final String l = TOKEN_HEADER;

    private static final String SESSION_PREFS = "session";
    private static final String TOKEN = "TOKEN";
    private static final String USER_ID = "USER_ID";

    public static Context context;
    public static LayoutInflater inflater;
    public static LayoutInflater layoutInflater;

    /**
     * Loaded from assets: typeface is the app's text face, the one the SweetAlert views and the
     * content page load by name; the others are the files named after their fields.
     */
    public static Typeface typeface;
    public static Typeface font;
    public static Typeface faTypeface;
    public static Typeface defaultTypeface;
    public static Typeface Quicksand_Regular;

    /**
     * The screen in front and the one that was in front before it; screens may also set
     * currentActivity themselves.
     */
    public static Activity currentActivity;
    public static Activity previousActivity;

    public static boolean socketEnabled = true;
    public static boolean socketConnected;

    /**
     * -1 when nobody is signed in.
     */
    public static int userId = -1;
    private static String token = "";

    private App() {
    }

    /**
     * Run once from MainApplication.onCreate: the shared context, inflater and typefaces, the
     * saved session, and the tracking of the screens in front.
     */
    static void setUp(Application application) {
        context = application.getApplicationContext();
        inflater = LayoutInflater.from(context);
        layoutInflater = inflater;

        typeface = Typeface.createFromAsset(context.getAssets(), "iran_ultra_light.ttf");
        font = faTypeface = defaultTypeface = Quicksand_Regular = typeface;

        token = session().getString(TOKEN, "");
        userId = session().getInt(USER_ID, -1);

        application.registerActivityLifecycleCallbacks(new App());
    }

    private static SharedPreferences session() {
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The value sent under the token header: "Token " + the stored token, or "" when signed out.
     */
    public static String getToken() {
        return token.equals("") ? "" : "Token " + token;
    }

    public static String getAuthToken() {
        return getToken();
    }

    public static String getAuthValue() {
        return getToken();
    }

    public static String getAuthHeaderValue() {
        return getToken();
    }

    public static String getHeaderValue() {
        return getToken();
    }

    public static String getParamValue() {
        return getToken();
    }

    public static String b() {
        return getToken();
    }

    /**
     * The bare token, appended to the chat socket URL after "token=".
     */
    public static String getSocketPath() {
        return token;
    }

    public static void setToken(String newToken) {
        token = newToken;
        session().edit().putString(TOKEN, newToken).apply();
    }

    public static void saveToken(String newToken) {
        setToken(newToken);
    }

    public static void b(String newToken) {
        setToken(newToken);
    }

    public static int getUserId() {
        return userId;
    }

    public static int getCurrentUserId() {
        return userId;
    }

    /**
     * Profiles carry the user id as their rank, so it is compared with this.
     */
    public static int getUserRank() {
        return userId;
    }

    public static int c() {
        return userId;
    }

    public static void setUserId(int id) {
        userId = id;
        session().edit().putInt(USER_ID, id).apply();
    }

    public static void saveUserId(int id) {
        setUserId(id);
    }

    public static void a(int id) {
        setUserId(id);
    }

    /**
     * Drops everything kept for the signed-in user.
     */
    public static void clearSession() {
        session().edit().clear().apply();
        token = "";
        userId = -1;
    }

    /**
     * A checklist item just given to a person starts not done.
     */
    public static boolean getSelectionValue() {
        return false;
    }

    /**
     * Keeps each user's track files apart: the user id, after the trip id ("<tripId><userId>.gpx",
     * the name the scrapbook reads).
     */
    public static String getFileNameSuffix() {
        return String.valueOf(userId);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != currentActivity) {
            previousActivity = currentActivity;
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
