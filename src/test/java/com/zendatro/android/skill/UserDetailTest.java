package com.zendatro.android.skill;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zendatro.android.skill.Adapters.AdapterComment;
import com.zendatro.android.skill.Adapters.UserSummeryAdapter;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.CustomePager;
import com.zendatro.android.skill.userdetail.FragUser;
import com.zendatro.android.skill.userdetail.FragUserComments;
import com.zendatro.android.skill.userdetail.FragUserContactInfo;
import com.zendatro.android.skill.userdetail.details.FragUserDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

public class UserDetailTest extends AppTestBase {

    /** A guest's MainActivity: ActSplash, without a token, opens Login, where the guest enters. */
    private MainActivity guestMain() {
        ActSplash splash = start(ActSplash.class, null);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(splash)) != null);
        Login login = start(Login.class, next[0]);
        login.findViewById(R.id.guest_enter_tv).performClick();
        return start(MainActivity.class, nextStarted(login));
    }

    /** Taps the user named so in the main page's list and waits for their detail. */
    private FragUser open(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // If no row has the name, pos stays -1 and the click below fails. With duplicate names the
        // last row wins.
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (((UserSummeryAdapter) list.getAdapter()).getItem(i).getFullName().equals(name)) pos = i;
        list.scrollToPosition(pos);
        // An always-true wait is used to let pending work run, so the scrolled row is laid out
        // before its holder is looked up.
        waitUntil(() -> true);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The fragment alone is not enough; its content must also be shown.
        waitUntil(() -> page(main) instanceof FragUser && main.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return (FragUser) page(main);
    }

    /** Taps the tab and returns its page. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F tab(MainActivity main, int pos, Class<F> type) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(pos).select();
        // The same idle pass, so the tab's page exists before the search.
        waitUntil(() -> true);
        for (Fragment f : main.fm.getFragments())
            if (type.isInstance(f)) return (F) f;
        throw new AssertionError(type + " not shown");
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void detailShowsAvatarRatingNameSkillsAndOpensOnContact() throws Exception {
        MainActivity main = signedInMain("09120000014");
        View v = open(main, "علی رضایی").getView();

        assertEquals("علی رضایی", ((TextView) v.findViewById(R.id.ptv_user_full_name)).getText().toString());
        assertEquals("سیم‌کشی ساختمان-تعمیر لوازم برقی", ((TextView) v.findViewById(R.id.ptv_skill_category)).getText().toString());
        assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.rating_bar)).getRating(), 0.01f); // 4.3 on a half-star bar
        ImageView avatar = v.findViewById(R.id.civ_user_image);
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable); // the stand-in's image, not the placeholder
        // The pager opens on item 1, the contact page, as tab 1 below shows.
        assertEquals(1, ((CustomePager) v.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_bookmark).getVisibility());
    }

    @Test
    public void bookmarkAddsThenRemovesOnStandInAndColoursButton() throws Exception {
        MainActivity main = signedInMain("09120000014");
        ImageView bookmark = open(main, "مریم احمدی").getView().findViewById(R.id.iv_bookmark);
        // The tint a bookmarked button carries. The waits compare filters by equality.
        PorterDuffColorFilter on = new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.bookmarked), PorterDuff.Mode.MULTIPLY);

        bookmark.performClick();
        waitUntil(() -> on.equals(bookmark.getColorFilter()));
        assertTrue(api("GET", "bookmark/", PV.token, null).contains("مریم"));

        bookmark.performClick();
        waitUntil(() -> !on.equals(bookmark.getColorFilter()));
        assertFalse(api("GET", "bookmark/", PV.token, null).contains("مریم"));
    }

    @Test
    public void commentsPageOnAndAFullCommentIsPostedAndCounted() throws Exception {
        String other = token("09120000013");
        // Eleven reviews from another user onto the user opened below make 12 with the seeded one.
        // The list therefore needs a second load: at least 10 rows first, and all 12 after
        // scrolling to the tenth row.
        for (int i = 0; i < 11; i++)
            api("POST", "users/8/review/add/", other, "rate=5&title=t" + i + "&description=d" + i);
        MainActivity main = signedInMain("09120000014");
        open(main, "فاطمه کاظمی");
        RecyclerView lst = tab(main, 0, FragUserComments.class).getView().findViewById(R.id.lst);
        waitUntil(() -> lst.getAdapter().getItemCount() >= 10);
        lst.scrollToPosition(9);
        waitUntil(() -> lst.getAdapter().getItemCount() == 12);

        click(main.findViewById(android.R.id.content), R.id.add_comment);
        AdapterComment dialog = (AdapterComment) ShadowDialog.getLatestDialog();
        // Submitting checks the comment text before the title, and each missing field gives its
        // own toast.
        click(dialog.findViewById(R.id.ln), R.id.submit_comment);
        assertEquals("لطفا نظر خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.comment)).setText("بد نبود");
        click(dialog.findViewById(R.id.ln), R.id.submit_comment);
        assertEquals("لطفا یک عنوان وارد کنید", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.username)).setText("متوسط");
        ((RatingBar) dialog.findViewById(R.id.rate)).setRating(2);
        click(dialog.findViewById(R.id.ln), R.id.submit_comment);

        // The new comment is shown first, signed with the signed-in user's name.
        waitUntil(() -> "نظر شما با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast()) && texts(lst.getChildAt(0)).contains("متوسط"));
        assertEquals(List.of("شیرین شیرازی", "متوسط", "بد نبود"), texts(lst.getChildAt(0)));
        assertEquals(2f, ((RatingBar) lst.getChildAt(0).findViewById(R.id.rate)).getRating(), 0.01f);
        assertFalse(dialog.isShowing());
        // seed 4 + eleven 5s + 2, over 13
        assertTrue(server.userJson("09120000008").contains("\"review_avg\":4.7"));
    }

    @Test
    public void contactFetchesPhoneForSignedInUserAndShowsWhatUserHas() throws Exception {
        MainActivity guest = guestMain();
        open(guest, "علی رضایی");
        View info = tab(guest, 1, FragUserContactInfo.class).getView();
        // This user has no email or web address, so both rows are hidden.
        assertEquals(View.GONE, info.findViewById(R.id.ptv_email).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ptv_web).getVisibility());
        click(info, R.id.pbtn_call);
        assertEquals("برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", ShadowToast.getTextOfLatestToast());
        // A guest's call tap starts nothing.
        assertNull(nextStarted(guest));

        MainActivity main = signedInMain("09120000014");
        open(main, "مریم احمدی");
        info = tab(main, 1, FragUserContactInfo.class).getView();
        assertEquals(List.of("تماس", "پیامک", "maryam@example.com", "http://maryam.example.com", "تهران، سعادت‌آباد"), texts(info));
        click(info, R.id.pbtn_call);
        Intent[] dial = new Intent[1];
        waitUntil(() -> (dial[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:09120000002", dial[0].getDataString());
        // The call is logged for the callee: their call list names the caller.
        assertTrue(api("GET", "call/", token("09120000002"), null).contains("شیرین"));

        click(info, R.id.pbtn_sms);
        assertEquals("sms:09120000002", nextStarted(main).getDataString());
        assertEquals("02188000002", ((TextView) info.findViewById(R.id.ptv_tell)).getText().toString());
        click(info, R.id.ptv_tell);
        assertEquals("tel:02188000002", nextStarted(main).getDataString());
        click(info, R.id.ptv_email);
        // Email goes through a chooser, and the mail intent is its EXTRA_INTENT.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("maryam@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(info, R.id.ptv_web);
        assertEquals("http://maryam.example.com", nextStarted(main).getDataString());

        click(info, R.id.pbtn_map);
        ShowOnMapActivity map = start(ShowOnMapActivity.class, nextStarted(main));
        assertEquals("مریم احمدی", ((TextView) map.findViewById(R.id.title)).getText().toString());
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) map.fm.findFragmentById(R.id.map)).getMapAsync(m -> gm[0] = m);
        assertEquals(35.78, gm[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(51.37, gm[0].getMarkers().get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void detailsTabShowsBiographyEducationAndSkillsAlsoWhenRecreated() throws Exception {
        MainActivity main = guestMain();
        open(main, "مریم احمدی");
        List<String> shown = texts(tab(main, 2, FragUserDetails.class).getView());
        for (String s : new String[]{"برنامه‌نویس اندروید", "مدرک: کارشناسی ارشد", "رشته: نرم‌افزار", "دانشگاه: دانشگاه شریف", "پایتون"})
            assertTrue(s + " in " + shown, shown.contains(s));

        MainActivity again = recreated(main);   // the pages come back from their saved state
        // If several details pages exist, the last one is compared.
        Fragment details = null;
        for (Fragment f : again.fm.getFragments())
            if (f instanceof FragUserDetails) details = f;
        assertEquals(shown, texts(details.getView()));
    }

    @Test
    public void ownDetailHidesBookmarkAndAddComment() throws Exception {
        MainActivity main = signedInMain("09120000014");
        click(main.findViewById(android.R.id.content), R.id.profile);
        waitUntil(() -> main.fm.findFragmentById(R.id.fragment_container) instanceof FragUser
                && main.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("شیرین شیرازی", ((TextView) main.findViewById(R.id.ptv_user_full_name)).getText().toString());
        // On the user's own detail these are hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_bookmark).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.add_comment).getVisibility());
    }
}
