// Part of the backend stand-in: friendships, contacts and privacy groups.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for friendships, contacts and privacy groups. */
public class Friends implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
