/*
 * A fragment showing the list tab of the map screen: a vertical list of user summaries that the
 * parent fragment fills through onLoad, which pages further results in through the OnLazyLoad
 * callback as the user scrolls near the end, and which turns swipes into phone actions. Each
 * onLoad either replaces or appends rows and stores the next-page URL, and the scroll listener
 * uses that URL with isLoading so one request goes out per page until the next onLoad clears the
 * flag. A left swipe opens the dialer and a right swipe opens an SMS for that user, fetching the
 * phone number remotely first when the user entity has none cached.
 */
package com.zendatro.android.skill.Map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.UserSummeryAdapter;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.CustomView.RecyclerItemTouch;
import com.zendatro.android.skill.UserBaseFragment;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.PhoneEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.OnLazyLoad;
import com.zendatro.android.skill.interfaces.OnUserActionListener;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.zendatro.android.skill.userdetail.FragUserContactInfo;

public class ListMap extends UserBaseFragment implements OnUserActionListener, RecyclerItemTouch.RecyclerItemTouchHelperListener {


    /**
     * Receives the next-page URL; the owning fragment sets it in getInstance, and it runs the
     * actual request.
     */
    OnLazyLoad onLazyLoad;
    HomeItemEntity mapEntities;
    UserSummeryAdapter adapter;
    private RecyclerView recyclerHome;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * URL of the next page from the last onLoad; null means no further page, so the scroll
     * listener requests nothing.
     */
    public String nextPage = null;


    /**
     * The lazy-load listener is assigned straight to the instance field rather than passed through
     * arguments.
     */
    public static UserBaseFragment getInstance(OnLazyLoad onLazyLoad)
    {
        ListMap listUser = new ListMap();
        listUser.onLazyLoad= onLazyLoad;
        return listUser;
    }


    View view;
    PersianTextview noItem;
    /**
     * Set when a page request is sent and cleared in onLoad, so repeated scroll events do not
     * request the same page twice.
     */
    boolean isLoading=false;


    int totalItemCount,lastVisibleItem;

    /**
     * Rows left below the last fully visible one when the next page is requested.
     */
    int  visibleThreshold = 2;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(com.zendatro.android.skill.R.layout.list_user_map,container,false);

        mapEntities = new HomeItemEntity();
        bindUi();

        recyclerHome.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem=layoutManager.findLastCompletelyVisibleItemPosition();

                // Requests more only for lists of at least 10 rows. Example: with 20 rows and a
                // threshold of 2, loading starts once row 18 is fully visible; lastVisibleItem is
                // -1 when no row is fully visible.
                if (! isLoading && totalItemCount >= 10 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    // End has been reached
                    if (nextPage != null)
                    {
                        onLazyLoad.onLoad(nextPage);
                        isLoading = true;
                    }
                }
            }
        });

        // Two helpers, one per swipe direction, both report to onSwiped on this fragment, where
        // the direction picks call or SMS.
        RecyclerItemTouch simpleItemTouchCallback = new RecyclerItemTouch(0, ItemTouchHelper.LEFT, this);

        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerHome);

        RecyclerItemTouch simpleItemTouchCallback2 = new RecyclerItemTouch(0, ItemTouchHelper.RIGHT, this);

        new ItemTouchHelper(simpleItemTouchCallback2).attachToRecyclerView(recyclerHome);

        return view;
    }




    private void bindUi()
    {
        noItem = (PersianTextview) view.findViewById(com.zendatro.android.skill.R.id.no_item);
        progressBar = (ProgressBar) view.findViewById(com.zendatro.android.skill.R.id.prg_map);


        recyclerHome=(RecyclerView)view.findViewById(com.zendatro.android.skill.R.id.lst_map);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // The adapter reports taps back to onUserSelected through this fragment.
        adapter=new UserSummeryAdapter(false,this);
        recyclerHome.setLayoutManager(layoutManager);
        recyclerHome.setNestedScrollingEnabled(false);
        recyclerHome.setAdapter(adapter);

    }


    @Override
    public void onUserSelected(UserDetailEntity entity)
    {
        activity.loadDetail(entity);
    }

    @Override
    public void onLoad(HomeItemEntity entity, boolean clear)
    {
        // clear=true replaces every row (a new filter); false appends a further page.
        if(clear)
            adapter.setItem(entity);
        else
            adapter.addItem(entity);

        // Shows the empty-state text instead of the list whenever the adapter ends up with no
        // rows.
        if(adapter.getItemCount()==0)
        {
            noItem.setVisibility(View.VISIBLE);
            recyclerHome.setVisibility(View.GONE);

        }else
        {
            noItem.setVisibility(View.GONE);
            recyclerHome.setVisibility(View.VISIBLE);

        }
        this.nextPage = entity.next;
        isLoading = false;
    }





    /**
     * Uses the phone cached on the entity when present; otherwise downloads it from url_call
     * behind a loading indicator and caches it on the entity so the next swipe on the same user
     * needs no request.
     */
    private void getPhone(final UserDetailEntity user, final FragUserContactInfo.Action action)
    {
        if(user.phone!=null) {
            if (action== FragUserContactInfo.Action.CALL)
            {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + user.phone.data.phone.mobile));
                startActivity(phoneIntent);
            }
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", user.phone.data.phone.mobile, null)));
        }
        else {

            Loading.show(activity);
            new RemoteInteractor<PhoneEntity>().getPhone(user.url_call, new IRemoteCallback<PhoneEntity>() {
                @Override
                public void onRemoteSuccess(PhoneEntity phone) {
                    Loading.dismiss();
                    // Cached before the isAdded check, so the number is kept even if the fragment
                    // has left its activity meanwhile.
                    user.phone = phone;
                    // startActivity needs the fragment attached, so a reply arriving after detach
                    // only caches the number.
                    if (!isAdded())
                        return;
                    if (action== FragUserContactInfo.Action.CALL)
                    {
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                        phoneIntent.setData(Uri.parse("tel:" + phone.data.phone.mobile));
                        startActivity(phoneIntent);
                    }
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone.data.phone.mobile, null)));

                }

                @Override
                public void onRemoteFailure(String errorMessage, int errorCode) {
                    Loading.dismiss();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position)
    {
        // Reads the row from the holder's current adapter position rather than the passed
        // position; any direction other than RIGHT is treated as a call.
        int _position=viewHolder.getAdapterPosition();
        getPhone(adapter.getItem(_position), (direction==ItemTouchHelper.RIGHT)? FragUserContactInfo.Action.SMS: FragUserContactInfo.Action.CALL);

        try {
            // Rebinds all rows so the swiped row is drawn back in place; nothing is removed from
            // the adapter.
            adapter.notifyDataSetChanged();
        }catch (Exception ex)
        {
        }

    }

    @Override
    public void onClear() {
        try {
            adapter.notifyDataSetChanged();
        }catch (Exception ex)
        {
        }
    }

}
