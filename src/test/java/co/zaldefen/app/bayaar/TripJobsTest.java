/*
 * Runs whole user flows around trips through the app's screens under Robolectric: the home feed
 * and its paging, bookmarks, quick and planned trip creation with members, checklists, dates,
 * weather, route and budget, the trips list with invitations and deletion, editing and seeing a
 * trip. Each test makes its own Program and Backend, seeds users, trips, friendships and checklist
 * items straight into the backend's maps, and starts from the main screen or the trips list. It
 * then clicks and types and waits through program.until for the expected screen or backend state.
 * The helpers open the create form, fill its required fields, move a date picker and make public
 * trips with a cover image.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import backend.Backend;
import co.zaldefen.app.bayaar.activities.ActivityChecklist;
import co.zaldefen.app.bayaar.activities.ActivityChecklist_dep;
import co.zaldefen.app.bayaar.activities.ActivityCreateTrip;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.activities.ActivityMyTrips;
import co.zaldefen.app.bayaar.activities.ActivityScrapBook;
import co.zaldefen.app.bayaar.activities.ActivitySeeTrip;
import co.zaldefen.app.bayaar.activities.ActivityShowContent;
import maps.MapHost;

/**
 * The home feed, bookmarks, creating, editing, seeing and listing trips, run from the
 * start of the program against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * The home feed shows articles of three kinds and public scrapbooks, loads further scrapbook
     * pages as the list scrolls, and an article row opens its content.
     */
    @Test
    public void homeFeedShowsArticlesPublicScrapbooksAndProgressAndOpensAnArticle() throws Exception {
        Program program = new Program();
        program.signIn();
        Backend backend = program.backend;
        // One article of each of three kinds, each of which must appear somewhere in the main
        // screen's window.
        backend.trips.addArticle(backend, "جشنواره گل", "Event", "<p>بهار در کاشان</p>");
        backend.trips.addArticle(backend, "جاده چالوس باز شد", "News", "<p>خبر</p>");
        backend.trips.addArticle(backend, "کوله سبک ببندید", "Tips", "<p>نکته</p>");
        publicTrip(program, "سفرنامه شیراز");
        // Together with the one above this makes 25 public trips, so pages of 10 give 10, then 20,
        // then 25 cards.
        for (int i = 2; i <= 25; i++) {
            publicTrip(program, "سفرنامه " + i);
        }

        Program.allowStorageAndLocation();
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        View window = main.getWindow().getDecorView();
        program.until(() -> Program.texts(window).containsAll(List.of("جشنواره گل", "جاده چالوس باز شد",
                "کوله سبک ببندید", "سفرنامه شیراز")));
        CircularProgressBar progress = main.findViewById(R.id.pbMenuProgress);
        // The menu's circular progress bar must reach the value 10 once the feed has loaded.
        program.until(() -> progress.getProgress() == 10);
        // Only the first card's cover is checked; an 8-pixel-wide bitmap is the trip's default
        // image and not the placeholder.
        ImageView cover = program.row(main.findViewById(R.id.rcvScrapBooks), 0).findViewById(R.id.imgTrip);
        // the card's cover is the trip's default image (8 pixels wide), not the placeholder
        program.until(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 8);
        // scrolling down brings the next pages, 10 cards each
        RecyclerView scrapBooks = main.findViewById(R.id.rcvScrapBooks);
        // A scroll of 100000 pixels reaches the end of the list, which asks for the next page; the
        // last page brings only the remaining 5.
        scrapBooks.scrollBy(0, 100000);
        program.until(() -> scrapBooks.getAdapter().getItemCount() == 20);
        scrapBooks.scrollBy(0, 100000);
        program.until(() -> scrapBooks.getAdapter().getItemCount() == 25);
        // Rows 19 and 24 hold the trips numbered 20 and 25, so new pages are added below in the
        // order the trips were made.
        assertTrue(Program.texts(program.row(scrapBooks, 19)).contains("سفرنامه 20"));
        assertTrue(Program.texts(program.row(scrapBooks, 24)).contains("سفرنامه 25"));

        // The first row of the events list opens the article screen, which shows that article's
        // title.
        program.row(main.findViewById(R.id.rcvEvents), 0).performClick();
        ActivityShowContent content = program.until(ActivityShowContent.class);
        program.until(() -> Program.texts(content.getWindow().getDecorView()).contains("جشنواره گل"));
    }

    /**
     * Bookmarking a feed card stores a favourite in the backend; the favourite is found among 25
     * favourites paged 10 at a time and is removed again from its scrapbook screen.
     */
    @Test
    public void bookmarkAPublicTripFindItAmongFavouritesAndUnbookmarkIt() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        JSONObject trip = publicTrip(program, "سفرنامه یزد");

        Program.allowStorageAndLocation();
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        program.until(() -> Program.texts(main.getWindow().getDecorView()).contains("سفرنامه یزد"));
        // The only public trip is the first card, so its bookmark icon is clicked.
        program.row(main.findViewById(R.id.rcvScrapBooks), 0).findViewById(R.id.imgBookMark).performClick();
        program.until(() -> main.getString(R.string.addtoBookMarkSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The backend holds just this one favourite here, linking the trip id (travel) and the
        // signed-in user's id (user).
        JSONObject favorite = backend.trips.favorites.values().iterator().next();
        assertEquals(trip.getInt("id"), favorite.getInt("travel"));
        assertEquals(me.id(), favorite.getInt("user"));
        // 24 more favourites go straight into the backend's map with fresh ids from its counter,
        // each on a new public trip, making 25 for the favourites list to page through.
        for (int i = 2; i <= 25; i++) {
            int id = backend.ids.incrementAndGet();
            backend.trips.favorites.put(id, new JSONObject().put("id", id)
                    .put("travel", publicTrip(program, "سفرنامه " + i).getInt("id")).put("user", me.id()));
        }

        // The menu must be opened first so the my-trips entry can be clicked.
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.layoutMenuMyTrip).performClick();
        ActivityMyTrips myTrips = program.until(ActivityMyTrips.class);
        myTrips.findViewById(R.id.txtTab1).performClick();
        // the favourites come 10 a page as the user scrolls down
        program.until(() -> myTrips.findViewById(R.id.rcvFavTrip) != null);
        RecyclerView favorites = myTrips.findViewById(R.id.rcvFavTrip);
        program.until(() -> favorites.getAdapter().getItemCount() == 10);
        favorites.scrollBy(0, 100000);
        program.until(() -> favorites.getAdapter().getItemCount() == 20);
        favorites.scrollBy(0, 100000);
        program.until(() -> favorites.getAdapter().getItemCount() == 25);
        // The bookmarked trip's position in the paged list is not fixed, so the rows are searched
        // from 0 until one shows its name.
        int yazd = 0;
        while (!Program.texts(program.row(favorites, yazd)).contains("سفرنامه یزد")) {
            yazd++;
        }
        program.row(favorites, yazd).performClick();
        ActivityScrapBook scrapBook = program.until(ActivityScrapBook.class);
        ImageView bookmark = scrapBook.findViewById(R.id.imgBookMark);
        // Because the trip is a favourite, the scrapbook's bookmark icon is the active drawable.
        program.until(() -> shadowOf(bookmark.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmark_active);
        bookmark.performClick();
        // Tapping it again removes the favourite from the backend by its id.
        program.until(() -> !backend.trips.favorites.containsKey(favorite.optInt("id")));
    }

    /**
     * Quick start creates a trip with no form to fill and opens the hub for it, passing the trip's
     * id, name and chat room in the intent.
     */
    @Test
    public void quickStartCreatesATripAndOpensItsMapInTheTripChatRoom() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        ActivityCreateTrip create = openCreateTrip(program);
        create.findViewById(R.id.layoutQuickStart).performClick();
        program.until(() -> create.findViewById(R.id.imgStartTrip) != null);
        create.findViewById(R.id.imgStartTrip).performClick();
        // The start must be confirmed in the SweetAlert dialog before anything is created.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        ActivityMap map = program.until(ActivityMap.class);
        // The backend holds only the new trip, so its first value is that trip.
        JSONObject trip = program.backend.trips.trips.values().iterator().next();
        assertEquals(me.id(), trip.getInt("owner"));
        // The extras TRIP_ID, TRIP_NAME and ROOM_ID must equal the backend trip's id, name and
        // chat room uuid.
        assertEquals(trip.getInt("id"), map.getIntent().getIntExtra("TRIP_ID", 0));
        assertEquals(trip.getString("name"), map.getIntent().getStringExtra("TRIP_NAME"));
        assertEquals(trip.getJSONObject("chat_room").getString("uuid"), map.getIntent().getStringExtra("ROOM_ID"));
    }

    /**
     * A planned trip built through the full form: type, members, checklist, dates, weather, route
     * and budget, with the saved trip checked in the backend.
     */
    @Test
    public void planATripWithTypeDestinationWeatherRouteDatesAndBudget() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        // Two friends of the signed-in user; ali is picked and then taken off, so only sara stays
        // on the trip.
        Backend.User sara = program.user("+989121112233", "Sara Karimi");
        backend.friends.befriend(me.id(), sara.id());
        Backend.User ali = program.user("+989121112244", "Ali Rad");
        backend.friends.befriend(me.id(), ali.id());
        // Sets the device position that the planning map centres on and that the route starts
        // from.
        Program.locate(35.70, 51.40);
        ActivityCreateTrip create = openCreateTrip(program);
        int maps = MapHost.maps.size();
        create.findViewById(R.id.layoutPlaning).performClick();
        // the map shows where the user is
        program.until(() -> MapHost.maps.size() > maps && MapHost.last().camera.target.latitude == 35.70);

        // the types come from the backend as the form opens: the menu lists them once they are in
        program.until(() -> {
            // Each pass clicks the type button again and checks the newest popup, because the
            // types are fetched from the backend and an early popup may hold only one item.
            create.findViewById(R.id.btnCTTripType).performClick();
            return ShadowPopupMenu.getLatestPopupMenu().getMenu().size() > 1;
        });
        program.pickMenu("طبیعت‌گردی");
        // two friends picked, one taken off again
        create.findViewById(R.id.btnAddTripMember).performClick();
        // Both friends are picked in the friends screen and the choice is returned to the form as
        // one result.
        ActivityFriends friends = program.until(ActivityFriends.class);
        program.until(() -> Program.texts(friends.findViewById(R.id.rcvFriend)).containsAll(List.of("Sara Karimi", "Ali Rad")));
        Program.row(friends.findViewById(R.id.rcvFriend), "Sara Karimi").performClick();
        Program.row(friends.findViewById(R.id.rcvFriend), "Ali Rad").performClick();
        friends.findViewById(R.id.btnAcceptTripMember).performClick();
        Program.returnResult(friends, create);
        RecyclerView members = create.findViewById(R.id.rcvCreateTripTripMember);
        // ali is the second member row; removing him needs the dialog's confirmation, after which
        // one row is left.
        View aliRow = program.row(members, 1);
        assertTrue(Program.texts(aliRow).contains("Ali Rad"));
        aliRow.findViewById(R.id.btnTripMemberCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        program.until(() -> members.getAdapter().getItemCount() == 1);
        // create tapped too early: the form is refused; the checklist left with no items closes
        create.findViewById(R.id.btnCreateTrip).performClick();
        // Opened with no items, the checklist finishes as soon as Done is pressed.
        create.findViewById(R.id.btnCTCheckList).performClick();
        ActivityChecklist_dep empty = program.until(ActivityChecklist_dep.class);
        empty.findViewById(R.id.btnCheckListDone).performClick();
        assertTrue(empty.isFinishing());
        Program.returnResult(empty, create);
        // a checklist item for everyone on the new trip
        create.findViewById(R.id.btnCTCheckList).performClick();
        // The second opening waits until the checklist's sections have loaded before adding an
        // item.
        ActivityChecklist_dep checklist = program.until(ActivityChecklist_dep.class);
        program.until(() -> Program.texts(checklist.getWindow().getDecorView()).contains("وسایل شخصی"));
        checklist.findViewById(R.id.btnCheckListFour).performClick();
        // The add-item dialog is taken as soon as it shows its person button.
        program.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnCheckListPerson) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        Program.type(add, R.id.edtChecklistitem, "چراغ قوه");
        add.findViewById(R.id.btnCheckListPerson).performClick();
        // Choosing all persons makes one checklist item for every member once the trip is saved.
        program.pickMenu(checklist.getString(R.string.allPerson));
        add.findViewById(R.id.btnRegChecklist).performClick();
        checklist.findViewById(R.id.btnCheckListDone).performClick();
        program.until(checklist::isFinishing);
        Program.returnResult(checklist, create);
        fillForm(program, create, "بهار اصفهان", "اصفهان");
        // fillForm picks the start day and an end three days on, and the form counts that as 4
        // days, both ends included.
        assertEquals("4 " + create.getString(R.string.day), Program.text(create, R.id.edtCTTripDuration));
        RecyclerView weather = create.findViewById(R.id.rcvWeather);
        // One weather row per trip day for the single destination, so 4 rows.
        program.until(() -> weather.getAdapter().getItemCount() == 4);
        // a day more: the one destination's weather is shown anew, not added to the old
        create.findViewById(R.id.edtCTEndDate).performClick();
        // After the end picker moves on by four days the list holds 5 rows, replacing the old 4
        // rather than adding to them.
        pickDate(4);
        program.until(() -> weather.getAdapter().getItemCount() == 5);
        // the route from here (Tehran) to Isfahan, a straight leg of 339 km
        create.findViewById(R.id.txtDrawRoute).performClick();
        // The route from the device position to the destination is drawn as one polyline on the
        // newest map, and the distance shows as 339km.
        program.until(() -> Program.text(create, R.id.txtDistance).equals("339km"));
        assertEquals(1, MapHost.last().polylines.size());
        create.findViewById(R.id.btnCreateTrip).performClick();

        // Saving returns to the trips list; the summary below is read as the signed-in user sees
        // the trip.
        program.until(ActivityMyTrips.class);
        JSONObject trip = backend.trips.trips.values().iterator().next();
        JSONObject seen = backend.trips.summary(backend, trip, me);
        assertEquals("بهار اصفهان", seen.getString("name"));
        assertEquals("طبیعت‌گردی", seen.getJSONArray("travel_type").getJSONObject(0).getString("name"));
        // The budget is the amount fillForm typed; the one destination has priority 1.
        assertEquals(2500000, seen.getInt("budget"));
        JSONObject destination = seen.getJSONArray("destinations").getJSONObject(0);
        assertEquals("اصفهان", destination.getString("title"));
        assertEquals(1, destination.getInt("priority"));
        // One item per remaining member, the signed-in user and sara, so 2 items; ali has no
        // member record left on the trip.
        program.until(() -> backend.trips.checklist.size() == 2);
        assertEquals(null, backend.trips.member(trip, ali.id()));
        List<Integer> holders = new java.util.ArrayList<>();
        for (JSONObject item : backend.trips.checklist.values()) {
            assertEquals("چراغ قوه", item.getString("item"));
            holders.add(item.getInt("member"));
        }
        assertTrue(holders.containsAll(List.of(backend.trips.member(trip, me.id()).getInt("id"),
                backend.trips.member(trip, sara.id()).getInt("id"))));
    }

    @Test
    public void proPlanningAddsAFriendAndAChecklistItemToTheNewTrip() throws Exception {
        // Pro planning uses the newer checklist screen; here the item is made for the user alone
        // and the invited friend stays pending.
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        Backend.User sara = program.user("+989121112233", "Sara Karimi");
        backend.friends.befriend(me.id(), sara.id());
        Program.locate(31.90, 54.37);
        ActivityCreateTrip create = openCreateTrip(program);
        create.findViewById(R.id.layoutProPlaning).performClick();
        program.until(() -> create.findViewById(R.id.btnAddTripMember) != null);

        create.findViewById(R.id.btnAddTripMember).performClick();
        ActivityFriends friends = program.until(ActivityFriends.class);
        program.until(() -> Program.texts(friends.findViewById(R.id.rcvFriend)).contains("Sara Karimi"));
        // sara is the only friend, so she is row 0.
        program.row(friends.findViewById(R.id.rcvFriend), 0).performClick();
        friends.findViewById(R.id.btnAcceptTripMember).performClick();
        Program.returnResult(friends, create);
        // create tapped too early: the form is refused
        create.findViewById(R.id.btnCreateTrip).performClick();
        create.findViewById(R.id.btnCTCheckList).performClick();
        ActivityChecklist checklist = program.until(ActivityChecklist.class);
        // The person menu must be set before the item is typed and registered.
        checklist.findViewById(R.id.btnCheckListPerson).performClick();
        program.pickMenu(checklist.getString(R.string.yourSelf));
        Program.type(checklist, R.id.edtChecklistitem, "چادر");
        checklist.findViewById(R.id.btnRegChecklist).performClick();
        checklist.findViewById(R.id.btnCheckListDone).performClick();
        Program.returnResult(checklist, create);
        fillForm(program, create, "کویر یزد", "یزد");
        RecyclerView weather = create.findViewById(R.id.rcvWeather);
        program.until(() -> weather.getAdapter().getItemCount() == 4);
        // a day more: the one destination's weather is shown anew, not added to the old
        create.findViewById(R.id.edtCTEndDate).performClick();
        pickDate(4);
        program.until(() -> weather.getAdapter().getItemCount() == 5);
        // Saving after all fields are filled, unlike the early tap above, sends the trip.
        create.findViewById(R.id.btnCreateTrip).performClick();

        program.until(ActivityMyTrips.class);
        JSONObject trip = backend.trips.trips.values().iterator().next();
        // Only one checklist item, held by the signed-in user's member record.
        program.until(() -> backend.trips.checklist.size() == 1);
        JSONObject item = backend.trips.checklist.values().iterator().next();
        assertEquals("چادر", item.getString("item"));
        assertEquals(backend.trips.member(trip, me.id()).getInt("id"), item.getInt("member"));
        // An invited member stays Pending until they accept.
        assertEquals("Pending", backend.trips.member(trip, sara.id()).getString("status"));
        JSONObject destination = backend.trips.summary(backend, trip, me).getJSONArray("destinations").getJSONObject(0);
        assertEquals("یزد", destination.getString("title"));
        // The destination's latitude, 31.8974, comes from the place found by name, not from the
        // device position 31.90.
        assertEquals(31.8974, destination.getDouble("lat"), 1e-6);
    }

    /**
     * Without a destination the create form flags the field and sends nothing.
     */
    @Test
    public void aTripWithoutDestinationIsNotSent() throws Exception {
        Program program = new Program();
        program.signIn();
        ActivityCreateTrip create = openCreateTrip(program);
        create.findViewById(R.id.layoutPlaning).performClick();
        program.until(() -> create.findViewById(R.id.btnCreateTrip) != null);
        Program.type(create, R.id.edtCreateTripTitle, "سفر بی‌مقصد");
        // Only the title is filled; the click must stop at validation.
        create.findViewById(R.id.btnCreateTrip).performClick();

        EditText destination = create.findViewById(R.id.edtCTTripDestanation);
        // The error text on the destination field is the empty-destination message, and the
        // backend gets no trip.
        assertEquals(create.getString(R.string.emptyDestination), String.valueOf(destination.getError()));
        assertTrue(program.backend.trips.trips.isEmpty());
    }

    /**
     * A budget typed with cents keeps only its whole amount and is shown with thousands
     * separators.
     */
    @Test
    public void aBudgetWithCentsIsSavedAsItsWholeAmount() throws Exception {
        Program program = new Program();
        program.signIn();
        ActivityCreateTrip create = openCreateTrip(program);
        create.findViewById(R.id.layoutPlaning).performClick();
        program.until(() -> create.findViewById(R.id.btnCTWallet) != null);
        create.findViewById(R.id.btnCTWallet).performClick();
        Dialog budget = ShadowDialog.getLatestDialog();
        Program.type(budget, R.id.edtBudget, "2500000.50");
        budget.findViewById(R.id.btnRegBudget).performClick();
        // The dialog closing means the amount with cents was accepted.
        assertFalse(budget.isShowing());
        create.findViewById(R.id.btnCTWallet).performClick();
        // Reopening the budget dialog shows 2500000.50 as 2,500,000, the cents dropped.
        assertEquals("2,500,000", Program.text(ShadowDialog.getLatestDialog().findViewById(R.id.edtBudget)));
    }

    /**
     * The trips list pages by 10, shows invitations above own trips, and accepting or rejecting an
     * invitation updates both the list and the backend.
     */
    @Test
    public void myTripsComePageByPageAndInvitationsAreAcceptedOrRejected() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        Backend.User ali = backend.addUser("+989121112244", "secret", true);
        // Nine own trips and two invitations make 11 rows: one page of 10, then one more.
        program.plannedTrip(me, "سفر اول");
        for (int i = 2; i <= 9; i++) {
            program.plannedTrip(me, "سفر " + i);
        }
        JSONObject north = program.plannedTrip(ali, "دعوت شمال");
        backend.trips.addMember(backend, north, me.id(), false);
        JSONObject south = program.plannedTrip(ali, "دعوت جنوب");
        backend.trips.addMember(backend, south, me.id(), false);

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        program.until(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        program.until(() -> list.getAdapter().getItemCount() == 11);
        // The first trip made comes last, at row 10, since later trips are listed first.
        assertTrue(Program.texts(program.row(list, 10)).contains("سفر اول"));

        // The south invitation was made last and is row 0, so the north one is row 1.
        assertTrue(Program.texts(program.row(list, 1)).contains("دعوت شمال"));
        program.row(list, 1).findViewById(R.id.btnAcceptTrip).performClick();
        // Accepting hides that row's request buttons and sets the member status to Accept.
        program.until(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tripRequestLayout)
                .getVisibility() == View.GONE);
        assertEquals("Accept", backend.trips.member(north, me.id()).getString("status"));
        assertTrue(Program.texts(program.row(list, 0)).contains("دعوت جنوب"));
        program.row(list, 0).findViewById(R.id.btnRejectTrip).performClick();
        // Rejecting removes the row and the membership, so 10 rows are left with the accepted
        // invitation now on top.
        program.until(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(Program.texts(program.row(list, 0)).contains("دعوت شمال"));
        assertEquals(null, backend.trips.member(south, me.id()));

        // tapping the trips tab again lists them afresh
        myTrips.findViewById(R.id.txtTab2).performClick();
        // Tapping the tab again reloads from the first page, and the accepted invitation is still
        // the first row.
        program.until(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(Program.texts(program.row(list, 0)).contains("دعوت شمال"));
    }

    @Test
    public void deleteOwnTripButAnInvitedTripCannotBeStartedByTheGuest() throws Exception {
        // An invited guest cannot start someone else's trip, while the own trip is deleted from
        // the row menu.
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        Backend.User ali = backend.addUser("+989121112244", "secret", true);
        JSONObject own = program.plannedTrip(me, "سفر کیش");
        JSONObject invited = program.plannedTrip(ali, "دعوت علی");
        backend.trips.addMember(backend, invited, me.id(), false);

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        // The invitation was made later and is row 0, so clicking its name tries to start it and
        // is refused with the not-started-by-owner message.
        program.until(() -> list.getAdapter().getItemCount() == 2);
        program.row(list, 0).findViewById(R.id.txtTripName).performClick();
        program.until(() -> Program.snackbar(myTrips).contains(myTrips.getString(R.string.tripNotStartByOwner)));

        assertTrue(Program.texts(program.row(list, 1)).contains("سفر کیش"));
        // The own trip is row 1; deleting it needs the dialog's confirmation.
        program.row(list, 1).findViewById(R.id.imgMoreInfo).performClick();
        program.pickMenu("حذف");
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        program.until(() -> list.getAdapter().getItemCount() == 1);
        // Only the own trip leaves the backend; the invited one is kept.
        assertTrue(!backend.trips.trips.containsKey(own.getInt("id")));
        assertTrue(backend.trips.trips.containsKey(invited.getInt("id")));
    }

    @Test
    public void deletingSelectedTripsWhereOneIsRefusedRemovesTheDeletedOne() throws Exception {
        // Of two selected trips, the one the server refuses stays listed and the one it deletes
        // goes.
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        Backend.User ali = backend.addUser("+989121112244", "secret", true);
        JSONObject own = program.plannedTrip(me, "سفر کیش");
        JSONObject invited = program.plannedTrip(ali, "دعوت علی");
        backend.trips.addMember(backend, invited, me.id(), false);

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        program.until(() -> list.getAdapter().getItemCount() == 2);
        // meanwhile Ali deletes his trip, so deleting it is refused
        backend.trips.trips.remove(invited.getInt("id"));
        // A long click on each row selects both trips before the delete menu is opened.
        program.row(list, 0).performLongClick();
        program.row(list, 1).performLongClick();
        program.row(list, 1).findViewById(R.id.imgMoreInfo).performClick();
        program.pickMenu("حذف");
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // the own trip goes from the server and from the list
        int ownId = own.getInt("id");
        // The own trip leaves the backend first, and the list then drops to 1 row, which is the
        // refused trip.
        program.until(() -> !backend.trips.trips.containsKey(ownId));
        program.until(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(Program.texts(program.row(list, 0)).contains("دعوت علی"));
    }

    @Test
    public void editATripFromMyTripsRefillsTheFormAndSavesTripPlacesAndMembers() throws Exception {
        // Editing from the list refills the form, removes a member at once, and on save adds a
        // destination and a member to the backend.
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend backend = program.backend;
        Backend.User sara = program.user("+989121112233", "Sara Karimi");
        backend.friends.befriend(me.id(), sara.id());
        JSONObject trip = program.plannedTrip(me, "سفر اصفهان");
        backend.trips.addDestination(backend, trip, "اصفهان", 32.6546, 51.6680);
        Backend.User ali = program.user("+989121112244", "Ali Rad");
        backend.trips.addMember(backend, trip, ali.id(), false);
        // The device position is set so the edit form's map can centre on it.
        Program.locate(35.70, 51.40);

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        program.until(() -> list.getAdapter().getItemCount() == 1);
        program.row(list, 0).findViewById(R.id.imgMoreInfo).performClick();
        program.pickMenu("ویرایش سفر");
        ActivityEditTrip edit = program.until(ActivityEditTrip.class);
        // The test waits for the form to show the trip's name, since the form is filled after the
        // screen opens.
        program.until(() -> edit.findViewById(R.id.edtCreateTripTitle) != null
                && Program.text(edit, R.id.edtCreateTripTitle).equals("سفر اصفهان"));
        // The seeded trip's plan dates show as 4 days.
        assertEquals("4 " + edit.getString(R.string.day), Program.text(edit, R.id.edtCTTripDuration));
        RecyclerView destinations = edit.findViewById(R.id.rcvCreateTripDestinations);
        program.until(() -> Program.texts(destinations).contains("اصفهان"));
        // a member taken off the trip leaves it, the form stays open
        RecyclerView members = edit.findViewById(R.id.rcvCreateTripTripMember);
        View aliRow = program.row(members, 1);
        assertTrue(Program.texts(aliRow).contains("Ali Rad"));
        aliRow.findViewById(R.id.btnTripMemberCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Removing a member is sent at once, not on save: the trip's members array drops to 1
        // while the form stays open.
        program.until(() -> trip.optJSONArray("members").length() == 1 && members.getAdapter().getItemCount() == 1);

        Program.type(edit, R.id.edtCreateTripTitle, "اصفهان و شیراز");
        Program.type(edit, R.id.edtCTTripDestanation, "شیراز");
        // The typed name brings a menu of found places, and its item is picked to add the second
        // destination.
        edit.findViewById(R.id.btnCTAddDestination).performClick();
        program.pickMenu("شیراز");
        program.until(() -> Program.texts(destinations).contains("شیراز"));
        edit.findViewById(R.id.btnAddTripMember).performClick();
        ActivityFriends friends = program.until(ActivityFriends.class);
        program.until(() -> Program.texts(friends.findViewById(R.id.rcvFriend)).contains("Sara Karimi"));
        program.row(friends.findViewById(R.id.rcvFriend), 0).performClick();
        friends.findViewById(R.id.btnAcceptTripMember).performClick();
        Program.returnResult(friends, edit);
        edit.findViewById(R.id.btnCreateTrip).performClick();

        program.until(() -> Program.snackbar(edit).contains(edit.getString(R.string.tripUpdateSuccess)));
        // Saving leaves 2 members and 2 trip places; the new member is Pending.
        program.until(() -> trip.optJSONArray("members").length() == 2 && backend.trips.tripPlaces.size() == 2);
        assertEquals("Pending", backend.trips.member(trip, sara.id()).getString("status"));
        JSONObject saved = backend.trips.summary(backend, trip, me);
        assertEquals("اصفهان و شیراز", saved.getString("name"));
        // The old destination stays first and the added one comes second with priority 2.
        assertEquals("اصفهان", saved.getJSONArray("destinations").getJSONObject(0).getString("title"));
        assertEquals("شیراز", saved.getJSONArray("destinations").getJSONObject(1).getString("title"));
        assertEquals(2, saved.getJSONArray("destinations").getJSONObject(1).getInt("priority"));
    }

    @Test
    public void seeATripWithItsFieldsDestinationsAndMyChecklist() throws Exception {
        // The see-trip screen shows the trip's fields, its destinations and the user's checklist,
        // and a checklist opened after the session ends gives back what it was opened with.
        Program program = new Program();
        Backend.User me = program.signIn();
        // The full name is what the member line shows, followed by a comma.
        me.profile.put("fullname", "Mina Sadr");
        Backend backend = program.backend;
        JSONObject trip = program.plannedTrip(me, "سفر شمال");
        trip.put("description", "جنگل و دریا");
        backend.trips.addDestination(backend, trip, "رشت", 37.2808, 49.5832);
        backend.trips.addDestination(backend, trip, "رامسر", 36.9030, 50.6580);
        // One item held by the user's member record, which the checklist screen must list.
        backend.trips.checklist.put(1, new JSONObject().put("id", 1).put("trip", trip.getInt("id")).put("item", "چتر")
                .put("status", false).put("description", "").put("member", backend.trips.member(trip, me.id()).getInt("id"))
                .put("ctype", 1));

        Activity myTrips = program.openMyTrips();
        RecyclerView list = myTrips.findViewById(R.id.rcvMyTrip);
        program.until(() -> list.getAdapter().getItemCount() == 1);
        program.row(list, 0).findViewById(R.id.imgMoreInfo).performClick();
        program.pickMenu("مشاهده سفر");
        ActivitySeeTrip see = program.until(ActivitySeeTrip.class);
        // Each destination name is followed by " , " in the destination line.
        program.until(() -> Program.text(see, R.id.txtTripDestination).contains("رشت , ")
                && Program.text(see, R.id.txtTripDestination).contains("رامسر , "));
        assertEquals("سفر شمال", Program.text(see, R.id.txtTripName));
        assertEquals("جنگل و دریا", Program.text(see, R.id.txtTripDesc));
        assertEquals("2024/05/01", Program.text(see, R.id.txtTripStart));
        assertEquals("Mina Sadr,", Program.text(see, R.id.txtTripMember));

        // the user opens the checklist once the screen has loaded it
        program.until(() -> ((List<?>) ReflectionHelpers.getField(see, "checkLists")).size() == 1);
        // Opening before checkLists is filled would pass an empty checklist, hence the wait on
        // that field.
        see.findViewById(R.id.txtTripCheckList).performClick();
        ActivityChecklist_dep checklist = program.until(ActivityChecklist_dep.class);
        program.until(() -> Program.texts(checklist.getWindow().getDecorView()).contains("چتر"));

        // the session ends on the server (signed out elsewhere) and the checklist is opened again:
        // its sections do not load, and Done gives back the checklist it was opened with
        checklist.findViewById(R.id.imgBack).performClick();
        // Clearing the backend's tokens makes the next calls fail as if the session had ended.
        program.backend.tokens.clear();
        see.findViewById(R.id.txtTripCheckList).performClick();
        ActivityChecklist_dep again = program.until(ActivityChecklist_dep.class);
        // Over two seconds of wall time are waited so any load could finish, and still the item
        // does not appear.
        long opened = System.currentTimeMillis();
        program.until(() -> System.currentTimeMillis() > opened + 2000);
        assertFalse(Program.texts(again.getWindow().getDecorView()).contains("چتر"));
        again.findViewById(R.id.btnCheckListDone).performClick();
        assertTrue(again.isFinishing());
        // The result extra named result is a JSON array string, and it holds the single item the
        // screen was opened with.
        JSONArray kept = new JSONArray(shadowOf(again).getResultIntent().getStringExtra("result"));
        assertEquals(1, kept.length());
        assertEquals("چتر", kept.getJSONObject(0).getString("item"));
    }

    /** Signs in, starts the program and opens the create-trip screen from the main screen. */
    private static ActivityCreateTrip openCreateTrip(Program program) {
        // Permissions are granted before start so the main screen opens without asking.
        Program.allowStorageAndLocation();
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        main.findViewById(R.id.layoutCreateTrip).performClick();
        return program.until(ActivityCreateTrip.class);
    }

    /** Fills the form's required fields: title, four days from the picker's start, a destination found by name, a budget. */
    private static void fillForm(Program program, Activity create, String title, String destination) {
        // The start picker is confirmed as shown and the end moved on by 3, which the form counts
        // as 4 days.
        Program.type(create, R.id.edtCreateTripTitle, title);
        create.findViewById(R.id.edtCTStartDate).performClick();
        pickDate(0);
        create.findViewById(R.id.edtCTEndDate).performClick();
        pickDate(3);
        Program.type(create, R.id.edtCTTripDestanation, destination);
        create.findViewById(R.id.btnCTAddDestination).performClick();
        // The place search shows a menu whose item is the destination name.
        program.pickMenu(destination);
        create.findViewById(R.id.btnCTWallet).performClick();
        Dialog budget = ShadowDialog.getLatestDialog();
        // The budget is typed without cents, so it is saved as 2500000.
        Program.type(budget, R.id.edtBudget, "2500000");
        budget.findViewById(R.id.btnRegBudget).performClick();
    }

    /** In the date picker showing, moves the day on by the given days and confirms. */
    private static void pickDate(int days) {
        // The third NumberPicker in the dialog is moved on by the given number of days.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = Program.views(dialog.getWindow().getDecorView(), NumberPicker.class);
        pickers.get(2).setValue(pickers.get(2).getValue() + days);
        // The confirm button is reached by position: the first child of the second child of the
        // pickers' grandparent layout.
        ViewGroup root = (ViewGroup) pickers.get(0).getParent().getParent();
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
    }

    /** A public trip of another user, with a default image as its scrapbook cover. */
    private static JSONObject publicTrip(Program program, String name) throws Exception {
        // The owner's phone number is built from the backend's id counter, so owners made after
        // the counter has moved get different numbers.
        Backend backend = program.backend;
        Backend.User owner = backend.addUser("+98935" + (1000000 + backend.ids.get()), "secret", true);
        JSONObject trip = backend.trips.create(backend, owner, Map.of("name", name, "plan_start_time", "2024/05/01",
                "plan_end_time", "2024/05/04"));
        // Only public trips are listed in the home feed, and the default image becomes the
        // scrapbook cover.
        trip.put("public", true);
        backend.trips.addDefaultImage(backend, trip.getInt("id"));
        return trip;
    }

}
