// Part of the backend stand-in: the push service's subscribe, device info and operator calls.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for the push service's subscribe, device info and operator calls. */
public class Push implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
