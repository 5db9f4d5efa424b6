/*
 * Sets up process-wide state when the app starts. It loads four typefaces into PV, restores the
 * token, saved home data and domain through PrefManager, builds the API services and starts
 * OneSignal push handling. It then asks the home endpoint for version and domain data. On a
 * successful reply it saves the domain, rebuilds PV.apiService, keeps the reply in PV.zendatroHome
 * and broadcasts the "home" action. Opening a notification brings MainActivity forward with a
 * Notification extra.
 */
package com.zendatro.android.skill;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.rest.ApiClient;
import com.zendatro.android.skill.rest.ApiInterface;
import com.zendatro.android.skill.restZendatro.ZendatroApiClient;
import com.zendatro.android.skill.restZendatro.ZendatroApiInterface;
import com.zendatro.android.skill.restZendatro.EntitiesZendatro.HomeEntity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyApplication extends Application {

        ZendatroApiInterface zendatroService;
        PrefManager pref;

    /**
     * The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
     * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
     */
    private OneSignal.NotificationOpenedHandler openedHandler = new OneSignal.NotificationOpenedHandler() {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            Intent intent=new Intent(getApplicationContext(),MainActivity.class);
            intent.putExtra("Notification",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    };
    private OneSignal.NotificationReceivedHandler receivedHandler = new OneSignal.NotificationReceivedHandler() {
        @Override
        public void notificationReceived(OSNotification notification) {


        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded once into static PV fields, before any activity is created.
        PV.face_bold = Typeface.createFromAsset(getAssets(), "Fonts/IRANSansMobile_Bold.ttf");
        PV.face_normal = Typeface.createFromAsset(getAssets(), "Fonts/IRANSansMobile_Medium.ttf");
        PV.face_light = Typeface.createFromAsset(getAssets(), "Fonts/IRANSansMobile_Light.ttf");
        PV.face_ultralight = Typeface.createFromAsset(getAssets(), "Fonts/IRANSansMobile_UltraLight.ttf");

        pref = new PrefManager(getApplicationContext());
        pref.getDomain();
        PV.token = pref.getToken();
        // PV.home is replaced only when a saved value exists; otherwise PV keeps its own value.
        if (pref.getHome() != null)
            PV.home = pref.getHome();

        // Built here from the stored state, and built again in the home callback after PV.URL
        // changes.
        PV.apiService = ApiClient.getClient().create(ApiInterface.class);
        zendatroService = ZendatroApiClient.getClient().create(ZendatroApiInterface.class);

        //One Signal
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .setNotificationOpenedHandler(openedHandler)
                .setNotificationReceivedHandler(receivedHandler)
                .init();

        // Called last, so the service, preferences and handlers above are ready before any
        // response arrives.
        callHomeService();

    }

    private void callHomeService() {

        // The home request sends the version and bundle numbers with the device's Android ID, SDK
        // level and model; the package name is a fixed string rather than one read from the
        // context.
        String android_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String deviceName = Build.MODEL;
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        String packageName = "com.zendatro.android.skill";

        Call<HomeEntity> headerCall = zendatroService.home(PV.versionNumber, PV.bundleNumber, packageName, android_id, osVersion, deviceName);


        headerCall.enqueue(new Callback<HomeEntity>() {
            @Override
            public void onResponse(Call<HomeEntity> call, Response<HomeEntity> response) {

                if (response.isSuccessful()){

                    HomeEntity homeEntity = response.body();


                    // An exception while reading the reply, such as a missing software_version,
                    // skips the remaining steps, including the broadcast; unsuccessful or failed
                    // calls change nothing.
                    try {

                        PV.pName = homeEntity.software_version.parameter_name;
                        PV.pNumber = String.valueOf(homeEntity.software_version.parameter_number);
                        PV.URL = homeEntity.software_version.domain;

                        pref.setDomain(PV.URL);

                        PV.apiService = ApiClient.getClient().create(ApiInterface.class);


                        PV.zendatroHome = homeEntity;

                        // Sent only after PV.zendatroHome is set, so receivers can read the new
                        // home data.
                        final String ACTION = "home";
                        Intent intent = new Intent(ACTION);
                        sendBroadcast(intent);

                    }catch (Exception e){

                    }

                }

            }

            @Override
            public void onFailure(Call<HomeEntity> call, Throwable t) {

            }
        });

    }


}
