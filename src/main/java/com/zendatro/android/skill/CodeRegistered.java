/*
 * Screen where the user types a four-digit verification code for the mobile number passed in the
 * "mobile" extra. Each box moves focus forward once it holds one character, and the DEL key
 * listeners, with their counters, move focus back. The code is sent through getToken when box four
 * changes while all four are full, or when Enter is pressed. A 60-second countdown runs from
 * creation; after it, the resend link appears and calls login to request a new code and restart
 * the timer. A successful token request stores the session, tags the push user and replaces this
 * screen with MainActivity.
 */
package com.zendatro.android.skill;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.GetTokenEntity;
import com.zendatro.android.skill.entities.LoginEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.onesignal.OneSignal;

import java.util.concurrent.TimeUnit;

public class CodeRegistered extends BaseActivity {

    private PersianTextview title;
    private PersianTextview enterCode;
    private PersianEditedText digitOne,digitTwo,digitThree,digitFour;
    private Button enter;
    /**
     * counterDigitTwo, counterDigitThree and counterDigitFour count DEL events on their box. A box
     * whose counter is 1, because auto-advance just reached it, needs two more DEL events before
     * focus moves back; a box at 0 that is empty moves back on the first one.
     */
    private int counterDigitTwo;
    private int counterDigitThree;
    Intent intent;
    private PersianTextview  txttimer,txtresend;
    PersianTextview txterror;

