package co.zaldefen.app.bayaar.utilities;

/**
 * The addresses the splash screen reads: the same host and paths as ApiUrls.
 */
public class ServerUrls {

    public static String baseUrl() {
        return ApiUrls.getBaseUrl();
    }

    /**
     * The boarding pages ("getTour").
     */
    public static String boardingUrl() {
        return ApiUrls.getTourListUrl();
    }

    /**
     * One {} placeholder for the page's ui key.
     */
    public static String uiValueUrl() {
        return ApiUrls.getUiUrl();
    }

    public static String versionUrl() {
        return ApiUrls.getAndroidVersionUrl();
    }
}
