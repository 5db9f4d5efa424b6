/*
 * Home-screen fragment that shows a banner slider and a paged, swipeable list of user summaries
 * loaded from the server, plus a filter dialog and a shake gesture. bindUi reads the shared
 * PV.home data for banners and the first users URL, and loadUsers either replaces or appends
 * adapter content. The scroll listener then requests nextPage near the list end, with isLoading
 * blocking overlapping requests. The filter dialog gathers a skill from CategorySelection (request
 * code 100), a city, a rate and a distance, then swaps this fragment for a MainMap. A shake
 * accepted at most once per SHAKE_TIME_INTERVAL plays a sound, animates the list, calls the shake
 * endpoint and reloads the first page on success, while a left swipe dials a user and a right
 * swipe opens SMS.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.CityAdapter;
import com.zendatro.android.skill.Adapters.UserSummeryAdapter;
import com.zendatro.android.skill.Classes.AccelerometerManager;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.CustomView.RecyclerItemTouch;
import com.zendatro.android.skill.Map.MainMap;
import com.zendatro.android.skill.entities.CityEntity;
import com.zendatro.android.skill.entities.CityListEntity;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.PhoneEntity;
import com.zendatro.android.skill.entities.PointEntity;
import com.zendatro.android.skill.entities.ShakeEntity;
import com.zendatro.android.skill.entities.SkillEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.interfaces.OnUserActionListener;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.userdetail.FragUserContactInfo;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.views.BannerSlider;

/**
 * Serves as its own listener for shakes, item selection and swipes; its onRemoteSuccess and
 * onRemoteFailure implement the HomeItemEntity callback, while loadUsers supplies a separate
 * anonymous callback.
 */
public class MainPage extends BaseFragment implements AccelerometerManager.IAccelerometerListener, IRemoteCallback<HomeItemEntity>, OnUserActionListener, RecyclerItemTouch.RecyclerItemTouchHelperListener {
    /**
     * Kept across onCreateView calls, so returning from the back stack reuses the built view
     * without rebinding or reloading.
     */
    private View vRoot;
    private RemoteInteractor mRemoteInteractor;
    private BannerSlider slider;
    private RecyclerView recyclerHome;
    private ImageView ivMenu;
    private ProgressBar prgLoading;
    PersianTextview noItem;
    LinearLayoutManager layoutManager;
    /**
     * Refreshed from layoutManager on every scroll event and compared in the paging check.
     */
    int totalItemCount;
    int lastVisibleItem;
    UserSummeryAdapter userSummeryAdapter;
    /**
     * Built lazily on first showFilter and reused, so its widgets and selections persist between
     * openings.
     */
    Dialog dlgFilter;

    PersianTextview dlgDistance;
    PersianTextview dlgPath;
    SeekBar dlgSeek;
    PersianTextview dlgSubmit;
    /**
     * Skill parsed from the category screen's result and passed to MainMap on submit.
     */
    SkillEntity selectedSkill;
    /**
     * Category id from the same result; while null, submit refuses to proceed.
     */
    String selectedCategory = null;
    PointEntity selectedCity = null;
    /**
     * Passed to MainMap as strings; they keep these defaults until the rating bar or seek bar
     * changes.
     */
    String selectedRate = "5";
    String selectedDistance = "10";
    /**
     * URL of the next page from the last response; null stops paging.
     */
    String nextPage = null;
    /**
     * Set once a page request starts and cleared in both callbacks, so scroll events cannot queue
     * duplicate requests.
     */
    boolean isLoading = false;
    /**
     * Paging starts when the last fully visible position is within two of the item count, e.g. 10
     * items with position 8 visible gives 10 <= 8 + 2.
     */
    int visibleThreshold = 2;
    LinearLayout dlgCity;
    PersianTextview dlgCityName;
    RatingBar dlgRate;
    CityEntity currentCity;
    CityListEntity cityListEntity;

