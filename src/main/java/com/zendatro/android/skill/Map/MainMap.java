/*
 * A fragment showing the users who offer one skill, split over two pager tabs, a map page and a
 * list page, with a filter dialog for distance, minimum rating and city. The filter values live in
 * string fields, and both loaders send the same skill id, distance, rating and coordinates: the
 * map request goes to the skill's map URL, the list request to the list URL or a next-page URL.
 * Results are handed to the matching pager page through its onLoad; failures hand over an empty
 * HomeItemEntity so the page still updates. Coordinates come from the last map movement when
 * nonzero, else from the selected city's point. Moving the map reloads only the map page, while
 * lazy loading appends list pages.
 */
package com.zendatro.android.skill.Map;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.zendatro.android.skill.Adapters.AdapterViwePagerMap;
import com.zendatro.android.skill.Adapters.CityAdapter;
import com.zendatro.android.skill.BaseFragment;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.MainActivity;
import com.zendatro.android.skill.entities.CityEntity;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.PointEntity;
import com.zendatro.android.skill.entities.SkillEntity;
import com.zendatro.android.skill.interfaces.OnLazyLoad;
import com.zendatro.android.skill.interfaces.OnMapMove;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

import java.util.ArrayList;

public class MainMap extends BaseFragment {

    View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    AdapterViwePagerMap mapUserListAdapter;


    /**
     * Minimum rating sent with each request, kept as a string; getInstance overwrites the default.
     */
    String selectedRate = "1";

    /**
     * Search radius sent with each request, also shown on the seek bar as kilometres.
     */
    String selectedDistance = "10";
    Dialog dlgFilter;
    SeekBar dlgSeek;
    RatingBar dlgRate;
    PersianTextview dlgDistance,dlgPath,dlgSubmit;
    LinearLayout dlgCity;
    PersianTextview dlgCityName;
    /**
     * Point whose coordinates are used while currentLat or currentLng is still 0.
     */
    PointEntity selectedCity;
    CityEntity currentCity;
    String path,skillId=null;

    String mapUrl;
    String ListUrl;
    /**
     * Last map position reported through onMove; 0 means no position yet, so the loaders fall back
     * to selectedCity.
     */
    double currentLat,currentLng;


    /**
     * Copies the skill's map and list URLs and id plus the starting filter. Coordinates are copied
     * only when nonzero, so 0 keeps the fall-back to the city point.
     */
    public static Fragment getInstance(SkillEntity skill,String path,String rate,String distance,PointEntity point)
    {
        MainMap mainMap=new MainMap();
        mainMap.mapUrl=skill.url_users_maps;
        mainMap.path=path;
        mainMap.skillId=String.valueOf(skill.id);
        mainMap.selectedDistance=distance;
        mainMap.selectedRate=rate;
        mainMap.ListUrl=skill.url_users_list;

        mainMap.selectedCity=point;

        if(PV.currentLat!=0)
            mainMap.currentLat=PV.currentLat;
        if(PV.currentLng!=0)
            mainMap.currentLng=PV.currentLng;

        return mainMap;
    }

