/*
 * Checks, one rule at a time, behaviour the screens rely on. It covers how Enqueue turns failures
 * into a message and code, PV's digit and date helpers, Jalali-to-Gregorian conversion,
 * CustomeSpinner's user-or-code flag, the shake detector, and which fields RemoteInteractor puts
 * in request bodies. Most tests call the code directly; the last one runs a local JDK HttpServer
 * and reads back the bodies it received. Statics such as PV.pName and PV.pNumber are set here and
 * stay set for the rest of the process.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sun.net.httpserver.HttpServer;
import com.zendatro.android.skill.Calendar.PersianCalendar;
import com.zendatro.android.skill.Classes.AccelerometerManager;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.CustomeSpinner;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.rest.Enqueue;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: server errors, dates and digits, the spinner, the shake, the filters sent. */
public class RulesTest extends AppTestBase {

    /**
     * Statuses 500, 502, 503 and 504 give the first message; 401, 404, 501 and transport failures
     * give the second.
     */
    private static final String SERVER_ERROR = "مشکلی در سرور رخ داده است. لطفا بعد امتحان نمایید";
    private static final String LINK_ERROR = "خطا در ارتباط با سرور رخ داده است";

    // --- Enqueue ---

    /** What Enqueue hands its callback: the message and the code. */
    private static String failure(Response<Object> response, Throwable t) {
        // Records what the callback got, as "success" or as "code:message"; the result stays null
        // if neither callback fired.
        String[] out = new String[1];
        Enqueue<Object> enqueue = new Enqueue<>(new IRemoteCallback<Object>() {
            public void onRemoteSuccess(Object r) { out[0] = "success"; }
            public void onRemoteFailure(String m, int code) { out[0] = code + ":" + m; }
        });
        // Without a Throwable an HTTP response was received, so onResponse runs; otherwise
        // onFailure runs. The Call argument is null, so these paths must not use it.
        if (t == null) enqueue.onResponse(null, response);
        else enqueue.onFailure(null, t);
        return out[0];
    }

    private static Response<Object> error(int code, String message, String body) {
        // Builds a retrofit error response with the given status, reason phrase and JSON-typed
        // body. The request and protocol are set because okhttp's builder requires them.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message(message).protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/").build()).build();
        return Response.error(ResponseBody.create(MediaType.parse("application/json"), body), raw);
    }

    @Test
    public void enqueueTurnsEachKindOfFailureIntoItsMessage() {
        // Field errors are joined in order, code's two then mobile's one, each followed by the
        // platform line separator.
        String nl = System.getProperty("line.separator");
        assertEquals("400:کد نادرست است" + nl + "کد منقضی شده" + nl + "شماره نامعتبر" + nl,
                failure(error(400, "Bad Request", "{\"code\":[\"کد نادرست است\",\"کد منقضی شده\"],\"mobile\":[\"شماره نامعتبر\"]}"), null));
        // A body that isn't JSON falls back to the HTTP reason phrase.
        assertEquals("400:Bad Request", failure(error(400, "Bad Request", "<html>oops</html>"), null));
        for (int code : new int[]{500, 502, 503, 504})
            assertEquals(code + ":" + SERVER_ERROR, failure(error(code, "x", ""), null));
        // 501 falls with 401 and 404 under the link message, not the server one.
        for (int code : new int[]{401, 404, 501})
            assertEquals(code + ":" + LINK_ERROR, failure(error(code, "x", ""), null));
        // A transport failure has no status, so the code is 0.
        assertEquals("0:" + LINK_ERROR, failure(null, new IOException("refused")));
    }

    // --- PV ---

    @Test
    public void persianAndArabicIndicDigitsBecomeAscii() {
        // Persian (۰–۹) and Arabic-Indic (٠–٩) digits both map to ASCII, even when mixed; spaces
        // and letters stay as they are.
        assertEquals("0912 03456789 abc", PV.Persian2English("۰۹۱۲ ٠٣٤٥۶٧۸٩ abc"));
    }

    @Test
    public void pvReadsServerDatesAsJalaliDateTimeDayAndDaysLeft() {
        // The fraction and the +03:30 offset are accepted, and 2024-03-20 is Nowruz, 1403/01/01; a
        // date-only string works too.
        assertEquals("1403/01/01", PV.getDate("2024-03-20T10:15:00.123+03:30"));
        assertEquals("1402/10/10", PV.getDate("2023-12-31"));
        assertEquals("10:15", PV.getTime("2024-03-20T10:15:00.123+03:30"));
        // Thursday is 0, Friday 1 and Wednesday 6; a minute either side of midnight decides the
        // day.
        assertEquals("0", PV.getDayName("2024-03-21T23:59:00"));   // Thursday
        assertEquals("1", PV.getDayName("2024-03-22T00:01:00"));   // Friday
        assertEquals("6", PV.getDayName("2024-03-20T12:00:00"));   // Wednesday
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long day = 24L * 60 * 60 * 1000;
        // Ten days and an hour ahead counts as 10, so part-days are dropped; the extra hour keeps
        // the result off the boundary as the clock moves on. Three days past gives 0, not -3.
        assertEquals(10, PV.timeExpire(f.format(new Date(System.currentTimeMillis() + 10 * day + 3600_000))));
        assertEquals(0, PV.timeExpire(f.format(new Date(System.currentTimeMillis() - 3 * day))));
    }

    // --- Calendar.PersianCalendar ---

