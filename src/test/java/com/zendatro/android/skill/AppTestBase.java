package com.zendatro.android.skill;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.HomeDataEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in, started once on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null)
            server = BackendServer.start(0);
        System.setProperty("zendatro.url", server.baseUrl() + "/");
        System.setProperty("skill.url", server.baseUrl());
        System.setProperty("map.url", server.baseUrl() + "/staticmap");
    }

    /** A device always has an ANDROID_ID, which the app sends as device_id; Robolectric's has none. */
    @Before
    public void giveDeviceAnId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
    }

    @After
    public void resetState() {
        Glide.tearDown();   // a load left pending with this test's main looper would stall later ones
        PV.token = "";
        PV.home = new HomeDataEntity();
        PV.zendatroHome = null;
        PV.pName = "";
        PV.pNumber = "";
        server.setLatestVersion(null);
        server.setForceUpdate(false);
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive on it). */
    public static void waitUntil(BooleanSupplier condition) {
        if (!waitUntil(condition, 60000))
            fail("timed out waiting");
    }

    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The next activity the app started from the given one; the system's permission requests, which MainActivity makes, are passed over. */
    protected static Intent nextStarted(Activity from) {
        Intent next;
        do next = shadowOf(from).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Every text the view shows, as a person reads the screen. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
