// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), built on OkHttp.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private final String errorDetail;
    private final int errorCode;
    private final String errorBody;
    private final Response response;

    public ANError(String errorDetail, int errorCode, String errorBody, Response response, Throwable cause) {
        super(cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.response = response;
    }

    /** "connectionError", "responseFromServerError" or "parseError". */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** The HTTP status for a server error, 0 otherwise. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public Response getResponse() {
        return response;
    }
}
