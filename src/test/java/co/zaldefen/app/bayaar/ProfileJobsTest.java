/*
 * Runs the profile features through the real screens. Each test builds its own Program, signs in
 * and seeds the user's profile JSON or the backend's profile data. It then opens the profile or
 * edit screen through the main menu, acts, and checks both the shown texts and what the backend
 * stored. openEditProfile builds on openProfile, so every edit test passes through the main
 * screen, the profile load and the filled edit form, in that order. Image uploads are completed by
 * hand: the test writes the crop output file itself and delivers the crop result back to the edit
 * screen.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import co.zaldefen.app.bayaar.activities.ActivityAddDocument;
import co.zaldefen.app.bayaar.activities.ActivityEditProfile;
import co.zaldefen.app.bayaar.activities.ActivityInterest;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityProfile;

/**
 * The profile screen, editing the profile, documents and interests, run from the
 * start of the program against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Seeds counts, trip stats and two ratings in one category. The screen should show their mean
     * (4 and 5 give 4.5), the other numbers and the interest name.
     */
    @Test
    public void ownProfileShowsCountsScoresAndInterests() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        me.profile.put("username", "sara_t").put("follower_count", 12).put("following_count", 7).put("points", 340)
                .put("interests", new JSONArray().put(program.backend.profiles.interests.get(0)));
        // stats(me) is the JSON the backend serves for trip stats, so these values should appear
        // on screen, with max_altitude expected as "2100" plus a unit suffix.
        program.backend.profiles.stats(me).put("total_trip_count", 5).put("places_add", 9).put("max_altitude", 2100);
        // Uses whichever rate category the map iterates first; its name is checked among the shown
        // texts.
        int category = program.backend.profiles.rateCategories.keySet().iterator().next();
        // The first argument differs between the two calls, so they count as two separate raters.
        program.backend.profiles.rate(998, me.id(), category, 4);
        program.backend.profiles.rate(999, me.id(), category, 5);

        ActivityProfile profile = openProfile(program);

        program.until(() -> Program.texts(profile).contains("4.5"));
        List<String> texts = Program.texts(profile);
        // texts.toString() is the failure message, so a miss prints everything that was shown.
        assertTrue(texts.toString(), texts.containsAll(List.of("sara_t", "12", "7", "340", "5", "9", "2100 متر",
                "کوهنوردی", program.backend.profiles.rateCategories.get(category))));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgSetting).getVisibility());
    }

    /**
     * With no interests, the placeholder shows. After the profile JSON gains an interest, pausing
     * and resuming the screen must reload it, so the list replaces the placeholder.
     */
    @Test
    public void interestsAddedMeanwhileShowWhenTheProfileComesBack() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        ActivityProfile profile = openProfile(program);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtNoData).getVisibility());

        me.profile.put("interests", new JSONArray().put(program.backend.profiles.interests.get(0)));
        program.pauseAndResume(profile);
        program.until(() -> profile.findViewById(R.id.rcvProfileFavorite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.txtNoData).getVisibility());
    }

    /**
     * Opens another user's profile by PROFILE_ID. Their scores 2 and 3 average to 2.5, my own
     * rating of 5 from the same rater must not mix in, and the settings button must be hidden.
     */
    @Test
    public void anotherUsersProfileShowsTheirsWithoutSettings() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        Backend.User friend = program.backend.addUser("+989120000001", "pw", true);
        friend.profile.put("username", "ali_r").put("follower_count", 31).put("points", 75)
                .put("interests", new JSONArray().put(program.backend.profiles.interests.get(3)));
        int category = program.backend.profiles.rateCategories.keySet().iterator().next();
        program.backend.profiles.rate(998, friend.id(), category, 2);
        program.backend.profiles.rate(999, friend.id(), category, 3);
        program.backend.profiles.rate(998, me.id(), category, 5);
        // Without openProfile, this test gives the storage grant and starts the program itself
        // before reaching the main screen.
        Program.allowStorage();
        program.start();
        program.until(ActivityMain.class);

        // as the friend list opens a friend's profile
        Activity profile = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class)
                .putExtra("PROFILE_ID", friend.id()));

        program.until(() -> Program.texts(profile).containsAll(List.of("ali_r", "31", "75", "موزه", "2.5")));
        assertEquals(View.GONE, profile.findViewById(R.id.imgSetting).getVisibility());
    }

    /**
     * Fills three text fields, picks a province and then one of its cities, and sets the
     * birth-date wheels before saving. The date 1369/2/11 is expected to be stored as 1990-05-01,
     * along with the city and province names.
     */
    @Test
    public void editProfileSavesFieldsCityAndBirthday() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        ActivityEditProfile edit = openEditProfile(program);

        Program.type(edit, R.id.edtEPName, "Sara Tehrani");
        Program.type(edit, R.id.edtEPAboutMe, "کوه و دشت");
        Program.type(edit, R.id.edtEPJob, "teacher");

        // city: the state list, then a city of the chosen state
        edit.findViewById(R.id.txtEPCity).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        cities.findViewById(R.id.txtState).performClick();
        program.until(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu states = ShadowPopupMenu.getLatestPopupMenu();
        // The province at index 1 of the backend list; its id is also the popup item id, so
        // performIdentifierAction picks it as a tap would.
        int isfahan = program.backend.profiles.provinces.get(1).getInt("id");
        states.getMenu().performIdentifierAction(isfahan, 0);
        RecyclerView cityList = cities.findViewById(R.id.rcvCity);
        program.until(() -> Program.texts(cityList).contains("کاشان"));
        Program.row(cityList, "کاشان").performClick();
        assertEquals("کاشان", Program.text(edit, R.id.txtEPCity));

        // birth date: 11 Ordibehesht 1369
        edit.findViewById(R.id.edtEPBirthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels are taken in layout order: year, month, day.
        List<NumberPicker> wheels = Program.views(picker.getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(1369);
        wheels.get(1).setValue(2);
        wheels.get(2).setValue(11);
        Program.click(picker.getWindow().getDecorView(), edit.getString(R.string.ok));
        assertEquals("1369/2/11", Program.text(edit, R.id.edtEPBirthday));

        edit.findViewById(R.id.btnEditProfileSave).performClick();
        program.until(() -> Program.snackbar(edit).contains(edit.getString(R.string.upload_success)));
        JSONObject saved = me.profile;
        assertEquals("Sara Tehrani", saved.getString("fullname"));
        assertEquals("کوه و دشت", saved.getString("description"));
        assertEquals("teacher", saved.getString("job"));
        assertEquals("کاشان", saved.getString("city_name"));
        assertEquals("اصفهان", saved.getString("province"));
        assertEquals("1990-05-01", saved.getString("birthday"));
        // a new avatar shows the profile again, with the picked birthday
        upload(program, edit, R.id.btnEPEditProfile, "face.png");
        program.until(() -> !me.profile.optString("profile_image").isEmpty()
                && edit.findViewById(R.id.progressImage).getVisibility() == View.GONE);
        // After the avatar upload, the field must still show the picked form, not the stored
        // 1990-05-01.
        assertEquals("1369/2/11", Program.text(edit, R.id.edtEPBirthday));
    }

    /**
     * Each image goes through pick, crop and upload. The stored file under the profile's image key
     * must equal the bytes the test wrote as crop output. Waiting for the progress bar to hide
     * keeps the second upload from starting while the first is still shown as busy.
     */
    @Test
    public void avatarAndCoverArePickedCroppedAndUploaded() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        ActivityEditProfile edit = openEditProfile(program);

        byte[] avatar = upload(program, edit, R.id.btnEPEditProfile, "face.png");
        program.until(() -> !me.profile.optString("profile_image").isEmpty());
        assertArrayEquals(avatar, program.backend.files.get(me.profile.getString("profile_image")));
        program.until(() -> edit.findViewById(R.id.btnEPEditProfile).getVisibility() == View.VISIBLE
                && edit.findViewById(R.id.progressImage).getVisibility() == View.GONE);

        byte[] cover = upload(program, edit, R.id.btnEPEditCover, "mountain.png");
        program.until(() -> !me.profile.optString("cover_image").isEmpty());
        assertArrayEquals(cover, program.backend.files.get(me.profile.getString("cover_image")));
    }

    /**
     * The change needs the current password "secret", and afterwards the backend's stored password
     * must be the new one.
     */
    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        ActivityEditProfile edit = openEditProfile(program);

        changePassword(edit, "secret", "newpass1");

        program.until(() -> Program.snackbar(edit).contains(edit.getString(R.string.password_change_success)));
        assertEquals("newpass1", me.password);
    }

    /**
     * Checks three rejected inputs in one run. A wrong old password shows generalError and keeps
     * the password. An empty name sets the field error and keeps the saved name. A document with a
     * name but no file keeps the add screen open and stores nothing.
     */
    @Test
    public void wrongOldPasswordEmptyNameOrNoFileChangeNothing() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        me.profile.put("fullname", "Sara");
        ActivityEditProfile edit = openEditProfile(program);

        changePassword(edit, "guess", "newpass1");
        program.until(() -> !Program.snackbar(edit).isEmpty());
        assertEquals(edit.getString(R.string.generalError), Program.snackbar(edit));
        assertEquals("secret", me.password);

        Program.type(edit, R.id.edtEPName, "");
        edit.findViewById(R.id.btnEditProfileSave).performClick();
        assertEquals(edit.getString(R.string.emptyName), String.valueOf(((EditText) edit.findViewById(R.id.edtEPName)).getError()));
        assertEquals("Sara", me.profile.getString("fullname"));

        edit.findViewById(R.id.btnEPEditDocument).performClick();
        ActivityAddDocument add = program.until(ActivityAddDocument.class);
        Program.type(add, R.id.edtDocName, "گذرنامه");
        add.findViewById(R.id.btnSendFile).performClick();
        // An always-true condition, so any work that until drives runs once before the checks that
        // the send changed nothing.
        program.until(() -> true);
        assertFalse(add.isFinishing());
        assertEquals(0, me.profile.getJSONArray("documents").length());
    }

    /**
     * The add screen finishes once the document is stored, and its result is handed back to the
     * edit screen, which then lists it. Deleting the row must empty the profile's documents.
     */
    @Test
    public void documentIsAddedListedAndDeleted() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        ActivityEditProfile edit = openEditProfile(program);
        Program.type(edit, R.id.edtEPName, "Sara Tehrani");

        edit.findViewById(R.id.btnEPEditDocument).performClick();
        ActivityAddDocument add = program.until(ActivityAddDocument.class);
        add.findViewById(R.id.btnAddFile).performClick();
        program.pickFile(add, Program.pickable("passport.pdf", "%PDF-1.4 passport".getBytes()));
        Program.type(add, R.id.edtDocName, "گذرنامه");
        add.findViewById(R.id.btnSendFile).performClick();
        program.until(add::isFinishing);
        // Hands add's result to edit by hand; the edit screen then refreshes its document list,
        // which the next wait looks for.
        Program.returnResult(add, edit);

        RecyclerView list = edit.findViewById(R.id.rcvProfileDocument);
        program.until(() -> Program.texts(list).contains("گذرنامه"));
        assertEquals(1, me.profile.getJSONArray("documents").length());
        // the listed document does not undo the unsaved name edit
        assertEquals("Sara Tehrani", Program.text(edit, R.id.edtEPName));

        // getChildAt(0) is the only row, since the profile had no documents before this test.
        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        program.until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, me.profile.getJSONArray("documents").length());
    }

    /**
     * Starts with one interest already chosen. Tapping a grid item toggles it, and the stored list
     * keeps the order in which interests were added, even across the third category tab.
     */
    @Test
    public void interestsAreAddedAndRemovedPerCategory() throws Exception {
        Program program = new Program();
        Backend.User me = program.signIn();
        JSONObject hiking = program.backend.profiles.interests.get(0);
        // A copy made through toString, so edits to the profile's interests leave the backend's
        // interests list untouched.
        me.profile.put("interests", new JSONArray().put(new JSONObject(hiking.toString())));
        ActivityEditProfile edit = openEditProfile(program);

        edit.findViewById(R.id.btnEPEditInterest).performClick();
        ActivityInterest interests = program.until(ActivityInterest.class);
        RecyclerView grid = interests.findViewById(R.id.rcvInterests);
        program.until(() -> Program.texts(grid).contains("کمپینگ"));
        // Category tab labels shown beside the grid.
        assertTrue(Program.texts(interests).containsAll(List.of("طبیعت گردی", "فرهنگی", "غذا")));

        assertTrue(marked(grid, "کوهنوردی", true));
        assertTrue(marked(grid, "کمپینگ", false));

        Program.row(grid, "کمپینگ").performClick();
        program.until(() -> marked(grid, "کمپینگ", true));
        Program.row(grid, "کوهنوردی").performClick();
        program.until(() -> marked(grid, "کوهنوردی", false));
        // Stored order follows the taps: the first interest was removed and only the newly added
        // one remains.
        assertEquals(List.of("کمپینگ"), names(me));

        interests.findViewById(R.id.txtParentThree).performClick();
        program.until(() -> Program.texts(grid).contains("کافه گردی"));
        Program.row(grid, "کافه گردی").performClick();
        program.until(() -> marked(grid, "کافه گردی", true));
        assertEquals(List.of("کمپینگ", "کافه گردی"), names(me));
    }

    // ---- helpers ----

    private static ActivityProfile openProfile(Program program) {
        // Grants storage before start, because the main screen asks for it on launch.
        Program.allowStorage();
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        main.findViewById(R.id.imgMenuProfile).performClick();
        ActivityProfile profile = program.until(ActivityProfile.class);
        // Assumes the signed-in user is the last user added to the backend, and waits for that
        // user name as the sign the profile has loaded.
        String username = program.backend.users.get(program.backend.users.size() - 1).profile.optString("username");
        program.until(() -> Program.texts(profile).contains(username));
        return profile;
    }

    private static ActivityEditProfile openEditProfile(Program program) {
        ActivityProfile profile = openProfile(program);
        profile.findViewById(R.id.imgSetting).performClick();
        ActivityEditProfile edit = program.until(ActivityEditProfile.class);
        // Returns only once the nickname field has text, the sign that the form was filled from
        // the profile.
        program.until(() -> ((TextView) edit.findViewById(R.id.edtEPNickname)).length() > 0);
        return edit;
    }

    /** Picks a new image with the button, crops it as UCrop would and returns the cropped bytes. */
    private static byte[] upload(Program program, ActivityEditProfile edit, int button, String name) throws Exception {
        edit.findViewById(button).performClick();
        // The picked file holds the Backend class name as bytes; these bytes are not the ones
        // uploaded, since the crop output replaces them.
        program.pickFile(edit, Program.pickable(name, Backend.class.getName().getBytes()));
        // The pick starts the UCrop activity, and its intent carries the output Uri that the app
        // later reads.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] cropped = ("cropped " + name).getBytes();
        // Writes the crop output as a real crop would, so the app uploads exactly these bytes.
        Files.write(new File(output.getPath()).toPath(), cropped);
        // Delivers the crop result to the edit screen, which then uploads the file at output.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return cropped;
    }

    private static void changePassword(ActivityEditProfile edit, String old, String next) {
        // Opens the security section first, then types the same new value into both new-password
        // fields.
        edit.findViewById(R.id.layoutSecurityEditMain).performClick();
        Program.type(edit, R.id.edtEPOldPassword, old);
        Program.type(edit, R.id.edtEPNewPassword, next);
        Program.type(edit, R.id.edtEPNewPasswordRepead, next);
        edit.findViewById(R.id.btnEditProfileChangePassword).performClick();
    }

    private static List<String> names(Backend.User user) {
        List<String> names = new ArrayList<>();
        // Expects interests to be present: optJSONArray returns null when the key is absent, and
        // length() would then throw.
        JSONArray interests = user.profile.optJSONArray("interests");
        for (int i = 0; i < interests.length(); i++) {
            names.add(interests.optJSONObject(i).optString("name"));
        }
        return names;
    }

    /** Whether the interest is shown done loading, with or without its check mark. */
    private static boolean marked(RecyclerView grid, String name, boolean checked) {
        View row = Program.row(grid, name);
        // A row that still shows its spinner counts as unmarked either way, which lets until wait
        // out a toggle that is in progress.
        return row.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && (row.findViewById(R.id.imgChecked).getVisibility() == View.VISIBLE) == checked;
    }

}
