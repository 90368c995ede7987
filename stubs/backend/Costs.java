// Part of the backend stand-in: checklists and trip costs.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for checklists and trip costs. */
public class Costs implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
