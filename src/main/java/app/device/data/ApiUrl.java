package app.device.data;

import co.zaldefen.app.bayaar.utilities.ServerUrls;

/**
 * The push service's addresses: paths under the base URL set by the "push.baseUrl" system
 * property, the app's server when it is not set. The base is read once, when the first constant
 * is used.
 */
public enum ApiUrl {
    ADD_SUBSCRIBER_URL("push/subscriber/"),
    CREATE_DEVICE_INFO("push/device_info/"),
    UPDATE_OPERATOR("push/operator/");

    public final String url;

    ApiUrl(String path) {
        this.url = System.getProperty("push.baseUrl", ServerUrls.baseUrl()) + path;
    }
}