     /**
      * Created and started during field initialization, so the countdown begins when the activity
      * object is constructed, before onCreate. Each tick shows minutes and remaining seconds
      * without zero padding, e.g. 45000 ms gives "0 : 45" and 5000 ms gives "0 : 5".
      */
     CountDownTimer timer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            txttimer.setText("" + String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
            );
        }

        // When the minute is up, the countdown gives way to the resend link.
        public void onFinish()
        {
            txttimer.setVisibility(View.GONE);
            txtresend.setVisibility(View.VISIBLE);
        }
    }.start();

    private int counterDigitFour=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_registered);

        title = (PersianTextview)findViewById(R.id.registered_code_title_tv);
        enterCode = (PersianTextview)findViewById(R.id.enter_code_tv);
        digitOne = (PersianEditedText)findViewById(R.id.code_digit_one_et);
        digitTwo = (PersianEditedText)findViewById(R.id.code_digit_two_et);
        digitThree = (PersianEditedText)findViewById(R.id.code_digit_three_et);
        digitFour = (PersianEditedText)findViewById(R.id.code_digit_four_et);
        enter = (Button)findViewById(R.id.enter_b);
        txttimer=(PersianTextview) findViewById(R.id.timer_tv);
        txterror=(PersianTextview)findViewById(R.id.txt_pass_error);
        txtresend=(PersianTextview) findViewById(R.id.resend);


        digitOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // One character completes the box. Setting counterDigitTwo to 1 keeps a DEL on the
                // still-empty second box from jumping back at once.
                if(digitOne.getText().toString().length() == 1) {
                    counterDigitTwo = 1;
                    digitTwo.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        digitTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                if(digitTwo.getText().toString().length() == 1) {
                    // Filling box two clears its own counter and arms box three's counter the same
                    // way.
                    counterDigitTwo = 0;
                    counterDigitThree = 1;
                    digitThree.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        digitThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(digitThree.getText().toString().length() == 1) {
                    counterDigitThree = 0;
                    counterDigitFour = 1;
                    digitFour.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digitFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(digitFour.getText().toString().length() == 1)
                {
                    counterDigitFour = 0;
                }
                // Only this watcher checks for a full code, so submitting depends on a change in
                // box four; editing an earlier box afterwards needs the Enter button. Each change
                // to box four while all four hold one character sends another request.
                if(
                        digitOne.getText().length() == 1
                        && digitTwo.getText().length() == 1
                        && digitThree.getText().length() == 1
                        && digitFour.getText().length() == 1
                        )
                {
                    String str = digitOne.getText().toString() + digitTwo.getText().toString() + digitThree.getText().toString() + digitFour.getText().toString();
                    getToken(getIntent().getStringExtra("mobile"),str);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        digitTwo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // No key action is checked here, so the press and the release of DEL each count as
                // an event. Trace: with the counter at 1 and the box empty, the first event makes
                // it 2 and the second makes it 3, so focus moves to box one and the counter resets
                // to 0. Returning false lets the box still delete its character.
                if(keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if(counterDigitTwo == 0 && digitTwo.getText().toString().length()==0)
                    {
                        digitOne.requestFocus();
                    }
                    else
                    {
                        counterDigitTwo++;
                        if(counterDigitTwo == 3) {
                            digitOne.requestFocus();
                            counterDigitTwo = 0;
                        }

                    }
                }
                return false;
            }
        });
        digitThree.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same scheme as box two, one level down: backs off to box two.
                if(keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if(counterDigitThree == 0 && digitThree.getText().toString().length()==0)
                    {
                        digitTwo.requestFocus();
                    }
                    else
                    {
                        counterDigitThree++;
                        if(counterDigitThree == 3) {
                            digitTwo.requestFocus();
                            counterDigitThree = 0;
                        }

                    }
                }
                return false;
            }
        });
        digitFour.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same scheme again, backing off to box three.
                if(keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if(counterDigitFour == 0 && digitFour.getText().toString().length()==0)
                    {
                        digitThree.requestFocus();
                    }
                    else
                    {
                        counterDigitFour++;
                        if(counterDigitFour == 3) {
                            digitThree.requestFocus();
                            counterDigitFour = 0;
                        }

                    }
                }
                return false;
            }
        });

        digitFour.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);

        setOnClicks();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update views of a destroyed screen.
        timer.cancel();
    }

    private void setError(String errotText) {
        txterror.setText(errotText);

    }
    /**
     * Sends the code with the mobile number and device identity: the Android ID, the model and
     * device names joined by a space, and the SDK level as text. The loading indicator is shown
     * first and dismissed in both callbacks.
     */
    private void getToken(final String mobile,String Code)
    {
        Loading.show(context);
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String device_model = android.os.Build.MODEL + " " + android.os.Build.DEVICE;
        String sdk = String.valueOf(Build.VERSION.SDK_INT);

        new RemoteInteractor<>().getToken(Code,mobile,android_id,sdk,device_model, new IRemoteCallback<GetTokenEntity>()
                {
                    @Override
                    public void onRemoteSuccess(GetTokenEntity login) {
                        Loading.dismiss();
                        // On success, the user, token and mobile are saved before MainActivity
                        // starts; finish removes this screen so Back does not return to code
                        // entry.
                        PV.home.data.user=login.user;
                        prefManager.setToken(login.token);
                        prefManager.setmobile(mobile);
                        prefManager.setHome();


                        // Tags the push subscription with the user's uuid.
                        OneSignal.sendTag("user_id", login.user.uuid);
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onRemoteFailure(String error, int errorCode) {
                        Loading.dismiss();

                        // On failure, the server message is shown and the entered digits stay, so
                        // the user can correct them and send again.
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                    }
                }
        );
    }

    private void setOnClicks()
    {
        txtresend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                login(getIntent().getStringExtra("mobile"));
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String str = digitOne.getText().toString() + digitTwo.getText().toString() + digitThree.getText().toString() + digitFour.getText().toString();
                // Empty boxes add nothing to the joined string. If only the digits 1 and 2 are
                // entered, "12" has length 2 and the error is shown.
                if (str.length() != 4) {
                    setError("کد تایید را کامل وارد کنید");
                    return;
                }
                getToken(getIntent().getStringExtra("mobile"),str);
            }
        });
    }

    /**
     * Asks the server to send a new code for the same number.
     */
    private void login(final String mobile)
    {
        Loading.show(context);
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String device_model = android.os.Build.MODEL + " " + android.os.Build.DEVICE;
        String sdk = String.valueOf(Build.VERSION.SDK_INT);

        new RemoteInteractor<>().loginUser(mobile,android_id,sdk,device_model, new IRemoteCallback<LoginEntity>()
                {
                    @Override
                    public void onRemoteSuccess(LoginEntity login) {
                        Loading.dismiss();
                        // On success the countdown restarts from 60 seconds and the resend link
                        // hides again; on failure the link stays visible for another try.
                        timer.start();
                        txttimer.setVisibility(View.VISIBLE);
                        txtresend.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRemoteFailure(String error, int errorCode) {
                        Loading.dismiss();

                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                    }
                }
        );
    }
}
