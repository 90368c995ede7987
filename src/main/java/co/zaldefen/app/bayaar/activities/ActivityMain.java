/*
 * Builds the home screen: four lists (events, news and tips scrolling horizontally, scrapbooks
 * vertically), each showing skeleton placeholder rows until a response hides them. onCreate builds
 * the views first, then requests the profile, an article feed and the first page of trips. Feed
 * items are sorted into the event, news and tips lists by their getName() value, and trip pages
 * are appended to scrapBookItems. The scrapbook scroll listener and the trip callback share
 * nextPageUrl and canLoadMore: the listener clears the flag when it asks for the next page, and
 * either trip callback sets it again. Touch and click handlers open trip creation, the map for the
 * stored trip, the profile, content details and scrapbooks, and NetworkSchedulerService is started
 * in onStart and stopped in onStop.
 */
package co.zaldefen.app.bayaar.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.fragments.FragmentUserMenu;
import co.zaldefen.app.bayaar.services.NetworkSchedulerService;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.views.SnackbarHelper;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.adapters.MainEventsAdapter;
import app.ui.adapters.NewsAdapter;
import app.ui.adapters.ScrapbookAdapter;
import app.ui.adapters.TipsAdapter;
import app.ui.common.TripPreferences;
import app.chat.packets.ArticleRequest;
import app.chat.packets.TripApiClient;
import app.chat.packets.UserApiClient;
import app.model.Contact;
import app.model.Itinerary;
import app.model.Profile;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onItemClick method serves the item clicks of the adapters that this activity registers
 * itself with, and one onClick serves the header and menu views.
 */
