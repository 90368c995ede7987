/*
 * Drives the app's screens under Robolectric from the start screen or the trips list into the
 * running-trip map screen (the hub), and checks both what the screens show and what the test's
 * Backend object holds afterwards. Each test builds a fresh Program, signs in and seeds trips,
 * members, files or TripPreferences, then clicks views and waits on conditions through
 * program.until. The map of a newly opened screen is found by reading the size of MapHost.maps
 * before the click that opens it and then taking the first map added after that count. The share
 * helper and nextMap follow that pattern, and shown gives the fragment in the hub's content slot
 * so its fields can be read.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.ui.common.TripPreferences;
import backend.Backend;
import backend.Chat;
import backend.Trips;
import co.zaldefen.app.bayaar.activities.ActivityCreateTrip;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityGiveScore;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.activities.ActivityScrapBook;
import co.zaldefen.app.bayaar.activities.ActivitySeeTrip;
import co.zaldefen.app.bayaar.activities.ActivitySelectMap;
import co.zaldefen.app.bayaar.activities.ActivityShareLocation;
import co.zaldefen.app.bayaar.activities.ActivityShowUserPoints;
import co.zaldefen.app.bayaar.fragments.FragmentTripInfo;
import co.zaldefen.app.bayaar.services.LocationService;
import co.zaldefen.app.bayaar.utilities.App;
import maps.MapHost;

/**
 * The in-trip hub (start, edit, end; the offline way back in), picking a point on the
 * map, sharing the location once or live, and the maps of a seen trip, a scrapbook and the trip's
 * places, against the backend stand-in and the map renderer's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TripHubJobsTest {

    /** The user has let the app use storage and location, as the system dialogs ask. */
    @Before
    public void grantPermissions() {
        Program.allowStorageAndLocation();
    }

    /**
     * Full hub round trip: a planned trip opened from the list starts running, shows its
     * destination and description, is renamed through the edit screen, then ends and hands control
     * back to the list.
     */
    @Test
    public void startAPlannedTripFromMyTripsEditItInTheHubAndEndIt() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        // The description and the single destination give the hub's scrapbook tab and its map
        // something to show.
        JSONObject trip = program.plannedTrip(me, "سفر کیش");
        trip.put("description", "ساحل و مرجان");
        backend.trips.addDestination(backend, trip, "کیش", 26.5577, 53.9800);

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        // The row is clicked only after the list has loaded its one trip, because before that
        // there is no row to click.
        program.until(() -> list.getAdapter().getItemCount() == 1);
        // The count is read before the click so that nextMap returns the hub's map and not one
        // left over from an earlier screen.
        int maps = MapHost.maps.size();
        program.row(list, 0).findViewById(R.id.txtTripName).performClick();
        ActivityMap map = program.until(ActivityMap.class);
        // Both the backend status and the id saved in TripPreferences are checked, which ties the
        // trip that started to the trip the hub keeps as running.
        program.until(() -> trip.optInt("status") == Trips.RUNNING && trip.optInt("id") == new TripPreferences(map).getTripId());
        MapHost hub = nextMap(program, maps);
        program.until(() -> Program.markerTitles(hub).contains("کیش"));
        // The camera is centred on the one destination, so its latitude matches to within 1e-6.
        assertEquals(26.5577, hub.camera.target.latitude, 1e-6);
        // Without any tab click, the hub's content slot holds the trip info fragment.
        assertTrue(shown(map) instanceof FragmentTripInfo);

        map.findViewById(R.id.txtTabScrapBook).performClick();
        program.until(() -> Program.texts(map.findViewById(R.id.fragment)).contains("ساحل و مرجان"));

        // the actions strip edits the trip; back in the hub the new name shows
        map.findViewById(R.id.txtEditTrip).performClick();
        // The edit form must first show the current name; the new name counts as saved only once
        // the trip's JSON in the backend holds it.
        ActivityEditTrip edit = program.until(ActivityEditTrip.class);
        program.until(() -> "سفر کیش".equals(Program.text(edit, R.id.edtCreateTripTitle)));
        Program.type(edit, R.id.edtCreateTripTitle, "کیش و قشم");
        edit.findViewById(R.id.btnCreateTrip).performClick();
        program.until(() -> "کیش و قشم".equals(trip.optString("name")));
        edit.findViewById(R.id.imgBack).performClick();
        // The edit screen's result is handed back to the hub, and only after that does the hub's
        // title show the new name.
        Program.returnResult(edit, map);
        program.until(() -> "کیش و قشم".equals(Program.text(map, R.id.txtTripName)));

        map.findViewById(R.id.txtEndTrip).performClick();
        // Ending the trip sets its backend status to ENDED, opens the score screen and clears the
        // running trip from TripPreferences.
        program.until(() -> trip.optInt("status") == Trips.ENDED);
        program.until(ActivityGiveScore.class);
        assertTrue(!new TripPreferences(map).hasTrip());
        // The hub's result goes back to the trips list, which must then show the update message in
        // a snackbar.
        Program.returnResult(map, myTrips);
        program.until(() -> Program.snackbar(myTrips).contains(myTrips.getString(R.string.tripUpdateSuccess)));
    }

    @Test
    public void withARunningTripNoNetworkAndLocationOffTheStartGoesStraightToTheHub() throws Exception {
        // The running trip exists only in TripPreferences and no screen is opened by hand, so the
        // start alone must lead straight to the hub.
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject trip = program.plannedTrip(me, "سفر یزد");
        String room = trip.getJSONObject("chat_room").getString("uuid");
        // Id, name, room and owner flag are written here exactly as the hub later reads them; with
        // no network the hub can get them from nowhere else.
        TripPreferences running = new TripPreferences(RuntimeEnvironment.getApplication(), trip.getInt("id"));
        running.saveCurrentTripId();
        running.setTripName("سفر یزد");
        running.setRoomId(room);
        running.setOwner(true);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Every network the ConnectivityManager reports is set to DISCONNECTED, and location is
        // switched off below as well.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);

        program.start();
        ActivityMap map = program.until(ActivityMap.class);
        assertEquals("سفر یزد", Program.text(map, R.id.txtTripName));
        assertEquals(trip.getInt("id"), map.getTripId());
        // roomId and isOwner are read straight from the activity's fields by reflection, to check
        // they were filled from the saved preferences.
        assertEquals(room, ReflectionHelpers.getField(map, "roomId"));
        assertTrue((Boolean) ReflectionHelpers.getField(map, "isOwner"));
    }

    @Test
    public void aSecondTripCannotStartWhileOneIsRunning() throws Exception {
        // Only one trip may run at a time: starting a second planned trip while another is saved
        // as running is refused.
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject running = program.plannedTrip(me, "سفر در راه");
        JSONObject planned = program.plannedTrip(me, "سفر بعدی");
        // The first trip is marked running only in TripPreferences; its backend status stays as it
        // was created.
        new TripPreferences(RuntimeEnvironment.getApplication(), running.getInt("id")).saveCurrentTripId();

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        program.until(() -> list.getAdapter().getItemCount() == 2);
        // Row 0 holds the trip made second, so the click below tries to start that one.
        assertTrue(Program.texts(program.row(list, 0)).contains("سفر بعدی"));
        program.row(list, 0).findViewById(R.id.txtTripName).performClick();
        // The refusal shows as a snackbar; the trip stays PLANNED and no hub screen opens.
        program.until(() -> Program.snackbar(myTrips).contains(myTrips.getString(R.string.doublicateTripNotAllowed)));
        assertEquals(Trips.PLANNED, planned.getInt("status"));
        assertTrue(!(program.current() instanceof ActivityMap));
    }

    @Test
    public void aPointPickedOnTheMapBecomesADestinationOfTheNewTrip() throws Exception {
        // With the destination field empty, the add-destination button opens a map picker, and the
        // point tapped there is saved as a custom place with its coordinates.
        Program program = new Program();
        Backend backend = program.backend;
        program.signIn();
        // The device location is set before start so that the picker can centre on it.
        Program.locate(35.70, 51.40);
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        main.findViewById(R.id.layoutCreateTrip).performClick();
        ActivityCreateTrip create = program.until(ActivityCreateTrip.class);
        create.findViewById(R.id.layoutPlaning).performClick();
        // The click switches the create form to planning mode; the add-destination button exists
        // only once that layout is in.
        program.until(() -> create.findViewById(R.id.btnCTAddDestination) != null);

        // with the destination field empty the button opens the map picker
        int maps = MapHost.maps.size();
        create.findViewById(R.id.btnCTAddDestination).performClick();
        ActivitySelectMap select = program.until(ActivitySelectMap.class);
        MapHost picker = nextMap(program, maps);
        // The picker centres on the device latitude 35.70 at zoom 14.
        program.until(() -> picker.camera.target.latitude == 35.70);
        assertEquals(14f, picker.camera.zoom, 0);
        // One tap leaves exactly one marker on the map.
        picker.click(new LatLng(35.8, 51.5));
        assertEquals(1, picker.markers.size());
        select.findViewById(R.id.imgCheck).performClick();
        // The picker's result goes back to the create form, which lists the point under the
        // custom-place label.
        Program.returnResult(select, create);

        RecyclerView destinations = create.findViewById(R.id.rcvCreateTripDestinations);
        program.until(() -> Program.texts(destinations).contains(create.getString(R.string.CustomPlace)));
        // The place is searched for by its latitude 35.8 in the backend's places map and must also
        // carry the tapped longitude 51.5.
        program.until(() -> backend.trips.places.values().stream().anyMatch(p -> p.optDouble("lat") == 35.8));
        JSONObject place = backend.trips.places.values().stream().filter(p -> p.optDouble("lat") == 35.8).findFirst().get();
        assertEquals(51.5, place.getDouble("lng"), 1e-9);
    }

    @Test
    public void shareTheLocationOnceAndThenLiveWithTheTripRoom() throws Exception {
        // A one-off share and then a live share of the location each reach the trip's chat room as
        // messages, and the hub's chat tab shows them as map rows.
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        // The friend is added as a member so the trip's room is shared by two users.
        Backend.User friend = backend.addUser("+989120000001", "secret", true);
        JSONObject trip = program.plannedTrip(me, "سفر شیراز");
        backend.trips.addMember(backend, trip, friend.id(), false);
        // The room is looked up by the trip's chat room uuid; its messages list is what the
        // asserts below read.
        Chat.Room room = backend.chat.rooms.get(trip.getJSONObject("chat_room").getString("uuid"));
        TripPreferences running = new TripPreferences(RuntimeEnvironment.getApplication(), trip.getInt("id"));
        running.saveCurrentTripId();
        running.setTripName("سفر شیراز");
        running.setRoomId(room.uuid);
        running.setOwner(true);
        // This position is the one the share helper waits for the share map to centre on.
        Program.locate(29.61, 52.53);

        // the main screen's running-trip button leads to the hub; its chat tab connects the socket
        program.start();
        // The running-trip button is on the main screen because TripPreferences already names a
        // running trip.
        ActivityMain main = program.until(ActivityMain.class);
        main.findViewById(R.id.imgGoingTrip).performClick();
        ActivityMap map = program.until(ActivityMap.class);
        map.findViewById(R.id.txtTabChat).performClick();
        // The chat tab must connect the socket before any share is sent.
        program.until(() -> App.socketConnected);

        // A one-off share sends one message of type coo whose text is latitude, longitude and
        // CURRENT joined by commas.
        share(program, map, R.id.layoutLocation);
        program.until(() -> room.messages.size() == 1);
        assertEquals(List.of("coo", "29.61,52.53,CURRENT"), List.of(room.messages.get(0).type, room.messages.get(0).text));
        // the hub's chat tab shows the user's own share, as any message the user sends
        RecyclerView thread = map.findViewById(R.id.rcvChats);
        program.until(() -> ChatJobsTest.locationRows(thread, R.id.mapImageView) == 1);
        // back in the hub the tab asks for the page again, shows nothing twice and still has the
        // same older page to ask for next
        program.until(() -> (boolean) ReflectionHelpers.getField(shown(map), "canLoadMore"));
        // nextPage is read before the pause and resume; waiting over two seconds of wall time and
        // then idling the main looper lets any reload finish before it is compared.
        int pages = ReflectionHelpers.getField(shown(map), "nextPage");
        program.pauseAndResume(map);
        long back = System.currentTimeMillis();
        program.until(() -> System.currentTimeMillis() > back + 2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, (int) ReflectionHelpers.getField(shown(map), "nextPage"));
        assertEquals(1, thread.getAdapter().getItemCount());

        // The live share adds a row with the share state and a second row with a map image.
        share(program, map, R.id.layoutLiveLocation);
        program.until(() -> ChatJobsTest.locationRows(thread, R.id.txtShareLocationStates) == 1
                && ChatJobsTest.locationRows(thread, R.id.mapImageView) == 2);
        Intent started;
        do {
            // Started services are taken off the queue one by one until the LocationService intent
            // turns up, skipping any other service started earlier.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!LocationService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records startService calls, so the service is built and started by hand
        // with the recorded intent.
        Service service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        // Moving the device adds one more live message: the room then holds the one-off share, the
        // first live share at the old position, and a live share at the new one sent as the
        // signed-in user.
        Program.locate(29.62, 52.54);
        program.until(() -> room.messages.size() == 3);
        assertEquals("29.61,52.53,LIVE", room.messages.get(1).text);
        assertEquals("29.62,52.54,LIVE", room.messages.get(2).text);
        assertEquals(me.id(), room.messages.get(2).owner.id());
    }

    @Test
    public void mapsOfASeenTripAScrapbookAndItsPlacesShowMarkersRouteAndTrack() throws Exception {
        // An ended trip opens its scrapbook with the recorded track, then a map of its places, and
        // its see-trip map draws markers and a route.
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject trip = program.plannedTrip(me, "سفر شمال");
        backend.trips.addDestination(backend, trip, "رشت", 37.2808, 49.5832);
        backend.trips.addDestination(backend, trip, "رامسر", 36.9030, 50.6580);
        // Setting ENDED is what makes the row open the scrapbook rather than the hub.
        trip.put("status", Trips.ENDED).put("start_time", "2024/05/01").put("end_time", "2024/05/04");
        // The track file path includes the trip id and is stored in the backend's files map.
        String gpx = "media/gpx/" + trip.getInt("id") + "/track.gpx";
        // Three track points with elevations 10, 250 and -20 give one polyline of three points and
        // lowest and highest markers of -20 and 250.
        backend.files.put(gpx, ("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"bayaar\"><trk><trkseg>"
                + "<trkpt lat=\"37.28\" lon=\"49.58\"><ele>10</ele><time>2024-05-01T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"37.10\" lon=\"50.10\"><ele>250</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"36.90\" lon=\"50.66\"><ele>-20</ele><time>2024-05-01T12:00:00Z</time></trkpt>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        // Links the trip id to the file path so the scrapbook can find its track.
        backend.scrapbooks.tracks.put(trip.getInt("id"), gpx);
        Program.locate(35.70, 51.40);

        // the ended trip opens its scrapbook: the recorded track, its lowest and highest points
        Activity myTrips = program.openMyTrips();
        // The camera is expected at the first track point, latitude 37.28, not at the device
        // position set above.
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        program.until(() -> list.getAdapter().getItemCount() == 1);
        int maps = MapHost.maps.size();
        program.row(list, 0).findViewById(R.id.txtTripName).performClick();
        ActivityScrapBook scrapBook = program.until(ActivityScrapBook.class);
        MapHost track = nextMap(program, maps);
        program.until(() -> track.polylines.size() == 1);
        assertEquals(3, track.polylines.get(0).getPoints().size());
        assertEquals(List.of("Low - -20", "Max - 250"), Program.markerTitles(track));
        assertEquals(37.28, track.camera.target.latitude, 1e-6);

        // its places map: a marker per trip place; a marker's tap brings its card up
        int trackMaps = MapHost.maps.size();
        // The count taken before this click separates the places map from the track map already
        // open.
        scrapBook.findViewById(R.id.txtScrapBookPlace).performClick();
        ActivityShowUserPoints points = program.until(ActivityShowUserPoints.class);
        MapHost placesMap = nextMap(program, trackMaps);
        program.until(() -> Program.markerTitles(placesMap).size() == 2);
        assertTrue(Program.markerTitles(placesMap).containsAll(List.of("رشت", "رامسر")));
        // Tapping the second marker scrolls the card list to position 1; the wait holds until
        // scrolling has stopped and that card is bound and shows the marker's place name.
        placesMap.clickMarker(1);
        RecyclerView cards = points.findViewById(R.id.rcvUserPlaces);
        program.until(() -> !cards.getLayoutManager().isSmoothScrolling()
                && cards.findViewHolderForAdapterPosition(1) != null && Program.texts(cards).contains("رامسر"));

        // seeing the trip: a marker per destination, then the road from here through them
        points.finish();
        // Closing both screens returns to the trips list so its row menu can be used again.
        scrapBook.finish();
        program.row(list, 0).findViewById(R.id.imgMoreInfo).performClick();
        // The count is read after the row menu opens but before the item is picked, since picking
        // is what opens the see-trip screen.
        int pointMaps = MapHost.maps.size();
        program.pickMenu("مشاهده سفر");
        ActivitySeeTrip see = program.until(ActivitySeeTrip.class);
        MapHost seen = nextMap(program, pointMaps);
        // Both destination markers appear first; the route button then adds two polylines.
        program.until(() -> Program.markerTitles(seen).size() == 2);
        see.findViewById(R.id.imgDrawRoute).performClick();
        program.until(() -> seen.polylines.size() == 2);
        assertTrue(Program.markerTitles(seen).containsAll(List.of("رشت", "رامسر")));
        LatLng centre = seen.camera.target;
        // The centre's latitude falls strictly between the device latitude 35.70 and the northern
        // destination at 37.2808, so the view spans both the device and the route.
        assertTrue(centre.latitude > 35.70 && centre.latitude < 37.2808);
    }

    // --- helpers ---

    /** The first map handed out after the given count of maps: the one of the screen just opened. */
    /** The hub's share button, then the share screen's option once its map shows the device at 29.61, 52.53. */
    private static void share(Program program, ActivityMap map, int option) {
        // Counted before the share button is clicked so that nextMap returns the share screen's
        // own map.
        int maps = MapHost.maps.size();
        map.findViewById(R.id.txtShareLocation).performClick();
        ActivityShareLocation share = program.until(ActivityShareLocation.class);
        MapHost shareMap = nextMap(program, maps);
        // The option is clicked only after the share map has centred on the device, latitude
        // 29.61.
        program.until(() -> shareMap.camera.target.latitude == 29.61);
        share.findViewById(option).performClick();
        // The share screen's result is passed back to the hub, which then sends the location to
        // the room.
        Program.returnResult(share, map);
    }

    /**
     * Waits until MapHost.maps grows past before and returns the element at index before, which is
     * the first map added after the count; if several are added it is still that first one.
     */
    private static MapHost nextMap(Program program, int before) {
        program.until(() -> MapHost.maps.size() > before);
        return MapHost.maps.get(before);
    }

    /**
     * Looked up by the container id, so it follows whichever tab last replaced the fragment; the
     * tests read its fields by reflection.
     */
    private static Object shown(ActivityMap map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

}
