/*
 * Drives the sign-in side of the app end to end under Robolectric. Each test sets up the fake
 * backend held by a Program, then either starts the app at the splash or opens one screen by
 * intent. It types and clicks through real views and waits with program.until for a screen or a
 * condition. The asserts read the backend's users, tokens and codes, or App's saved token and user
 * id.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.Backend;
import co.zaldefen.app.bayaar.activities.ActivityBoarding;
import co.zaldefen.app.bayaar.activities.ActivityConfirmForgetPass;
import co.zaldefen.app.bayaar.activities.ActivityConfirmPhone;
import co.zaldefen.app.bayaar.activities.ActivityForget;
import co.zaldefen.app.bayaar.activities.ActivityLogin;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityRegister;
import co.zaldefen.app.bayaar.activities.ActivityRules;
import co.zaldefen.app.bayaar.activities.ActivitySplash;
import co.zaldefen.app.bayaar.utilities.App;

/** Version and token checks, boarding, log in, register, confirm, reset, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Program program;

    public AccountJobsTest() throws Exception {
        program = new Program();
        // the storage permission ActivityMain asks for is granted, so its request screen closes at once
        Program.allowStorage();
    }

    /**
     * The backend reports 1.2.0, another version, so every splash start shows the update dialog.
     * Its cancel button quits when the backend says the app may not continue and goes on to
     * boarding when it may; its confirm button opens the download.
     */
    @Test
    public void anotherVersionShowsTheUpdateDialogWhoseLaterQuitsUnlessItMayContinue() {
        program.backend.version = "1.2.0";
        program.backend.canContinue = false;
        Activity splash = program.start();
        // null: any showing dialog counts, as none was shown yet.
        Dialog quit = updateDialog(null);
        quit.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Cancel here finishes the splash instead of opening another screen.
        program.until(splash::isFinishing);

        program.backend.canContinue = true;
        program.start();
        // Passing the last dialog makes the wait skip it, since getLatestDialog keeps returning it
        // until the new start shows its own.
        Dialog later = updateDialog(quit);
        later.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        program.until(ActivityBoarding.class);

        // yes, download: the new version is fetched over https
        Activity again = program.start();
        updateDialog(later).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The confirm click starts a view intent; only its action and https scheme are checked.
        Intent download = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https", download.getData().getScheme());
    }

    /**
     * The splash checks the saved token with the backend: a known one leads to main, and an
     * unknown one is wiped, with login opening instead.
     */
    @Test
    public void aSavedTokenOpensMainAndAnInvalidOneIsClearedForLogin() {
        program.signIn();
        program.start();
        program.until(ActivityMain.class);

        App.setToken("forgotten");
        program.start();
        program.until(ActivityLogin.class);
        assertEquals("", App.getToken());
        // -1 is App's user id with no session.
        assertEquals(-1, App.getUserId());
    }

    /**
     * Boarding ends on login, or on register when the app was opened by an invite link whose
     * inviter parameter fills the register form.
     */
    @Test
    public void boardingPagesLeadToLoginOrWithTheDeepLinkInviterToRegister() {
        // a page whose value the server can't find still counts as replied
        program.backend.addTourPage("missing", null);
        program.start();
        clickStartOnLastPage(program.until(ActivityBoarding.class));
        ActivityLogin login = program.until(ActivityLogin.class);
        // one boarding screen opened for all the pages: Back on login leaves the program
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        program.follow();
        login.onBackPressed();
        // No current activity means Back took the user out of the app.
        assertEquals(null, program.current());

        // The invite link is sent straight to the splash, with I7 as its inviter parameter.
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.HOST + "invite?inviter=I7"))
                .setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
        program.open(invite);
        clickStartOnLastPage(program.until(ActivityBoarding.class));
        // The inviter from the link survives boarding and fills the register screen's inviter
        // field.
        assertEquals("I7", Program.text(program.until(ActivityRegister.class), R.id.edtRegisterInviter));
    }

    /**
     * A login must persist the session, since a fresh start restores it from storage, not memory.
     */
    @Test
    public void logInSavesTheSessionThatARestartReadsBack() {
        // true makes the user verified, so login goes to main rather than to phone confirmation.
        Backend.User user = program.backend.addUser("+989121234567", "secret", true);
        ActivityLogin login = openLogin();
        Program.type(login, R.id.edtLoginPhone, "+989121234567");
        Program.type(login, R.id.edtLoginPass, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        program.until(ActivityMain.class);

        // a new process: nothing in memory, the application starts again
        ReflectionHelpers.setStaticField(App.class, "token", "");
        ReflectionHelpers.setStaticField(App.class, "userId", -1);
        // onCreate runs App.setUp again, which has to reload the token and user id.
        RuntimeEnvironment.getApplication().onCreate();
        // App keeps the token with a "Token " prefix; stripped, it is the key of the backend's
        // token map, which holds the user it was issued to.
        assertEquals(user, program.backend.tokens.get(App.getToken().substring("Token ".length())));
        assertEquals(user.id(), App.getUserId());
    }

    /**
     * An empty form is refused on the phone field before any request; a wrong password comes back
     * from the backend.
     */
    @Test
    public void logInMistakesShowTheirErrors() {
        program.backend.addUser("+989121234567", "secret", true);
        ActivityLogin login = openLogin();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.wrongEmail), error(login, R.id.edtLoginPhone));

        Program.type(login, R.id.edtLoginPhone, "+989121234567");
        Program.type(login, R.id.edtLoginPass, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The password error arrives after the request, hence the wait; no token is issued for it.
        program.until(() -> login.getString(R.string.wrongPassword).equals(error(login, R.id.edtLoginPass)));
        assertTrue(program.backend.tokens.isEmpty());
    }

    /**
     * Register opens the rules screen and goes back, then submits a full form; the new user is
     * stored unverified and the app moves on to phone confirmation.
     */
    @Test
    public void registerAfterReadingTheRulesGoesOnToPhoneConfirmation() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.btnLoginRegister).performClick();
        ActivityRegister register = program.until(ActivityRegister.class);
        register.findViewById(R.id.txtRegisterRule).performClick();
        ActivityRules rules = program.until(ActivityRules.class);
        // The rules text shows up only after the screen opens, so the test waits for it.
        program.until(() -> Program.texts(rules.getWindow().getDecorView()).contains("قوانین"));
        rules.findViewById(R.id.imgBack).performClick();
        assertTrue(rules.isFinishing());

        Program.type(register, R.id.edtRegisterName, "Sara");
        Program.type(register, R.id.edtRegisterNickName, "sara");
        // Typed with a leading 0; the backend receives it as +98 followed by the rest, as asserted
        // below.
        Program.type(register, R.id.edtRegisterPhone, "09121234567");
        Program.type(register, R.id.edtRegisterEmail, "sara@example.com");
        Program.type(register, R.id.edtRegisterPass, "secret");
        Program.type(register, R.id.edtRegisterInviter, "I7");
        register.findViewById(R.id.chkRule).performClick();
        register.findViewById(R.id.btnRegister).performClick();
        program.until(ActivityConfirmPhone.class);
        Backend.User user = program.backend.users.get(0);
        assertEquals("+989121234567", user.profile.optString("phone"));
        assertEquals("I7", program.backend.accounts.inviters.get(user.id()));
        assertFalse(user.verified);
    }

    /**
     * An empty name is refused on the form itself: the field shows emptyName and no user reaches
     * the backend.
     */
    @Test
    public void registerWithAnEmptyNameShowsItsError() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.btnLoginRegister).performClick();
        ActivityRegister register = program.until(ActivityRegister.class);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.emptyName), error(register, R.id.edtRegisterName));
        assertTrue(program.backend.users.isEmpty());
    }

    /**
     * An unverified login lands on confirmation. Resend is locked for the first two minutes, and
     * the code the backend texts confirms the phone and opens main with a saved session.
     */
    @Test
    public void anUnverifiedUserConfirmsThePhoneWithTheTextedCodeResentAfterTheLock() {
        Backend.User user = program.backend.addUser("+989121234567", "secret", false);
        ActivityLogin login = openLogin();
        Program.type(login, R.id.edtLoginPhone, "+989121234567");
        Program.type(login, R.id.edtLoginPass, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        ActivityConfirmPhone confirm = program.until(ActivityConfirmPhone.class);
        confirm.findViewById(R.id.btnConfirmCodeResend).performClick(); // locked for two minutes: nothing is sent
        // Moves the main looper's clock past the two-minute lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        confirm.findViewById(R.id.btnConfirmCodeResend).performClick();
        // The first click sent nothing, so of the two texts one came before it and the other is
        // the resend.
        program.until(() -> program.backend.accounts.texts.size() == 2);

        // The code the backend texted to this phone.
        Program.type(confirm, R.id.edtConfirmCode, program.backend.accounts.confirmCodes.get("+989121234567"));
        confirm.findViewById(R.id.btnConfirm).performClick();
        program.until(ActivityMain.class);
        assertTrue(user.verified);
        assertEquals(user, program.backend.tokens.get(App.getToken().substring("Token ".length())));
        assertEquals(2, program.backend.accounts.texts.size());
    }

    /**
     * An empty code shows confirmCode; another phone's valid code is refused and verifies no one.
     */
    @Test
    public void aWrongConfirmationCodeShowsItsError() {
        Backend.User user = program.backend.addUser("+989121234567", "secret", false);
        Backend.User other = program.backend.addUser("+989127654321", "secret", false);
        // A real code, but for the other user's phone.
        program.backend.accounts.confirmCodes.put("+989127654321", "12345");
        // The confirm screen is opened directly with the AUTH and USERID extras it reads, here a
        // backend login for the first user and that user's id.
        Activity confirm = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityConfirmPhone.class)
                .putExtra("AUTH", program.backend.login(user)).putExtra("USERID", user.id()));
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertEquals(confirm.getString(R.string.confirmCode), error(confirm, R.id.edtConfirmCode));

        Program.type(confirm, R.id.edtConfirmCode, "12345"); // the other phone's code
        confirm.findViewById(R.id.btnConfirm).performClick();
        program.until(() -> confirm.getString(R.string.wrongConfirmCode).equals(error(confirm, R.id.edtConfirmCode)));
        assertFalse(user.verified || other.verified);
    }

    /**
     * The forget screen has a code texted; typing it with the new password twice changes the
     * password and closes the screen.
     */
    @Test
    public void resetPasswordWithTheTextedCode() {
        Backend.User user = program.backend.addUser("+989121234567", "secret", true);
        ActivityLogin login = openLogin();
        login.findViewById(R.id.txtForgetPass).performClick();
        ActivityForget forget = program.until(ActivityForget.class);
        Program.type(forget, R.id.edtForgetPhone, "+989121234567");
        forget.findViewById(R.id.btnForget).performClick();
        ActivityConfirmForgetPass confirm = program.until(ActivityConfirmForgetPass.class);

        // The code the backend texted to the phone when the forget button was clicked.
        Program.type(confirm, R.id.edtForgetCode, program.backend.accounts.resetCodes.get("+989121234567"));
        Program.type(confirm, R.id.edtNewPass, "better");
        Program.type(confirm, R.id.edtNewPassRepead, "better");
        confirm.findViewById(R.id.btnForget).performClick();
        program.until(confirm::isFinishing);
        assertEquals("better", user.password);
    }

    /**
     * A code that doesn't match the stored one is refused and leaves the password unchanged.
     */
    @Test
    public void resetPasswordWithAWrongCodeShowsItsError() {
        Backend.User user = program.backend.addUser("+989121234567", "secret", true);
        program.backend.accounts.resetCodes.put("+989121234567", "12345");
        Activity confirm = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityConfirmForgetPass.class)
                .putExtra("phone", "+989121234567"));
        Program.type(confirm, R.id.edtForgetCode, "54321");
        Program.type(confirm, R.id.edtNewPass, "better");
        Program.type(confirm, R.id.edtNewPassRepead, "better");
        confirm.findViewById(R.id.btnForget).performClick();
        program.until(() -> confirm.getString(R.string.wrongConfirmCode).equals(error(confirm, R.id.edtForgetCode)));
        assertEquals("secret", user.password);
    }

    /**
     * Sign out from the drawer, confirmed in its dialog, removes on the backend the session's
     * token and the push token's link to the user, and clears App's token.
     */
    @Test
    public void signOutFromTheDrawerEndsTheSession() {
        Backend.User user = program.signIn();
        // the push service gave the device its token, which the log in sent
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.najva.sdk.NajvaCientReceiver.ACTION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("action", "najva-token").putExtra("najva-token", "najva-5e1"));
        // The backend's link from the push token to the user, which sign out must remove.
        program.backend.accounts.notificationIds.put("najva-5e1", user.id());
        program.start();
        ActivityMain main = program.until(ActivityMain.class);
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.layoutSignout).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        program.until(ActivityLogin.class);
        assertFalse(program.backend.tokens.containsValue(user));
        assertFalse(program.backend.accounts.notificationIds.containsKey("najva-5e1"));
        assertEquals("", App.getToken());
    }

    private ActivityLogin openLogin() {
        return (ActivityLogin) program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
    }

    /** The update dialog once it shows, other than the one given. */
    private Dialog updateDialog(Dialog other) {
        // getLatestDialog keeps the last shown dialog even once it closes, so the wait needs one
        // that differs from other and is showing.
        program.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != other
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("نسخه جدید", Program.text(dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)));
        return dialog;
    }

    private void clickStartOnLastPage(ActivityBoarding boarding) {
        ViewPager pager = boarding.findViewById(R.id.fragment);
        // Waiting for this page text means the pages have loaded; the last index is count - 1,
        // e.g. 3 of four pages.
        program.until(() -> Program.texts(pager).contains("سفرهایت را برنامه‌ریزی کن"));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        boarding.findViewById(R.id.txtStartApplication).performClick();
    }

    private static String error(Activity activity, int id) {
        // getError is a CharSequence that may be styled; as a String it compares with getString,
        // and a field with no error gives null.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
