/*
 * Shows a paged list of user destination entries from the remote last-review call in a vertical
 * RecyclerView and opens a detail view when a user is picked. bindUi wires the views and adapter,
 * then requests the first page with the fragment itself as callback, whose success handler
 * replaces the adapter contents. A scroll listener requests later pages through an inline callback
 * that appends to the adapter instead. The nextPage and isLoading fields are shared by both paths,
 * so a new page is requested only when no request is in flight and the last response gave a next
 * token.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zendatro.android.skill.Adapters.UserDestinationAdapter;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.UserDestinationListEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.interfaces.OnUserActionListener;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

/**
 * A simple {@link Fragment} subclass.
 */
public class LastReviewPage extends BaseFragment implements IRemoteCallback<UserDestinationListEntity>, OnUserActionListener {


    ImageView back;
    private RecyclerView recyclerHome;
    private ProgressBar prgLoading;
    private View vRoot;
    private RemoteInteractor mRemoteInteractor;
    /**
     * Refreshed on every scroll event from the layout manager before the paging check.
     */
    int lastVisibleItem, totalItemCount;

    LinearLayoutManager layoutManager;
    UserDestinationAdapter userSummeryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        vRoot = inflater.inflate(R.layout.fragment_last_review_page, container, false);
        mRemoteInteractor = new RemoteInteractor();

        // bindUi starts the first request, so it must run after mRemoteInteractor is created on
        // the line above.
        bindUi();

        recyclerHome.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // With visibleThreshold 2 and 10 items loaded, the next page is requested once
                // position 8 is completely visible. A list of fewer than 10 items never pages.
                if ((!isLoading && totalItemCount >= 10 && totalItemCount <= (lastVisibleItem + visibleThreshold)) &&
                        nextPage != null) {
                    loadUsers(nextPage);
                    // Set after the call so later scroll events skip this branch until a callback
                    // clears it, which avoids requesting the same page twice.
                    isLoading = true;
                }
            }
        });

        return vRoot;
    }


    private void bindUi() {
        recyclerHome = (RecyclerView) vRoot.findViewById(R.id.recycler);
        prgLoading = (ProgressBar) vRoot.findViewById(R.id.prg_loading);
        noItem = (PersianTextview)vRoot.findViewById(R.id.no_item);

        userSummeryAdapter = new UserDestinationAdapter(this);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerHome.setLayoutManager(layoutManager);
        recyclerHome.setNestedScrollingEnabled(false);
        recyclerHome.setAdapter(userSummeryAdapter);
        loadUsers();

    }

    /**
     * Token for the next page taken from the last response; null stops further paging.
     */
    String nextPage = null;
    boolean isLoading = false;
    int visibleThreshold = 2;

    private void loadUsers(String nextPage) {
        prgLoading.setVisibility(View.VISIBLE);
        mRemoteInteractor.getLastReview(nextPage, new IRemoteCallback<UserDestinationListEntity>() {
            @Override
            public void onRemoteSuccess(UserDestinationListEntity homeEntity) {
                prgLoading.setVisibility(View.GONE);

                // Later pages are added to the existing items rather than replacing them.
                userSummeryAdapter.addItem(homeEntity);
                LastReviewPage.this.nextPage = homeEntity.next;
                isLoading = false;
            }

            @Override
            public void onRemoteFailure(String errorMessage, int errorCode) {
                // A failed later page only clears the flag with no message, so the next qualifying
                // scroll tries again.
                isLoading = false;
                prgLoading.setVisibility(View.GONE);
            }
        });
    }


    PersianTextview noItem;
    private void loadUsers() {
        prgLoading.setVisibility(View.VISIBLE);
        mRemoteInteractor.getLastReview(this);
    }

    @Override
    public void onRemoteSuccess(UserDestinationListEntity homeEntity) {
        prgLoading.setVisibility(View.GONE);
        // An empty first page shows the placeholder text and hides the list, but the adapter is
        // still filled below.
        if(homeEntity.results.size() == 0)
        {
            noItem.setVisibility(View.VISIBLE);
            recyclerHome.setVisibility(View.GONE);
        }
        // The animation is set before the new items so that the first page's rows animate in.
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_to_up);

        recyclerHome.setLayoutAnimation(controller);

        // Replaces the adapter contents, so a retry after failure starts from a fresh first page.
        userSummeryAdapter.setItem(homeEntity);
        nextPage = homeEntity.next;
        isLoading = false;
    }

    @Override
    public void onRemoteFailure(String errorMessage, int errorCode) {
        prgLoading.setVisibility(View.GONE);
        isLoading = false;
        // Retry requests the first page again. Any other answer pops the back stack, but only
        // while the fragment is still attached, since getFragmentManager needs an attached
        // fragment.
        MsgBox.show(activity, "خطا در دریافت اطلاعات. آیا مجددا سعی میکنید؟", new MsgBoxEvent() {
            @Override
            public void onAnswerMsgBox(MsgBox.MsgResult msgResult) {
                if (msgResult == MsgBox.MsgResult.RETRY)
                    loadUsers();
                else if (isAdded())
                    getFragmentManager().popBackStack();
            }
        }, MsgBox.MsgButton.RETRY_CANCEL);

    }

    @Override
    public void onUserSelected(UserDetailEntity user) {

        // Hands the chosen user to the host activity, which shows the detail screen.
        activity.loadDetail(user);

    }


}
