/*
 * Login screen where the user either enters a mobile number or continues as a guest. The send
 * button checks the entered length, passes the text through PV.Persian2English and calls login.
 * That method sends the number with the device id, model and SDK level, then opens CodeRegistered
 * with the number on success. The guest button opens MainActivity with an isGuest flag instead.
 * Both paths finish this activity.
 */
package com.zendatro.android.skill;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.LoginEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class Login extends BaseActivity {

    private Button sendCode;
    private PersianEditedText phoneNumber;
    private PersianTextview guestEnter;
    private PersianTextview error_tell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        phoneNumber = (PersianEditedText)findViewById(R.id.pin_et);
        guestEnter = (PersianTextview)findViewById(R.id.guest_enter_tv);
        sendCode = (Button)findViewById(R.id.send_code_b);
        error_tell = (PersianTextview)findViewById(R.id.txt_tell_error);

        setOnClicks();


    }

    private void setOnClicks()
    {
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the character count is checked, so any 11 characters pass; a shorter entry
                // shows an error message and stops here.
                if(phoneNumber.getText().length() < 11)
                {
                    setError("شماره همراه خود را کامل وارد کنید");
                    return;
                }

                login(PV.Persian2English(phoneNumber.getText().toString()));

            }
        });

        guestEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("isGuest",true);
                startActivity(intent);
                // Finishing removes the login screen, so back does not return to it.
                finish();
            }
        });
    }

    private void setError(String error)
    {
        error_tell.setText(error);
    }

    private void login(final String mobile)
    {
        // The dialog opened here is dismissed in both callbacks.
        Loading.show(context);

        // The device is identified to the server by its ANDROID_ID.
        String mDeviceId = Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        // Model and device codename are joined with a single space.
        String deviceName = android.os.Build.MODEL+" "+android.os.Build.DEVICE;
        String os_version = String.valueOf(Build.VERSION.SDK_INT);
        RemoteInteractor mRemoteInteractor = new RemoteInteractor();

                mRemoteInteractor.loginUser(mobile, mDeviceId,os_version, deviceName, new IRemoteCallback<LoginEntity>() {
                    @Override
                    public void onRemoteSuccess(LoginEntity loginEntity) {
                        Loading.dismiss();

                        Intent intent = new Intent(context, CodeRegistered.class);
                        // The converted number goes to the next screen; the parameter is final so
                        // the callback can read it.
                        intent.putExtra("mobile",mobile);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onRemoteFailure(String errorMessage, int errorCode) {
                        Loading.dismiss();
                        // The server's error text is shown briefly and the user stays here to try
                        // again.
                        Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
