// Part of the backend stand-in: scrapbook contents, GPX tracks, comments, scores and the user's places.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for scrapbook contents, GPX tracks, comments, scores and the user's places. */
public class Scrapbooks implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
