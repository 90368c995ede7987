/*
 * Robolectric tests that drive the app's real screens against an in-process Backend object, from
 * capturing posts during a trip through ending it, building and editing its scrapbook, comments,
 * scores and the user's saved places. Each test builds a Program, signs in, and seeds trips,
 * contents, tracks, places and favorites straight into the Backend's maps. It then opens screens
 * through the helpers at the bottom (hub, startTrip, addContent, openAllowed), clicks views and
 * waits with program.until for the asynchronous work to land. Results are checked in three places:
 * the Backend's maps, the app's own SQLite database read through rows(), and the last map drawn
 * through MapHost. Storage and location must be allowed before the app starts, and sharedStorage
 * must run before any camera capture.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.chat.SqliteHelper;
import app.ui.common.TripPreferences;
import backend.Backend;
import backend.Trips;
import co.zaldefen.app.bayaar.activities.ActivityAddContent;
import co.zaldefen.app.bayaar.activities.ActivityComment;
import co.zaldefen.app.bayaar.activities.ActivityCreateScrapBook;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
import co.zaldefen.app.bayaar.activities.ActivityGiveScore;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.activities.ActivityProfile;
import co.zaldefen.app.bayaar.activities.ActivityScrapBook;
import co.zaldefen.app.bayaar.activities.ActivityShowUserPoints;
import co.zaldefen.app.bayaar.fragments.AddMediaFragment;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import maps.MapHost;

/**
 * In-trip capture, creating and viewing a scrapbook, comments, scores and
 * the user's places, run against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapbookJobsTest {

    @Test
    public void inTripCaptureKeepsTextPhotoVideoVoiceAndPlaceOnTheDevice() throws Exception {
        // Runs first so that the camera folder lies inside shared storage and FileProvider builds
        // its roots afresh; otherwise the photo Uri built by the capture screen would not resolve
        // to the dcim folder written below.
        File dcim = sharedStorage();
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        // The trip is created already running, so hub() can open it straight from the main screen
        // without a start step.
        JSONObject trip = runningTrip(backend, me, "کویر مرنجاب");
        // The id is kept as a string because rows() binds its arguments as SQL string parameters.
        String id = String.valueOf(trip.getInt("id"));
        ActivityMap hub = hub(program, trip);

        // a text post
        ActivityAddContent add = addContent(program, hub, R.id.txtAddText);
        Program.type(add, R.id.edtAddContentTitle, "غروب");
        Program.type(add, R.id.edtAddContentDesc, "آسمان نارنجی شد");
        add.findViewById(R.id.btnAddTextSend).performClick();
        // A finishing screen shows that the send was accepted and the screen closed itself; a
        // rejected input would leave it open.
        assertTrue(add.isFinishing());

        // a photo from the camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The camera feature was declared on the line above, before the media screen opens, so the
        // photo option has a camera to ask for.
        add = addContent(program, hub, R.id.txtAddMedia);
        add.findViewById(R.id.fab).performClick();
        add.findViewById(R.id.layoutPhoto).performClick();
        // The capture request is the next activity started for a result; its EXTRA_OUTPUT names
        // the file the app will later read as the photo.
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The Uri path is split at "DCIM" and its tail is resolved under the real camera folder;
        // for example ".../DCIM/img1.jpg" gives "/img1.jpg", so the file lands at dcim/img1.jpg.
        File photo = new File(dcim, ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().split("DCIM")[1]);
        // Writes real PNG bytes where the app expects the shot, before the result is delivered, so
        // the app finds a readable image.
        Files.write(photo.toPath(), Program.PNG);
        // The result carries no data Intent, so the app must take the photo from the output path
        // it chose itself.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        Program.type(add, R.id.edtAddMediaTitle, "ماسه‌ها");
        add.findViewById(R.id.btnAddMediaSend).performClick();
        assertTrue(add.isFinishing());

        // a video picked from the device
        add = addContent(program, hub, R.id.txtAddMedia);
        add.findViewById(R.id.fab).performClick();
        add.findViewById(R.id.layoutAddFile).performClick();
        // The picked document's name ends in .mp4, and the media row checked further down records
        // it with resource type 5, unlike the photo's 4.
        program.pickFile(add, Program.pickable("shore.mp4", "video".getBytes()));
        Program.type(add, R.id.edtAddMediaTitle, "دریاچه نمک");
        add.findViewById(R.id.btnAddMediaSend).performClick();
        assertTrue(add.isFinishing());

        // a voice clip: the record button held and let go
        Program.allow(Manifest.permission.RECORD_AUDIO);
        add = addContent(program, hub, R.id.txtAddVoice);
        Program.type(add, R.id.edtAddVoiceTitle, "باد");
        View record = add.findViewById(R.id.btnVoice);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one down time and are 3000 ms apart, so the button is held for three
        // seconds before release ends the recording.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 0, 0, 0));
        View voices = add.findViewById(R.id.rcvVoicea);
        // The clip list gains its row only once the recording is saved, so waiting for one item
        // waits for the save.
        program.until(() -> ((RecyclerView) voices).getAdapter().getItemCount() == 1);
        // The voice screen is closed by hand with no send tap; the "باد|" row asserted below shows
        // the clip post was already stored.
        add.finish();

        // a place where the device is, of a type the server lists
        Program.locate(34.05, 51.45);
        ActivityAddContent place = addContent(program, hub, R.id.txtAddPlace);
        Spinner types = place.findViewById(R.id.static_spinner);
        // The spinner is filled from the Backend's place types after a request, so the selection
        // must wait until every type is listed.
        program.until(() -> types.getAdapter() != null && types.getAdapter().getCount() == backend.scrapbooks.placeTypes.size());
        // Spinner position 2 is stored as place type 3, as the final row shows, so positions map
        // to types one higher.
        types.setSelection(2);
        ((RatingBar) place.findViewById(R.id.placeMaterialRatingBar)).setRating(4);
        Program.type(place, R.id.edtAddPlaceTitle, "کاروانسرای مرنجاب");
        Program.type(place, R.id.edtAddPlaceDesc, "کاروانسرای صفوی");
        place.findViewById(R.id.btnAddPlace).performClick();
        assertTrue(place.isFinishing());

        // Posts come back in capture order; media and voice posts have no text, so their rows end
        // in "|", and the place is kept in its own table rather than here.
        assertEquals(List.of("غروب|آسمان نارنجی شد", "ماسه‌ها|", "دریاچه نمک|", "باد|"),
                rows("SELECT post_title || '|' || post_text FROM trip WHERE trip_id = ? ORDER BY post_number", id));
        // Resource 4 is the photo, 5 the video and 2 the voice clip; only the photo's stored path
        // is compared, since the CASE blanks the others' generated paths.
        assertEquals(List.of("4|" + photo.getPath(), "5|", "2|"),
                rows("SELECT media_resource || '|' || CASE media_resource WHEN 4 THEN post_media ELSE '' END FROM trip_media "
                        + "WHERE trip_id = ? ORDER BY post_number", id));
        // The rating of 4 comes back as the real 4.0, and spinner position 2 as type 3.
        assertEquals(List.of("کاروانسرای مرنجاب|کاروانسرای صفوی|3|4.0|34.05|51.45"),
                rows("SELECT place_title || '|' || place_desc || '|' || place_type || '|' || place_grade || '|' "
                        + "|| place_lat || '|' || place_lng FROM place WHERE trip_id = ?", id));
    }

    @Test
    public void twoVoiceClipsRecordedInOneSecondKeepTheirOwnFiles() throws Exception {
        // Checks that two short clips made back to back still get two separate files in the media
        // table.
        Program program = new Program();
        Backend.User me = program.signIn();
        JSONObject trip = runningTrip(program.backend, me, "کویر مرنجاب");
        ActivityMap hub = hub(program, trip);
        Program.allow(Manifest.permission.RECORD_AUDIO);
        ActivityAddContent add = addContent(program, hub, R.id.txtAddVoice);
        View record = add.findViewById(R.id.btnVoice);
        RecyclerView voices = add.findViewById(R.id.rcvVoicea);
        // Each pass presses for 300 ms, so both clips are normally recorded within one second of
        // each other.
        for (int clip = 1; clip <= 2; clip++) {
            long now = SystemClock.uptimeMillis();
            record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            record.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, 0, 0));
            // The loop counter is copied into an effectively final local because the lambda below
            // cannot capture a changing variable.
            int clips = clip;
            program.until(() -> voices.getAdapter().getItemCount() == clips);
        }

        // Resource type 2 selects the voice rows; putting their paths in a set and expecting size
        // 2 proves neither file name was reused.
        List<String> files = rows("SELECT post_media FROM trip_media WHERE trip_id = ? AND media_resource = 2",
                String.valueOf(trip.getInt("id")));
        assertEquals(2, new java.util.HashSet<>(files).size());
    }

    @Test
    public void aFinishedTripsScrapbookUploadsWhatWasCapturedWithItsTrackPlaceAndMembers() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        // Only Reza is befriended, so he is the only one the friends screen can offer as a new
        // member.
        Backend.User sara = user(backend, "Sara Karimi"), reza = user(backend, "Reza Ahmadi");
        backend.friends.befriend(me.id(), reza.id());
        // This trip has no start_time and is not marked running; startTrip makes it run through
        // the hub, as the app does.
        JSONObject trip = backend.trips.create(backend, me, Map.of("name", "کویر مرنجاب", "travel_type", new JSONArray().put(3),
                "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/03", "budget", 2000000));
        // Sara is an accepted member from the start, so the scrapbook first lists two members: the
        // owner and her.
        backend.trips.addMember(backend, trip, sara.id(), false).put("status", "Accept");
        String id = String.valueOf(trip.getInt("id"));

        // the trip starts in its hub; the way, a text post, a picked photo and a place are kept on the device
        ActivityMap hub = startTrip(program, trip);
        // Three GPS fixes at 900, 850 and 1000 m, one, two and three minutes ahead; they give the
        // highest 1000, lowest 850 and a three-point track checked later.
        moveTo(34.00, 51.40, 900, 1);
        moveTo(34.03, 51.43, 850, 2);
        moveTo(34.05, 51.45, 1000, 3);
        ActivityAddContent add = addContent(program, hub, R.id.txtAddText);
        Program.type(add, R.id.edtAddContentTitle, "غروب");
        Program.type(add, R.id.edtAddContentDesc, "آسمان نارنجی شد");
        add.findViewById(R.id.btnAddTextSend).performClick();
        add = addContent(program, hub, R.id.txtAddMedia);
        add.findViewById(R.id.fab).performClick();
        add.findViewById(R.id.layoutAddFile).performClick();
        // A picked PNG rather than a camera shot, so no shared-storage setup is needed in this
        // test.
        program.pickFile(add, Program.pickable("sand.png", Program.PNG));
        Program.type(add, R.id.edtAddMediaTitle, "ماسه‌ها");
        add.findViewById(R.id.btnAddMediaSend).performClick();
        Program.locate(34.05, 51.45);
        add = addContent(program, hub, R.id.txtAddPlace);
        Spinner types = add.findViewById(R.id.static_spinner);
        program.until(() -> types.getAdapter() != null && types.getAdapter().getCount() == backend.scrapbooks.placeTypes.size());
        types.setSelection(2);
        ((RatingBar) add.findViewById(R.id.placeMaterialRatingBar)).setRating(4);
        Program.type(add, R.id.edtAddPlaceTitle, "کاروانسرای مرنجاب");
        add.findViewById(R.id.btnAddPlace).performClick();
        // the end, scoring skipped; the scrapbook shows the way the hub kept
        hub.findViewById(R.id.txtEndTrip).performClick();
        // The back button on the score screen skips scoring, and the app then opens scrapbook
        // creation.
        program.until(ActivityGiveScore.class).findViewById(R.id.imgBack).performClick();
        // The new scrapbook screen reads what the hub kept on the device: the two posts, the GPS
        // way and the place.
        ActivityCreateScrapBook book = program.until(ActivityCreateScrapBook.class);

        RecyclerView timeline = book.findViewById(R.id.rcvCreateScrapBookTimeLine);
        RecyclerView members = book.findViewById(R.id.rcvCreateScrapBookMemeber);
        // Two timeline rows (the text and the photo; the place is not a timeline event), two
        // members and a highest point of 1000 show that the device data has loaded.
        program.until(() -> timeline.getAdapter().getItemCount() == 2 && members.getAdapter().getItemCount() == 2
                && Program.texts(timeline).containsAll(List.of("غروب", "ماسه‌ها")) && "1000".equals(Program.text(book, R.id.txtCreateScrapBookHeight)));
        // 850 is the lowest of the three altitudes from moveTo.
        assertEquals("850", Program.text(book, R.id.txtCreateScrapBookMinHeight));
        // today's posts show today's Persian date, day/month/year
        Calendar today = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        // ICU months start at 0, so one is added below; the expected text is day/month/year in the
        // Persian calendar.
        today.setTimeInMillis(System.currentTimeMillis());
        // The post was made today, so its row must show today's Persian date, built here the same
        // way.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                Program.text(program.row(timeline, 0).findViewById(R.id.txtTripContentDate)));
        // The map marks the track's extremes with titles like "Low - 850" and "Max - 1000".
        assertTrue(Program.markerTitles(MapHost.last()).containsAll(List.of("Low - 850", "Max - 1000")));
        // The polyline has one point per GPS fix, three in all.
        assertEquals(3, MapHost.last().polylines.get(0).getPoints().size());
        // Sara leaves the trip, Reza joins it
        program.row(members, 1).findViewById(R.id.btnTripMemberCancel).performClick();
        // Removal goes through a confirm dialog; only its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Waits for the Backend to drop Sara before adding someone new.
        program.until(() -> !isMember(backend, trip, sara));
        book.findViewById(R.id.btnCreateScrapBookAddTripMember).performClick();
        ActivityFriends friends = program.until(ActivityFriends.class);
        // Reza is the only friend, so once his name shows he is row 0 of the list.
        program.until(() -> Program.texts(friends.findViewById(R.id.rcvFriend)).contains("Reza Ahmadi"));
        program.row(friends.findViewById(R.id.rcvFriend), 0).performClick();
        friends.findViewById(R.id.btnAcceptTripMember).performClick();
        // Hands the friends screen's result back to the scrapbook screen, which then asks the
        // Backend to add the chosen friend.
        Program.returnResult(friends, book);
        program.until(() -> isMember(backend, trip, reza));
        // Reza shows among the members, and his remove button takes him off again
        program.until(() -> Program.texts(members).contains("Reza Ahmadi"));
        // Still two: the owner plus Reza, as Sara was removed earlier.
        assertEquals(2, members.getAdapter().getItemCount());
        program.row(members, 1).findViewById(R.id.btnTripMemberCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Waits for both the Backend and the list to lose Reza, leaving only the owner.
        program.until(() -> !isMember(backend, trip, reza) && members.getAdapter().getItemCount() == 1);

        // Accepting the scrapbook uploads the device's posts, media, track and place, then closes
        // the screen.
        book.findViewById(R.id.btnAcceptScrapBook).performClick();
        program.until(book::isFinishing);
        // "UPDATED" is the result the screen returns once the upload succeeds.
        assertEquals("UPDATED", shadowOf(book).getResultIntent().getStringExtra("result"));
        List<JSONObject> contents = contents(backend, trip);
        // Only the text and the photo become trip contents; the place goes to the places map
        // instead.
        assertEquals(2, contents.size());
        assertEquals("آسمان نارنجی شد", contents.get(0).getString("payload"));
        assertTrue(contents.get(1).getBoolean("is_image"));
        // The uploaded photo's "file" key must exist among the Backend's stored files.
        assertTrue(backend.files.containsKey(contents.get(1).getString("file")));
        // The device's track file is named by the trip id followed by the user id, so trip 7 and
        // user 3 give "73.gpx"; its bytes must equal the uploaded track.
        File track = new File(new StorageHelper(book).getGpxDir(), id + me.id() + ".gpx");
        assertArrayEquals(Files.readAllBytes(track.toPath()), backend.files.get(backend.scrapbooks.tracks.get(trip.getInt("id"))));
        // The place is found by its title, since its Backend id is assigned during upload.
        JSONObject place = backend.trips.places.values().stream().filter(p -> p.optString("title").equals("کاروانسرای مرنجاب"))
                .findFirst().get();
        assertEquals(34.05, place.getDouble("lat"), 1e-9);
        // Spinner position 2 arrives as ptype 3, and the four stars as rate 4.0.
        assertEquals(List.of(3, 4.0), List.of(place.optInt("ptype"), place.optDouble("rate")));
        assertTrue(backend.trips.summary(backend, trip, me).getJSONArray("destinations").toString().contains("کاروانسرای مرنجاب"));
        // Accepting the scrapbook makes the trip public.
        assertTrue(backend.trips.trips.get(trip.getInt("id")).getBoolean("public"));
        // After upload the trip's local post rows are gone, so nothing is sent twice.
        assertEquals(List.of(), rows("SELECT id FROM trip WHERE trip_id = ?", id));
    }

    @Test
    public void aSavedScrapbookLoadsWithItsTrackAndSendsEditsAndRemovals() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        Backend.User sara = user(backend, "Sara Karimi");
        // Starts from a scrapbook already saved on the Backend, so the screen loads everything
        // from there instead of the device.
        JSONObject trip = endedTrip(backend, me, sara);
        JSONObject text = content(backend, trip, "غروب", "آسمان نارنجی شد", null);
        JSONObject photo = content(backend, trip, "ماسه‌ها", null, Program.PNG);
        // The GPX track gives altitudes -22, -26 and -20, so the screen must show -20 as the
        // highest point and -26 as the lowest.
        upload(backend, trip, GPX);

        ActivityCreateScrapBook book = (ActivityCreateScrapBook) openAllowed(program, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCreateScrapBook.class).putExtra("TRIP_ID", String.valueOf(trip.getInt("id"))));
        RecyclerView timeline = book.findViewById(R.id.rcvCreateScrapBookTimeLine);
        // Two timeline rows and the highest point "-20" show that the contents and the track have
        // both loaded.
        program.until(() -> timeline.getAdapter().getItemCount() == 2 && "-20".equals(Program.text(book, R.id.txtCreateScrapBookHeight)));
        assertEquals("-26", Program.text(book, R.id.txtCreateScrapBookMinHeight));
        // Here the marker titles are compared in full and in order: the lowest point first, then
        // the highest.
        assertEquals(List.of("Low - -26", "Max - -20"), Program.markerTitles(MapHost.last()));
        assertEquals(3, MapHost.last().polylines.get(0).getPoints().size());
        assertEquals("کویر مرنجاب", Program.text(book, R.id.edtCreateScrapBookTitle));

        // the photo is made the cover; the list shows again, and the photo's row, left untouched, keeps its add-media button
        program.row(timeline, 1).findViewById(R.id.checkBoxDefaultImage).performClick();
        // After the list is redrawn, the photo row must still show its add-media button.
        assertEquals(View.VISIBLE, program.row(timeline, 1).findViewById(R.id.fab).getVisibility());
        EditText title = program.row(timeline, 0).findViewById(R.id.edtTripContentTitle);
        // The field gets focus before its text changes, as it would when a user types into it.
        title.requestFocus();
        title.setText("غروب کویر");
        // Removing the photo row asks for confirmation; confirming deletes the content and its
        // file on the Backend.
        program.row(timeline, 1).findViewById(R.id.btnTripContentCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Waits for both the Backend and the list to drop the photo before accepting.
        program.until(() -> contents(backend, trip).size() == 1 && timeline.getAdapter().getItemCount() == 1);
        // Accepting now sends the edited title of the remaining text content.
        book.findViewById(R.id.btnAcceptScrapBook).performClick();

        program.until(book::isFinishing);
        assertEquals("UPDATED", shadowOf(book).getResultIntent().getStringExtra("result"));
        // The edit reaches the very JSONObject the test created, because the Backend stores that
        // object itself.
        assertEquals("غروب کویر", text.getString("title"));
        assertEquals(text, contents(backend, trip).get(0));
        // The photo's stored file is removed together with its content.
        assertTrue(!backend.files.containsKey(photo.getString("file")));
    }

    @Test
    public void theTripOwnerCannotBeRemovedFromTheScrapbook() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject trip = endedTrip(backend, me, user(backend, "Sara Karimi"));

        ActivityCreateScrapBook book = (ActivityCreateScrapBook) openAllowed(program, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCreateScrapBook.class).putExtra("TRIP_ID", String.valueOf(trip.getInt("id"))));
        RecyclerView members = book.findViewById(R.id.rcvCreateScrapBookMemeber);
        program.until(() -> members.getAdapter().getItemCount() == 2);
        // Row 0 is the owner, the signed-in user, so this tries to remove the trip's owner.
        program.row(members, 0).findViewById(R.id.btnTripMemberCancel).performClick();

        // The refusal message is looked for anywhere in the window, whether it shows as a dialog
        // or as a toast.
        program.until(() -> Program.texts(book.getWindow().getDecorView()).contains(book.getString(R.string.OwnerCanNotDelete)));
        // The owner and Sara are both still members; no removal was sent.
        assertEquals(2, trip.getJSONArray("members").length());
    }

    @Test
    public void aScrapbookShowsEventsMembersCostsAndTheTrackWithItsLowestAndHighestPoint() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        Backend.User sara = user(backend, "Sara Karimi");
        JSONObject trip = endedTrip(backend, me, sara);
        content(backend, trip, "غروب", "آسمان نارنجی شد", null);
        content(backend, trip, "ماسه‌ها", null, Program.PNG);
        upload(backend, trip, GPX);
        // The cost records the buyer's member id within this trip, not the user id.
        int buyer = backend.trips.member(trip, me.id()).getInt("id");
        // A single cost of 150000 whose share list is empty.
        backend.costs.costs.put(1, new JSONObject().put("id", 1).put("trip", trip.getInt("id")).put("title", "بنزین")
                .put("type", "Travel").put("sum", 150000).put("member", buyer).put("image", JSONObject.NULL).put("shares", new JSONArray()));

        ActivityScrapBook book = (ActivityScrapBook) openAllowed(program, new Intent(RuntimeEnvironment.getApplication(),
                ActivityScrapBook.class).putExtra("TRIP_NAME", "کویر مرنجاب").putExtra("TRIP_ID", trip.getInt("id"))
                .putExtra("USER_ID", me.id()));
        // The cost is shown as a double with the currency label appended, "150000.0" plus Toman;
        // the trip runs from 2024/05/01 to 2024/05/03, so three days.
        program.until(() -> Program.texts(book.getWindow().getDecorView()).containsAll(List.of("آسمان نارنجی شد", "ماسه‌ها",
                "150000.0" + book.getString(R.string.Toman), "3" + book.getString(R.string.day)))
                && ((RecyclerView) book.findViewById(R.id.rcvScrapBookMember)).getAdapter().getItemCount() == 2);
        assertEquals("2", Program.text(book, R.id.txtTripMemberCount));
        // Markers appear only after the track is fetched and parsed, so this waits before the
        // titles are read.
        program.until(() -> MapHost.last().markers.size() == 2);
        // As on the creation screen, the lowest point (-26) is marked first and the highest (-20)
        // second.
        assertEquals(List.of("Low - -26", "Max - -20"), Program.markerTitles(MapHost.last()));
        assertEquals(3, MapHost.last().polylines.get(0).getPoints().size());
    }

    @Test
    public void aBookmarkTakenOffInTheScrapbookGoesBackOnWithTheNextTap() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject trip = endedTrip(backend, me, user(backend, "Sara Karimi"));
        int favId = backend.ids.incrementAndGet();
        backend.trips.favorites.put(favId, new JSONObject().put("id", favId).put("travel", trip.getInt("id")).put("user", me.id()));

        ActivityScrapBook book = (ActivityScrapBook) openAllowed(program, new Intent(RuntimeEnvironment.getApplication(),
                ActivityScrapBook.class).putExtra("TRIP_NAME", "کویر مرنجاب").putExtra("TRIP_ID", trip.getInt("id"))
                .putExtra("USER_ID", me.id()).putExtra("FAV_ID", favId));
        program.until(() -> "2".equals(Program.text(book, R.id.txtTripMemberCount)));
        // The first tap removes the existing favorite on the Backend.
        book.findViewById(R.id.imgBookMark).performClick();
        program.until(() -> backend.trips.favorites.isEmpty());
        ImageView bookmark = book.findViewById(R.id.imgBookMark);
        // The icon switches to ic_bookmark once the bookmark is off, and the next tap uses that
        // state.
        program.until(() -> shadowOf(bookmark.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmark);
        bookmark.performClick();
        // The second tap creates a new favorite for the same trip, with an id the Backend assigns.
        program.until(() -> backend.trips.favorites.values().stream().anyMatch(f -> f.optInt("travel") == trip.optInt("id")));
    }

    @Test
    public void theTripHubsScrapbookTabShowsTheRunningTripsEvents() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject trip = runningTrip(backend, me, "کویر مرنجاب");
        // The first content added gets the date 2024-05-01, which is also the trip's start day.
        content(backend, trip, "غروب", "آسمان نارنجی شد", null);

        ActivityMap hub = hub(program, trip);
        hub.findViewById(R.id.txtTabScrapBook).performClick();
        // The event is labelled day 1, because the event's date and the trip's start date fall on
        // the same day.
        program.until(() -> Program.texts(hub.findViewById(R.id.fragment)).containsAll(List.of("آسمان نارنجی شد",
                "1" + hub.getString(R.string.day))));
    }

    @Test
    public void commentsOnATripAreListedWithTheirWritersAndOneIsAdded() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        Backend.User sara = user(backend, "Sara Karimi");
        JSONObject trip = endedTrip(backend, me, sara);
        // A comment by Sara, so the list must show both its text and her name.
        backend.scrapbooks.comments.add(new JSONObject().put("id", 1).put("trip", trip.getInt("id")).put("user", sara.id())
                .put("text", "چه سفر خوبی").put("date", "2024-05-04 10:00:00"));

        ActivityScrapBook book = (ActivityScrapBook) openAllowed(program, new Intent(RuntimeEnvironment.getApplication(),
                ActivityScrapBook.class).putExtra("TRIP_NAME", "کویر مرنجاب").putExtra("TRIP_ID", trip.getInt("id")));
        book.findViewById(R.id.imgComments).performClick();
        ActivityComment comments = program.until(ActivityComment.class);
        View list = comments.findViewById(R.id.rcvScrapbookComment);
        // The list shows each comment's writer by name, taken from the user's profile.
        program.until(() -> Program.texts(list).containsAll(List.of("چه سفر خوبی", "Sara Karimi")));
        Program.type(comments, R.id.edtScrapBookComment, "ممنون از همه");
        comments.findViewById(R.id.btnScrapBookCommentSend).performClick();

        // The new comment appears and the input field is cleared once the send succeeds.
        program.until(() -> Program.texts(list).contains("ممنون از همه") && Program.text(comments, R.id.edtScrapBookComment).isEmpty());
        // The seeded comment is at index 0, so the one just sent is at index 1.
        JSONObject added = backend.scrapbooks.comments.get(1);
        assertEquals(me.id(), added.getInt("user"));
        assertEquals(trip.getInt("id"), added.getInt("trip"));
    }

    @Test
    public void atTheTripsEndTheTripAndEachFellowTravellerAreScoredThenTheScrapbookOpens() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        Backend.User sara = user(backend, "Sara Karimi"), reza = user(backend, "Reza Ahmadi");
        JSONObject trip = runningTrip(backend, me, "کویر مرنجاب");
        backend.trips.addMember(backend, trip, sara.id(), false).put("status", "Accept");
        backend.trips.addMember(backend, trip, reza.id(), false).put("status", "Accept");

        ActivityMap hub = hub(program, trip);
        hub.findViewById(R.id.txtEndTrip).performClick();
        ActivityGiveScore score = program.until(ActivityGiveScore.class);
        RecyclerView fellows = score.findViewById(R.id.rcvTripMemberGrade);
        // Two fellow travellers are listed; the signed-in owner does not score himself.
        program.until(() -> fellows.getAdapter().getItemCount() == 2);
        ((RatingBar) score.findViewById(R.id.tripGetGradeView)).setRating(4);
        // Sara gets three stars and more per criterion, Reza one star in each
        for (int row = 0; row < 2; row++) {
            // The row order is not assumed; the row's own text tells whether this is Sara's.
            boolean forSara = Program.texts(program.row(fellows, row)).contains("Sara Karimi");
            // a tap on the member unfolds the scores
            program.row(fellows, row).performClick();
            // Idling the looper for a second lets the unfold animation finish before the scale is
            // read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            RecyclerView criteria = program.row(fellows, row).findViewById(R.id.rcvScoreItems);
            // A scaleY of 1 means the criteria list is fully unfolded.
            assertEquals(1f, criteria.getScaleY(), 0f);
            // One criterion row is shown for each rate category on the Backend.
            program.until(() -> criteria.getAdapter().getItemCount() == backend.profiles.rateCategories.size());
            for (int i = 0; i < criteria.getAdapter().getItemCount(); i++) {
                ((RatingBar) program.row(criteria, i).findViewById(R.id.ratingBar)).setRating(forSara ? Math.min(5, i + 3) : 1);
            }
            // another tap folds them away again
            program.row(fellows, row).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // A scaleY of 0 means the list is folded away again.
            assertEquals(0f, program.row(fellows, row).findViewById(R.id.rcvScoreItems).getScaleY(), 0f);
        }
        score.findViewById(R.id.btnSendGrate).performClick();

        program.until(ActivityCreateScrapBook.class);
        // Two fellows times the number of categories: one rating per fellow per category.
        program.until(() -> backend.profiles.ratings.size() == 2 * backend.profiles.rateCategories.size());
        // Sending the scores ends the trip on the Backend and stores the trip rating of 4.
        assertEquals(Trips.ENDED, trip.getInt("status"));
        assertEquals(4.0, trip.getDouble("rate"), 1e-9);
        // The expected stars depend on each category's position in the Backend's key order, which
        // assumes the rows follow that order: positions 0, 1, 2, 3 give Sara 3, 4, 5, 5.
        List<Integer> categories = new ArrayList<>(backend.profiles.rateCategories.keySet());
        for (JSONObject rating : backend.profiles.ratings) {
            assertEquals(me.id(), rating.getInt("from"));
            boolean forSara = rating.getInt("to") == sara.id();
            assertEquals(forSara ? sara.id() : reza.id(), rating.getInt("to"));
            // Sara's star count is that position plus 3, capped at 5; every one of Reza's ratings
            // is 1.
            assertEquals(forSara ? Math.min(5, categories.indexOf(rating.getInt("category")) + 3) : 1, rating.getDouble("rate"), 1e-9);
        }
    }

    @Test
    public void withNoScoreCriteriaTheTripScoreIsSentAndTheScrapbookOpens() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        Backend.User sara = user(backend, "Sara Karimi");
        JSONObject trip = runningTrip(backend, me, "کویر مرنجاب");
        backend.trips.addMember(backend, trip, sara.id(), false).put("status", "Accept");
        // With no categories, the fellows' rows have nothing to rate and only the trip score is
        // sent.
        backend.profiles.rateCategories.clear();

        ActivityMap hub = hub(program, trip);
        hub.findViewById(R.id.txtEndTrip).performClick();
        ActivityGiveScore score = program.until(ActivityGiveScore.class);
        RecyclerView fellows = score.findViewById(R.id.rcvTripMemberGrade);
        // Only Sara is listed as a fellow traveller.
        program.until(() -> fellows.getAdapter().getItemCount() == 1);
        ((RatingBar) score.findViewById(R.id.tripGetGradeView)).setRating(4);
        score.findViewById(R.id.btnSendGrate).performClick();

        program.until(ActivityCreateScrapBook.class);
        // The trip rating still arrives even though no per-member ratings were sent.
        assertEquals(4.0, trip.getDouble("rate"), 1e-9);
    }

    @Test
    public void myPlacesShowOnAMapAndTheTypeChipsFilterThem() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        // Places of types 4 and 1 by the user, and one of type 5 by Sara that must not be shown.
        place(backend, me, "کاروانسرای مرنجاب", "کاروانسرای صفوی", 34.05, 51.45, 4);
        place(backend, me, "رستوران سنتی", "دیزی سنگی", 33.98, 51.44, 1);
        place(backend, user(backend, "Sara Karimi"), "پمپ بنزین", "بنزین و گازوئیل", 33.90, 51.40, 5);

        // Must be allowed before program.start, since the profile and the map screens need storage
        // and location.
        Program.allowStorageAndLocation();
        program.start();
        program.until(ActivityMain.class).findViewById(R.id.imgMenuProfile).performClick();
        Activity profile = program.until(ActivityProfile.class);
        profile.findViewById(R.id.txtProfileRegPlaceCount).performClick();
        ActivityShowUserPoints points = program.until(ActivityShowUserPoints.class);
        RecyclerView chips = points.findViewById(R.id.rcvPlaceFilter);
        // There is one filter chip per Backend place type, and markers only for the two places the
        // user added.
        program.until(() -> chips.getAdapter().getItemCount() == backend.scrapbooks.placeTypes.size()
                && MapHost.last().markers.size() == 2);
        // Markers follow the Backend's order of the user's places.
        assertEquals(List.of("کاروانسرای مرنجاب", "رستوران سنتی"), Program.markerTitles(MapHost.last()));
        RecyclerView cards = points.findViewById(R.id.rcvUserPlaces);
        assertTrue(Program.texts(program.row(cards, 0)).containsAll(List.of("کاروانسرای مرنجاب", "کاروانسرای صفوی")));

        // The first chip leaves only the type-1 place, both on the map and in the cards.
        program.row(chips, 0).performClick();
        assertEquals(List.of("رستوران سنتی"), Program.markerTitles(MapHost.last()));
        assertEquals(1, ((RecyclerView) points.findViewById(R.id.rcvUserPlaces)).getAdapter().getItemCount());
        // Clicking the marker scrolls the cards to its place; the test only checks that this does
        // not disturb the filter.
        MapHost.last().clickMarker(0); // scrolls the cards to the marker's place
        // Tapping the same chip again lifts the filter and brings back both markers.
        program.row(chips, 0).performClick();
        assertEquals(2, MapHost.last().markers.size());
    }

    // ---------------------------------------------------------------------------------------------

    /** A track over three points on the Caspian shore, below sea level: lowest in the middle and highest at the end. */
    private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
            + "<trkpt lat=\"36.65\" lon=\"51.42\"><ele>-22</ele></trkpt>"
            + "<trkpt lat=\"36.67\" lon=\"51.50\"><ele>-26</ele></trkpt>"
            + "<trkpt lat=\"36.70\" lon=\"51.60\"><ele>-20</ele></trkpt></trkseg></trk></gpx>";

    private static Backend.User user(Backend backend, String name) throws Exception {
        // The phone number is built from the current id counter; for example, a counter at 5 gives
        // "+989122000005".
        Backend.User user = backend.addUser("+98912" + (2000000 + backend.ids.get()), "secret", true);
        user.profile.put("fullname", name);
        return user;
    }

    /** An ended three-day trip of the user with the fellow traveller as an accepted member. */
    private static JSONObject endedTrip(Backend backend, Backend.User owner, Backend.User fellow) throws Exception {
        // Both the planned and the actual dates span 2024/05/01 to 2024/05/03, the three days the
        // scrapbook shows.
        JSONObject trip = backend.trips.create(backend, owner, Map.of("name", "کویر مرنجاب", "travel_type", new JSONArray().put(3),
                "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/03", "start_time", "2024/05/01",
                "end_time", "2024/05/03", "budget", 2000000));
        // The status is set directly rather than through the app's end-trip flow.
        trip.put("status", Trips.ENDED);
        backend.trips.addMember(backend, trip, fellow.id(), false).put("status", "Accept");
        return trip;
    }

    /** A content of the trip as an upload leaves it: a text, or an image file served under the base URL. */
    private static JSONObject content(Backend backend, JSONObject trip, String title, String text, byte[] image) throws Exception {
        // Ids come from the same counter the Backend uses, so they do not collide with ids it
        // assigns.
        int id = backend.ids.incrementAndGet();
        // The date's day grows with every content stored on the Backend: the first gets
        // 2024-05-01, the second 2024-05-02; an image content is marked as the default (cover).
        JSONObject content = new JSONObject().put("id", id).put("trip", trip.getInt("id")).put("title", title)
                .put("date", "2024-05-0" + (1 + backend.trips.contents.size()) + " 10:00:00").put("is_default", image != null)
                .put("is_text", image == null).put("is_image", image != null).put("is_video", false).put("is_audio", false)
                .put("payload", text);
        if (image != null) {
            String path = "media/trip/" + trip.getInt("id") + "/" + id + "/photo.png";
            backend.files.put(path, image);
            // "file" keeps the relative key in the Backend's files, while "payload" holds the full
            // URL the app downloads from.
            content.put("file", path).put("payload", Backend.HOST + path);
        }
        backend.trips.contents.add(content);
        return content;
    }

    /** The trip's track as an upload leaves it. */
    private static void upload(Backend backend, JSONObject trip, String gpx) throws Exception {
        // The Backend's track map links the trip id to this file's path, and the scrapbook screens
        // fetch the track through it.
        String path = "media/gpx/" + trip.getInt("id") + "/1.gpx";
        backend.files.put(path, gpx.getBytes());
        backend.scrapbooks.tracks.put(trip.getInt("id"), path);
    }

    /**
     * Keeps only the contents of the given trip, in the Backend's storage order.
     */
    private static List<JSONObject> contents(Backend backend, JSONObject trip) {
        List<JSONObject> contents = new ArrayList<>();
        for (JSONObject content : backend.trips.contents) {
            if (content.optInt("trip") == trip.optInt("id")) {
                contents.add(content);
            }
        }
        return contents;
    }

    private static boolean isMember(Backend backend, JSONObject trip, Backend.User user) {
        // Turns the checked JSONException into an unchecked one, so this test can be used inside
        // the lambdas passed to program.until.
        try {
            return backend.trips.member(trip, user.id()) != null;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A place the user added, of the place type. */
    private static void place(Backend backend, Backend.User creator, String title, String description, double lat, double lng, int type)
            throws Exception {
        // The place takes a Backend id from the shared counter and always gets a rate of 4.
        int id = backend.ids.incrementAndGet();
        backend.trips.places.put(id, new JSONObject().put("id", id).put("title", title).put("description", description)
                .put("lat", lat).put("lng", lng).put("creator", creator.id()).put("rate", 4).put("ptype", type));
    }

    /** The device's GPS reports the position and height, minutes from now. */
    private static void moveTo(double lat, double lng, double altitude, int minutes) {
        // The fix is dated minutes ahead, in both wall-clock and elapsed-realtime time, so
        // successive fixes arrive in time order as movement.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAltitude(altitude);
        here.setTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes));
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(minutes));
        // Delivers the fix through the shadow LocationManager to whatever listeners the app has
        // registered.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Opens the screen once the user has let the app use storage and location (as Dexter's dialog asks). */
    private static Activity openAllowed(Program program, Intent intent) {
        // Opening a screen before the permissions are granted would stop at the permission request
        // instead.
        Program.allowStorageAndLocation();
        return program.open(intent);
    }

    /**
     * A planned trip started in its hub, as the trip list's start button opens it, once the app has
     * started and may use storage.
     */
    private static ActivityMap startTrip(Program program, JSONObject trip) throws Exception {
        Program.allowStorageAndLocation();
        // Starts the app as far as the main screen, which creates the app's folders, before the
        // hub opens.
        program.startToFolders();
        // TRIP_STATE 3 and IS_OWNER open the hub as the owner starting a planned trip; ROOM_ID
        // names the trip's chat room.
        ActivityMap hub = (ActivityMap) program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .putExtra("TRIP_ID", trip.getInt("id")).putExtra("TRIP_STATE", 3).putExtra("TRIP_NAME", trip.getString("name"))
                .putExtra("ROOM_ID", trip.getJSONObject("chat_room").getString("uuid")).putExtra("IS_OWNER", true));
        // The hub tells the Backend that the trip has started; waiting here keeps later steps from
        // racing that request.
        program.until(() -> trip.optInt("status") == Trips.RUNNING);
        return hub;
    }

    /**
     * Shared storage as on a device, with the camera folder inside it (Robolectric puts the two
     * apart): the folder the capture screen keeps in a static since it was first loaded. The file
     * provider, which keeps its roots in a static, learns them afresh. Returns the camera folder.
     */
    private static File sharedStorage() {
        // The capture screen's static camera folder path is read rather than recomputed, so this
        // matches the folder the app uses.
        File dcim = new File((String) ReflectionHelpers.getStaticField(AddMediaFragment.class, "dcimPath"));
        dcim.mkdirs();
        // Makes the camera folder's parent the external storage root, so the camera folder sits
        // inside shared storage as on a device.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // An empty cache makes FileProvider re-read its roots against the new storage directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        return dcim;
    }

    /** A trip of the user that is running now, with its start day. */
    private static JSONObject runningTrip(Backend backend, Backend.User owner, String name) throws Exception {
        // Unlike startTrip's trip, this one has a start_time and is marked running right away.
        JSONObject trip = backend.trips.create(backend, owner, Map.of("name", name, "travel_type", new JSONArray().put(3),
                "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/03", "start_time", "2024/05/01", "budget", 2000000));
        trip.put("status", Trips.RUNNING);
        return trip;
    }

    /**
     * The running trip's hub, as the user reaches it: the app starts (the main screen makes the
     * app's folders once storage may be used) and its going-trip button opens the saved trip.
     */
    private static ActivityMap hub(Program program, JSONObject trip) throws Exception {
        // Saved as the current trip so that the main screen's going-trip button has a trip to
        // open.
        TripPreferences running = new TripPreferences(RuntimeEnvironment.getApplication(), trip.getInt("id"));
        running.saveCurrentTripId();
        running.setTripName(trip.getString("name"));
        running.setRoomId(trip.getJSONObject("chat_room").getString("uuid"));
        running.setOwner(true);
        Program.allowStorageAndLocation();
        ActivityMain main = program.startToFolders();
        main.findViewById(R.id.imgGoingTrip).performClick();
        // The hub is opened by the app itself, so it is found by waiting for its class rather than
        // by launching it.
        return program.until(ActivityMap.class);
    }

    private static ActivityAddContent addContent(Program program, ActivityMap hub, int button) {
        // Each button opens the add-content screen for one kind of post, which is then awaited by
        // class.
        hub.findViewById(button).performClick();
        return program.until(ActivityAddContent.class);
    }

    /** The rows of a one-column query on the database the app writes. */
    private static List<String> rows(String sql, String... args) {
        // Reads the database that the app's SqliteHelper keeps in a static field, so the rows are
        // exactly what the app wrote.
        SQLiteDatabase database = ReflectionHelpers.getStaticField(SqliteHelper.class, "database");
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor even when an assertion later fails.
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Queries concatenate their fields into a single column, so column 0 holds the
                // whole row.
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

}