public class ActivityMain extends AppCompatActivity
        implements View.OnClickListener,
        MainEventsAdapter.OnItemClickListener,
        NewsAdapter.OnItemClickListener,
        TipsAdapter.OnItemClickListener,
        ScrapbookAdapter.OnItemClickListener {

    NewsAdapter newsAdapter;
    TipsAdapter tipsAdapter;
    ScrapbookAdapter scrapBooksAdapter;

    DrawerLayout drawerLayout;
    ImageView tripPlayImage;
    ImageView goingTripImage;

    CircularProgressBar menuProgress;
    CircularImageView menuProfileImage;

    TripPreferences tripPreferences;
    RecyclerViewSkeletonScreen eventsHelper;
    RecyclerViewSkeletonScreen newsHelper;
    RecyclerViewSkeletonScreen tipsHelper;
    RecyclerViewSkeletonScreen scrapBooksHelper;
    ViewGroup createTripLayout;
    /**
     * Raw screen X of the last ACTION_DOWN on createTripLayout. It and touchStartY are both set to
     * 0 to cancel the tap, and the ACTION_UP branch reads both being 0 as "do not open trip
     * creation".
     */
    int touchStartX;
    ImageView backImage;
    ImageView menuImage;
    RecyclerView newsList;
    RecyclerView tipsList;
    RecyclerView eventsList;
    RecyclerView scrapBooksList;

    MainEventsAdapter eventsAdapter;
    /**
     * Guards the loadProfile calls in onCreate and onResume. It is set before each request and
     * cleared only by the error callback, so after a successful load later resumes skip the
     * request.
     */
    boolean profileLoading = false;
    /**
     * Id of the stored ongoing trip, refreshed from TripPreferences in initViews and onResume. It
     * is 0 when no trip is stored and is passed to ActivityMap as TRIP_ID.
     */
    private int tripId = 0;
    private String tripName = "";
    /**
     * True for 2000 ms after the first Back press. A second press inside that window leaves the
     * screen.
     */
    boolean exitPending = false;
    /**
     * Every Contact received from the article feed accumulates here. distributeItems copies the
     * entries into the three per-section lists below, which the adapters display.
     */
    ArrayList<Contact> contentItems = new ArrayList<>();
    ArrayList<Contact> eventItems = new ArrayList<>();
    ArrayList<Contact> newsItems = new ArrayList<>();
    ArrayList<Contact> tipsItems = new ArrayList<>();

    /**
     * Trips from each loaded page are appended here. The scrapbook rows, the card click and the
     * bookmark click all index into this list by position.
     */
    ArrayList<Itinerary> scrapBookItems = new ArrayList<>();

    /**
     * Next-page link from the last trip response. loadNextPage passes on the text between its
     * first and second '=', so a link ending in "?page=3" yields the page value "3".
     */
    private String nextPageUrl = "";
    int touchStartY = 0;
    /**
     * Cleared by the scroll listener before it requests a page, and set again by both the success
     * and error trip callbacks. While it is false, further scrolling does not start another
     * request.
     */
    private boolean canLoadMore = true;


    /**
     * Requests the profile through UserApiClient. On success the avatar and progress ring are
     * filled here, and the same profile is passed to the FragmentUserMenu in the right drawer.
     * fetchProfile is called last, after the callback, headers and settings are applied.
     */
    private void loadProfile() {
        UserApiClient.ProfileCallback callback = new UserApiClient.ProfileCallback() {

            @Override
            public void onProfile(Profile profile) {
                showProfile(profile);
                ((FragmentUserMenu) getSupportFragmentManager().findFragmentById(R.id.nav_right_menu)).showProfile(profile);
            }

            @Override
            public void onError(String response) {
                try {
                    // The error text is parsed as JSON. Only a "message" equal to "Invalid token"
                    // leads to the login path. Any other message, or text that is not JSON, just
                    // ends the loading state.
                    JSONObject object = new JSONObject(response);
                    if (object.has("message"))
                        if (object.getString("message").equals("Invalid token")) {
                            // Calls App.b("") and App.a(-1), then opens ActivityLogin. finish()
                            // removes this screen so Back from login does not return to it.
                            Intent intent = new Intent(ActivityMain.this, ActivityLogin.class);
                            App.b("");
                            App.a(-1);
                            startActivity(intent);
                            finish();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cleared on every error, including the invalid-token path, so the next onResume
                // may try again.
                profileLoading = false;
            }
        };
        HashMap<String, String> header = new HashMap<>();
        header.put(App.l, App.b());
        header.put("Accept-Lnaguage", "[fa]");
        UserApiClient userApiClient = new UserApiClient(this);
        userApiClient.setProfileCallback(callback);
        userApiClient.setHeaders(header);
        userApiClient.setChunkSize(2);
        userApiClient.setAuthToken("GetProfile");
        userApiClient.fetchProfile();
    }

    /**
     * The shared-element return transition animates bounds over 500 ms with deceleration. The
     * enter transition below uses the same duration with the default interpolator.
     */
    private Transition createReturnTransition() {
        ChangeBounds changeBoundsTransition = new ChangeBounds();
        changeBoundsTransition.setInterpolator(new DecelerateInterpolator());
        changeBoundsTransition.setDuration(500);
        return changeBoundsTransition;
    }

    /**
     * Vertical scrapbook list. scrapBooksHelper is built from the adapter, row layout and colour,
     * and its hide() is called whenever content arrives.
     */
    private void setupScrapBooks() {
        // This list is vertical, unlike the three content lists. Its skeleton is hidden by both
        // trip callbacks and by a successful feed response.
        scrapBooksList.setLayoutManager(new LinearLayoutManager(this));
        scrapBooksAdapter = new ScrapbookAdapter(this, scrapBookItems);
        scrapBooksAdapter.setOnItemClickListener(this);
        scrapBooksList.setAdapter(scrapBooksAdapter);

        RecyclerViewSkeletonScreen.Builder configuration = Skeleton.bind(scrapBooksList);
        configuration.adapter(scrapBooksAdapter);
        configuration.load(R.layout.recyclerview_row_main_scrapbook);
        configuration.color(R.color.white);
        scrapBooksHelper = configuration.show();
        scrapBooksList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger paging. For example, with 5 children
                // laid out, first visible position 15 and 20 items, 5 + 15 >= 20, so the flag is
                // cleared and loadNextPage runs once.
                if (canLoadMore && dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int pastVisibilesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisibilesItems) >= totalItemCount) {
                        canLoadMore = false;
                        loadNextPage();
                    }

                }
            }
        });
    }

    private Transition createEnterTransition() {
        ChangeBounds changeBoundsTransition = new ChangeBounds();
        changeBoundsTransition.setDuration(500);
        return changeBoundsTransition;
    }

    /**
     * Looks up the views, builds the four lists and their skeletons, wires the click and touch
     * handlers, and loads the trip state. onCreate runs it before any request so the skeleton
     * helpers exist when callbacks call hide().
     */
    private void initViews() {

        backImage = findViewById(R.id.imgBack);
        menuImage = findViewById(R.id.imgMenu);
        newsList = findViewById(R.id.rcvNews);
        tipsList = findViewById(R.id.rcvTips);
        eventsList = findViewById(R.id.rcvEvents);
        scrapBooksList = findViewById(R.id.rcvScrapBooks);
        menuProgress = findViewById(R.id.pbMenuProgress);
        menuProfileImage = findViewById(R.id.imgMenuProfile);
        drawerLayout = findViewById(R.id.mainLayout);
        createTripLayout = findViewById(R.id.layoutCreateTrip);
        goingTripImage = findViewById(R.id.imgGoingTrip);
        tripPlayImage = findViewById(R.id.imgTripPlay);

        setupEvents();
        setupNews();
        setupTips();
        setupScrapBooks();

        backImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        createTripLayout.setOnClickListener(this);
        menuProfileImage.setOnClickListener(this);
        goingTripImage.setOnClickListener(this);

        // This listener returns true for every event, so it consumes the whole gesture and the
        // View's own click handling is not reached. A tap on createTripLayout therefore opens trip
        // creation from ACTION_UP here rather than from onClick.
        createTripLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();

                // ACTION_MASK removes the pointer-index bits so that multi-touch actions still
                // match the plain action constants.
                switch (action & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN: {
                        touchStartX = (int) event.getRawX();
                        touchStartY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final int y = (int) event.getRawY();
                        // Calculate the distance moved
                        if (touchStartY - y > 20) {
                            touchStartX = 0;
                            touchStartY = 0;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:

                        break;
                    case MotionEvent.ACTION_UP: {

                        // Opens ActivityCreateTrip with a shared-element animation on
                        // createTripLayout, using the tripLayout string as the transition name,
                        // unless the drag check has set both start values to 0.
                        if (touchStartX != 0 || touchStartY != 0) {
                        Intent intent = new Intent(ActivityMain.this, ActivityCreateTrip.class);
                        ViewGroup imageView = createTripLayout;
                        String transitionName = getString(R.string.tripLayout);
                        ActivityOptions options = ActivityOptions.
                                makeSceneTransitionAnimation(ActivityMain.this,
                                        imageView,
                                        transitionName);
                        startActivity(intent, options.toBundle());
                        }
                        // Reset after every ACTION_UP so the next gesture starts fresh.
                        touchStartX = 0;
                        touchStartY = 0;
                        break;
                    }
                }

                return true;
            }
        });
        // The same trip check is repeated in onResume. Without a stored trip, both trip icons are
        // hidden and the id and name fall back to 0 and "".
        tripPreferences = new TripPreferences(this);
        if (tripPreferences.hasTrip()) {

            tripId = tripPreferences.getTripId();
            tripName = tripPreferences.getTripName();
            tripPlayImage.setVisibility(View.VISIBLE);
            goingTripImage.setVisibility(View.VISIBLE);
        } else {
            tripPlayImage.setVisibility(View.GONE);
            goingTripImage.setVisibility(View.GONE);
            tripId = 0;
            tripName = "";
        }
    }

    /**
     * If the link contains no '=', nothing is requested and canLoadMore stays false, so scrolling
     * requests no more pages. This includes the empty link left after a failed first page.
     */
    private void loadNextPage() {
        // the page value follows the '=' in the next-page URL
        if (nextPageUrl.split("=").length > 1)
            loadContent(nextPageUrl.split("=")[1]);
    }

    private void setupEvents() {
        // This vertical manager is replaced a few lines below by a horizontal, reversed one, which
        // is the layout actually used.
        eventsList.setLayoutManager(new LinearLayoutManager(this));
        eventsAdapter = new MainEventsAdapter(this, eventItems);
        eventsAdapter.setOnItemClickListener(this);
        // With reverse layout, position 0 sits at the end side of the row (the right in
        // left-to-right layouts), so items fill toward the start side.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setAdapter(eventsAdapter);

        // Skeleton.bind shows white placeholder rows from recyclerview_row_main_events until
        // eventsHelper.hide() is called by a feed or trip callback.
        RecyclerViewSkeletonScreen.Builder configuration = Skeleton.bind(eventsList);

        configuration.adapter(eventsAdapter);
        configuration.color(R.color.white);
        configuration.load(R.layout.recyclerview_row_main_events);
        eventsHelper = configuration.show();
    }

    private void setupNews() {
        // Same arrangement as the events list: the vertical manager is replaced by a reversed
        // horizontal one, and the skeleton uses recyclerview_row_main_news.
        newsList.setLayoutManager(new LinearLayoutManager(this));
        newsAdapter = new NewsAdapter(this, newsItems);
        newsAdapter.setOnItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        newsList.setLayoutManager(layoutManager);
        newsList.setAdapter(newsAdapter);

        RecyclerViewSkeletonScreen.Builder configuration = Skeleton.bind(newsList);
        configuration.adapter(newsAdapter);
        configuration.color(R.color.white);
        configuration.load(R.layout.recyclerview_row_main_news);
        newsHelper = configuration.show();
    }

    /**
     * Tips use a two-row horizontal grid, reversed like the other horizontal lists.
     * setHasFixedSize tells RecyclerView that adapter changes do not change the list's own size.
     */
    private void setupTips() {
        tipsAdapter = new TipsAdapter(this, tipsItems);
        tipsAdapter.setOnItemClickListener(this);
        tipsList.setHasFixedSize(true);

        // GridLayoutManager extends LinearLayoutManager, so it fits this variable type and
        // setReverseLayout applies to the grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        tipsList.setLayoutManager(layoutManager);
        tipsList.setAdapter(tipsAdapter);

        RecyclerViewSkeletonScreen.Builder configuration = Skeleton.bind(tipsList);
        configuration.adapter(tipsAdapter);
        configuration.color(R.color.white);
        configuration.load(R.layout.recyclerview_row_main_tips);
        tipsHelper = configuration.show();
    }


    /**
     * Back first closes an open right drawer. Otherwise the first press shows the exit snackbar
     * and sets exitPending for 2000 ms, and only a second press inside that window runs the
     * default back action.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else {
            if (exitPending)
                super.onBackPressed();
            else {
                exitPending = true;
                SnackbarHelper.showSnackbar(drawerLayout, getResources().getString(R.string.exitApp), 0);
                // The no-argument Handler binds to the calling thread's Looper, which here is the
                // main thread, so the reset runs on the UI thread.
                new Handler().postDelayed(() -> exitPending = false, 2000);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMenu:
                toggleDrawer();
                break;
            case R.id.imgMenuProfile:
                // Request code 1000 is not checked later: onActivityResult reloads the profile
                // after any result.
                startActivityForResult(new Intent(this, ActivityProfile.class), 1000);
                break;
            case R.id.layoutCreateTrip:
                startActivity(new Intent(this, ActivityCreateTrip.class),
                        ActivityOptions.makeSceneTransitionAnimation(ActivityMain.this,
                                createTripLayout,
                                getString(R.string.tripLayout)).toBundle());
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgGoingTrip: {
                // ActivityMap receives the stored trip id and name, TRIP_STATE 1, an empty ROOM_ID
                // and the owner flag from TripPreferences.
                Intent intent = new Intent(ActivityMain.this, ActivityMap.class);
                intent.putExtra("TRIP_ID", tripId);
                intent.putExtra("TRIP_STATE", 1);
                intent.putExtra("TRIP_NAME", tripName);
                intent.putExtra("ROOM_ID", "");
                intent.putExtra("IS_OWNER", tripPreferences.isOwner());
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * initViews must run before loadFeed and loadContent, because their callbacks call hide() on the
     * four helpers it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The window uses the two 500 ms ChangeBounds transitions built above for shared elements
        // entering and returning.
        getWindow().setSharedElementEnterTransition(createEnterTransition());
        getWindow().setSharedElementReturnTransition(createReturnTransition());

        initViews();

        // profileLoading starts false, so the first creation always requests the profile.
        if (!profileLoading) {
            profileLoading = true;
            loadProfile();
        }

        // Both requests start with an empty page value, which asks for the first page.
        loadFeed("");
        loadContent("");

        // Asks for external storage read and write. The rationale callback continues the request
        // without showing an explanation. StorageHelper.setup runs only when every permission is
        // granted; otherwise a long toast is shown. Dexter errors are ignored.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            StorageHelper s = new StorageHelper(ActivityMain.this);
                            s.setup();
                        } else
                            Toast.makeText(ActivityMain.this, "STORAGE PERMISSION NEEDED", Toast.LENGTH_LONG).show();
                    }
                }).withErrorListener(error -> {

        }).check();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the profile only when no request is pending and the last one did not succeed.
        // The trip state is then re-read so the trip icons match TripPreferences each time the
        // screen returns.
        if (!profileLoading) {
            profileLoading = true;
            loadProfile();
        }
        tripPreferences = new TripPreferences(this);
        if (tripPreferences.hasTrip()) {

            tripId = tripPreferences.getTripId();
            tripName = tripPreferences.getTripName();
            tripPlayImage.setVisibility(View.VISIBLE);
            goingTripImage.setVisibility(View.VISIBLE);
        } else {
            tripPlayImage.setVisibility(View.GONE);
            goingTripImage.setVisibility(View.GONE);
            tripId = 0;
            tripName = "";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // NetworkSchedulerService runs while this activity is started. onStop stops it before
        // calling super.
        startService(new Intent(ActivityMain.this, NetworkSchedulerService.class));
    }

    @Override
    protected void onStop() {
        stopService(new Intent(ActivityMain.this, NetworkSchedulerService.class));
        super.onStop();
    }


    /**
     * Opens or closes the right-gravity drawer, the same drawer that onBackPressed closes first.
     */
    public void toggleDrawer() {

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);

        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Fetches one page of trips. page is empty for the first page, or the value that loadNextPage
     * extracted from nextPageUrl.
     */
    private void loadContent(String page) {

        TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
            @Override
            public <T> void onResponse(T feed, String next) {
                // Any trip response hides all four skeletons, not only the scrapbook one.
                eventsHelper.hide();
                newsHelper.hide();
                tipsHelper.hide();
                scrapBooksHelper.hide();
                // The generic feed is cast unchecked to ArrayList<Itinerary>, so TripApiClient
                // must deliver that type to this callback.
                scrapBookItems.addAll((ArrayList<Itinerary>) feed);
                // Saving next and setting canLoadMore again lets the scroll listener request the
                // following page.
                nextPageUrl = next;
                canLoadMore = true;
            }

            @Override
            public void onError(String message) {
                // On error only the scrapbook skeleton is hidden. canLoadMore is set again, so a
                // later scroll retries with the unchanged nextPageUrl.
                scrapBooksHelper.hide();
                canLoadMore = true;
            }
        };
        HashMap<String, String> header = new HashMap<>();
        header.put(App.l, App.b());
        TripApiClient tripApiClient = new TripApiClient(this);
        tripApiClient.setAuthToken("getContent");
        tripApiClient.setListener(responseCallback);
        tripApiClient.setHeaders(header);
        tripApiClient.setPage(page);
        tripApiClient.getTripListPage();
    }

    /**
     * Fetches the article feed. On success the new items are appended to contentItems, and the
     * whole accumulated list is passed to distributeItems.
     */
    private void loadFeed(String page) {

        ArticleRequest.ArticleCallback responseCallback = new ArticleRequest.ArticleCallback() {
            @Override
            public <T> void onResponse(T feed, String next) {
                eventsHelper.hide();
                newsHelper.hide();
                tipsHelper.hide();
                scrapBooksHelper.hide();
                // The feed is cast unchecked to ArrayList<Contact>, the type ArticleRequest must
                // deliver here.
                contentItems.addAll((ArrayList<Contact>) feed);
                distributeItems(contentItems);
            }

            @Override
            public void onError(String message) {
                // Errors hide only the three content skeletons. The scrapbook skeleton is left to
                // the trip request.
                eventsHelper.hide();
                newsHelper.hide();
                tipsHelper.hide();
            }
        };

        HashMap<String, String> header = new HashMap<>();
        header.put(App.l, App.b());
        ArticleRequest articleRequest = new ArticleRequest(this);
        articleRequest.setToken("getContent");
        articleRequest.setCallback(responseCallback);
        articleRequest.setPage(page);
        articleRequest.setHeaders(header);
        articleRequest.fetchPage();
    }

    /**
     * Routes each Contact by getName(). "Event", "News" and "Tips" go to their list, with an
     * insert notification for the new last position, and any other name is skipped. For example,
     * Event, Tips, Other, Event adds two event rows and one tip row.
     */
    private void distributeItems(ArrayList<Contact> contentItems) {
        for (Contact c : contentItems) {
            // A switch on a String throws NullPointerException if getName() returns null.
            switch (c.getName()) {
                case "Event":
                    eventItems.add(c);
                    eventsAdapter.notifyItemInserted(eventItems.size() - 1);
                    break;
                case "News":
                    newsItems.add(c);
                    newsAdapter.notifyItemInserted(newsItems.size() - 1);
                    break;
                case "Tips":
                    tipsItems.add(c);
                    tipsAdapter.notifyItemInserted(tipsItems.size() - 1);
                    break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the profile after any returned activity, whatever the request or result code,
        // and does not check profileLoading.
        super.onActivityResult(requestCode, resultCode, data);
        loadProfile();
    }

    private void showProfile(Profile profile) {
        // Picasso loads the avatar from profile.getState(), showing ic_user until the image
        // arrives. The progress ring takes its value from getAge().
        RequestCreator creator = Picasso.get().load(profile.getState());
        creator.placeholder(R.drawable.ic_user);
        creator.into(menuProfileImage);

        String progress = profile.getAge() + "%";
        String userTag = "(@" + profile.getLastName() + ")";
        menuProgress.setProgress(profile.getAge());
    }

    @Override
    public void onItemClick(View clickedView, int position, int menu) {
        new com.google.gson.Gson();
        // Two independent switches run on every click. The first uses the menu code: 1, 2 or 3
        // opens ActivityShowContent with the getRank() of that event, news or tip row as
        // INTENT_DATA. The second then checks the clicked view id.
        switch (menu) {
            case 1: { //events
                // position must index the list chosen by menu; for the view-id branch below it
                // indexes scrapBookItems.
                int contentId = eventItems.get(position).getRank();
                Intent intent = new Intent(this, ActivityShowContent.class);
                intent.putExtra("INTENT_DATA", contentId);
                startActivity(intent);
            }
            break;
            case 2: { //news
                int contentId = newsItems.get(position).getRank();
                Intent intent = new Intent(this, ActivityShowContent.class);
                intent.putExtra("INTENT_DATA", contentId);
                startActivity(intent);


            }
            break;
            case 3: { //tips
                int contentId = tipsItems.get(position).getRank();
                Intent intent = new Intent(this, ActivityShowContent.class);
                intent.putExtra("INTENT_DATA", contentId);
                startActivity(intent);


            }
            break;
        }

        switch (clickedView.getId()) {
            case R.id.cardMainScrapBook:
            // A scrapbook card opens ActivityScrapBook with the trip's title, getIndex() as
            // TRIP_ID, and USER_ID 0.
            Intent intent = new Intent(ActivityMain.this, ActivityScrapBook.class);
            intent.putExtra("TRIP_NAME", scrapBookItems.get(position).getTitle());
            intent.putExtra("TRIP_ID", scrapBookItems.get(position).getIndex());
            intent.putExtra("USER_ID", 0);
            startActivity(intent);
            break;
            case R.id.imgBookMark:
            // The bookmark icon sends a body of {"travel": trip index} through TripApiClient under
            // the "AddToFav" label. Success shows a short toast, and errors are ignored.
            TripApiClient.ResponseCallback responseCallback = new TripApiClient.ResponseCallback() {
                @Override
                public <T> void onResponse(T feed, String next) {
                    Toast.makeText(ActivityMain.this, getResources().getString(R.string.addtoBookMarkSuccess), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String message) {

                }
            };

            JSONObject body = new JSONObject();
            try {
                body.put("travel", scrapBookItems.get(position).getIndex());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> header = new HashMap<>();
            header.put(App.l, App.b());
            TripApiClient tripApiClient = new TripApiClient(this);
            tripApiClient.setHeaders(header);
            tripApiClient.setBody(body);
            tripApiClient.setAuthToken("AddToFav");
            tripApiClient.setListener(responseCallback);
            tripApiClient.getAppConfig();
            break;

        }
    }
}
