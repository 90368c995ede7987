/*
 * Drives the app's friend screens end to end under Robolectric. Each test seeds users,
 * friendships, requests or groups straight into the backend's Friends store, then clicks through
 * from the main activity to a screen. It acts on rows found by their shown text, then checks both
 * the lists on screen and the store. signIn runs before every test and builds a new Program, so
 * each test starts from its own backend, with the storage grant the main screen needs already
 * given. Phones answers the contacts query, and the private helpers wrap the menu routes to the
 * friends and privacy screens.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;
import backend.Friends;
import co.zaldefen.app.bayaar.activities.ActivityAddFriendToGroup;
import co.zaldefen.app.bayaar.activities.ActivityAddPrivacyGroup;
import co.zaldefen.app.bayaar.activities.ActivityFriends;
import co.zaldefen.app.bayaar.activities.ActivityChat;
import co.zaldefen.app.bayaar.activities.ActivityEditProfile;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityProfile;
import co.zaldefen.app.bayaar.activities.ActivityPrivacy;

/**
 * Friends and friend requests, friends found among the phone's contacts, privacy
 * groups with their rules, and a friend put into groups.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
    /**
     * Rebuilt for each test by signIn; its backend holds every user, friendship and group that the
     * tests seed.
     */
    private Program program;
    private Friends friends;
    private Backend.User me;

    /**
     * Runs before each test: it creates the program, keeps its friends store and signs in. The
     * returned user is the one that every seeded relation below is built around.
     */
    @Before
    public void signIn() throws Exception {
        program = new Program();
        friends = program.backend.friends;
        me = program.signIn();
        // the main screen asks for storage as it starts
        Program.allowStorage();
    }

    /**
     * Seeds one friend, two incoming requests and one outgoing request, then rejects one request
     * and accepts another through the request rows.
     */
    @Test
    public void friendRequestsAreListedAcceptedAndRejected() {
        Backend.User sara = person("Sara Karimi", "sara", "+989121112233");
        Backend.User reza = person("Reza Ahmadi", "reza", "+989121112244");
        Backend.User ali = person("Ali Rad", "ali", "+989121112255");
        Backend.User mina = person("Mina Sadr", "mina", "+989121112266");
        friends.befriend(me.id(), sara.id());
        friends.request(reza.id(), me.id());
        friends.request(ali.id(), me.id());
        friends.request(me.id(), mina.id());

        Activity screen = openFriends(false);
        RecyclerView list = screen.findViewById(R.id.rcvFriend);
        RecyclerView requests = screen.findViewById(R.id.rcvFriendRequest);
        // Waits for both lists to load before any click, because rows are looked up by their shown
        // text.
        program.until(() -> Program.texts(list).contains("Sara Karimi") && Program.texts(requests).contains("Ali Rad"));

        Program.row(requests, "Ali Rad").findViewById(R.id.btnRejectRequest).performClick();
        // the list has room again for my own request, which waits on the other side: no buttons
        program.until(() -> !Program.texts(requests).contains("Ali Rad") && Program.texts(requests).contains("Mina Sadr"));
        assertEquals(View.GONE, Program.row(requests, "Mina Sadr").findViewById(R.id.btnAcceptRequest).getVisibility());
        // Accepting should move reza from the request list into the friend list, which is what the
        // next wait looks for.
        Program.row(requests, "Reza Ahmadi").findViewById(R.id.btnAcceptRequest).performClick();
        program.until(() -> Program.texts(list).contains("Reza Ahmadi"));

        // The store must agree with the screen: the accepted request became a friendship, the
        // rejected one left neither a request nor a friendship, and my outgoing request is still
        // pending.
        assertTrue(friends.areFriends(me.id(), reza.id()));
        assertFalse(friends.requested(reza.id(), me.id()));
        assertFalse(friends.requested(ali.id(), me.id()));
        assertFalse(friends.areFriends(me.id(), ali.id()));
        assertTrue(friends.requested(me.id(), mina.id()));
    }

    /**
     * Deleting goes through the row's menu and then a confirm dialog, after which the friendship
     * must be gone from both the list and the store.
     */
    @Test
    public void aFriendIsRemovedAfterConfirming() {
        Backend.User sara = person("Sara Karimi", "sara", "+989121112233");
        friends.befriend(me.id(), sara.id());
        Activity screen = openFriends(false);
        RecyclerView list = screen.findViewById(R.id.rcvFriend);
        program.until(() -> Program.texts(list).contains("Sara Karimi"));

        menu(Program.row(list, "Sara Karimi"), R.id.menuDelete);
        // getLatestDialog returns the dialog that the menu pick just opened, so it has to be read
        // right after menu().
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        program.until(() -> !Program.texts(list).contains("Sara Karimi"));
        assertFalse(friends.areFriends(me.id(), sara.id()));
    }

    /**
     * The search reaches beyond friends: "negar" should list two users who are not friends, and a
     * leading @ should find kaveh by user name. Clearing the box must bring back the friend list
     * alone.
     */
    @Test
    public void searchFindsOtherUsersByNameOrUserName() {
        friends.befriend(me.id(), person("Sara Karimi", "sara", "+989121112233").id());
        person("Negar Tavakoli", "negar_t", "+989121112277");
        person("Negar Sadeghi", "negar_s", "+989121112299");
        person("Kaveh Nouri", "kaveh", "+989121112288");
        Activity screen = openFriends(false);
        RecyclerView list = screen.findViewById(R.id.rcvFriend);
        EditText search = screen.findViewById(R.id.edtFriendSearch);
        program.until(() -> Program.texts(list).contains("Sara Karimi"));

        search.setText("negar");
        program.until(() -> Program.texts(list).containsAll(List.of("Negar Tavakoli", "Negar Sadeghi")));
        search.setText("");
        // the search cleared, the friends are back and only they
        program.until(() -> list.getAdapter().getItemCount() == 1 && Program.texts(list).contains("Sara Karimi"));
        search.setText("@kav");
        program.until(() -> Program.texts(list).contains("Kaveh Nouri"));
        // The @ search replaced the earlier results, so the users who matched "negar" must no
        // longer be listed.
        assertFalse(Program.texts(list).contains("Negar Tavakoli"));
    }

    /**
     * Sets the text letter by letter with no wait between steps, so several searches start back to
     * back. The waits then check that the list ends on the results for the full text.
     */
    @Test
    public void searchTypedLetterByLetterFindsUserNames() {
        friends.befriend(me.id(), person("Sara Karimi", "sara", "+989121112233").id());
        person("Kaveh Nouri", "kaveh", "+989121112288");
        Activity screen = openFriends(false);
        RecyclerView list = screen.findViewById(R.id.rcvFriend);
        EditText search = screen.findViewById(R.id.edtFriendSearch);
        program.until(() -> Program.texts(list).contains("Sara Karimi"));

        for (String typed : List.of("@", "@s", "@sa")) {
            search.setText(typed);
        }
        program.until(() -> Program.texts(list).contains("Sara Karimi"));
        for (String typed : List.of("@", "@k", "@ka", "@kav")) {
            search.setText(typed);
        }
        program.until(() -> Program.texts(list).contains("Kaveh Nouri"));
        search.setText("");
        // the search cleared, only the friend is back
        program.until(() -> Program.texts(list).contains("Sara Karimi"));
        // Exactly one row: no result from the @ queries may linger after the box is cleared.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * With picking=true, the friends screen is reached from the new-chat button and hands back its
     * choice as an activity result.
     */
    @Test
    public void selectModeReturnsThePickedFriends() throws Exception {
        Backend.User sara = person("Sara Karimi", "sara", "+989121112233");
        Backend.User reza = person("Reza Ahmadi", "reza", "+989121112244");
        friends.befriend(me.id(), sara.id());
        friends.befriend(me.id(), reza.id());
        Activity screen = openFriends(true);
        RecyclerView list = screen.findViewById(R.id.rcvFriend);
        program.until(() -> Program.texts(list).contains("Reza Ahmadi"));

        // In picking mode, clicking a row ticks its check box, which the next line confirms.
        Program.row(list, "Reza Ahmadi").performClick();
        assertTrue(((CheckBox) Program.row(list, "Reza Ahmadi").findViewById(R.id.checkBoxSelectUser)).isChecked());
        // The accept button finishes the screen with RESULT_OK. The "result" extra is a JSON array
        // string whose entries each hold the id and fullname of one picked friend.
        screen.findViewById(R.id.btnAcceptTripMember).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONArray picked = new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals(1, picked.length());
        assertEquals(reza.id(), picked.getJSONObject(0).getInt("id"));
        assertEquals("Reza Ahmadi", picked.getJSONObject(0).getString("fullname"));
    }

    /**
     * sara's phone matches a contact, so her row should offer a friend request, while Omid has no
     * account and should get an invite. Each action removes its row from the list.
     */
    @Test
    public void contactsThatAreUsersGetARequestTheOthersAnInvite() {
        Backend.User sara = person("Sara Karimi", "sara", "+989121112233");
        // Registers Phones under the contacts authority, so the app's contacts query reads its two
        // rows.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        // Granted before the screen opens, so the new-friend button can read contacts without a
        // permission prompt.
        Program.allow(Manifest.permission.READ_CONTACTS);
        Activity screen = openFriends(false);
        screen.findViewById(R.id.fabNewFriend).performClick();
        // rcvContacts is null until the contacts view exists, so the wait checks for it before
        // reading its rows.
        program.until(() -> screen.findViewById(R.id.rcvContacts) != null
                && Program.texts(screen.findViewById(R.id.rcvContacts)).contains("Omid"));
        RecyclerView contacts = screen.findViewById(R.id.rcvContacts);
        String request = screen.getString(R.string.friendShipRequest);
        String invite = screen.getString(R.string.inviteToBayaar);
        // Waits for sara's request label instead of asserting it, because the list wait above only
        // looked for Omid's name.
        program.until(() -> Program.texts(Program.row(contacts, "Sara")).contains(request));
        assertTrue(Program.texts(Program.row(contacts, "Omid")).contains(invite));

        Program.row(contacts, "Sara").findViewById(R.id.btnContactAction).performClick();
        program.until(() -> !Program.texts(contacts).contains("Sara"));
        Program.row(contacts, "Omid").findViewById(R.id.btnContactAction).performClick();
        program.until(() -> !Program.texts(contacts).contains("Omid"));

        assertTrue(Program.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.RequestSuccess)));
        assertTrue(friends.requested(me.id(), sara.id()));
        // Only Omid is invited. The test expects his contact number "0935 444 5566" stored as
        // "+989354445566", with the leading 0 replaced by +98 and the spaces dropped. In that
        // form, sara's contact number equals her account phone.
        assertEquals(java.util.List.of("+989354445566"), friends.invited(me.id()));
    }

    /**
     * Creating a group first needs a name. Once it is created, the create button hides and the
     * rule list loads, and choosing segment 1 on a rule stores a policy on the group.
     */
    @Test
    public void aPrivacyGroupIsCreatedAndGivenARule() {
        openPrivacy().findViewById(R.id.btnCreateGroup).performClick();
        Activity create = program.until(ActivityAddPrivacyGroup.class);
        Program.type(create, R.id.edtGroupName, "Family");
        create.findViewById(R.id.btnCreate).performClick();
        RecyclerView rules = create.findViewById(R.id.rcvPrivacyRule);
        program.until(() -> Program.texts(rules).contains("سفرها"));
        assertEquals(View.GONE, create.findViewById(R.id.btnCreate).getVisibility());

        rule(rules, "سفرها").getChildAt(1).performClick();
        // get(0) is the new group, since the store held no groups before this test.
        Friends.Group family = friends.groupsOf(me.id()).get(0);
        // Waited for rather than asserted, in case the policy is saved after the click returns;
        // the tapped rule is expected under key 2.
        program.until(() -> family.policies.containsKey(2));
        assertEquals("Family", family.name);
    }

    /**
     * Seeds the group with policy 2 set to 1, so the edit screen should open with that rule's
     * grant segment already selected.
     */
    @Test
    public void aPrivacyGroupIsRenamedLosesARuleAndIsDeleted() {
        Friends.Group family = friends.addGroup(program.backend, me.id(), "Family");
        family.policies.put(2, 1);
        Activity privacy = openPrivacy();
        RecyclerView groups = privacy.findViewById(R.id.rcvPrivacyGroup);
        program.until(() -> Program.texts(groups).contains("Family"));

        Program.row(groups, "Family").findViewById(R.id.btnPrivacyGroupEdit).performClick();
        Activity edit = program.until(ActivityAddPrivacyGroup.class);
        RecyclerView rules = edit.findViewById(R.id.rcvPrivacyRule);
        // Both the rule rows and the stored selection have to show before any editing starts.
        program.until(() -> Program.texts(rules).contains("سفرها") && rule(rules, "سفرها").getChildAt(1).isSelected());
        Program.type(edit, R.id.edtGroupName, "Close family");
        // Here the create button saves the rename. Choosing segment 0 next withholds the rule,
        // which should leave the group's policies empty.
        edit.findViewById(R.id.btnCreate).performClick();
        rule(rules, "سفرها").getChildAt(0).performClick();
        program.until(() -> family.name.equals("Close family") && family.policies.isEmpty());
        // Back returns to the privacy list opened by openPrivacy, where the group's delete button
        // is used.
        edit.findViewById(R.id.imgBack).performClick();

        Program.row(groups, "Family").findViewById(R.id.btnPrivacyGroupDelete).performClick();
        // Deleting also needs the confirm dialog, and both the list and the store must end empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        program.until(() -> Program.texts(groups).isEmpty());
        assertTrue(friends.groupsOf(me.id()).isEmpty());
    }

    /**
     * Pressing create with an empty name must show the emptyGroupName text, keep the create button
     * visible and store no group.
     */
    @Test
    public void aGroupWithNoNameIsNotCreated() {
        openPrivacy().findViewById(R.id.btnCreateGroup).performClick();
        Activity create = program.until(ActivityAddPrivacyGroup.class);
        create.findViewById(R.id.btnCreate).performClick();
        program.until(() -> Program.texts(create.getWindow().getDecorView())
                .contains(create.getString(R.string.emptyGroupName)));
        assertEquals(View.VISIBLE, create.findViewById(R.id.btnCreate).getVisibility());
        assertTrue(friends.groupsOf(me.id()).isEmpty());
    }

    /**
     * sara starts in Work but not in Family. The group screen must show her name and those two
     * check states, and one tap on each row should swap her membership.
     */
    @Test
    public void aFriendIsPutIntoAGroupAndTakenOutOfAnother() {
        Backend.User sara = person("Sara Karimi", "sara", "+989121112233");
        friends.befriend(me.id(), sara.id());
        Friends.Group family = friends.addGroup(program.backend, me.id(), "Family");
        // Member ids follow the name in addGroup, so Work starts with sara as a member.
        Friends.Group work = friends.addGroup(program.backend, me.id(), "Work", sara.id());
        Activity screen = openFriends(false);
        RecyclerView list = screen.findViewById(R.id.rcvFriend);
        program.until(() -> Program.texts(list).contains("Sara Karimi"));

        menu(Program.row(list, "Sara Karimi"), R.id.menuEditGroup);
        Activity groups = program.until(ActivityAddFriendToGroup.class);
        RecyclerView rows = groups.findViewById(R.id.rcvAddFriendToGroup);
        program.until(() -> Program.texts(rows).contains("Work"));
        assertTrue(Program.texts(groups.getWindow().getDecorView()).contains("Sara Karimi"));
        assertFalse(((CheckBox) Program.row(rows, "Family").findViewById(R.id.checkBoxGroup)).isChecked());
        assertTrue(((CheckBox) Program.row(rows, "Work").findViewById(R.id.checkBoxGroup)).isChecked());

        Program.row(rows, "Family").performClick();
        Program.row(rows, "Work").performClick();
        program.until(() -> family.members.contains(sara.id()) && !work.members.contains(sara.id()));
    }

    /** The phone's contacts: one of them uses the app. */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Sara", "0912 111 2233"});
            cursor.addRow(new Object[]{"Omid", "0935 444 5566"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds an account with the password "secret" and writes its fullname and username into the
     * profile JSON. The checked JSONException that put declares is rethrown unchecked, so callers
     * need no throws clause.
     */
    private Backend.User person(String fullname, String username, String phone) {
        Backend.User user = program.backend.addUser(phone, "secret", true);
        try {
            user.profile.put("fullname", fullname).put("username", username);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    /** The friends screen from the menu, or (picking=true) as a new chat room asks for members. */
    private Activity openFriends(boolean picking) {
        Activity main = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // One click chooses the route: in picking mode, the messages menu leads to the chat list,
        // whose new-chat button then opens the friends screen.
        main.findViewById(picking ? R.id.layoutMenuMyMessage : R.id.layoutMenuMyFriend).performClick();
        if (picking) {
            program.until(ActivityChat.class).findViewById(R.id.fabNewChat).performClick();
        }
        // Waits for the friends activity, whichever route reached it.
        return program.until(ActivityFriends.class);
    }

    /** The privacy groups, from the menu through the profile and its settings. */
    private Activity openPrivacy() {
        Activity main = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        main.findViewById(R.id.layoutMenuProfile).performClick();
        Activity profile = program.until(ActivityProfile.class);
        // Waits until the profile shows my user name, as a sign it has loaded, before settings is
        // opened.
        program.until(() -> Program.texts(profile.getWindow().getDecorView()).contains(me.profile.optString("username")));
        profile.findViewById(R.id.imgSetting).performClick();
        program.until(ActivityEditProfile.class).findViewById(R.id.btnEditPrivacy).performClick();
        return program.until(ActivityPrivacy.class);
    }

    /** The switch of a privacy rule's row: segment 1 grants the rule, 0 withholds it. */
    private static ViewGroup rule(RecyclerView rules, String name) {
        return Program.row(rules, name).findViewById(R.id.segmentPrivacySelect);
    }

    /** Opens a friend row's menu and picks the item. */
    private static void menu(View row, int item) {
        // pickMenu acts on the menu that imgMoreInfo just opened, so the two steps must stay
        // together.
        row.findViewById(R.id.imgMoreInfo).performClick();
        Program.pickMenu(item);
    }
}
