/*
 * On a fresh install, the splash must next open Login. Before that it must have set PV.URL to the
 * test server and filled PV.home with home data that has url_users but no user.
 */
package com.zendatro.android.skill;

import android.content.Intent;

import com.zendatro.android.skill.Classes.PV;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class StartTest extends AppTestBase {

    @Test
    public void newInstallGoesFromSplashToLoginWithHomeDataFromStandIn() {
        ActSplash splash = start(ActSplash.class, null);
        Intent[] next = new Intent[1];
        // The one-slot array lets the polling lambda keep the intent it found.
        waitUntil(() -> (next[0] = nextStarted(splash)) != null);

        assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
        assertEquals(server.baseUrl(), PV.URL);
        assertNotNull(PV.home.data.url_users);
        assertNull(PV.home.data.user);
    }
}
