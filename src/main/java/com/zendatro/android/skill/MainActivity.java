/*
 * Runs the main screen: a drawer menu, a bottom navigation bar and an online switch, with the
 * pages themselves opened through inherited load methods. onCreate binds the views, runs the
 * update check when PV.zendatroHome is set, asks for location and storage permissions, starts
 * LocationSender when location is allowed and it is not already running, registers a receiver for
 * the "home" broadcast and picks the first page. initData redraws the drawer from PV.home.data on
 * every resume and page change, and onPageSelected also recolors the bottom bar. Toggling the
 * switch asks the server for the new online state and either stores the reply or flips the switch
 * back.
 */
package com.zendatro.android.skill;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.OnlineEntity;
import com.zendatro.android.skill.enums.SelectedPage;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.services.LocationSender;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import vn.luongvo.widget.iosswitchview.SwitchView;

public class MainActivity extends BaseActivity {


    //**********************Variables and Constants**********************

    DrawerLayout drawer;
    /**
     * Badge for the unread notification count; initData hides it when the count is zero or less.
     */
    PersianTextview notification_counter;
    PersianTextview username, version;
    CircleImageView avatar;
    /**
     * Mirrors user.is_online; every setChecked call in this class detaches onOnline first, so only
     * user taps reach the server.
     */
    SwitchView readyWork;
    PersianTextview home, category, addSkill, profile;
    /**
     * Colored strip that follows the online state; guests never see it because initData sets it to
     * GONE.
     */
    LinearLayout stateBar;

    //**********************Methods**********************

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Walks every running service and compares fully qualified class names, so it returns true
        // only when a service of exactly that class is listed; Integer.MAX_VALUE asks for the list
        // with no size limit.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.drawer_activity);

        avatar = (CircleImageView) findViewById(R.id.menu_avatar);
        notification_counter = (PersianTextview) findViewById(R.id.menu_notif_count);

        username = (PersianTextview) findViewById(R.id.menu_username);
        version = (PersianTextview) findViewById(R.id.menu_version);

        readyWork = (SwitchView) findViewById(R.id.switchview);
        stateBar = (LinearLayout) findViewById(R.id.state_bar);

        profile = (PersianTextview) findViewById(R.id.profile);
        addSkill = (PersianTextview) findViewById(R.id.add_skill);
        category = (PersianTextview) findViewById(R.id.category);
        home = (PersianTextview) findViewById(R.id.home_bottom);

        // The same update check runs again whenever a "home" broadcast reaches callhome.
        if (PV.zendatroHome != null)
            checkHomeService();

        // The handlers use drawer and notification_counter, so they are attached only after those
        // views are bound above.
        setOnclicks();

