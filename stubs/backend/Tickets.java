// Part of the backend stand-in: support tickets.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for support tickets. */
public class Tickets implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
