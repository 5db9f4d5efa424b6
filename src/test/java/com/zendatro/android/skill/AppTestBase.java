package com.zendatro.android.skill;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.HomeDataEntity;

import org.junit.After;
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

    @After
    public void resetState() {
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

    /** The activity the app started last from the given one. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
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
