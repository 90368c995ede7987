// Part of the backend stand-in: profiles, documents, interests and the country/province lists.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for profiles, documents, interests and the country/province lists. */
public class Profiles implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
