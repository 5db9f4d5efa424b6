package com.zendatro.android.skill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    /**
     * Must stay a known account whose name shows as علی رضایی.
     */
    static final String SEED_MOBILE = "09120000001";

    /** Waits for the next screen the given one opens and checks its class. */
    static Intent opened(android.app.Activity from, Class<?> type) {
        // The wait ends only on an intent that names a component. The array carries the value out
        // of the lambda, which may capture only effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(android.app.Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    @Test
    public void newerVersionShowsForcedUpdateDialogWhoseDownloadOpensTheLink() {
        server.setLatestVersion("99");
        server.setForceUpdate(true);
        // Cleared so that the wait below passes only on home data loaded by this restart.
        PV.zendatroHome = null;
        app().onCreate(); // the app starts again, now that the project server names a newer version
        waitUntil(() -> PV.zendatroHome != null && PV.zendatroHome.software_version.is_force_update);

        MainActivity main = start(MainActivity.class, new Intent().putExtra("isGuest", true));
        // Picked by its download button, since other dialogs may be shown as well.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.download) != null).findFirst().get();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("نسخه جدید برنامه منتشر شده است"));
        // A forced update must survive the back key, so the dialog stays open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.download).performClick();
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.baseUrl() + "/page/download/", link.getDataString());
    }

    @Test
    public void validMobileInPersianOrAsciiDigitsSendsCodeAndOpensCodeEntry() {
        Login login = start(Login.class, null);
        type(login, R.id.pin_et, "۰۹۱۲۵۵۵۰۰۰۱");
        login.findViewById(R.id.send_code_b).performClick();
        assertEquals("09125550001", opened(login, CodeRegistered.class).getStringExtra("mobile"));
        assertNotNull(server.lastCode("09125550001"));

        login = start(Login.class, null);
        type(login, R.id.pin_et, "09125550002");
        login.findViewById(R.id.send_code_b).performClick();
        assertEquals("09125550002", opened(login, CodeRegistered.class).getStringExtra("mobile"));
        assertNotNull(server.lastCode("09125550002"));
    }

    @Test
    public void codeEntryChecksCodeResendsAndSignsNewUserInToFirstProfileStep() {
        String mobile = "09125550003";
        Login login = start(Login.class, null);
        type(login, R.id.pin_et, mobile);
        login.findViewById(R.id.send_code_b).performClick();
        CodeRegistered code = start(CodeRegistered.class, opened(login, CodeRegistered.class));

        // With only two of the four digits, entering gives the incomplete-code error.
        type(code, R.id.code_digit_one_et, "1");
        type(code, R.id.code_digit_two_et, "2");
        code.findViewById(R.id.enter_b).performClick();
        assertEquals("کد تایید را کامل وارد کنید", text(code, R.id.txt_pass_error));

        // After a minute of looper time the countdown ends and resend shows. Resending hides it
        // again and restarts the timer.
        shadowOf(code.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, code.findViewById(R.id.resend).getVisibility());
        String first = server.lastCode(mobile);
        code.findViewById(R.id.resend).performClick();
        waitUntil(() -> code.findViewById(R.id.timer_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, code.findViewById(R.id.resend).getVisibility());
        String right = server.lastCode(mobile);

        type(code, R.id.code_digit_three_et, "3");
        // One more than the right last digit, with 9 wrapping to 0 (right 4829 gives 0), so the
        // code is surely wrong. Filling the fourth box checks it without a button.
        type(code, R.id.code_digit_four_et, String.valueOf((right.charAt(3) - '0' + 1) % 10));
        // The expected toast text ends in a newline.
        waitUntil(() -> "کد وارد شده صحیح نیست.\n".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(code));

        for (int id : new int[]{R.id.code_digit_one_et, R.id.code_digit_two_et, R.id.code_digit_three_et, R.id.code_digit_four_et})
            type(code, id, "");
        type(code, R.id.code_digit_one_et, right.substring(0, 1));
        type(code, R.id.code_digit_two_et, right.substring(1, 2));
        type(code, R.id.code_digit_three_et, right.substring(2, 3));
        type(code, R.id.code_digit_four_et, right.substring(3));
        MainActivity main = start(MainActivity.class, opened(code, MainActivity.class));

        String token = new PrefManager(app()).getToken();
        assertFalse(token.isEmpty());
        assertTrue(server.userJson(mobile).contains(OneSignal.getTags().get("user_id")));
        // A new user lands on the first profile step with the side drawer locked shut.
        assertTrue(main.fm.findFragmentById(R.id.fragment_container) instanceof FragmentProfileOne);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.findViewById(R.id.drawer_activity)).getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void savedTokenOpensMainWithUserNameAndRefusedTokenLeadsToLogin() {
        MainActivity main = signedInMain(SEED_MOBILE);
        assertTrue(main.fm.findFragmentById(R.id.fragment_container) instanceof MainPage);
        assertEquals("علی رضایی", text(main, R.id.menu_username));

        new PrefManager(app()).setToken("refused");
        ActSplash splash = start(ActSplash.class, null);
        opened(splash, Login.class);
        assertEquals("", new PrefManager(app()).getToken());
    }

    @Test
    public void guestSeesNoSignedInEntriesAndIsAskedToSignIn() {
        Login login = start(Login.class, opened(start(ActSplash.class, null), Login.class));
        login.findViewById(R.id.guest_enter_tv).performClick();
        MainActivity main = start(MainActivity.class, opened(login, MainActivity.class));

        for (int id : new int[]{R.id.menu_last_seen, R.id.menu_favorite, R.id.menu_incoming_call, R.id.menu_invite, R.id.menu_premium})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        assertEquals("ثبت نام", text(main, R.id.exit));
        main.findViewById(R.id.profile).performClick();
        assertEquals("برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", ShadowToast.getTextOfLatestToast());
        // Both taps give the same text, so the reset tells the second toast from the first.
        ShadowToast.reset();
        main.findViewById(R.id.add_skill).performClick();
        assertEquals("برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", ShadowToast.getTextOfLatestToast());
        // For a guest this entry reads ثبت نام and opens Login with no confirmation.
        main.findViewById(R.id.menu_exit).performClick();
        opened(main, Login.class);
    }

    @Test
    public void logoutAfterConfirmingForgetsTokenAndReturnsToSplashThenLogin() {
        MainActivity main = signedInMain(SEED_MOBILE);
        main.findViewById(R.id.menu_exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا از برنامه خارج می شوید؟", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = opened(main, ActSplash.class);
        PrefManager pref = new PrefManager(app());
        assertEquals("", pref.getToken());
        assertNull(pref.getHome());
        assertNull(PV.home.data.user.url);
        // The splash, started with the intent main sent, now finds no token and goes to Login.
        opened(start(ActSplash.class, next), Login.class);
    }
}
