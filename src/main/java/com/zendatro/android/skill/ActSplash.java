/*
 * Splash screen that waits for a start signal, checks the saved token and loads the home data
 * before choosing the next screen. start runs at most once: it is triggered directly in onCreate,
 * by a "home" broadcast or by a 5-second timeout, and it cancels any pending timeout. checkToken
 * goes to loadHome(false) without a token; otherwise it verifies the token with device details. A
 * 4xx reply on that check leads to the signed-out path, while other failures are retryable.
 * loadHome stores the response, persists it when signed in and opens MainActivity or Login;
 * failures go through askRetry, whose retry restarts from checkToken.
 */
package com.zendatro.android.skill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.GetTokenEntity;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class ActSplash extends BaseActivity {

    /**
     * Milliseconds to wait for the "home" broadcast before starting anyway.
     */
    static final int PROJECT_SERVER_TIMEOUT = 5000;
    /**
     * Guards start so the broadcast, the timeout and the direct call together run checkToken only
     * once.
     */
    boolean started = false;
    Handler handler = new Handler();

    BroadcastReceiver callhome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            start();
        }
    };

    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Registered before the branch so a broadcast during the wait is caught; it is
        // unregistered in onDestroy.
        registerReceiver(callhome, new IntentFilter("home"));
        // If the value checked here is already set, start right away; otherwise wait for the
        // broadcast or the timeout, whichever comes first.
        if (PV.zendatroHome != null)
            start();
        else
            handler.postDelayed(timeout, PROJECT_SERVER_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timeout);
        unregisterReceiver(callhome);
    }

    private void start() {
        if (started)
            return;
        started = true;
        handler.removeCallbacks(timeout);
        checkToken();
    }

    private void checkToken() {
        String token = prefManager.getToken();
        // A missing or empty token means not signed in; loadHome(false) also clears the stored
        // token, mobile and home data.
        if (token == null || token.equals("")) {
            loadHome(false);
            return;
        }
        PV.token = token;
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String device_model = Build.MODEL + " " + Build.DEVICE;
        String sdk = String.valueOf(Build.VERSION.SDK_INT);

        new RemoteInteractor<GetTokenEntity>().verifyToken(android_id, sdk, device_model, new IRemoteCallback<GetTokenEntity>() {
            @Override
            public void onRemoteSuccess(GetTokenEntity response) {
                // A returned token replaces the stored one through setToken; a null token keeps
                // the old one.
                if (response.token != null)
                    prefManager.setToken(response.token);
                loadHome(true);
            }

            @Override
            public void onRemoteFailure(String errorMessage, int errorCode) {
                // Status 400–499 drops to the signed-out path, e.g. 401 ends on Login, while 500
                // or any other code asks to retry.
                if (errorCode >= 400 && errorCode < 500)
                    loadHome(false);
                else
                    askRetry(errorMessage);
            }
        });
    }

    private void loadHome(final boolean signedIn) {
        if (!signedIn)
            prefManager.logout();
        new RemoteInteractor<HomeDataEntity>().getHome(new IRemoteCallback<HomeDataEntity>() {
            @Override
            public void onRemoteSuccess(HomeDataEntity response) {
                PV.home = response;
                // Only signed-in sessions keep a persisted copy of the home data.
                if (signedIn)
                    prefManager.setHome();
                startActivity(new Intent(context, signedIn ? MainActivity.class : Login.class));
                // finish removes the splash so Back does not return to it.
                finish();
            }

            @Override
            public void onRemoteFailure(String errorMessage, int errorCode) {
                askRetry(errorMessage);
            }
        });
    }

    private void askRetry(String message) {
        // Avoids showing a dialog for an activity that is already going away.
        if (isFinishing())
            return;
        MsgBox.show(context, message + " آیا مجددا سعی می کنید؟", new MsgBoxEvent() {
            @Override
            public void onAnswerMsgBox(MsgBox.MsgResult result) {
                // Retry restarts from checkToken even when only loadHome failed, so the token is
                // verified again.
                if (result == MsgBox.MsgResult.RETRY)
                    checkToken();
                else
                    finish();
            }
        }, MsgBox.MsgButton.RETRY_CANCEL);
    }
}
