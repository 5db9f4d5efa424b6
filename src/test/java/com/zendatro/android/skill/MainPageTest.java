/*
 * Robolectric tests of the main activity. They cover listing and paging users, swiping a row to
 * dial or text, refusing guests, the empty list, the first-run tips and walk-through, shaking to
 * move the user to the top, and the filter dialog that leads to the map page. Each test sets the
 * shared static PV.home, and sometimes PV.token, before starting the activity through main(), so
 * signIn or a home fetch must come first. The swipe helper reaches each ItemTouchHelper's callback
 * by reflection and calls onSwiped directly, skipping the touch gesture, and field() reads the map
 * page's private fields.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatro.android.skill.Adapters.UserSummeryAdapter;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.Map.MainMap;
import com.zendatro.android.skill.entities.CityEntity;
import com.zendatro.android.skill.entities.PointEntity;
import com.zendatro.android.skill.entities.SkillListEntity;
import com.zendatro.android.skill.entities.UserSkillEntity;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.userdetail.FragUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.views.BannerSlider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainPageTest extends AppTestBase {

    /**
     * Toast text expected when a guest swipes a row; compared in the guest test and nowhere else
     * here.
     */
    static final String GUEST_REFUSED = "برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید";

    @Test
    public void mainPageListsAndPagesUsersOpensDetailAndSwipesToCallOrText() throws Exception {
        signIn("09120000003");
        MainActivity act = main();
        RecyclerView list = act.findViewById(R.id.recycler);
        UserSummeryAdapter users = (UserSummeryAdapter) list.getAdapter();
        // The first page of users holds exactly 10 rows; paging is checked against that count.
        waitUntil(() -> users.getItemCount() == 10);
        BannerSlider slider = act.findViewById(R.id.banner_slider);
        slider.performClick();
        assertEquals(1, slider.getCurrentSlidePosition());   // the home data's two sliders

        // Scrolling far past the end reaches the last row, which makes the list ask for the next
        // page, so the count grows past 10.
        list.scrollBy(0, 100000);
        waitUntil(() -> users.getItemCount() > 10);   // the next page

        // Back at the top, the looper is idled so row 0 is laid out; without it
        // findViewHolderForAdapterPosition(0) can return null.
        list.scrollToPosition(0);
        shadowOf(act.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        String name = users.getItem(0).getFullName();
        // A left swipe dials: the activity starts ACTION_DIAL and the URI's scheme-specific part
        // is the mobile. The intent is polled for because the phone number may first be fetched
        // from the server.
        swipe(list, row, ItemTouchHelper.LEFT);
        Intent[] dial = new Intent[1];
        waitUntil(() -> (dial[0] = nextStarted(act)) != null);
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        String mobile = dial[0].getData().getSchemeSpecificPart();
        // The server records who fetched each number, and the signed-in user must be first on that
        // record.
        List<String> callers = server.callers(mobile);
        assertEquals("09120000003", callers.get(0));
        // The right swipe on the same row opens sms: with the same mobile. The unchanged caller
        // count below shows the number from the left swipe was reused rather than fetched again.
        swipe(list, row, ItemTouchHelper.RIGHT);
        Intent sms = nextStarted(act);
        assertEquals("sms:" + mobile, sms.getData().toString());
        assertEquals(callers.size(), server.callers(mobile).size());   // the phone was fetched once

        // Tapping the row opens the user detail fragment, which loads and shows that user's full
        // name.
        row.itemView.performClick();
        assertTrue(page(act) instanceof FragUser);
        waitUntil(() -> texts(act.findViewById(R.id.fragment_container)).contains(name));
    }

    @Test
    public void guestSwipeIsRefusedAndNoUsersShowsEmptyText() throws Exception {
        signIn("09120000006");   // the only one with skill 13: take it away for a while
        UserSkillEntity had = PV.home.data.user.skills.stream().filter(s -> s.skill.id == 13).findFirst().get();
        // Removing the skill leaves its user list empty. The finally block adds it back so later
        // tests still see the seed data.
        call(cb -> new RemoteInteractor().removeSkillUser(had.skill.url_remove, cb));
        try {
            // Points the home's users URL at that skill's now-empty list, so the main page shows
            // the no-item view and hides the recycler.
            PV.home.data.url_users = had.skill.url_users_list;
            MainActivity act = main();
            waitUntil(() -> act.findViewById(R.id.no_item).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, act.findViewById(R.id.recycler).getVisibility());
        } finally {
            call(cb -> new RemoteInteractor().addSkillUser(had, cb));
        }

        // An empty token makes the next home fetch and every later call go out as a guest.
        PV.token = "";
        PV.home = call(cb -> new RemoteInteractor().getHome(cb));
        MainActivity act = main();
        RecyclerView list = act.findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        shadowOf(act.getMainLooper()).idle();
        swipe(list, list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // A guest swipe only shows the refusal toast; no dial intent is started.
        assertEquals(GUEST_REFUSED, ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(act));
    }

    @Test
    public void signedInUsersFirstMainPageShowsTipsThenWalkThroughOnce() {
        signIn("09120000004");
        MainActivity act = main();
        // A signed-in user's first main page opens the tips dialog at once; its OK button
        // dismisses it.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.ok).performClick();
        assertFalse(tips.isShowing());
        ViewGroup content = act.findViewById(android.R.id.content);
        // After the tips, the walk-through overlays appear one at a time, each as the last child
        // of the content view. Each title is matched by prefix, and a click on it brings the next
        // one.
        for (String title : new String[]{"لرزاندن", "فیلتر"}) {
            TextView overlay = (TextView) content.getChildAt(content.getChildCount() - 1);
            assertTrue(overlay.getText().toString().startsWith(title));
            overlay.performClick();
        }
        // Once both overlays are clicked, the last content child is no longer a TextView, so no
        // third overlay follows.
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof TextView);

        // A second main page shows no new dialog: the latest dialog is still the same tips
        // instance, so the tips show once.
        main();
        assertSame(tips, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shakingPlaysSoundCallsShakeAndPutsUserFirstOnceAMinute() {
        signIn("09120000011");
        List<ShadowMediaPlayer> played = new ArrayList<>();
        // The info provider lets ShadowMediaPlayer prepare any sound source, and the create
        // listener records each player the activity makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        // The accelerometer is added after create but before start and resume, so it is present
        // when the later lifecycle steps run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity act = controller.start().postCreate(null).resume().visible().get();
        UserSummeryAdapter users = (UserSummeryAdapter) ((RecyclerView) act.findViewById(R.id.recycler)).getAdapter();
        waitUntil(() -> users.getItemCount() > 0);
        // Before shaking, the expected name must not already be first, or the later wait would
        // pass at once.
        assertNotEquals("امیر قاسمی", users.getItem(0).getFullName());

        // This vector has a magnitude of sqrt(25² + 15² + 9.8²) = sqrt(946.04) ≈ 30.8 m/s², about
        // three times the 9.8 of gravity alone.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 15f, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        // The first shake plays a sound, and the list is then refreshed with the expected user
        // first.
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        waitUntil(() -> "امیر قاسمی".equals(users.getItem(0).getFullName()));

        // Five seconds on, well within a minute, a second shake only shows the wait toast; played
        // stays at one player, so no new sound is made.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertEquals("لطفا یک دقیقه دیگر امتحان نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(1, played.size());
    }

    @Test
    public void filterTakesCityCategoryDistanceAndRatingAndOpensMainMap() throws Exception {
        // Home data is fetched without signIn; the filter dialog reads its cities and default city
        // from PV.home.
        PV.home = call(cb -> new RemoteInteractor().getHome(cb));
        MainActivity act = main();
        act.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView city = filter.findViewById(R.id.city_name);
        assertEquals("تهران", city.getText().toString());
        filter.findViewById(R.id.cities).performClick();
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lst);
        // The city list is idled so its rows exist; getChildAt(1) picks the second city.
        shadowOf(act.getMainLooper()).idle();
        cities.getChildAt(1).performClick();
        assertEquals("اصفهان", city.getText().toString());

        filter.findViewById(R.id.submit_filter).performClick();
        // Submitting with no category shows an alert asking for one, and the filter dialog stays
        // open.
        assertEquals("دسته بندی مورد نظر را انتخاب کنید", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        filter.findViewById(R.id.choose_category).performClick();
        // Choosing a category starts CategorySelection for a result. The test runs that activity
        // itself with the same intent, sets the first skill found for the search, and feeds its
        // result intent back to the main activity.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(CategorySelection.class.getName(), pick.getComponent().getClassName());
        SkillListEntity found = call(cb -> new RemoteInteractor().searchSkills("گیتار", cb));
        CategorySelection selection = start(CategorySelection.class, pick);
        selection.setCategoryId(found.results.get(0), "هنر>موسیقی>نوازندگی گیتار");
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        assertEquals("هنر>موسیقی>نوازندگی گیتار", ((TextView) filter.findViewById(R.id.path)).getText().toString());

        ((SeekBar) filter.findViewById(R.id.distance)).setProgress(25);
        ((RatingBar) filter.findViewById(R.id.rate)).setRating(3);
        // With a category set, submit opens the map page. Skill id, distance and rate are passed
        // as strings, and the second city's point comes through as selectedCity.
        filter.findViewById(R.id.submit_filter).performClick();
        MainMap map = (MainMap) page(act);
        assertEquals(String.valueOf(found.results.get(0).id), field(map, "skillId"));
        assertEquals("25", field(map, "selectedDistance"));
        assertEquals("3", field(map, "selectedRate"));
        assertEquals(32.6546, ((PointEntity) field(map, "selectedCity")).latitude, 1e-6);

        for (CityEntity c : PV.home.data.city)   // a home with no default city: the filter starts at its first
            c.is_default = false;
        // A fresh main page is needed so the filter is built again from the changed home data.
        MainActivity other = main();
        other.findViewById(R.id.filter).performClick();
        assertEquals("تهران", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.city_name)).getText().toString());
    }

    // ---- helpers

    static MainActivity main() {
        return start(MainActivity.class, null);
    }

    static void signIn(String mobile) {
        // Stores the mobile's token in preferences and fetches home data synchronously through
        // call, so PV.home is ready before main() starts the activity.
        new PrefManager(app()).setToken(token(mobile));
        PV.home = call(cb -> new RemoteInteractor().getHome(cb));
    }

    /** Swipes the row one way, as the list's ItemTouchHelper for that way would. */
    static void swipe(RecyclerView list, RecyclerView.ViewHolder row, int direction) throws Exception {
        // mCallback is ItemTouchHelper's private callback field. The list may carry several
        // helpers, one per direction, so the helper whose swipe directions equal the wanted
        // direction exactly is chosen; a helper allowing both directions would not match.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.SimpleCallback cb = (ItemTouchHelper.SimpleCallback) callback.get(list.getItemDecorationAt(i));
                if (cb.getSwipeDirs(list, row) == direction) {
                    // Calling onSwiped directly gives the app's swipe handling without any touch
                    // events or animation.
                    cb.onSwiped(row, direction);
                    return;
                }
            }
        fail("no swipe that way");
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
