/*
 * Drives a trip's checklist screens, the expense form and the cost report against the in-process
 * backend, then checks the backend's maps and the app's local database. The helpers at the bottom
 * seed the backend directly. trip creates a nature trip, item and cost put entries into the
 * backend's checklist and cost maps under ids from backend.ids, and join appends an accepted
 * member to the trip's members array. openExpense reaches the expense form through the trip
 * editor's budget dialog, optionally removing a member first. Each test then waits on
 * program.until for the backend state or the visible texts it expects.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.ui.adapters.PriceReportAdapter;
import app.ui.adapters.PriceReportBuyerAdapter;
import backend.Backend;
import co.zaldefen.app.bayaar.activities.ActivityAddContent;
import co.zaldefen.app.bayaar.activities.ActivityEditTrip;
import co.zaldefen.app.bayaar.activities.ActivityMap;
import co.zaldefen.app.bayaar.activities.ActivityScrapBook;
import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.FileNameHasher;
import co.zaldefen.app.bayaar.utilities.StorageHelper;
import co.zaldefen.app.bayaar.activities.ActivityChecklist;
import co.zaldefen.app.bayaar.activities.ActivityChecklist_dep;
import co.zaldefen.app.bayaar.activities.ActivitySeeTrip;
import co.zaldefen.app.bayaar.activities.ActivityTripRequirmentReport;

/**
 * A trip's checklist and its report, adding an expense, and the cost report with
 * its settlement, run against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CostJobsTest {

    /**
     * Works on the older checklist screen opened from the trip view: ticks and renames one item,
     * removes another, adds one from a trip-type template, opens the report, then finishes.
     */
    @Test
    public void checklistOfASeenTripTicksEditsRemovesAddsFromATemplateAndReports() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        me.profile.put("fullname", "Ali Rezaei");
        JSONObject trip = trip(backend, me, "کوه دماوند");
        // The owner's member id, not the user id, is what checklist items and costs point to.
        int mine = backend.trips.member(trip, me.id()).getInt("id");
        // ctype 1 puts the ticket in the first column and ctype 4 puts the bag in the fourth, both
        // owned by the owner's member.
        int ticketId = item(backend, trip, "بلیط قطار", 1, mine).getInt("id");
        JSONObject bag = item(backend, trip, "کیسه خواب", 4, mine);

        ActivitySeeTrip see = (ActivitySeeTrip) program.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySeeTrip.class)
                .putExtra("TRIPID", String.valueOf(trip.getInt("id"))));
        // checkLists is read by reflection, so the checklist opens only after both items have
        // loaded.
        program.until(() -> ((List<?>) ReflectionHelpers.getField(see, "checkLists")).size() == 2);
        see.findViewById(R.id.txtTripCheckList).performClick();
        ActivityChecklist_dep checklist = program.until(ActivityChecklist_dep.class);
        // The four column headings and both items must be on screen before anything is tapped.
        program.until(() -> Program.texts(checklist.getWindow().getDecorView()).containsAll(List.of("وسیله نقلیه", "اقامت",
                "خوراک", "وسایل شخصی", "بلیط قطار", "کیسه خواب")));

        // tick the sleeping bag, then rename it in the edit dialog
        program.row(checklist.findViewById(R.id.rcvCheckListFour), 0).findViewById(R.id.checkBoxReady).performClick();
        // bag is the backend's own entry object, so its status turns true once the app's update
        // reaches the backend.
        program.until(() -> bag.optBoolean("status"));
        // Tapping the row itself, not its checkbox, opens the edit dialog.
        program.row(checklist.findViewById(R.id.rcvCheckListFour), 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        Program.type(edit, R.id.edtChecklistitem, "کیسه خواب زمستانی");
        edit.findViewById(R.id.btnRegChecklist).performClick();
        program.until(() -> "کیسه خواب زمستانی".equals(bag.optString("item")));

        // remove the train ticket
        program.row(checklist.findViewById(R.id.rcvCheckListOne), 0).findViewById(R.id.btnCancel).performClick();
        // Removal asks for confirmation in a SweetAlert dialog, confirmed here.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The ticket must be gone from the backend and from the first column.
        program.until(() -> !backend.trips.checklist.containsKey(ticketId)
                && ((RecyclerView) checklist.findViewById(R.id.rcvCheckListOne)).getAdapter().getItemCount() == 0);

        // add canned food to the food column from the nature trip's templates
        checklist.findViewById(R.id.txtTripType).performClick();
        // Choosing the nature trip type sets which templates the add dialog offers.
        program.pickMenu("طبیعت‌گردی");
        checklist.findViewById(R.id.btnCheckListThree).performClick();
        // Waits for a new dialog, not the edit dialog, that holds the template button.
        program.until(() -> ShadowDialog.getLatestDialog() != edit
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnChecklistItem) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btnChecklistItem).performClick();
        // One template name must be absent from the menu for this trip type.
        assertFalse(Program.menuTitles().contains("تنقلات"));
        program.pickMenu("کنسرو");
        add.findViewById(R.id.btnCheckListPerson).performClick();
        // The person menu lists members by fullname, set on the profile above.
        program.pickMenu("Ali Rezaei");
        add.findViewById(R.id.btnRegChecklist).performClick();
        program.until(() -> Program.texts(checklist.findViewById(R.id.rcvCheckListThree)).contains("کنسرو"));

        checklist.findViewById(R.id.btnCheckListReport).performClick();
        ActivityTripRequirmentReport report = program.until(ActivityTripRequirmentReport.class);
        program.until(() -> Program.texts(report.findViewById(R.id.rcvCheckListReport))
                .containsAll(List.of("کیسه خواب زمستانی", "کنسرو", "Ali Rezaei")));
        report.findViewById(R.id.imgBack).performClick();

        // Done must finish the screen before the stored items are checked.
        checklist.findViewById(R.id.btnCheckListDone).performClick();
        program.until(checklist::isFinishing);
        JSONObject food = null;
        for (JSONObject item : backend.trips.checklist.values()) {
            // The last item named like the added food wins; food stays null if none matches.
            food = item.getString("item").equals("کنسرو") ? item : food;
        }
        // ctype 3 is the third column, where the add dialog was opened, and two items remain: the
        // renamed bag and the new food.
        assertEquals(3, food.getInt("ctype"));
        assertEquals(mine, food.getInt("member"));
        assertEquals(2, backend.trips.checklist.size());
    }

    /**
     * Ticks an item in the trip hub's checklist tab, then adds two items in the trip editor's
     * newer checklist screen: a typed one for the owner and a template one for all members.
     */
    @Test
    public void checklistInTheTripHubTicksAndTheTripEditorsChecklistAddsATypedItem() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        me.profile.put("fullname", "Ali Rezaei");
        JSONObject trip = trip(backend, me, "کوه دماوند");
        int mine = backend.trips.member(trip, me.id()).getInt("id");
        JSONObject bag = item(backend, trip, "کیسه خواب", 4, mine);
        Backend.User sara = program.user("+989121112233", "Sara Karimi");
        // A second accepted member, so all persons means two members.
        int saraMember = join(backend, trip, sara);

        Activity map = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .putExtra("TRIP_ID", trip.getInt("id")).putExtra("TRIP_STATE", 1).putExtra("TRIP_NAME", "کوه دماوند")
                .putExtra("ROOM_ID", trip.getJSONObject("chat_room").getString("uuid")).putExtra("IS_OWNER", true));
        // the user opens the checklist once the hub has shown the trip and its members
        program.until(() -> ReflectionHelpers.getField(map, "trip") != null);
        map.findViewById(R.id.txtTabCheckList).performClick();
        program.until(() -> Program.texts(map.getWindow().getDecorView()).containsAll(List.of("وسایل شخصی", "کیسه خواب")));
        program.row(map.findViewById(R.id.rcvCheckListFour), 0).findViewById(R.id.checkBoxReady).performClick();
        program.until(() -> bag.optBoolean("status"));

        Activity edit = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityEditTrip.class)
                .putExtra("TRIP_ID", String.valueOf(trip.getInt("id"))));
        program.until(() -> "کوه دماوند".equals(Program.text(edit, R.id.edtCreateTripTitle)));
        // the user opens the checklist once the form has loaded the trip's items
        Fragment form = ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.fragmentEditTrip);
        // The form fragment's checkListItems must be non-empty before the checklist button is
        // pressed.
        program.until(() -> !((List<?>) ReflectionHelpers.getField(form, "checkListItems")).isEmpty());
        edit.findViewById(R.id.btnCTCheckList).performClick();
        ActivityChecklist checklist = program.until(ActivityChecklist.class);
        program.until(() -> Program.texts(checklist.findViewById(R.id.rcvCheckList)).contains("کیسه خواب"));
        checklist.findViewById(R.id.btnCheckListPerson).performClick();
        program.pickMenu("Ali Rezaei");
        Program.type(checklist, R.id.edtChecklistitem, "نقشه راه");
        // The type menu chooses the column: the personal-things type gives ctype 4, and the food
        // type below gives ctype 3.
        program.pickMenu(checklist.findViewById(R.id.btnChecklistType), "وسایل شخصی");
        checklist.findViewById(R.id.btnRegChecklist).performClick();
        // canned food for everyone, from the nature trip's templates
        program.pickMenu(checklist.findViewById(R.id.txtTripType), "طبیعت‌گردی");
        program.pickMenu(checklist.findViewById(R.id.btnChecklistItem), "کنسرو");
        checklist.findViewById(R.id.btnCheckListPerson).performClick();
        // The allPerson entry adds the item once per member; the checks below expect two copies,
        // one for the owner and one for the second member.
        program.pickMenu(checklist.getString(R.string.allPerson));
        program.pickMenu(checklist.findViewById(R.id.btnChecklistType), "خوراک");
        checklist.findViewById(R.id.btnRegChecklist).performClick();
        checklist.findViewById(R.id.btnCheckListDone).performClick();
        // a second tap while the items are still being sent sends none of them again
        checklist.findViewById(R.id.btnCheckListDone).performClick();

        // Finishing is awaited only after both taps on done.
        program.until(checklist::isFinishing);
        JSONObject added = backend.trips.checklist.values().stream().filter(i -> "نقشه راه".equals(i.optString("item")))
                .findFirst().get();
        assertEquals(4, added.getInt("ctype"));
        assertEquals(mine, added.getInt("member"));
        List<Integer> food = new java.util.ArrayList<>();
        for (JSONObject item : backend.trips.checklist.values()) {
            if (item.getString("item").equals("کنسرو")) {
                assertEquals(3, item.getInt("ctype"));
                food.add(item.getInt("member"));
            }
        }
        // Sorted ascending before comparing with the expected pair.
        food.sort(null);
        assertEquals(List.of(mine, saraMember), food);
    }

    /**
     * Adds two expenses from the trip editor's budget: one shared by all members with a chosen
     * buyer and a receipt, and one whose receipt is picked and then removed.
     */
    @Test
    public void addAnExpenseWithSharesAndAReceiptFromTheTripBudget() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        me.profile.put("fullname", "Ali Rezaei");
        Backend.User sara = program.user("+989121112233", "Sara Karimi");
        Backend.User reza = backend.addUser("+989121114455", "secret", true);
        JSONObject trip = trip(backend, me, "کوه دماوند");
        int saraMember = join(backend, trip, sara);
        // Owner plus two joined members; openExpense removes the third, leaving two rows in the
        // form.
        join(backend, trip, reza);

        // Reza, third in the edit screen's members, is taken off the trip first
        ActivityAddContent add = openExpense(program, trip, 2);
        RecyclerView members = add.findViewById(R.id.rcvAddPriceTripMember);
        // Two rows remain after the removal.
        program.until(() -> members.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Ali Rezaei", "Sara Karimi"), List.of(Program.text(program.row(members, 0).findViewById(R.id.txtTripMemberName)),
                Program.text(program.row(members, 1).findViewById(R.id.txtTripMemberName))));
        // Makes all members share the expense.
        add.findViewById(R.id.txtAddPriceAllMember).performClick();
        Program.type(add, R.id.edtAddPriceDescription, "بنزین");
        Program.type(add, R.id.edtAddPriceExpense, "300000");
        // sent first without a buyer: refused
        add.findViewById(R.id.btnAddPriceSend).performClick();
        // wrongData shows as text in the layout, so the decor view is searched rather than the
        // toasts.
        program.until(() -> Program.texts(add.getWindow().getDecorView()).contains(add.getString(R.string.wrongData)));
        add.findViewById(R.id.txtAddPriceBuyer).performClick();
        program.pickMenu("Sara Karimi");
        add.findViewById(R.id.btnAddPriceAddFile).performClick();
        // The file chooser is answered with a PNG named receipt.png, and its name must show on the
        // form.
        program.pickFile(add, Program.pickable("receipt.png", Program.PNG));
        assertEquals("receipt.png", Program.text(add, R.id.txtAddPriceFile));
        add.findViewById(R.id.btnAddPriceSend).performClick();

        // Waits for the stored cost to have two shares, one per remaining member, and for the
        // amount field to be cleared.
        program.until(() -> !backend.costs.costs.isEmpty() && backend.costs.costs.values().iterator().next()
                .optJSONArray("shares").length() == 2 && Program.text(add, R.id.edtAddPriceExpense).isEmpty());
        JSONObject cost = backend.costs.costs.values().iterator().next();
        assertEquals("بنزین", cost.getString("title"));
        assertEquals(300000, cost.getLong("sum"));
        assertEquals(saraMember, cost.getInt("member"));
        // The receipt bytes in the backend's files map must equal the picked PNG.
        assertArrayEquals(Program.PNG, backend.files.get(cost.getString("image")));
        // The buyer field is emptied after sending.
        assertEquals("", Program.text(add, R.id.txtAddPriceBuyer));
        // Reads the app's local trip.sqlite read-only; the price table must hold two rows for this
        // trip, the first with description, amount and the buyer's member id as text.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(new StorageHelper(add).getDatabaseDir(), "trip.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT price_desc, price_expense, price_buyer_id FROM price WHERE trip_id = ?",
                     new String[]{String.valueOf(trip.getInt("id"))})) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("بنزین", rows.getString(0));
            assertEquals(300000, rows.getLong(1));
            assertEquals(String.valueOf(saraMember), rows.getString(2));
        }

        // a receipt picked and then taken off again: the next expense is sent without one
        add.findViewById(R.id.txtAddPriceAllMember).performClick();
        Program.type(add, R.id.edtAddPriceDescription, "نان");
        Program.type(add, R.id.edtAddPriceExpense, "50000");
        add.findViewById(R.id.txtAddPriceBuyer).performClick();
        program.pickMenu("Sara Karimi");
        add.findViewById(R.id.btnAddPriceAddFile).performClick();
        program.pickFile(add, Program.pickable("receipt.png", Program.PNG));
        // Removing the picked receipt before sending.
        add.findViewById(R.id.btnAddPriceCancelFile).performClick();
        add.findViewById(R.id.btnAddPriceSend).performClick();
        program.until(() -> backend.costs.costs.size() == 2);
        // isNull is true for a missing key as well as for JSON null, so the check holds either
        // way.
        assertTrue(backend.costs.costs.values().stream().anyMatch(c -> "نان".equals(c.optString("title")) && c.isNull("image")));
    }

    /**
     * Seeds three costs directly and checks the report's three tabs: the cost list, who pays whom,
     * and the list by buyer, with a receipt download and a removal.
     */
    @Test
    public void costReportShowsBuyersAndWhoPaysWhomRemovesACostAndDownloadsAReceipt() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        me.profile.put("fullname", "Ali Rezaei");
        Backend.User sara = program.user("+989121112233", "Sara Karimi");
        Backend.User reza = program.user("+989121114455", "Reza Ahmadi");
        JSONObject trip = trip(backend, me, "کوه دماوند");
        int ali = backend.trips.member(trip, me.id()).getInt("id");
        int saraMember = join(backend, trip, sara), rezaMember = join(backend, trip, reza);
        // Ali pays 90,000 for the three; Sara pays 60,000 for Ali and herself; Reza's 20,000 is his alone
        cost(backend, trip, "هتل", 90000, ali, Program.PNG, ali, saraMember, rezaMember);
        cost(backend, trip, "شام", 60000, saraMember, Program.PNG, ali, saraMember);
        cost(backend, trip, "سوغات", 20000, rezaMember, null, rezaMember);

        ActivityScrapBook scrapBook = (ActivityScrapBook) program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityScrapBook.class)
                .putExtra("TRIP_NAME", "کوه دماوند").putExtra("TRIP_ID", trip.getInt("id")).putExtra("USER_ID", 0));
        // 170000 is 90000 + 60000 + 20000; startsWith leaves room for the text that follows the
        // number.
        program.until(() -> Program.text(scrapBook, R.id.txtScrapBookExpanse).startsWith("170000")
                && ((RecyclerView) scrapBook.findViewById(R.id.rcvScrapBookMember)).getAdapter().getItemCount() >= 3);
        scrapBook.findViewById(R.id.txtScrapBookExpanse).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView rows = report.findViewById(R.id.rcvReport);
        // The amount cells end with the Toman string, so the expected text is the number followed
        // by it.
        program.until(() -> rows.getAdapter() != null && Program.texts(rows).containsAll(List.of("هتل", "شام",
                "Ali Rezaei", "Sara Karimi", "90000" + scrapBook.getString(R.string.Toman))));
        // under the column headers the third row shows once the list scrolls to it
        assertTrue(Program.texts(program.row(rows, 2)).containsAll(List.of("سوغات", "Reza Ahmadi")));

        report.findViewById(R.id.txtTab1).performClick();
        // Ali: paid 90,000, owes 30,000 + 30,000 → +30,000; Sara: paid 60,000, owes 30,000 + 30,000 → 0; Reza: −30,000
        program.until(() -> rows.getAdapter() instanceof PriceReportAdapter && rows.getAdapter().getItemCount() == 1);
        program.until(() -> Program.texts(rows).containsAll(List.of("Reza Ahmadi", "Ali Rezaei", "30000" + scrapBook.getString(R.string.Toman))));
        program.row(rows, 0).performClick(); // a who-pays-whom row has no receipt to download

        report.findViewById(R.id.txtTab2).performClick();
        // The buyer tab lists three rows, one per cost.
        program.until(() -> rows.getAdapter() instanceof PriceReportBuyerAdapter && rows.getAdapter().getItemCount() == 3);
        // Taps the second row; the file for the second cost in the backend's iteration order must
        // be saved under FileNameHasher.hash of the base URL plus its image path.
        program.row(rows, 1).performClick();
        File saved = new File(new StorageHelper(scrapBook).getStorageDir(), FileNameHasher.hash(
                ApiUrls.getBaseUrl() + backend.costs.costs.values().toArray(new JSONObject[0])[1].getString("image")));
        // The toast ends with the saved file's path, which shows the download finished.
        program.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(saved.getPath()));
        assertArrayEquals(Program.PNG, Files.readAllBytes(saved.toPath()));
        // Only the tapped receipt was downloaded: the first cost's file does not exist.
        assertFalse(new File(new StorageHelper(scrapBook).getStorageDir(), FileNameHasher.hash(
                ApiUrls.getBaseUrl() + backend.costs.costs.values().toArray(new JSONObject[0])[0].getString("image"))).exists());

        // Removes the first cost, the hotel, after confirming in the SweetAlert dialog.
        program.row(rows, 0).findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Two costs remain on the backend and in the list.
        program.until(() -> backend.costs.costs.size() == 2 && rows.getAdapter().getItemCount() == 2);
        report.findViewById(R.id.txtTab1).performClick();
        // without the hotel Ali owes Sara 30,000
        program.until(() -> rows.getAdapter() instanceof PriceReportAdapter && rows.getAdapter().getItemCount() == 1
                && Program.texts(rows).containsAll(List.of("Ali Rezaei", "Sara Karimi", "30000" + scrapBook.getString(R.string.Toman))));
    }

    /**
     * With the owner as the only member and no buyer chosen, the form refuses and the backend gets
     * no cost.
     */
    @Test
    public void anExpenseWithoutABuyerIsNotSent() throws Exception {
        Program program = new Program();
        Backend backend = program.backend;
        Backend.User me = program.signIn();
        JSONObject trip = trip(backend, me, "کوه دماوند");

        // -1 keeps every member, so the owner alone fills one row.
        ActivityAddContent add = openExpense(program, trip, -1);
        RecyclerView members = add.findViewById(R.id.rcvAddPriceTripMember);
        program.until(() -> members.getAdapter().getItemCount() == 1);
        Program.type(add, R.id.edtAddPriceDescription, "بنزین");
        Program.type(add, R.id.edtAddPriceExpense, "300000");
        add.findViewById(R.id.btnAddPriceSend).performClick();

        program.until(() -> Program.texts(add.getWindow().getDecorView()).contains(add.getString(R.string.wrongData)));
        assertTrue(backend.costs.costs.isEmpty());
    }

    /**
     * After the program starts (the main screen makes the app's folders once storage may be used),
     * the trip's edit screen as its trip list opens it; the budget dialog's add-expense button
     * opens the expense form. A member at the given place of the edit screen's list (none for -1)
     * is taken off the trip there first.
     */
    private static ActivityAddContent openExpense(Program program, JSONObject trip, int leaving) throws Exception {
        Program.allowStorage();
        program.startToFolders();
        Activity edit = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityEditTrip.class)
                .putExtra("TRIP_ID", String.valueOf(trip.getInt("id"))));
        String name = trip.getString("name");
        // The edit screen is used only once its title field shows the trip's name.
        program.until(() -> name.equals(Program.text(edit, R.id.edtCreateTripTitle)));
        if (leaving >= 0) {
            // left is taken before the removal; for example three members give 2, which the wait
            // below expects.
            int left = trip.getJSONArray("members").length() - 1;
            // The member's cancel button asks for confirmation before removing.
            program.row(edit.findViewById(R.id.rcvCreateTripTripMember), leaving).findViewById(R.id.btnTripMemberCancel).performClick();
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            // The wait polls the trip JSON's members array until it holds left entries.
            program.until(() -> trip.optJSONArray("members").length() == left);
        }
        // The wallet button opens the budget dialog, whose add-expense button starts the expense
        // form.
        edit.findViewById(R.id.btnCTWallet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddExpense).performClick();
        return program.until(ActivityAddContent.class);
    }

    /** Makes the user an accepted member of the trip, as accepting an invitation does; returns the member id. */
    private static int join(Backend backend, JSONObject trip, Backend.User user) throws Exception {
        // The ids drawn here, in cost and in item all come from the same counter, so they differ
        // from one another.
        int id = backend.ids.incrementAndGet();
        trip.getJSONArray("members").put(new JSONObject().put("id", id).put("user", user.id()).put("is_owner", false)
                .put("status", "Accept"));
        return id;
    }

    /** A cost of the trip bought by the member, shared equally by the sharers, with a receipt when given. */
    private static void cost(Backend backend, JSONObject trip, String title, long sum, int buyer, byte[] receipt,
                             int... sharers) throws Exception {
        int id = backend.ids.incrementAndGet();
        JSONArray shares = new JSONArray();
        for (int sharer : sharers) {
            // Every sharer gets ratio 1, so the sum splits equally; for example 90000 over three
            // sharers is 30000 each.
            shares.put(new JSONObject().put("member", sharer).put("ratio", 1));
        }
        // JSONObject.NULL stands for no receipt; with a receipt, its bytes are stored in the
        // backend's files map under the image path.
        Object image = JSONObject.NULL;
        if (receipt != null) {
            image = "media/cost/" + id + "/receipt.png";
            backend.files.put((String) image, receipt);
        }
        // The cost records the trip id, the buyer's member id as member, and type Travel.
        backend.costs.costs.put(id, new JSONObject().put("id", id).put("trip", trip.getInt("id")).put("title", title)
                .put("type", "Travel").put("sum", sum).put("member", buyer).put("image", image).put("shares", shares));
    }

    /** A planned nature trip of the user (its owning member). */
    private static JSONObject trip(Backend backend, Backend.User owner, String name) throws Exception {
        // travel_type 3 with fixed plan times and budget makes the nature trip whose templates the
        // checklist tests pick from.
        return backend.trips.create(backend, owner, Map.of("name", name, "travel_type", new JSONArray().put(3),
                "plan_start_time", "2024/05/01", "plan_end_time", "2024/05/04", "budget", 5000000));
    }

    /** A checklist item of the trip, kept where trip creation puts it. */
    private static JSONObject item(Backend backend, JSONObject trip, String text, int ctype, int member) throws Exception {
        int id = backend.ids.incrementAndGet();
        // A new item starts unticked with an empty description.
        JSONObject item = new JSONObject().put("id", id).put("trip", trip.getInt("id")).put("item", text).put("status", false)
                .put("description", "").put("member", member).put("ctype", ctype);
        // The same object goes into the map and is returned, so tests can watch the backend change
        // it.
        backend.trips.checklist.put(id, item);
        return item;
    }

}
