package com.zendatro.android.skill;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start: the backend stand-in is up (AppTestBase), the app points at it through the
 * zendatro.url and skill.url settings, and its launcher, ActSplash, runs under Robolectric with
 * MyApplication. Each screen the app opens is followed, and the one it comes to is printed.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    @Test
    public void run() {
        Activity screen = start(ActSplash.class, null);
        Intent next;
        // Follows each screen the current one starts. The loop ends when waitForNext gives null,
        // that is, when nothing more was started within the wait.
        while ((next = waitForNext(screen)) != null)
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
    }

    private static Intent waitForNext(Activity screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(screen)) != null, 5000);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The started class is taken to be an Activity; the cast is unchecked.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
