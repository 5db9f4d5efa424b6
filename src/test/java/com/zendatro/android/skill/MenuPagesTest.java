/*
 * Robolectric tests of the pages reached from the main activity's menu: notifications, push
 * opening, last seen, favourites, incoming calls, help, about us and invite. Each test first
 * builds its data on the server through api calls, often with fresh users from newUser, then signs
 * in, opens the page from the menu and checks rows, paging and clicks. The helpers open, rows,
 * scroll, scrollToEnd and row wrap every list check in waitUntil, because rows arrive
 * asynchronously and only exist once the list has been laid out.
 */
package com.zendatro.android.skill;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.CustomView.ExpandableTextView;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.userdetail.FragUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuPagesTest extends AppTestBase {

    /** Signs a new user up through the stand-in and names them: their user JSON with "token". */
    static JSONObject newUser(String first, String last, String inviteCode) throws Exception {
        // The seven random digits are zero-padded, so 42 gives 09380000042; each call makes a new
        // mobile, so each test starts with a fresh user.
        String mobile = String.format("0938%07d", new Random().nextInt(10000000));
        JSONObject t = new JSONObject(tokenAnswer(mobile));
        String token = t.getString("token");
        // The names are URL-encoded as UTF-8 into a form body for the user's url_update.
        // invited_by is only sent when a code is given.
        JSONObject u = new JSONObject(api("PUT", t.getJSONObject("user").getString("url_update"), token, "first_name=" + URLEncoder.encode(first, "UTF-8")
                + "&last_name=" + URLEncoder.encode(last, "UTF-8") + (inviteCode == null ? "" : "&invited_by=" + inviteCode)));
        // The update answer is returned with the token added, so callers get the profile fields
        // and the token from one object.
        return u.put("token", token);
    }

    /** Opens a page from the menu and waits until its list has the given number of rows. */
    static View open(MainActivity main, int menu, int list, int rows) {
        main.findViewById(menu).performClick();
        View page = page(main).getView();
        // Waiting also for no pending layout ensures the row views exist before row() looks for
        // them.
        waitUntil(() -> rows(page.findViewById(list)) == rows && !page.findViewById(list).isLayoutRequested());
        return page;
    }

    static int rows(View list) {
        // An AbsListView with no adapter yet counts as -1, so a wait for 0 rows does not pass
        // before the adapter is set.
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((AbsListView) list).getAdapter() == null ? -1 : ((AbsListView) list).getAdapter().getCount();
    }

    /** The user scrolls to the end of the list; the next page arrives. */
    static void scrollToEnd(View list, int rows) {
        // Reaching the last row makes the list load its next page; the wait ends when the total
        // equals the expected count.
        scroll(list, rows(list) - 1);
        waitUntil(() -> rows(list) == rows);
    }

    /** The user scrolls the row into sight; the clock moves on so the list is laid out again. */
    static void scroll(View list, int i) {
        if (list instanceof RecyclerView)
            ((RecyclerView) list).scrollToPosition(i);
        else
            ((ListView) list).setSelection(i);
        // Advancing the looper clock by 50 ms runs the posted layout so the scrolled-to row gets a
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static View row(View list, int i) {
        View[] row = new View[1];
        waitUntil(() -> {
            scroll(list, i);
            RecyclerView.ViewHolder h = list instanceof RecyclerView ? ((RecyclerView) list).findViewHolderForAdapterPosition(i) : null;
            // A ListView keeps only visible children, so the index is relative to the first
            // visible position: row 10 with position 4 first visible is child 6.
            row[0] = h != null ? h.itemView : list instanceof ListView ? ((ListView) list).getChildAt(i - ((ListView) list).getFirstVisiblePosition()) : null;
            return row[0] != null;
        });
        return row[0];
    }

    static String name(JSONObject user) throws Exception {
        return user.getString("first_name") + " " + user.getString("last_name");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsShowUnreadCountListPageMarkReadAndOpenFromPush() throws Exception {
        JSONObject me = newUser("نوید", "پاکزاد", null), caller = newUser("بابک", "تماس‌گیر", null);
        // Eleven calls by the other user, each fetching this user's number. Both the badge and the
        // full list expect 12 notifications, one more than the calls.
        for (int i = 0; i < 11; i++)
            api("GET", me.getString("url_call"), caller.getString("token"), null);
        MainActivity main = signedInMain(me.getString("username"));
        TextView count = main.findViewById(R.id.menu_notif_count);
        assertEquals("12", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        View page = open(main, R.id.notification, R.id.recycler, 10);
        assertTrue(page(main) instanceof NotificationPage);
        // Opening the notification page hides the unread badge.
        assertEquals(View.GONE, count.getVisibility());
        View first = row(page.findViewById(R.id.recycler), 0);
        assertEquals("تماس جدید", text(first, R.id.name));
        assertEquals("بابک تماس‌گیر شماره شما را دریافت کرد.", text(first, R.id.desc));
        // After both pages are read, the server is polled until its unread count reaches 0,
        // showing that reading them marked them read.
        scrollToEnd(page.findViewById(R.id.recycler), 12);
        waitUntil(() -> {
            try {
                return new JSONObject(api("POST", "home/", me.getString("token"), "")).getJSONObject("data").getInt("notification_unread_count") == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Opening a push with this title starts MainActivity from the application, and that intent
        // makes it show NotificationPage.
        OneSignal.deliver(new OSNotificationOpenResult(new OSNotification("تماس جدید", "")));
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(page(start(MainActivity.class, opened)) instanceof NotificationPage);
    }

    @Test
    public void pushOpenedAfterTheAppWasClosedListsTheSavedUsersNotifications() throws Exception {
        JSONObject me = newUser("سارا", "بازگشته", null), caller = newUser("کاوه", "تماس‌گیر", null);
        api("GET", me.getString("url_call"), caller.getString("token"), null);
        PrefManager pref = new PrefManager(app());
        pref.setToken(me.getString("token"));
        PV.home = call(cb -> new RemoteInteractor<HomeDataEntity>().getHome(cb));
        // setHome is called only after PV.home holds this user's home data, before the static
        // state is cleared.
        pref.setHome();
        PV.token = "";                      // the process ends; the app starts afresh for the push
        PV.home = new HomeDataEntity();
        app().onCreate();

        OneSignal.deliver(new OSNotificationOpenResult(new OSNotification("تماس جدید", "")));
        MainActivity main = start(MainActivity.class, shadowOf(app()).getNextStartedActivity());
        View list = page(main).getView().findViewById(R.id.recycler);
        // After the restart, the notification page lists this user's two notifications, the call
        // among them.
        waitUntil(() -> rows(list) == 2);
        assertEquals("کاوه تماس‌گیر شماره شما را دریافت کرد.", text(row(list, 0), R.id.desc));
        assertEquals("خروج", text(main.findViewById(android.R.id.content), R.id.exit));
    }

    /**
     * Indexed by ISO day-of-week minus one, so Monday, value 1, gives index 0 and Friday, value 5,
     * gives index 4.
     */
    static final String[] WEEKDAYS = {"دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه", "شنبه", "یکشنبه"};

    /** Opens the page from the menu: 10 rows, the first shows the given name, the 11th (the other name) comes at the end and opens that user. */
    static View checkUsers(MainActivity main, int menu, int listId, int nameId, String first, String name) {
        View page = open(main, menu, listId, 10), list = page.findViewById(listId);
        assertEquals(first, text(row(list, 0), nameId));
        scrollToEnd(list, 11);
        View row = row(list, 10);
        assertEquals(name, text(row, nameId));
        // A ListView row needs performItemClick to reach the list's item click listener; a
        // RecyclerView row handles its own click.
        if (list instanceof ListView)
            ((ListView) list).performItemClick(row, 10, 10);
        else
            row.performClick();
        Fragment detail = page(main);
        assertTrue(detail instanceof FragUser);
        waitUntil(() -> texts(detail.getView()).contains(name));
        return row;
    }

    @Test
    public void lastSeenFavouritesAndCallsListTheirUsersOrTheEmptyText() throws Exception {
        JSONObject me = newUser("سینا", "بینا", null), caller = newUser("کامران", "زنگی", null);
        MainActivity main = signedInMain(me.getString("username"));
        // A fresh user has no last seen, favourite or incoming call entries, so each page shows
        // its no-item view.
        for (int menu : new int[]{R.id.menu_last_seen, R.id.menu_favorite, R.id.menu_incoming_call}) {
            main.findViewById(menu).performClick();
            View page = page(main).getView();
            waitUntil(() -> page.findViewById(R.id.no_item).getVisibility() == View.VISIBLE);
        }

        String token = me.getString("token");
        // Viewing and bookmarking users 1 to 11 fills two of the lists with 11 users, newest
        // first: user 11 heads the first page and user 1 is the 11th row on the second. The eleven
        // calls fill the third list, every row showing the caller.
        for (int id = 1; id <= 11; id++) {
            api("GET", "users/" + id + "/", token, null);
            api("GET", "users/" + id + "/bookmark/", token, null);
            api("GET", me.getString("url_call"), caller.getString("token"), null);
        }
        String newest = name(new JSONObject(api("GET", "users/11/", null, null))), oldest = name(new JSONObject(api("GET", "users/1/", null, null)));
        checkUsers(main, R.id.menu_last_seen, R.id.recycler, R.id.name, newest, oldest);
        checkUsers(main, R.id.menu_favorite, R.id.recycler, R.id.name, newest, oldest);

        // The first call on page 2 is the 11th row. Its update_at starts with a yyyy-MM-dd date
        // (characters 0 to 10) and holds HH:mm at characters 11 to 16; these are compared with the
        // row's weekday and time.
        String at = new JSONObject(api("GET", "call/?page=2", token, null)).getJSONArray("results").getJSONObject(0).getString("update_at");
        View call = checkUsers(main, R.id.menu_incoming_call, R.id.list_calls, R.id.call_name, name(caller), name(caller));
        assertEquals(WEEKDAYS[LocalDate.parse(at.substring(0, 10)).getDayOfWeek().getValue() - 1], text(call, R.id.date_call));
        assertEquals(at.substring(11, 16), text(call, R.id.time_call));
    }

    @Test
    public void helpListsEntriesPagesAndExpandsText() throws Exception {
        MainActivity main = signedInMain(newUser("هلیا", "راهنما", null).getString("username"));
        View list = open(main, R.id.menu_help, R.id.help_list, 10).findViewById(R.id.help_list);
        JSONObject first = new JSONObject(api("GET", "news/", null, null)).getJSONArray("results").getJSONObject(0);
        View row = row(list, 0);
        assertEquals(first.getString("title"), text(row, R.id.title));
        // A help entry's description stays hidden until its row is clicked.
        assertEquals(View.GONE, row.findViewById(R.id.desc).getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.desc).getVisibility());
        ExpandableTextView desc = row.findViewById(R.id.expandable_text);
        assertEquals(first.getString("content"), desc.getText().toString());
        row.findViewById(R.id.expand_collapse).performClick();
        // Expanding lifts the line limit to Integer.MAX_VALUE, and collapsing brings it back to 3
        // lines.
        assertTrue(desc.isExpanded());
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        row.findViewById(R.id.expand_collapse).performClick();
        assertFalse(desc.isExpanded());
        assertEquals(3, desc.getMaxLines());

        // The failed load of page two leaves the list at 10 rows. Scrolling to the top and back to
        // the end asks again and reaches 12.
        server.failNext(1);   // the next page fails once; scrolling to the end again loads it
        scroll(list, 9);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        scroll(list, 0);
        scrollToEnd(list, 12);

        main.findViewById(R.id.menu_about_us).performClick();   // and back: the help shows once
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        View again = page(main).getView().findViewById(R.id.help_list);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After about us and back, the help list is built again from its first page, 10 rows, not
        // the 12 seen before.
        assertEquals(10, rows(again));
    }

    @Test
    public void aboutUsShowsTheStandInsTextAndOpensASocialLink() throws Exception {
        MainActivity main = signedInMain(newUser("آرش", "درباره", null).getString("username"));
        synchronized (server) {   // the user leaves before the stand-in, down for a moment, answers
            // failNext(1) makes the about-us request fail. The page is then left with a back
            // press, and the error dialog's negative button is tapped.
            server.failNext(1);
            main.findViewById(R.id.menu_about_us).performClick();
            page(main);
            main.onBackPressed();
            page(main);
        }
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // After that button, the main page is current.
        assertTrue(page(main) instanceof MainPage);

        JSONObject about = new JSONObject(api("GET", "aboutus/", null, null));
        main.findViewById(R.id.menu_about_us).performClick();
        View page = page(main).getView();
        assertTrue(page(main) instanceof AboutUsPage);
        String text = about.getString("about_us");
        waitUntil(() -> texts(page).contains(text));
        JSONObject social = about.getJSONArray("socials").getJSONObject(0);
        assertTrue(texts(page).contains(social.getString("title")));
        ((ViewGroup) page.findViewById(R.id.socials)).getChildAt(0).performClick();
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(social.getString("link"), link.getDataString());
    }

    @Test
    public void inviteShowsCopiesAndSharesTheCodeAndListsWhoRegisteredWithIt() throws Exception {
        JSONObject me = newUser("پویا", "دعوت‌کننده", null);
        String code = me.getString("invitation_code");
        MainActivity main = signedInMain(me.getString("username"));
        main.findViewById(R.id.menu_invite).performClick();
        View page = page(main).getView();
        // Waiting for 0 rather than -1 means the adapter has been set with no invited users.
        waitUntil(() -> rows(page.findViewById(R.id.lst)) == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        TextView shown = page.findViewById(R.id.invite_code);
        assertEquals(code, shown.getText().toString());
        // Clicking the code copies it to the clipboard and shows the copied toast.
        shown.performClick();
        assertEquals(code, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("کد معرفی شما به حافظه انتقال یافت", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.share).performClick();
        // Share wraps an ACTION_SEND intent in a chooser, and its text ends with the code.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));

        JSONObject zahra = new JSONObject(tokenAnswer("09120000004"));   // a seed user with a picture
        // A seed user with a picture takes the code by updating invited_by, while the new friend
        // gives it at signup. The list then holds two rows: the friend first, the seed user
        // second.
        api("PUT", zahra.getJSONObject("user").getString("url_update"), zahra.getString("token"), "invited_by=" + code);
        JSONObject friend = newUser("نگار", "دعوت‌شده", code);
        View list = open(main, R.id.menu_invite, R.id.lst, 2).findViewById(R.id.lst);
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.empty).getVisibility());
        assertEquals(name(friend), text(row(list, 0), R.id.name));
        assertEquals(friend.getString("username"), text(row(list, 0), R.id.mobile));

        // The seed user's row is reused for the friend, who has no picture.
        View zahraRow = row(list, 1);   // the list reuses her row for the friend, who has no picture
        waitUntil(() -> ((ImageView) zahraRow.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        // getView for position 0 with the seed user's row as convertView must drop the old bitmap.
        View reused = ((ListView) list).getAdapter().getView(0, zahraRow, (ViewGroup) list);
        assertFalse(((ImageView) reused.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
    }
}