    private static String gregorian(int y, int m, int d) {
        // Sets a Jalali date and reads the Gregorian one back, formatted to the minute so any
        // non-midnight time would show.
        PersianCalendar p = new PersianCalendar();
        p.setPersainCalendarWithJalali(y, m, d);
        GregorianCalendar g = p.getGregorianCalendar();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(g.getTime());
    }

    @Test
    public void jalaliBecomesGregorianAcrossYearEndsAndLeapYears() {
        // The cases cross the Gregorian new year (Dey 10 to 11), a Gregorian leap day (Esfand 10
        // to 2024-02-29), the Jalali new year and Esfand 30.
        assertEquals("2023-12-31 00:00", gregorian(1402, 10, 10));
        assertEquals("2024-01-01 00:00", gregorian(1402, 10, 11));
        assertEquals("2024-02-29 00:00", gregorian(1402, 12, 10));
        assertEquals("2024-03-19 00:00", gregorian(1402, 12, 29));
        assertEquals("2024-03-20 00:00", gregorian(1403, 1, 1));
        assertEquals("2025-03-20 00:00", gregorian(1403, 12, 30)); // 1403 is a leap year
        assertEquals("2025-03-21 00:00", gregorian(1404, 1, 1));
    }

    // --- CustomeSpinner ---

    @Test
    public void spinnerTellsAPickByCodeFromAPickByTheUser() {
        // A started activity hosts the spinner so that it is attached and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomeSpinner spinner = new CustomeSpinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"1", "2", "3", "4"}));
        activity.setContentView(spinner);
        // The always-true waits stand between steps so that each selection's callback is in before
        // the next step.
        waitUntil(() -> true);
        List<String> picks = new ArrayList<>();
        spinner.setOnItemSelectedListener(new CustomeSpinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id, boolean fromUser) {
                picks.add(position + ":" + fromUser);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // A position set by code reports fromUser false.
        spinner.programmaticallySetPosition(2, false);
        waitUntil(() -> true);
        // performClick marks the next selection as the user's, so setSelection(1) reports true.
        spinner.performClick();
        spinner.setSelection(1);
        waitUntil(() -> true);
        // The flag doesn't stick: the next position set by code reports false again.
        spinner.programmaticallySetPosition(3, false);
        waitUntil(() -> true);

        assertEquals(Arrays.asList("2:false", "1:true", "3:false"), picks);
    }

    // --- AccelerometerManager ---

    @Test
    public void aHardShakeTriggersOnceAndAGentleMoveNever() {
        // The shadow manager is given an accelerometer for AccelerometerManager to find;
        // isSupported is called before startListening.
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(sensor);
        int[] shakes = {0};
        AccelerometerManager.isSupported(app());
        AccelerometerManager.startListening(() -> shakes[0]++);
        try {
            // A reading of magnitude 13 (3, 4, 12) doesn't count as a shake.
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{3f, 4f, 12f}).build());
            assertEquals(0, shakes[0]);
            // Two strong readings in opposite directions, of magnitude about 26.9 and 27.9, count
            // as one shake, not two.
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{20f, 15f, 9.8f}).build());
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{-22f, -14f, 9.8f}).build());
            assertEquals(1, shakes[0]);
        } finally {
            // Stopped in finally because the listening is static and would outlast the test.
            AccelerometerManager.stopListening();
        }
    }

    // --- RemoteInteractor.getUserSummery, updateAvatar ---

    @Test
    public void userSummarySendsOnlyTheFiltersGivenAndAvatarTheVersionAsText() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the OS pick a free port. Each body is stored in arrival order, under a lock
        // because the handler runs on the server's thread.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/users/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                synchronized (bodies) { bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
            }
            // Every request gets the same empty page, which is enough for a callback to fire.
            byte[] answer = "{\"count\":0,\"results\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/users/";
            int[] answers = {0};
            // Counts success and failure alike, so each wait ends once the call is answered either
            // way.
            IRemoteCallback cb = new IRemoteCallback() {
                public void onRemoteSuccess(Object r) { answers[0]++; }
                public void onRemoteFailure(String m, int code) { answers[0]++; }
            };
            // Only the non-null filters go into the body: skill and distance, passed as strings,
            // arrive as JSON numbers, alongside latitude and longitude.
            new RemoteInteractor<HomeItemEntity>().getUserSummery(null, "7", "5", null, "35.7", "51.4", null, url, cb);
            waitUntil(() -> answers[0] == 1);
            new RemoteInteractor<HomeItemEntity>().getUserSummery(null, null, null, null, null, null, null, url, cb);
            waitUntil(() -> answers[0] == 2);

            JSONObject first = new JSONObject(bodies.get(0));
            assertEquals(4, first.length());
            assertEquals(7, first.get("skill"));
            assertEquals(5, first.get("distance"));
            assertEquals(35.7, first.getDouble("latitude"), 0);
            assertEquals(51.4, first.getDouble("longitude"), 0);
            // With every filter null, the body is an empty object.
            assertEquals("{}", bodies.get(1));

            // Set so that updateAvatar adds them as a text part next to the file.
            PV.pName = "version_code";
            PV.pNumber = "12";
            new RemoteInteractor<UserDetailEntity>().updateAvatar(url + "1/update/",
                    MultipartBody.Part.createFormData("avatar", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1})), cb);
            waitUntil(() -> answers[0] == 3);
            assertTrue(bodies.get(2).contains("name=\"version_code\""));
            // The version_code part holds 12 as its value, right after the blank line that ends
            // the multipart headers.
            assertTrue(bodies.get(2).contains("\r\n\r\n12\r\n"));
        } finally {
            http.stop(0);
        }
    }
}
