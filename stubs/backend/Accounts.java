// Part of the backend stand-in: sign-in, registration, phone confirmation, password reset and sign-out.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for sign-in, registration, phone confirmation, password reset and sign-out. */
public class Accounts implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
