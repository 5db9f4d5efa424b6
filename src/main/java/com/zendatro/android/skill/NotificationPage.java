package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zendatro.android.skill.Adapters.NotificationAdapter;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.NotificationListEntity;
import com.zendatro.android.skill.entities.ReadFlagNotification;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

/**
 * Paged notification list. The first page comes back through this fragment's own callbacks; later
 * pages go through loadUsers(String) with an inline callback.
 */
public class NotificationPage extends BaseFragment implements IRemoteCallback<NotificationListEntity> {

    private View vRoot;
    private RecyclerView recyclerHome;
    private RemoteInteractor mRemoteInteractor;
    private ProgressBar prgLoading;

    NotificationAdapter notificationAdapter;

    /**
     * Scroll paging state. nextPage null means no further page to request.
     */
    int lastVisibleItem;
    int totalItemCount;
    String nextPage = null;
    boolean isLoading = false;
    int visibleThreshold = 2;
    LinearLayoutManager layoutManager;
    PersianTextview noItem;
    ImageView back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_notification_page, container, false);
        mRemoteInteractor = new RemoteInteractor();

        bindUi();
        recyclerHome.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // Paging starts only with at least 10 items. The next page loads when the last
                // fully visible index is within 2 of the count: with 10 items, index 8 triggers
                // because 10 <= 8 + 2. isLoading blocks repeat requests until a callback clears
                // it.
                if (!isLoading && totalItemCount >= 10 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    if (nextPage != null) {

                        loadUsers(nextPage);
                        isLoading = true;

                    }
                }
            }

        });

        return vRoot;
    }

    private void bindUi() {

        recyclerHome = (RecyclerView)vRoot.findViewById(R.id.recycler);
        prgLoading = (ProgressBar)vRoot.findViewById(R.id.prg_loading);
        noItem = (PersianTextview)vRoot.findViewById(R.id.no_item);

        notificationAdapter = new NotificationAdapter();
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerHome.setLayoutManager(layoutManager);
        recyclerHome.setNestedScrollingEnabled(false);
        recyclerHome.setAdapter(notificationAdapter);

        // The first page is requested every time the UI is bound, which happens in each
        // onCreateView.
        loadUsers();

    }

    private void loadUsers(String nextpage) {
        prgLoading.setVisibility(View.VISIBLE);
        mRemoteInteractor.getNotification(nextpage,new IRemoteCallback<NotificationListEntity>() {
                    @Override
                    public void onRemoteSuccess(NotificationListEntity response) {
                        prgLoading.setVisibility(View.GONE);
                        // Later pages are appended, while the first page replaces the items
                        // through setItem.
                        notificationAdapter.additems(response.results);
                        nextPage = response.next;
                        isLoading = false;
                        // After a later page loads, the unread count in PV.home is set to 0 and
                        // prefManager.setHome() is called.
                        PV.home.data.notification_unread_count = 0;
                        prefManager.setHome();
                    }

                    @Override
                    public void onRemoteFailure(String message, int type) {
                        isLoading = false;
                        prgLoading.setVisibility(View.GONE);
                    }
                }
        );

    }

    private void loadUsers() {
        prgLoading.setVisibility(View.VISIBLE);
        mRemoteInteractor.getNotification(NotificationPage.this);
    }

    @Override
    public void onRemoteSuccess(NotificationListEntity response) {
        prgLoading.setVisibility(View.GONE);
        // An empty first page shows noItem and hides the list. The adapter still receives the
        // empty list.
        if (response.results.size() == 0){
            noItem.setVisibility(View.VISIBLE);
            recyclerHome.setVisibility(View.GONE);
        }
        notificationAdapter.setItem(response.results);
        nextPage = response.next;
        isLoading = false;
        // After the first page, the server is asked to mark notifications read. Both outcomes are
        // ignored.
        mRemoteInteractor.readNotification(new IRemoteCallback<ReadFlagNotification>() {
            @Override
            public void onRemoteSuccess(ReadFlagNotification response) {

            }

            @Override
            public void onRemoteFailure(String message, int type) {

            }
        });
    }

    @Override
    public void onRemoteFailure(String message, int type) {
        prgLoading.setVisibility(View.GONE);
        isLoading = false;
        MsgBox.show(activity,
                "خطا در دریافت اطلاعات. آیا مجددا سعی میکنید؟",
                new MsgBoxEvent() {
                    @Override
                    public void onAnswerMsgBox(MsgBox.MsgResult result) {
                        // RETRY reloads the first page. Otherwise the page pops itself, but only
                        // while the fragment is still added, since getFragmentManager() is null
                        // once detached.
                        if (result == MsgBox.MsgResult.RETRY) {
                            loadUsers();
                        } else if (isAdded()) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }, MsgBox.MsgButton.RETRY_CANCEL);

    }
}