    private void showFilter()
    {

        // The dialog is built once and then reused, so later openings keep the controls as the
        // user left them.
        if(dlgFilter==null)
        {
            dlgFilter=new Dialog(getContext());
            dlgFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgFilter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dlgFilter.setContentView(com.zendatro.android.skill.R.layout.dialog_filter);
            dlgFilter.setCancelable(true);

            dlgDistance = (PersianTextview) dlgFilter.findViewById(com.zendatro.android.skill.R.id.description_distance);
            dlgPath = (PersianTextview) dlgFilter.findViewById(com.zendatro.android.skill.R.id.path);
            dlgSeek = (SeekBar) dlgFilter.findViewById(com.zendatro.android.skill.R.id.distance);
            dlgRate = (RatingBar) dlgFilter.findViewById(com.zendatro.android.skill.R.id.rate);
            dlgSubmit = (PersianTextview) dlgFilter.findViewById(com.zendatro.android.skill.R.id.submit_filter);

            dlgFilter.findViewById(com.zendatro.android.skill.R.id.choose_category).setVisibility(View.GONE);
            dlgCity = (LinearLayout) dlgFilter.findViewById(com.zendatro.android.skill.R.id.cities);
            dlgCityName = (PersianTextview) dlgFilter.findViewById(com.zendatro.android.skill.R.id.city_name);

            dlgPath.setText(path);
            final LinearLayout ln = (LinearLayout) dlgFilter.findViewById(com.zendatro.android.skill.R.id.ln);

            // Picks the default city first, then lets the city whose point is the same object as
            // selectedCity override it, since the comparison is by reference.
            if(currentCity==null) {
                for (int i = 0; i < PV.home.data.city.size(); i++) {
                    if (PV.home.data.city.get(i).is_default)
                        currentCity = PV.home.data.city.get(i);
                }
                for (CityEntity city : PV.home.data.city)   // the city of the point this page was opened with
                    if (city.point == selectedCity)
                        currentCity = city;
            }

            // selectedCity is reset to the chosen city's point whenever the dialog is first built.
            selectedCity=currentCity.point;
            dlgCityName.setText(currentCity.title);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The dialog body is sized to 80% of screen width; on a 1080-pixel-wide screen that is
            // 864 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (((double) (width)) * .80), LinearLayout.LayoutParams.WRAP_CONTENT);
            ln.setLayoutParams(layoutParams);

            dlgCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCities(PV.home.data.city);

                }
            });
            dlgRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Truncates the rating, so 3.5 stars is stored as "3".
                    selectedRate=String.valueOf((int)rating);
                }
            });
            // A distance string that is not an integer leaves the seek bar at its layout value.
            try {
                dlgSeek.setProgress(Integer.parseInt(selectedDistance));
            }catch (Exception ex)
            {

            }
            try {
                dlgRate.setProgress(Integer.parseInt(selectedRate));
            }catch (Exception ex)
            {

            }
            dlgSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Updates the label and the stored distance on every change, including the
                    // setProgress call above.
                    dlgDistance.setText("تا "+progress+" کیلومتر");
                    selectedDistance=String.valueOf(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Re-reads both controls on submit, then reloads the map and replaces the list rows
            // with the first page for the new filter.
            dlgSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRate=String.valueOf(dlgRate.getProgress());
                    selectedDistance=String.valueOf(dlgSeek.getProgress());

                    loadMapUserFilter();
                    loadListUserFilter(ListUrl,true);

                    dlgFilter.dismiss();

                }
            });


        }
        dlgFilter.show();

    }

    /**
     * A new city dialog is built on each call, sized to 80% of screen width and 70% of its height;
     * 1080 by 1920 pixels gives 864 by 1344.
     */
    private void showCities(final ArrayList<CityEntity> list)
    {

        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(com.zendatro.android.skill.R.layout.dialog_selectlocation);
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LinearLayout ln=(LinearLayout)dlg.findViewById(com.zendatro.android.skill.R.id.ln);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height=size.y;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(((double)(width))*.80), (int)(((double)(height))*.70));
        ln.setLayoutParams(layoutParams);

        ListView lstCitys=(ListView)dlg.findViewById(com.zendatro.android.skill.R.id.lst);
        lstCitys.setAdapter(new CityAdapter(activity, list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Each row's view carries its CityEntity as the tag; choosing one changes
                // selectedCity and the filter label, and takes effect on the next submit.
                CityEntity entity=((CityEntity)v.getTag());
                selectedCity=entity.point;
                dlgCityName.setText(entity.title);

            }
        }));
        dlg.show();

    }

    private void loadMapUserFilter()
    {

        // A nonzero map position wins; otherwise the selected city's point is used, each
        // coordinate checked on its own.
        String lat=String.valueOf(currentLat==0? selectedCity.latitude :currentLat);
        String Lng=String.valueOf(currentLng==0? selectedCity.longitude :currentLng);

        Loading.show(activity);

        new RemoteInteractor<HomeItemEntity>()
                .getUserSummery(null,skillId, selectedDistance,selectedRate,lat,Lng,null,mapUrl, new IRemoteCallback<HomeItemEntity>() {
                    @Override
                    public void onRemoteSuccess(HomeItemEntity entity) {
                        Loading.dismiss();
                        // Map results are delivered with clear=false to the page at the Location
                        // position of the pager.
                        mapUserListAdapter.getItem(AdapterViwePagerMap.LocationFragmentType.Location.getPos()).onLoad(entity,false);
                    }

                    @Override
                    public void onRemoteFailure(String errorMessage, int errorCode)
                    {

                        Loading.dismiss();
                        mapUserListAdapter.getItem(AdapterViwePagerMap.LocationFragmentType.Location.getPos()).onLoad(new HomeItemEntity(),false);
                    }
                });

    }

    /**
     * url is the list URL for a fresh query or a next-page URL from lazy loading; clear says
     * whether the list page replaces or appends the rows.
     */
    private void loadListUserFilter(String url,final boolean clear)
    {
        String lat=String.valueOf(currentLat==0? selectedCity.latitude :currentLat);
        String Lng=String.valueOf(currentLng==0? selectedCity.longitude :currentLng);
        Loading.show(activity);

        new RemoteInteractor<HomeItemEntity>()
                .getUserSummery(null,skillId, selectedDistance,selectedRate,lat,Lng,null,url, new IRemoteCallback<HomeItemEntity>() {
                    @Override
                    public void onRemoteSuccess(HomeItemEntity entity) {
                        Loading.dismiss();
                        mapUserListAdapter.getItem(AdapterViwePagerMap.LocationFragmentType.ListUser.getPos()).onLoad(entity,clear);
                    }

                    @Override
                    public void onRemoteFailure(String errorMessage, int errorCode)
                    {

                        Loading.dismiss();
                        mapUserListAdapter.getItem(AdapterViwePagerMap.LocationFragmentType.ListUser.getPos()).onLoad(new HomeItemEntity(),clear);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        // The view is inflated and the first loads run only once; when the fragment's view is
        // recreated the same view is returned with no new requests.
        if(view==null) {
            view = inflater.inflate(com.zendatro.android.skill.R.layout.fragment_on_map_user, container, false);
            tabLayout = (TabLayout) view.findViewById(com.zendatro.android.skill.R.id.tab_layout_map);
            viewPager = (ViewPager) view.findViewById(com.zendatro.android.skill.R.id.view_pager_map);

            view.findViewById(com.zendatro.android.skill.R.id.menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).openMenu();

                }
            });
            view.findViewById(com.zendatro.android.skill.R.id.filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilter();
                }
            });

            // The pager must be bound before loading, since both callbacks read pages from
            // mapUserListAdapter.
            binViewPager();
            loadMapUserFilter();
            loadListUserFilter(ListUrl,true);
        }

        return view;
    }

    private void binViewPager()
    {
        // Passes this fragment's lazy-load and map-move callbacks so its pages can ask for more
        // data.
        mapUserListAdapter = new AdapterViwePagerMap(activity.fm,onLazyLoad,onMove,selectedCity);
        // Keeps up to two pages on each side alive, so both tabs stay created and can receive
        // results while hidden.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mapUserListAdapter);
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // Opens on the list tab.
        viewPager.setCurrentItem(AdapterViwePagerMap.LocationFragmentType.ListUser.getPos());


    }

    /**
     * Field initialisers run before onCreateView, so both callbacks exist when binViewPager passes
     * them on.
     */
    OnMapMove onMove=new OnMapMove() {
        @Override
        public void onMove(double lat, double Lng) {
            currentLat=lat;
            currentLng=Lng;
            // A map move reloads only the map results; the list keeps its rows.
            loadMapUserFilter();
        }
    };


    OnLazyLoad onLazyLoad=new OnLazyLoad() {
        @Override
        public void onLoad(String url) {
        // Appends the next page to the list with the current filter.
        loadListUserFilter(url,false);
        }
    };

}
