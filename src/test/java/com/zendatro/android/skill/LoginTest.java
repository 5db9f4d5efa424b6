/*
 * Checks that a mobile number too short for the login screen shows an inline error, asks the
 * server for no code and starts no further activity.
 */
package com.zendatro.android.skill;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTestBase {

    @Test
    public void shortMobileShowsErrorAndSendsNothing() {
        Login login = start(Login.class, null);
        ((TextView) login.findViewById(R.id.pin_et)).setText("0912345");
        ((Button) login.findViewById(R.id.send_code_b)).performClick();

        assertEquals("شماره همراه خود را کامل وارد کنید", ((TextView) login.findViewById(R.id.txt_tell_error)).getText().toString());
        // Seven digits is too short, so the server must hold no code for that number.
        assertNull(server.lastCode("0912345"));
        assertNull(nextStarted(login));
    }
}