        // If location is not yet granted, request code 100 is answered in
        // onRequestPermissionsResult, which starts LocationSender there. If it is already granted,
        // the service is started here unless it is already running.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            if (!isMyServiceRunning(LocationSender.class))
                startService(new Intent(this, LocationSender.class));
        }

        // Nothing in onRequestPermissionsResult reacts to request code 200, so the outcome of this
        // request is not acted on in this class.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }

        // The receiver lives for the activity's lifetime and is removed in onDestroy; registering
        // it once per onCreate keeps the pair balanced.
        IntentFilter filter = new IntentFilter("home");
        registerReceiver(callhome, filter);

        // A newly registered user opens the profile form first, unless the launching intent marks
        // a guest. For example, isNewRegistered() true with isGuest false opens the profile form,
        // while isGuest true opens the main page even for a new user.
        if (isNewRegistered() && !getIntent().getBooleanExtra("isGuest", false)) {
            loadProfileOne();
        } else {
            loadMainPage();
        }
        // The Notification extra opens the notification page after the first page has been chosen.
        if (getIntent().getBooleanExtra("Notification", false)) {
            loadNotification();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled. grantResults[0] belongs to ACCESS_FINE_LOCATION, the
        // first permission requested, and an empty array from a cancelled request is treated as a
        // denial and shows the message box.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (!isMyServiceRunning(LocationSender.class))
                    startService(new Intent(this, LocationSender.class));
            } else {
                MsgBox.show(context, "در صورتی که متخصص هستید با رد دسترسی جی پی اس در نقشه و جستجو ها مشاهده نمی شوید", null, MsgBox.MsgButton.OK);
            }
        }
    }

    /**
     * Refreshes the drawer header and status controls from PV.home.data; it runs on every onResume
     * and onPageSelected, so values changed elsewhere appear on the next call. Any exception, such
     * as PV.home being null, ends the method early and leaves the remaining views as they were.
     */
    private void initData() {
        try {
            // Guests lose the switch, the notification entry, profile editing and the account-only
            // entries, and the exit text is replaced; menu_exit's handler likewise sends guests to
            // Login rather than logging out.
            if (isGuestUser()) {
                readyWork.setVisibility(View.INVISIBLE);
                findViewById(R.id.title_ready_work).setVisibility(View.INVISIBLE);
                findViewById(R.id.notification).setVisibility(View.INVISIBLE);
                findViewById(R.id.menu_edit_profile).setVisibility(View.INVISIBLE);
                findViewById(R.id.menu_last_seen).setVisibility(View.GONE);
                findViewById(R.id.menu_favorite).setVisibility(View.GONE);
                findViewById(R.id.menu_incoming_call).setVisibility(View.GONE);
                findViewById(R.id.menu_invite).setVisibility(View.GONE);
                PersianTextview pt = (PersianTextview) findViewById(R.id.exit);
                pt.setText("ثبت نام");
                findViewById(R.id.state_bar).setVisibility(View.GONE);
                findViewById(R.id.menu_premium).setVisibility(View.GONE);

            }

            // The drawer is locked shut for a newly registered user, so the menu can be reached
            // only once the profile no longer counts as new.
            if (isNewRegistered()) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            // The count text is written even when the badge ends up hidden: a count of 3 shows
            // "3", while 0 hides the badge.
            notification_counter.setText(String.valueOf(PV.home.data.notification_unread_count));
            if (PV.home.data.notification_unread_count > 0) {
                notification_counter.setVisibility(View.VISIBLE);
            } else {
                notification_counter.setVisibility(View.GONE);
            }

            // Name, avatar and switch are updated only when a user object is present.
            if (PV.home.data.user != null) {
                username.setText(PV.home.data.user.first_name + " " + PV.home.data.user.last_name);
                // A null or empty avatar URL leaves the current image in place; otherwise Glide
                // loads the URL and shows the placeholder until the image arrives.
                if (PV.home.data.user.avatar != null && !PV.home.data.user.avatar.equals("")) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.placeholder);
                    Glide.with(this).setDefaultRequestOptions(requestOptions).load(PV.home.data.user.avatar).into(avatar);
                }

                // The listener is removed while the switch is set from stored data and attached
                // again afterwards, so this setChecked cannot reach onOnline and send a server
                // request.
                readyWork.setOnCheckedChangeListener(null);
                if (PV.home.data.user.is_online) {
                    stateBar.setBackgroundColor(Color.parseColor("#00D62E"));
                    readyWork.setChecked(true);
                } else {
                    stateBar.setBackgroundColor(Color.parseColor("#EC5546"));
                    readyWork.setChecked(false);
                }
                readyWork.setOnCheckedChangeListener(onOnline);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(callhome);
    }

    /**
     * Attaches the drawer entry handlers; most of them close the drawer and then open a page
     * through an inherited load method.
     */
    private void setOnclicks() {
        findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                // The unread count is zeroed locally before the page opens, so the next initData
                // keeps the badge hidden without waiting for new data.
                PV.home.data.notification_unread_count = 0;
                notification_counter.setVisibility(View.GONE);
                loadNotification();
            }
        });
        findViewById(R.id.menu_last_seen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadLastReview();
            }
        });
        findViewById(R.id.menu_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadBookmark();
            }
        });
        findViewById(R.id.menu_incoming_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadCalls();
            }
        });
        findViewById(R.id.menu_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadGuide();
            }
        });
        findViewById(R.id.menu_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadAboutUs();
            }
        });
        findViewById(R.id.menu_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadInvitePage();
            }
        });
        findViewById(R.id.menu_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                loadPremium();
            }
        });
        findViewById(R.id.menu_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests go straight to Login. Signed-in users confirm in a yes/no box, and only
                // YES calls prefManager.logout() and restarts at ActSplash. finish() closes this
                // activity so Back cannot return to it.
                if (isGuestUser()) {
                    Intent i = new Intent(context, Login.class);
                    startActivity(i);
                    finish();
                } else {
                    MsgBox.show(context, "آیا از برنامه خارج می شوید؟", new MsgBoxEvent() {
                        @Override
                        public void onAnswerMsgBox(MsgBox.MsgResult res) {

                            if (res == MsgBox.MsgResult.YES) {
                                prefManager.logout();
                                Intent i = new Intent(context, ActSplash.class);
                                startActivity(i);
                                finish();
                            }

                        }
                    }, MsgBox.MsgButton.YES_NO);
                }
            }
        });
        findViewById(R.id.menu_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit profile opens the form first and then closes the drawer, the reverse of the
                // other entries.
                loadProfileOne();
                drawer.closeDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * Reruns the update check for each "home" broadcast; its context parameter shadows the
     * inherited context field that checkHomeService uses.
     */
    BroadcastReceiver callhome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkHomeService();
        }
    };

    /**
     * Runs only on user toggles, since every programmatic setChecked here detaches it first. It
     * shows the loading overlay and calls setOnline, which receives only a callback, so the server
     * reply, not isChecked, decides the stored state.
     */
    SwitchView.OnCheckedChangeListener onOnline = new SwitchView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchView switchView, final boolean isChecked) {
            Loading.show(context);
            RemoteInteractor<OnlineEntity> remoteInteractor = new RemoteInteractor<>();
            remoteInteractor.setOnline(new IRemoteCallback<OnlineEntity>() {
                @Override
                public void onRemoteSuccess(OnlineEntity response) {
                    // The server's value is written to PV.home and prefManager.setHome() is called
                    // before the bar color is changed to match that value.
                    PV.home.data.user.is_online = response.data.is_online;
                    prefManager.setHome();
                    Loading.dismiss();
                    if (response.data.is_online) {
                        stateBar.setBackgroundColor(Color.parseColor("#00D62E"));
                    } else {
                        stateBar.setBackgroundColor(Color.parseColor("#EC5546"));
                    }
                }

                @Override
                public void onRemoteFailure(String msg, int status) {
                    Loading.dismiss();
                    // revert the switch without triggering this listener again
                    readyWork.setOnCheckedChangeListener(null);
                    readyWork.setChecked(!isChecked);
                    readyWork.setOnCheckedChangeListener(onOnline);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    // The bar follows the reverted switch: a failed attempt to go online
                    // (isChecked true) leaves the switch off and the bar in the offline color.
                    if (readyWork.isChecked()) {
                        stateBar.setBackgroundColor(Color.parseColor("#00D62E"));
                    } else {
                        stateBar.setBackgroundColor(Color.parseColor("#EC5546"));
                    }
                }
            });

        }
    };

    /**
     * Copies the version fields of PV.zendatroHome into PV.pName, PV.pNumber and PV.URL, then
     * shows the update dialog when is_update is set. A forced update makes the dialog
     * non-cancelable, so Back and outside taps cannot close it. The download button opens
     * update_link through ACTION_VIEW but leaves the dialog open. Any exception, such as a null
     * nested field, is shown as a toast with its message.
     */
    private void checkHomeService() {
        try {
            PV.pName = PV.zendatroHome.software_version.parameter_name;
            PV.pNumber = String.valueOf(PV.zendatroHome.software_version.parameter_number);
            PV.URL = PV.zendatroHome.software_version.domain;

            boolean show_it = PV.zendatroHome.about_us.show_it;
            if (PV.zendatroHome.software_version.is_update) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_update);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (PV.zendatroHome.software_version.is_force_update)
                    dialog.setCancelable(false);

                dialog.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(PV.zendatroHome.software_version.update_link));
                        startActivity(i);
                    }
                });
                dialog.show();
            }

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; the default handling runs only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else
            super.onBackPressed();
    }

    public void openMenu() {
        // Opens the drawer from the left edge, the same side every handler here closes.
        drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Click handler for the bottom bar, which picks a page by the clicked view's id. clearStack()
     * runs on every click, even when the page is then refused with a toast.
     */
    public void loadRegisterSkillFrag(View v) {
        clearStack();
        switch (v.getId()) {
            case R.id.home_bottom:
                if (isNewRegistered()) {
                    Toast.makeText(context, "ابتدا اطلاعات خود را در پروفایل تکمیل نمایید", Toast.LENGTH_SHORT).show();
                } else if (fm.getBackStackEntryCount() == 0) {
                    return;
                } else
                    loadMainPage();
                break;
            case R.id.category:
                if (isNewRegistered()) {
                    Toast.makeText(context, "ابتدا اطلاعات خود را در پروفایل تکمیل نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    loadCategory(true);
                }
                break;
            // Profile and add-skill check for a guest before checking new registration, so a guest
            // sees the sign-in message; home and category check only new registration.
            case R.id.profile:
                if (isGuestUser()) {
                    Toast.makeText(context, "برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", Toast.LENGTH_SHORT).show();
                } else if (isNewRegistered()) {
                    Toast.makeText(context, "ابتدا اطلاعات خود را در پروفایل تکمیل نمایید", Toast.LENGTH_SHORT).show();
                } else
                    loadMyDetail(PV.home.data.user);
                break;
            case R.id.add_skill:
                if (isGuestUser()) {
                    Toast.makeText(context, "برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", Toast.LENGTH_SHORT).show();
                } else if (isNewRegistered()) {
                    Toast.makeText(context, "ابتدا اطلاعات خود را در پروفایل تکمیل نمایید", Toast.LENGTH_SHORT).show();
                } else
                    loadProfileSkill();
                break;
        }

    }
    /**
     * Resets all four bottom items to white text and white-filtered icons, then grays only the
     * item that matches selected; a value that matches none leaves all four white. MULTIPLY with
     * white leaves the icon colors unchanged, while gray darkens them.
     */
    private void selectNavigationMenu(SelectedPage selected) {
        profile.setTextColor(Color.WHITE);
        category.setTextColor(Color.WHITE);
        addSkill.setTextColor(Color.WHITE);
        home.setTextColor(Color.WHITE);

        for (Drawable drawable : profile.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        }

        for (Drawable drawable : category.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        }
        for (Drawable drawable : addSkill.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        }
        for (Drawable drawable : home.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (selected == SelectedPage.PROFILE) {
            for (Drawable drawable : profile.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }

            profile.setTextColor(Color.GRAY);
        }
        if (selected == SelectedPage.CATEGORY) {
            for (Drawable drawable : category.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
            category.setTextColor(Color.GRAY);
        }
        if (selected == SelectedPage.ADD_SKILL) {
            for (Drawable drawable : addSkill.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
            addSkill.setTextColor(Color.GRAY);
        }
        if (selected == SelectedPage.HOME) {
            for (Drawable drawable : home.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
            home.setTextColor(Color.GRAY);
        }

    }
    /**
     * Called with the page that became active; moves the bottom bar highlight to it and refreshes
     * the drawer through initData.
     */
    @Override
    public void onPageSelected(SelectedPage selected) {
        super.onPageSelected(selected);
        selectNavigationMenu(selected);
        initData();

    }

}
