package com.zendatro.android.skill;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.services.LocationSender;
import com.zendatro.android.skill.userdetail.FragUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import vn.luongvo.widget.iosswitchview.SwitchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobsTest extends AppTestBase {

    static final String MUST_SIGN_IN = "برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید";
    static final String COMPLETE_PROFILE = "ابتدا اطلاعات خود را در پروفایل تکمیل نمایید";
    static final int GREEN = 0xFF00D62E, RED = 0xFFEC5546;

    /** Signs the mobile in on the stand-in (login, the code it sent, token), loads the home data and opens MainActivity. */
    MainActivity signIn(String mobile) {
        PV.token = token(mobile);
        return openMain(true);
    }

    /** Loads the home data for the current token and opens MainActivity. */
    MainActivity openMain(boolean signedIn) {
        PV.home = call(cb -> new RemoteInteractor<HomeDataEntity>().getHome(cb));
        return start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("isGuest", !signedIn));
    }

    static int barColor(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.state_bar).getBackground()).getColor();
    }

    @Test
    public void premiumListsSkillsRefusesEmptyBuyAndOpensUnpaidPayment() throws Exception {
        String mobile = "09120000012";
        MainActivity main = signIn(mobile);
        String before = server.userJson(mobile);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.menu_premium).performClick();
        FragmentPremium premium = (FragmentPremium) page(main);
        waitUntil(() -> premium.adapterListPremium != null);
        ListView list = premium.getView().findViewById(R.id.list_premium);
        waitUntil(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.contains("تعمیر لوازم برقی") && rows.contains("نصب دوربین مداربسته") && rows.contains("0 روز "));

        premium.getView().findViewById(R.id.btn_buy).performClick();
        assertEquals("حداقل یکی از اسکیل های خود را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(main));

        first.findViewById(R.id.chk_selected).performClick();
        premium.getView().findViewById(R.id.btn_buy).performClick();
        Intent[] pay = new Intent[1];
        waitUntil(() -> (pay[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        String url = pay[0].getData().toString();
        assertTrue(url, url.startsWith(server.baseUrl() + "/pay/"));
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("تعمیر لوازم برقی") && !html.contains("نصب دوربین مداربسته") && html.contains("پرداخت نشده"));
        }
        assertEquals(before, server.userJson(mobile));
    }

    @Test
    public void onlineSwitchSetsStandInAndBarAndRevertsWhenRefused() {
        String mobile = "09120000013";
        MainActivity main = signIn(mobile);
        SwitchView online = main.findViewById(R.id.switchview);
        boolean was = PV.home.data.user.is_online;
        assertEquals(was, online.isChecked());
        assertEquals(was ? GREEN : RED, barColor(main));

        online.performClick();
        waitUntil(() -> server.userJson(mobile).contains("\"is_online\":" + !was) && PV.home.data.user.is_online != was);
        assertEquals(!was, online.isChecked());
        assertEquals(was ? RED : GREEN, barColor(main));

        PV.token = "unknown";
        online.performClick();
        waitUntil(() -> online.isChecked() == !was && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خطا در ارتباط با سرور رخ داده است", ShadowToast.getTextOfLatestToast());
        assertEquals(was ? RED : GREEN, barColor(main));
        assertTrue(server.userJson(mobile).contains("\"is_online\":" + !was));
    }

    @Test
    public void locationIsSentWhileOnlineAndKeptAsCurrentPosition() {
        String mobile = "09120000008";
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = signIn(mobile);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(LocationSender.class.getName(), service.getComponent().getClassName());
        ServiceController<LocationSender> sender = Robolectric.buildService(LocationSender.class, service).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);

        assertTrue(PV.home.data.user.is_online);
        shadowOf(lm).simulateLocation(location(35.7001, 51.4002));
        waitUntil(() -> server.userJson(mobile).contains("\"latitude\":35.7001"));
        assertEquals(35.7001, PV.currentLat, 1e-9);
        assertEquals(51.4002, PV.currentLng, 1e-9);

        PV.home.data.user.is_online = false;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        shadowOf(lm).simulateLocation(location(35.8, 51.5));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(35.8, PV.currentLat, 1e-9);
        assertFalse(waitUntil(() -> server.userJson(mobile).contains("\"latitude\":35.8"), 500));

        PV.token = "";   // a guest now: the position is still kept
        PV.home = call(cb -> new RemoteInteractor<HomeDataEntity>().getHome(cb));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        shadowOf(lm).simulateLocation(location(35.9, 51.6));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(35.9, PV.currentLat, 1e-9);

        sender.destroy();   // the system stops the service, which no longer listens
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        shadowOf(lm).simulateLocation(location(36.0, 51.7));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(35.9, PV.currentLat, 1e-9);
    }

    static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void refusingLocationPermissionExplainsWhy() {
        MainActivity main = openMain(false);
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "در صورتی که متخصص هستید با رد دسترسی جی پی اس در نقشه و جستجو ها مشاهده نمی شوید"));
        assertEquals(null, shadowOf(main).getNextStartedService());
    }

    @Test
    public void bottomBarOpensPagesWithGuardsForGuestsAndNewUsers() {
        MainActivity main = openMain(false);
        assertTrue(page(main) instanceof MainPage);
        main.findViewById(R.id.category).performClick();
        assertTrue(page(main) instanceof Category1Page);
        main.findViewById(R.id.home_bottom).performClick();
        assertTrue(page(main) instanceof MainPage);
        main.findViewById(R.id.add_skill).performClick();
        assertEquals(MUST_SIGN_IN, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.profile).performClick();
        assertEquals(MUST_SIGN_IN, ShadowToast.getTextOfLatestToast());
        assertTrue(page(main) instanceof MainPage);

        main = signIn("09120000009");
        main.findViewById(R.id.profile).performClick();
        assertTrue(page(main) instanceof FragUser);
        main.findViewById(R.id.add_skill).performClick();
        assertTrue(page(main) instanceof FragmentProfileTow);

        main = signIn("09129990008");
        assertTrue(page(main) instanceof FragmentProfileOne);
        ShadowToast.reset();
        for (int id : new int[]{R.id.home_bottom, R.id.category, R.id.profile, R.id.add_skill}) {
            main.findViewById(id).performClick();
            assertEquals(COMPLETE_PROFILE, ShadowToast.getTextOfLatestToast());
            assertTrue(page(main) instanceof FragmentProfileOne);
        }
    }
}
