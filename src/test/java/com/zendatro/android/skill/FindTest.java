package com.zendatro.android.skill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendatro.android.skill.Adapters.UserMapAdapter;
import com.zendatro.android.skill.Map.ListMap;
import com.zendatro.android.skill.Map.MainMap;
import com.zendatro.android.skill.Map.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindTest extends AppTestBase {

    /** Reza, a seed user, signs in where a test needs MainActivity. */
    static final String REZA = "09120000003";

    /** Eleven tar players in Tabriz (no city of the app's), signed up through the stand-in, each phone having sent its place. */
    static String[] tarPlayers() throws Exception {
        // Eleven is one more than a page of ten, so the list at the end of the map test must load
        // a second page (10, then 11).
        String[] tokens = new String[11];
        for (int i = 0; i < 11; i++) {
            // Mobiles run 09130000010 to 09130000020. The last two digits minus 10 give the index
            // into tokens, which the map test relies on.
            JsonObject in = new JsonParser().parse(tokenAnswer("091300000" + (10 + i))).getAsJsonObject();
            tokens[i] = in.get("token").getAsString();
            // The last name is the same number, so the players read "Tar 10" to "Tar 20".
            api("PUT", in.getAsJsonObject("user").get("url_update").getAsString(), tokens[i], "first_name=Tar&last_name=" + (10 + i));
            // Latitudes step 0.002 from 38.070 (i = 0) to 38.090 (i = 10) at one longitude, so all
            // eleven lie close together.
            api("POST", "location/create/", tokens[i], "{\"point\": {\"latitude\": " + (38.07 + i * 0.002) + ", \"longitude\": 46.29}}");
            api("POST", "skill/14/add/", tokens[i], "level=3");
        }
        return tokens;
    }

    /**
     * Runs what is already queued on the main looper, so posted UI work is done before the next
     * check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first, the first visible TextView whose whole text equals the given text. A hidden
     * view hides its whole subtree, and a null root gives null.
     */
    static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the row of a list, grid or recycler under root that shows the text, once it shows. */
    static void tap(Supplier<View> root, String text) {
        // An array, because the lambda below cannot assign a local.
        View[] row = new View[1];
        waitUntil(() -> (row[0] = find(root.get(), text)) != null);
        View v = row[0];
        // Climbs from the text to the row, the direct child of the list. The text must lie inside
        // an AdapterView or RecyclerView row.
        while (!(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        // An AdapterView row without its own listener gets the item click through the list, as a
        // finger would. Other rows get a plain click.
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else
            v.performClick();
        idle();
    }

    /**
     * Each text is looked up on the page current at that step, so a tap that changes page leads
     * the next text to the new page.
     */
    static void tap(BaseActivity a, String... path) {
        for (String text : path)
            tap(() -> page(a).getView(), text);
    }

    static <F> F fragment(BaseActivity a, Class<F> type) {
        // Idles first so pending fragment transactions are committed before the search. Gives the
        // first fragment of the type, or null.
        idle();
        for (Fragment f : a.fm.getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Only rows laid out as children count, not every adapter item.
     */
    static List<String> names(ListMap list) {
        RecyclerView rv = list.getView().findViewById(R.id.lst_map);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        // A hidden list, as when the empty text shows, counts as no names.
        return rv.getVisibility() == View.VISIBLE ? out : Collections.emptyList();
    }

    /**
     * Gives null unless the map callback has run by the time getMapAsync returns.
     */
    static GoogleMap map(Map tab) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** A finger drags the row sideways across the list and lifts. */
    static void swipe(RecyclerView list, View row, float dx) {
        // DOWN at the list's middle and the row's middle, five MOVEs 20 ms apart reaching x + dx
        // at 100 ms, and UP at 120 ms. With width 1000 and dx -800, x goes 500, 340, 180, 20,
        // -140, -300.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Two seconds let the swipe settle and its follow-up work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static Intent started(BaseActivity a) {
        Intent[] next = new Intent[1];
        // The start may come only after a network answer, so this waits for it.
        waitUntil(() -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    @Test
    public void categoriesLeadThroughChildrenToSkillMapAroundDefaultCity() throws Exception {
        MainActivity m = signedInMain(REZA);
        m.findViewById(R.id.category).performClick();
        waitUntil(() -> find(page(m).getView(), "سایر") != null);
        assertEquals(Arrays.asList("فنی و مهندسی", "هنر و طراحی", "آموزش", "خدمات منزل", "سایر"), texts(page(m).getView()));

        // A category without children gives a toast and keeps the first level.
        tap(m, "سایر");
        assertEquals("دسته بندی مورد نظر دارای زیر مجموعه نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(page(m) instanceof Category1Page);

        tap(m, "فنی و مهندسی");
        assertTrue(page(m) instanceof Category2Page);
        assertEquals(Arrays.asList("برق و الکترونیک", "برنامه\u200cنویسی", "مکانیک خودرو"), texts(page(m).getView()));
        tap(m, "برق و الکترونیک");
        waitUntil(() -> find(page(m).getView(), "نصب دوربین مداربسته") != null);
        assertEquals(Arrays.asList("فنی و مهندسی>برق و الکترونیک", "سیم\u200cکشی ساختمان", "تعمیر لوازم برقی", "نصب دوربین مداربسته"),
                texts(page(m).getView()));

        MainActivity again = recreated(m);   // the pages of the way come back from their saved state
        again.onBackPressed();
        waitUntil(() -> page(again) instanceof Category2Page && find(page(again).getView(), "مکانیک خودرو") != null);
        tap(again, "برق و الکترونیک", "سیم\u200cکشی ساختمان");
        assertTrue(page(again) instanceof MainMap);
        ListMap list = fragment(again, ListMap.class);
        // Waits for exactly two rows before reading names.
        waitUntil(() -> names(list).size() == 2);
        // the two electricians within 10 km of Tehran; the one in Isfahan is left out
        assertEquals(Arrays.asList("علی رضایی", "مهدی صادقی"), names(list));
        // The camera is on the default city, within 0.1 degrees of longitude.
        assertEquals(51.389, map(fragment(again, Map.class)).getCameraPosition().target.longitude, 0.1);
    }

    @Test
    public void searchNeedsThreeLettersListsMatchesAndCategorySelectionReturnsTheSkill() {
        CategorySelection sel = start(CategorySelection.class, null);
        waitUntil(() -> find(page(sel).getView(), "سایر") != null);
        TextView search = page(sel).getView().findViewById(R.id.txtSearch);
        // Two letters are refused before any search, and the page stays.
        search.setText("عک");
        page(sel).getView().findViewById(R.id.btn_search).performClick();
        assertEquals("وارد کردن حداقل سه کارکتر الزامی است", ShadowToast.getTextOfLatestToast());
        assertTrue(page(sel) instanceof Category1Page);

        search.setText("عکاسی");
        server.failNext(2);   // both searches fail: one question, and its retry searches again
        page(sel).getView().findViewById(R.id.btn_search).performClick();
        // A condition that never holds makes this a plain 500 wait, so both failures have happened
        // before the dialogs are counted.
        waitUntil(() -> false, 500);
        // Two failures, but only one dialog may be showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> find(page(sel).getView(), "عکاسی صنعتی") != null);
        assertTrue(page(sel) instanceof Category3Page);
        assertEquals(Arrays.asList("عکاسی", "عکاسی", "عکاسی مراسم", "عکاسی صنعتی"), texts(page(sel).getView()));

        tap(sel, "عکاسی مراسم");
        // Choosing a leaf ends the selection with RESULT_OK, the skill's id and its JSON.
        assertTrue(sel.isFinishing());
        assertEquals(CategorySelection.RESULT_OK, shadowOf(sel).getResultCode());
        Intent result = shadowOf(sel).getResultIntent();
        assertEquals("11", result.getStringExtra("id"));
        assertTrue(result.getStringExtra("skill").contains("\"url_users_list\""));
    }

    @Test
    public void listTabCallsOrTextsOnSwipeAndFilterReloadsBothTabs() throws Exception {
        MainActivity m = signedInMain(REZA);
        m.findViewById(R.id.category).performClick();
        tap(m, "فنی و مهندسی", "برق و الکترونیک", "سیم\u200cکشی ساختمان");
        ListMap list = fragment(m, ListMap.class);
        waitUntil(() -> names(list).size() == 2);
        RecyclerView rv = list.getView().findViewById(R.id.lst_map);

        // Dragging 80% of the width left dials the first row, and dragging right texts the second.
        swipe(rv, rv.getChildAt(0), -rv.getWidth() * 0.8f);
        Intent dial = started(m);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000001", dial.getDataString());
        swipe(rv, rv.getChildAt(1), rv.getWidth() * 0.8f);
        assertEquals("sms:09120000009", started(m).getDataString());

        // at least 3 stars, in Isfahan: the electrician there (rated 4) on both tabs
        page(m).getView().findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((RatingBar) filter.findViewById(R.id.rate)).setRating(3);
        filter.findViewById(R.id.cities).performClick();
        // The city picker is a second dialog, so its decor view is searched.
        tap(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView(), "اصفهان");
        assertEquals("اصفهان", ((TextView) filter.findViewById(R.id.city_name)).getText().toString());
        filter.findViewById(R.id.submit_filter).performClick();
        // Both the list and the map are reloaded by one submit.
        waitUntil(() -> names(list).equals(Collections.singletonList("کاوه اصفهانی")));
        GoogleMap map = map(fragment(m, Map.class));
        waitUntil(() -> map.getMarkers().size() == 1);
        assertEquals(32.6546, map.getMarkers().get(0).getPosition().latitude, 0.001);

        synchronized (server) {   // the system ends the activity while the stand-in is slow to give the phone
            // The swipe asks for the phone, and the activity is destroyed before the answer comes.
            swipe(rv, rv.getChildAt(0), -rv.getWidth() * 0.8f);
            destroy(m);
        }
        // Once the answer arrives, a destroyed activity must start nothing.
        assertFalse(waitUntil(() -> nextStarted(m) != null, 1000));
    }

    @Test
    public void mapTabMarksEachUserSelectsCardCallsAndSearchesAroundItsCentre() throws Exception {
        String[] tar = tarPlayers();
        MainActivity m = signedInMain(REZA);
        m.findViewById(R.id.category).performClick();
        tap(m, "هنر و طراحی", "موسیقی", "تار و سه\u200cتار");
        Map tab = fragment(m, Map.class);
        GoogleMap map = map(tab);
        ViewPager cards = tab.getView().findViewById(R.id.fliper);
        // Nobody near the default city: the empty text shows and there are no markers.
        waitUntil(() -> find(fragment(m, ListMap.class).getView(), "موردی یافت نشد") != null);
        assertEquals(0, map.getMarkers().size());

        // the user pans the map to Tabriz and refreshes
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(38.08, 46.3)));
        tab.getView().findViewById(R.id.refresh).performClick();
        waitUntil(() -> map.getMarkers().size() == 11);
        assertEquals(11, cards.getAdapter().getCount());

        // Markers and cards share their order, so marker 4 selects card 4.
        Marker marker = map.getMarkers().get(4);
        map.clickMarker(marker);
        idle();
        assertEquals(4, cards.getCurrentItem());
        View card = ((UserMapAdapter) cards.getAdapter()).getView(4);
        String name = ((TextView) card.findViewById(R.id.user_name)).getText().toString();
        card.findViewById(R.id.btn_call).performClick();
        Intent dial = started(m);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For example "09130000014": substring(9) is "14", giving "Tar 14" and tokens[4].
        String mobile = dial.getData().getSchemeSpecificPart();
        assertEquals("Tar " + mobile.substring(9), name);
        // the called player sees Reza's call
        assertTrue(api("GET", "call/", tar[Integer.parseInt(mobile.substring(9)) - 10], null).contains("رضا"));

        // the filter reloads the list around the map's centre: ten, then the eleventh at the end
        page(m).getView().findViewById(R.id.filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_filter).performClick();
        RecyclerView rv = fragment(m, ListMap.class).getView().findViewById(R.id.lst_map);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        // Scrolling far past the end asks for the next page.
        rv.scrollBy(0, 10000);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);

        // a player who never sent a place: with no distance limit, the last card, with no marker
        JsonObject in = new JsonParser().parse(tokenAnswer("09130000021")).getAsJsonObject();
        api("PUT", in.getAsJsonObject("user").get("url_update").getAsString(), in.get("token").getAsString(), "first_name=Tar&last_name=21");
        api("POST", "skill/14/add/", in.get("token").getAsString(), "level=3");
        page(m).getView().findViewById(R.id.filter).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.distance)).setProgress(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_filter).performClick();
        // The placeless player has a card but no marker, hence one card more.
        waitUntil(() -> cards.getAdapter().getCount() == map.getMarkers().size() + 1);
        int last = cards.getAdapter().getCount() - 1;
        // The marker-less last card is selected first, then its neighbour, whose selection must
        // still move the camera to its marker.
        cards.setCurrentItem(last);
        idle();
        cards.setCurrentItem(last - 1);
        idle();
        assertEquals(map.getMarkers().get(last - 1).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
    }
}
