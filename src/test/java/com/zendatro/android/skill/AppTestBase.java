package com.zendatro.android.skill;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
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
        server.failNext(0);
        controllers.clear();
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

    /** The controllers of the activities started here, so that a test can end one as the system does. */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        controllers.put(controller.get(), controller);
        return controller.setup().get();
    }

    static void destroy(Activity a) {
        controllers.get(a).pause().stop().destroy();
    }

    /** The activity as the system makes it again from its saved state, after a rotation or once it ended the process. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A recreated(A a) {
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
        return Robolectric.buildActivity((Class<A>) a.getClass(), a.getIntent()).setup(saved).get();
    }

    /** Waits for a dialog with the button (MsgBox's retry is BUTTON_POSITIVE, its cancel BUTTON_NEGATIVE) and taps it. */
    static void tapDialogButton(int which) {
        View[] button = new View[1];
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (button[0] = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which)).getVisibility() == View.VISIBLE);
        button[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** A call to the stand-in's API as another client would make it: the url under /api/v1/ or whole, the body a form or, when it starts with "{", JSON. The answer's text. */
    static String api(String method, String url, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : server.baseUrl() + "/api/v1/" + url).openConnection();
            c.setRequestMethod(method);
            if (token != null)
                c.setRequestProperty("Authorization", "JWT " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(UTF_8)); }
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs the mobile in on the stand-in (login, the code it sent, token): the answer, with "token" and "user". */
    static String tokenAnswer(String mobile) {
        api("POST", "user/login", null, "username=" + mobile);
        return api("POST", "user/token", null, "username=" + mobile + "&password=" + server.lastCode(mobile));
    }

    /** A token of the mobile's, from the stand-in. */
    static String token(String mobile) {
        return new JsonParser().parse(tokenAnswer(mobile)).getAsJsonObject().get("token").getAsString();
    }

    /** The mobile's token saved as a returning user's phone holds it: ActSplash verifies it and opens MainActivity, started. */
    static MainActivity signedInMain(String mobile) {
        new PrefManager(app()).setToken(token(mobile));
        PV.token = "";
        ActSplash splash = start(ActSplash.class, null);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return start(MainActivity.class, next[0]);
    }

    /** The page the activity shows in its fragment_container, once the main looper has run. */
    static Fragment page(BaseActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.fm.findFragmentById(R.id.fragment_container);
    }

    /** Makes the app's request through RemoteInteractor and waits for its answer; a failure fails the test. */
    static <T> T call(Consumer<IRemoteCallback<T>> request) {
        Object[] out = new Object[1];
        request.accept(new IRemoteCallback<T>() {
            public void onRemoteSuccess(T response) { out[0] = response; }
            public void onRemoteFailure(String message, int code) { out[0] = new AssertionError(code + " " + message); }
        });
        waitUntil(() -> out[0] != null);
        if (out[0] instanceof AssertionError)
            throw (AssertionError) out[0];
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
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
