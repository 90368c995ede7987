// Part of the backend stand-in: trips, their members and places, favourites, trip types and the place, weather and directions services.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for trips, their members and places, favourites, trip types and the place, weather and directions services. */
public class Trips implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
