// Part of the backend stand-in: the chat socket: rooms, members, messages and read marks.
package backend;

import okhttp3.mockwebserver.MockResponse;

/** The calls for the chat socket: rooms, members, messages and read marks. */
public class Chat implements Backend.Routes {
    @Override
    public MockResponse route(Backend backend, Backend.Call call) throws Exception {
        return null;
    }
}
