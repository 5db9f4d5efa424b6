/*
 * Drives profile steps one to four of MainActivity against the test server, then checks both the
 * screens and the user record the server holds afterwards. signIn saves a token and fills PV.home
 * before MainActivity starts, optionally with a name and birthday already saved. newMobile builds
 * each test's number from the clock and a counter. Views are set or clicked directly, or through
 * tap, which finds visible text and clicks its nearest clickable holder. Activities started for a
 * result are answered through answer, and waitPage and waitUntil poll because pages and server
 * writes arrive asynchronously.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.CustomView.CustomeSpinner;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Supplies the last digit of newMobile, so two numbers made in the same microsecond still
     * differ.
     */
    private static int seq;

    /** Signs a fresh user in through the stand-in (login, SMS code, token, home) and opens MainActivity. */
    private static MainActivity signIn(String mobile, boolean named) {
        new PrefManager(app()).setToken(token(mobile));
        // call turns the callback-style getHome into a returned value, and it goes into the static
        // PV.home before MainActivity starts.
        PV.home = call((IRemoteCallback<HomeDataEntity> cb) -> new RemoteInteractor<>().getHome(cb));
        // When named, the profile is saved with a name and the birthday 1991-09-06, and the
        // returned user replaces PV.home's user. The step-three test relies on this when it
        // expects 1370/06/15 in step one.
        if (named) {
            PV.home.data.user = call((IRemoteCallback<UserDetailEntity> cb) -> new RemoteInteractor<>().updateProfile("نیما", "کاظمی",
                    "1991-09-06 00:00", null, null, null, null, null, null, null, null, null, null, null, null, null, cb));
        }
        return start(MainActivity.class, null);
    }

    private static String newMobile() {
        // ++seq binds before %, so the last digit is the new seq mod 10. Microseconds mod 1000000,
        // times ten, plus that digit fill seven places: at 123456 µs with seq becoming 3 this
        // gives 1234563, so "09351234563". %07d pads small values with leading zeros.
        return String.format("0935%07d", (System.nanoTime() / 1000 % 1000000) * 10 + ++seq % 10);
    }

    /**
     * Reads the server's current JSON for the mobile rather than the app's copy, so assertions see
     * what was actually saved.
     */
    private static UserDetailEntity user(String mobile) {
        return new Gson().fromJson(server.userJson(mobile), UserDetailEntity.class);
    }

    /**
     * Polls until main shows a page of the given type, then returns it typed; tests use it both to
     * wait for a step and to get its fragment.
     */
    private static <F> F waitPage(MainActivity main, Class<F> type) {
        waitUntil(() -> type.isInstance(page(main)));
        return type.cast(page(main));
    }

    /**
     * Buttons and edit fields are both TextViews, so this one cast serves for clicks and for
     * setText.
     */
    private static TextView text(Fragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }

    /** Taps the row or view showing this text, as a finger would. */
    private static boolean tap(View v, String text) {
        // Depth-first: a shown TextView with exactly this text is clicked through its nearest
        // ancestor that can take a click; otherwise the children are searched in order. Returns
        // false when nothing matched or the match has no clickable holder, which lets waitUntil
        // retry.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            // Climbs from the match itself until the parent is no longer a View, that is, the
            // window root.
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                // A row inside a list is clicked as a list item, with its position and id, before
                // any click listener on the row is considered, so item-click handlers fire.
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                }
                // Outside lists, the first view on the way up that has a click listener takes the
                // click, the matched text view included.
                if (c.hasOnClickListeners())
                    return c.performClick();
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tap(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    private static void tapWhenShown(Activity a, String text) {
        // Retries the search over the whole window until a tap lands, so rows that load later are
        // waited for.
        waitUntil(() -> tap(a.getWindow().getDecorView(), text));
    }

    /** Answers the activity started for a result, as it would. */
    private static Intent answer(Activity from, int result, Intent data) {
        // Takes and removes the oldest pending start-for-result, so one must be pending; the
        // result is delivered back under that request's code.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, result, data);
        // The intent is returned so callers can check what was opened.
        return started.intent;
    }

    @Test
    public void stepOneNeedsNamesThenSavesDegreeBirthdayInviteAndOpensStepTwo() {
        String inviter = "09120000001", mobile = newMobile();
        MainActivity main = signIn(mobile, false);
        FragmentProfileOne one = waitPage(main, FragmentProfileOne.class);
        // With the names empty the required-fields toast shows, and the server still marks the
        // user as new.
        text(one, R.id.btn_next1).performClick();
        assertEquals("لطفا اطلاعات الزامی را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(user(mobile).is_new_registered);

        text(one, R.id.name_user).setText("سارا");
        text(one, R.id.family).setText("نوری");
        // All five degrees must be in the adapter before the picker opens, else its list would be
        // empty.
        waitUntil(() -> one.adapter.getCount() == 5);
        text(one, R.id.get_education).performClick();
        ListView degrees = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lst_get_education);
        // The tap is retried until the row appears in the dialog's list.
        waitUntil(() -> tap(degrees, "کارشناسی"));
        assertEquals("کارشناسی", text(one, R.id.get_education).getText().toString());

        text(one, R.id.age).performClick();
        // Runs the pending transaction that adds the date picker, so findFragmentByTag can see it.
        main.getFragmentManager().executePendingTransactions();
        ((DatePickerDialog) main.getFragmentManager().findFragmentByTag("DatePickerDialog")).pick(1370, 5, 15);
        assertEquals("1370/06/15", text(one, R.id.age).getText().toString());
        // The invite code is the inviter's real one, read from the server.
        text(one, R.id.inviteCode).setText(user(inviter).invitation_code);
        text(one, R.id.btn_next1).performClick();

        waitPage(main, FragmentProfileTow.class);
        UserDetailEntity u = user(mobile);
        assertEquals("سارا نوری", u.first_name + " " + u.last_name);
        assertEquals("1991-09-06T00:00:00", u.birthdate);
        assertEquals("کارشناسی", u.degree.degree);
        assertFalse(u.is_new_registered);
        // The inviter's invites gain this mobile. Registration finishes asynchronously, hence the
        // wait after it.
        assertTrue(server.invites(inviter).contains(mobile));
        waitUntil(() -> server.registered(mobile));
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        String mobile = newMobile();
        MainActivity main = signIn(mobile, false);
        FragmentProfileOne one = waitPage(main, FragmentProfileOne.class);
        one.getView().findViewById(R.id.avatar).performClick();
        ListView modes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The avatar opens a dialog offering camera and gallery, in that order.
        waitUntil(() -> texts(modes).equals(Arrays.asList("دوربین", "گالری")));
        tap(modes, "گالری");

        // The picked file holds the real PNG served for avatar 1, so the app gets an actual image
        // and the upload can be compared byte for byte.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picked.getParentFile().mkdirs();
        byte[] image;
        try (InputStream in = new URL(server.baseUrl() + "/media/avatars/1.png").openStream()) {
            image = in.readAllBytes();
        }
        Files.write(picked.toPath(), image);
        // The gallery pick is answered with the file's path in the picturePath extra, and that
        // request must have gone to GalleryUtil.
        Intent gallery = answer(main, Activity.RESULT_OK, new Intent().putExtra("picturePath", picked.getPath()));
        assertEquals("com.zendatro.android.skill.Classes.GalleryUtil", gallery.getComponent().getClassName());

        // The gallery result leads to a crop request for result, identified by the standard crop
        // action.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // temp/temp1.jpg is written before the crop is answered with an empty Intent; the bytes
        // checked below are these.
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp/temp1.jpg").toPath(), image);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        waitUntil(() -> "تصویر پروفایل ویرایش شد".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded avatar is downloaded and must match the image exactly, and PV.home's user
        // must then carry the same URL.
        try (InputStream in = new URL(user(mobile).avatar).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        assertEquals(user(mobile).avatar, PV.home.data.user.avatar);
    }

    @Test
    public void stepTwoAddsLevelsAndRemovesSkillsThenFromAddSkillTabOpensStepFour() {
        String mobile = newMobile();
        MainActivity main = signIn(mobile, true);
        main.findViewById(R.id.add_skill).performClick();
        FragmentProfileTow two = waitPage(main, FragmentProfileTow.class);

        text(two, R.id.add_skill).performClick();
        // peek leaves the request pending, so answer can consume it later with the picker's
        // result.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The picker runs with the very intent the app sent and is walked down three category
        // levels; picking the leaf finishes it.
        CategorySelection sel = start(CategorySelection.class, pick);
        tapWhenShown(sel, "فنی و مهندسی");
        tapWhenShown(sel, "برنامه\u200cنویسی");
        tapWhenShown(sel, "پایتون");
        assertTrue(sel.isFinishing());
        answer(main, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());

        RecyclerView list = (RecyclerView) two.getView().findViewById(R.id.skill_list);
        // The skill must be saved on the server and shown as the only row; a new skill starts at
        // level 1.
        waitUntil(() -> user(mobile).skills.size() == 1 && list.getChildCount() == 1);
        assertEquals(1, user(mobile).skills.get(0).level);
        assertTrue(texts(list).contains("پایتون"));

        // performClick before setSelection makes the change count as the user's, as the spinner
        // test in RulesTest shows; position 3 is saved as level 4.
        CustomeSpinner level = (CustomeSpinner) list.getChildAt(0).findViewById(R.id.spinner);
        level.performClick();
        level.setSelection(3);
        waitUntil(() -> user(mobile).skills.get(0).level == 4);

        // Delete removes the skill both on the server and from the list.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitUntil(() -> user(mobile).skills.isEmpty() && list.getChildCount() == 0);

        text(two, R.id.about_me).setText("برنامه‌نویس پایتون");
        // The about-me text is saved as biography when moving on to step four.
        text(two, R.id.next_profile_2).performClick();
        waitPage(main, FragmentProfileFour.class);
        assertEquals("برنامه‌نویس پایتون", user(mobile).biography);

        // the system recreates the activity while step two waits under another page; back on it, next still leads on
        main.findViewById(R.id.add_skill).performClick();
        waitPage(main, FragmentProfileTow.class);
        // Help opens another page over step two before the activity is recreated.
        main.findViewById(R.id.menu_help).performClick();
        MainActivity again = recreated(main);
        // Back returns to step two in the new activity, whose next button must still lead to step
        // four.
        again.onBackPressed();
        text(waitPage(again, FragmentProfileTow.class), R.id.next_profile_2).performClick();
        waitPage(again, FragmentProfileFour.class);
    }

    @Test
    public void stepThreeRefusesBadEmailThenSavesContactAndLocation() {
        // reached from the menu's edit profile, step 1 showing the saved birthday
        String mobile = newMobile();
        MainActivity main = signIn(mobile, true);
        // Edit profile from the menu starts at step one, showing the birthday signIn saved,
        // 1991-09-06, as 1370/06/15.
        main.findViewById(R.id.menu_edit_profile).performClick();
        FragmentProfileOne one = waitPage(main, FragmentProfileOne.class);
        assertEquals("1370/06/15", text(one, R.id.age).getText().toString());
        text(one, R.id.btn_next1).performClick();
        text(waitPage(main, FragmentProfileTow.class), R.id.next_profile_2).performClick();
        FragmentProfileThree three = waitPage(main, FragmentProfileThree.class);
        // Step three shows the account's own mobile.
        assertEquals(mobile, text(three, R.id.mobile_pro3).getText().toString());

        // An email with nothing after @ is refused with a toast, and the page stays.
        text(three, R.id.email_pro3).setText("nima@");
        text(three, R.id.btn_next_pro3).performClick();
        assertEquals("لطفا ایمیل خود را درست وارد کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(page(main) instanceof FragmentProfileThree);

        three.getView().findViewById(R.id.select_location).performClick();
        // The location picker is started with the app's own intent, confirmed without moving, and
        // its result is passed back.
        SelectLocationActivity map = start(SelectLocationActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent);
        map.findViewById(R.id.confirm).performClick();
        answer(main, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        text(three, R.id.email_pro3).setText("nima@example.com");
        text(three, R.id.site_pro3).setText("nima.example.com");
        text(three, R.id.location_pro3).setText("تهران، پونک");
        text(three, R.id.phone_pro3).setText("02144000000");
        text(three, R.id.btn_next_pro3).performClick();
        waitPage(main, FragmentProfileFour.class);
        UserDetailEntity u = user(mobile);
        assertEquals("nima@example.com nima.example.com تهران، پونک 02144000000", u.email + " " + u.website + " " + u.address + " " + u.landline_phone);
        // The point is whatever the unmoved location picker returned, to within 1e-6.
        assertEquals(35.6892, u.point.latitude, 1e-6);
        assertEquals(51.389, u.point.longitude, 1e-6);
    }

    @Test
    public void stepFourShowsBannerCountsTapAndEndsOnUnlockedMainPage() {
        String mobile = newMobile();
        MainActivity main = signIn(mobile, false);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_activity);
        // While the profile is unfinished the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        FragmentProfileOne one = waitPage(main, FragmentProfileOne.class);
        text(one, R.id.name_user).setText("سارا");
        text(one, R.id.family).setText("نوری");
        text(one, R.id.btn_next1).performClick();
        text(waitPage(main, FragmentProfileTow.class), R.id.next_profile_2).performClick();
        // Step three can be passed with every field empty.
        text(waitPage(main, FragmentProfileThree.class), R.id.btn_next_pro3).performClick();
        FragmentProfileFour four = waitPage(main, FragmentProfileFour.class);

        ImageView banner = (ImageView) four.getView().findViewById(R.id.banner);
        // Waits for the banner image before tapping; the tap count is read first so a single
        // server-side increment can be checked.
        waitUntil(() -> banner.getDrawable() != null);
        int taps = server.bannerTaps();
        banner.performClick();
        Intent[] link = new Intent[1];
        // link is a one-slot array so the lambda can hand out the intent it found.
        waitUntil(() -> (link[0] = nextStarted(main)) != null);
        assertEquals(taps + 1, server.bannerTaps());
        // The tap opens the server's premium page URL.
        assertEquals(server.baseUrl() + "/page/premium/", link[0].getDataString());

        // The last step reuses the btn_next_pro3 id for its finish button.
        text(four, R.id.btn_next_pro3).performClick();
        waitPage(main, MainPage.class);
        // Finishing lands on MainPage with an empty back stack, the user no longer new and the
        // drawer unlocked.
        assertEquals(0, main.fm.getBackStackEntryCount());
        assertFalse(main.isNewRegistered());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
    }
}