    /**
     * Milliseconds between accepted shakes, 60000 being one minute.
     */
    int SHAKE_TIME_INTERVAL = 60000;
    /**
     * Starts at 0, so the first shake always passes the interval check.
     */
    private long ShakeEventTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and all its setup are created only once per fragment instance.
        if (vRoot == null) {
            vRoot = inflater.inflate(R.layout.fragment_main_page, container, false);
            mRemoteInteractor = new RemoteInteractor();

            // Must run before the listeners below, because it assigns recyclerHome and
            // layoutManager.
            bindUi();

            recyclerHome.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                    // A list below 10 items never pages, so a short first page is treated as
                    // complete even if nextPage is set.
                    if (!isLoading && totalItemCount >= 10 && (totalItemCount <= lastVisibleItem + visibleThreshold)) {
                        if (nextPage != null) {
                            loadUsers(nextPage, false);
                            // loadUsers returns before the response arrives, so setting the flag
                            // here still covers the whole request.
                            isLoading = true;
                        }
                    }


                }
            });

            recyclerHome.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // Two helpers, each allowing one swipe direction and no dragging, both report to
            // onSwiped, which tells the directions apart.
            RecyclerItemTouch itemTouchHelperCallback = new RecyclerItemTouch(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerHome);

            RecyclerItemTouch itemTouchHelperCallback2 = new RecyclerItemTouch(0, ItemTouchHelper.RIGHT, this);
            new ItemTouchHelper(itemTouchHelperCallback2).attachToRecyclerView(recyclerHome);

            // The flag is cleared before the tips appear, so they show only once, after a first
            // registration, and never to guests.
            if(prefManager.getFirstRegister() && !isGuestUser()){
                prefManager.setFirstRegister(false);
                showTips();
            }
        }

        return vRoot;
    }

    /**
     * Non-cancelable dialog; only its OK button closes it and then starts the walkthrough.
     */
    private void showTips(){
        final Dialog dlgTips=new Dialog(activity);
        dlgTips.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgTips.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgTips.setContentView(R.layout.tips);
        dlgTips.setCancelable(false);

        LinearLayout ln=(LinearLayout)dlgTips.findViewById(R.id.ln);
        Display display=activity.getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        int width=size.x;
        int height=size.y;

        // Sized to 90% by 85% of the screen, e.g. 1080x1920 gives 972x1632.
        ln.setLayoutParams(new LinearLayout.LayoutParams((int)(width*.9),(int)(height*.85)));

        dlgTips.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgTips.dismiss();

                showWalkTrough();

            }
        });

        dlgTips.show();
    }

    /**
     * Treats the user as a guest when any link of PV.home.data.user is null, including when home
     * data was never loaded.
     */
    private boolean isGuestUser() {
        if (PV.home == null || PV.home.data == null || PV.home.data.user == null) {
            return true;
        }
        return false;
    }

    /**
     * Highlights the title view, then the filter button, in sequence; the listener reacts to no
     * events.
     */
    public void showWalkTrough() {
        new TapTargetSequence(activity)
                .targets( TapTarget.forView(vRoot.findViewById(R.id.title), "لرزاندن",  "با تکان دادن گوشی می توانید خود را در لیست اسکیل بالا بیاورید")
                        ,TapTarget.forView(vRoot.findViewById(R.id.filter), "فیلتر", "با این دکمه می توانید افراد مورد نظر خود را جستجو کنید")

                )
                .listener(new TapTargetSequence.Listener() {
                    // This listener will tell us when interesting(tm) events happen in regards
                    // to the sequence
                    @Override
                    public void onSequenceFinish() {
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }
                }).start();
    }

    /**
     * Receives the category screen's result; dlgPath already exists because that screen is only
     * launched from the filter dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the startActivityForResult call in showFilter; a cancelled
        // result leaves prior selections unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            selectedCategory = data.getStringExtra("id");
            // The skill arrives as a JSON string extra and is rebuilt with Gson.
            selectedSkill = new Gson().fromJson(data.getStringExtra("skill"), SkillEntity.class);
            dlgPath.setText(path);
        }
    }

    /**
     * Pick-list dialog sized 80% by 70% of the screen; each row's tag holds its CityEntity, read
     * back on click.
     */
    private void showCities(ArrayList<CityEntity> cities) {
        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_selectlocation);
        // Keeps the display on while the dialog is shown.
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout ln = (LinearLayout) dlg.findViewById(R.id.ln);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ln.setLayoutParams(new LinearLayout.LayoutParams((int) (width * .8), (int) (height * 0.7)));

        ListView lst = (ListView) dlg.findViewById(R.id.lst);
        lst.setAdapter(new CityAdapter(activity, cities, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();

                currentCity = (CityEntity) view.getTag();
                // Updates both the displayed city and the point later sent to MainMap.
                selectedCity=currentCity.point;
                dlgCityName.setText(currentCity.title);
            }
        }));

        dlg.show();
    }

    /**
     * First call builds and wires the dialog; later calls only show it again with earlier
     * selections intact.
     */
    private void showFilter() {
        if (dlgFilter == null) {
            dlgFilter = new Dialog(getContext());
            dlgFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgFilter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dlgFilter.setContentView(R.layout.dialog_filter);
            dlgFilter.setCancelable(true);

            dlgDistance = (PersianTextview) dlgFilter.findViewById(R.id.description_distance);
            dlgPath = (PersianTextview) dlgFilter.findViewById(R.id.path);
            dlgSeek = (SeekBar) dlgFilter.findViewById(R.id.distance);
            dlgRate = (RatingBar) dlgFilter.findViewById(R.id.rate);
            dlgSubmit = (PersianTextview) dlgFilter.findViewById(R.id.submit_filter);
            dlgCity = (LinearLayout) dlgFilter.findViewById(R.id.cities);
            dlgCityName = (PersianTextview) dlgFilter.findViewById(R.id.city_name);

            LinearLayout ln = (LinearLayout) dlgFilter.findViewById(R.id.ln);


            // Requires a non-empty city list. The first city is the fallback, and the last city
            // flagged is_default wins, e.g. flags at indices 1 and 3 select index 3.
            if (currentCity == null) {
                currentCity = PV.home.data.city.get(0);
                for (int i = 0; i < PV.home.data.city.size(); i++) {
                    if (PV.home.data.city.get(i).is_default) {

                        currentCity = PV.home.data.city.get(i);
                    }
                }
            }

            // Runs only while the dialog is built; later city changes come from showCities.
            selectedCity=currentCity.point;
            dlgCityName.setText(currentCity.title);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            // Width is 80% of the screen; height wraps the content.
            ln.setLayoutParams(new LinearLayout.LayoutParams((int) (width * .8), LinearLayout.LayoutParams.WRAP_CONTENT));

            dlgCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showCities(PV.home.data.city);
                }
            });

            dlgFilter.findViewById(R.id.choose_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, CategorySelection.class);
                    // The result returns through onActivityResult with this same code, 100.
                    startActivityForResult(intent, 100);
                }
            });

            dlgRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // The rating is truncated to an integer, e.g. 3.5 becomes "3".
                    selectedRate = String.valueOf((int) v);
                }
            });

            dlgSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // The label and selectedDistance track the seek bar value in kilometres.
                    dlgDistance.setText("تا " + i + " کیلومتر");
                    selectedDistance = String.valueOf(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            dlgSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A category must be chosen first; otherwise a message box appears and the
                    // dialog stays open.
                    if (selectedCategory == null) {
                        MsgBox.show(activity, "دسته بندی مورد نظر را انتخاب کنید");
                    } else {

                        // The path text shown in the dialog is passed on as the address.
                        loadUsersFilter(selectedSkill, dlgPath.getText().toString(), selectedCity);

                        dlgFilter.dismiss();

                    }
                }
            });
        }

        dlgFilter.show();
    }

    /**
     * Requires PV.home.data with sliders and url_users to be present, since both are read directly
     * here.
     */
    private void bindUi() {


        ivMenu = (ImageView) vRoot.findViewById(R.id.menu);
        slider = (BannerSlider) vRoot.findViewById(R.id.banner_slider);
        recyclerHome = (RecyclerView) vRoot.findViewById(R.id.recycler);
        prgLoading = (ProgressBar) vRoot.findViewById(R.id.prg_loading);
        noItem = (PersianTextview) vRoot.findViewById(R.id.no_item);
        userSummeryAdapter = new UserSummeryAdapter(true, this);

        vRoot.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showFilter();
            }
        });


        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity) activity).openMenu();
            }
        });


        // Posted so the slider has been measured; its height becomes half its width, e.g. 1080
        // gives 540 for a 2:1 banner.
        slider.post(new Runnable() {
            @Override
            public void run() {
                int height = slider.getMeasuredWidth() / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                slider.setLayoutParams(params);
            }
        });

        List<Banner> remoteBanners = new ArrayList<>();
        // Each slider's image URL becomes one RemoteBanner, in server order.
        for (int i = 0; i < PV.home.data.sliders.size(); i++) {
            remoteBanners.add(new RemoteBanner(PV.home.data.sliders.get(i).image));
        }
        slider.setBanners(remoteBanners);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerHome.setLayoutManager(layoutManager);
        recyclerHome.setAdapter(userSummeryAdapter);

        // First page load, replacing any existing items.
        loadUsers(PV.home.data.url_users, true);

    }

    /**
     * Only the URL is sent, with every filter argument null; clear chooses between replacing the
     * adapter content and appending a page.
     */
    private void loadUsers(String url, final boolean clear) {
       prgLoading.setVisibility(View.VISIBLE);
        mRemoteInteractor.getUserSummery(null, null, null, null, null, null, null, url, new IRemoteCallback<HomeItemEntity>() {
            @Override
            public void onRemoteSuccess(HomeItemEntity response) {
                prgLoading.setVisibility(View.GONE);
                if (clear) {
                    userSummeryAdapter.setItem(response);
                } else {
                    userSummeryAdapter.addItem(response);
                }
                // A null next URL stops the scroll listener from requesting more pages.
                nextPage = response.next;
                isLoading = false;

                // Checks the adapter's total count, so an empty appended page does not hide items
                // already loaded.
                if (userSummeryAdapter.getItemCount() == 0) {
                    noItem.setVisibility(View.VISIBLE);
                    recyclerHome.setVisibility(View.GONE);
                } else {
                    noItem.setVisibility(View.GONE);
                    recyclerHome.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRemoteFailure(String messages, int code) {

                // On failure only the flag and spinner are reset, so scrolling again retries the
                // same nextPage.
                isLoading = false;
                prgLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rate and distance come from the fields, not parameters; adding to the back stack lets Back
     * return to this list.
     */
    private void loadUsersFilter(SkillEntity skill, String address, PointEntity point) {

        Fragment f = MainMap.getInstance(skill, address, selectedRate, selectedDistance, point);
        FragmentTransaction ft = activity.fm.beginTransaction();
        ft.replace(R.id.fragment_container, f);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Replaces the list and plays the upward layout animation, but leaves the empty-state views as
     * they are.
     */
    @Override
    public void onRemoteSuccess(HomeItemEntity response) {
        prgLoading.setVisibility(View.GONE);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_to_up);
        recyclerHome.setLayoutAnimation(controller);

        userSummeryAdapter.setItem(response);
        nextPage = response.next;
        isLoading = false;
    }

    /**
     * Retry reloads the first page; otherwise the back stack is popped, only while the fragment is
     * still attached.
     */
    @Override
    public void onRemoteFailure(String messages, int code) {
        prgLoading.setVisibility(View.GONE);
        isLoading = false;
        MsgBox.show(activity, "خطا در دریافت اطلاعات. آیا مجددا سعی میکنید؟", new MsgBoxEvent() {
            @Override
            public void onAnswerMsgBox(MsgBox.MsgResult res) {
                if (res == MsgBox.MsgResult.RETRY) {
                    loadUsers(PV.home.data.url_users, true);
                } else if (isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }
        }, MsgBox.MsgButton.RETRY_CANCEL);
    }

    /**
     * Opening the detail screen is left to the hosting activity.
     */
    @Override
    public void onUserSelected(UserDetailEntity user) {

        activity.loadDetail(user);
    }


    /**
     * Listening restarts on every resume, paired with the stop in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check onResume Method if TYPE_ACCELEROMETER (Accelerometer) Sensor are available
        if (AccelerometerManager.isSupported(activity)) {

            //Start Accelerometer Listening
            AccelerometerManager.startListening(this);
        }
    }

    @Override
    public void onStop() {
        // Stops the sensor once the fragment is no longer visible; onDestroy repeats the check in
        // case it is still listening.
        super.onStop();
        //Check whether the Accelerometer is still listening
        if (AccelerometerManager.isListening()) {

            //Stop Accelerometer Listening
            AccelerometerManager.stopListening();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Check onDestroy Method if TYPE_ACCELEROMETER (Accelerometer) Sensor still
        // listing then stop listing
        if (AccelerometerManager.isListening()) {

            //Stop Accelerometer Listening
            AccelerometerManager.stopListening();

        }

    }

    /**
     * Accepts a shake only after the interval, e.g. a shake at t+30000 after one at t only shows a
     * toast, while one at t+60001 is accepted.
     */
    @Override
    public void shakingTriggered() {

        if (ShakeEventTime + SHAKE_TIME_INTERVAL < System.currentTimeMillis()) {
            ShakeEventTime = System.currentTimeMillis();
            // The player releases itself once playback completes.
            MediaPlayer mediaPlayer= MediaPlayer.create(getActivity().getApplicationContext(), R.raw.shake_it_up);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mediaPlayer.start();
            // After 100 ms the current items replay a fall-down layout animation;
            // notifyDataSetChanged makes the scheduled animation apply to them.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              LayoutAnimationController controller2 =
                                                      AnimationUtils.loadLayoutAnimation(recyclerHome.getContext(), R.anim.layout_fall_down);

                                              recyclerHome.setLayoutAnimation(controller2);
                                              recyclerHome.getAdapter().notifyDataSetChanged();
                                              recyclerHome.scheduleLayoutAnimation();
                                          }
                                      }, 100);

            // The server call runs alongside the sound and animation, not after them.
            callShakeService();
        } else {
            Toast.makeText(activity, "لطفا یک دقیقه دیگر امتحان نمایید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the first page only when the response reports success; a false result changes
     * nothing and shows no message.
     */
    private void callShakeService() {
        new RemoteInteractor().shake(PV.home.data.url_shake, new IRemoteCallback<ShakeEntity>() {
            @Override
            public void onRemoteSuccess(ShakeEntity response) {

                if (response.success) {

                    loadUsers(PV.home.data.url_users, true);
                }
            }

            @Override
            public void onRemoteFailure(String messages, int code) {

                Toast.makeText(activity, "خطا در عملیات رخ داده. لطفا بعدا امتحان نمایید", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Guests get a toast. A phone already cached on the entity is used directly; otherwise it is
     * fetched once, stored on the user, then used.
     */
    private void getPhone(final UserDetailEntity user, final FragUserContactInfo.Action action) {
        if (isGuestUser()) {
            Toast.makeText(activity, "برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", Toast.LENGTH_SHORT).show();
        } else if (user.phone != null) {
            if (action == FragUserContactInfo.Action.CALL) {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + user.phone.data.phone.mobile));
                startActivity(intent);
            } else {
                // An sms: URI with the mobile number opens a messaging app to compose to it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", user.phone.data.phone.mobile, null)));
            }
        } else {
            Loading.show(activity);
            new RemoteInteractor().getPhone(user.url_call, new IRemoteCallback<PhoneEntity>() {
                @Override
                public void onRemoteSuccess(PhoneEntity response) {
                    Loading.dismiss();

                    // Cached so later swipes on the same user skip the network call.
                    user.phone = response;
                    if (action == FragUserContactInfo.Action.CALL) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + response.data.phone.mobile));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", response.data.phone.mobile, null)));
                    }


                }

                @Override
                public void onRemoteFailure(String messages, int code) {
                    Loading.dismiss();
                    Toast.makeText(activity, messages, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Right swipes send an SMS and every other direction calls; the adapter position is read from
     * the holder rather than the position argument.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        int id = viewHolder.getAdapterPosition();
        UserDetailEntity user = userSummeryAdapter.getItem(id);

        getPhone(user, direction == ItemTouchHelper.RIGHT ? FragUserContactInfo.Action.SMS : FragUserContactInfo.Action.CALL);

        try {
            // Redrawing the list brings the swiped row back into place; any exception from the
            // refresh is ignored.
            userSummeryAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }

    }

    /**
     * Called when a swipe interaction ends; refreshes the list so rows redraw in their resting
     * state.
     */
    @Override
    public void onClear() {


        try {
            userSummeryAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }
}
