/*
 * Comments tab of the user profile that pages through reviews from mUserDetailEntity.url_review
 * into a RecyclerView. getComments fetches one page: the first call clears the adapter, later
 * calls append, and each response's next link is kept in nextPage. The scroll listener requests
 * that link when the list nears its end, and isLoading blocks overlapping requests. post, called
 * by FragUser after a new comment, reloads from the first page.
 */
package com.zendatro.android.skill.userdetail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zendatro.android.skill.Adapters.CommentAdapter;
import com.google.gson.Gson;
import com.zendatro.android.skill.BaseFragment;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CommentListEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class FragUserComments extends BaseFragment {

    private View vRoot;
    RecyclerView lst;
    LinearLayoutManager llm;
    ProgressBar prg;
    PersianTextview noItem;
    private UserDetailEntity mUserDetailEntity;
    CommentAdapter adp;

    /**
     * Null before the first response and after the last page; no further page is requested while
     * it is null.
     */
    String nextPage = null;

    boolean isLoading = false;

    /**
     * Number of items remaining below the last fully visible one that triggers the next page load.
     */
    int visibleThreshold = 2;
    int totalItemCount;
    int lastVisibleItem;

    public static BaseFragment getInstance(UserDetailEntity userEntity) {
        FragUserComments frg = new FragUserComments();
        frg.mUserDetailEntity = userEntity;
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(userEntity));
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void post() {
        super.post();
        getComments(mUserDetailEntity.url_review, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mUserDetailEntity == null)
            mUserDetailEntity = new Gson().fromJson(getArguments().getString("user"), UserDetailEntity.class);
        vRoot = inflater.inflate(R.layout.frag_user_comments, container, false);
        llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        adp = new CommentAdapter();
        lst = (RecyclerView) vRoot.findViewById(R.id.lst);
        prg = (ProgressBar) vRoot.findViewById(R.id.prg);
        noItem = (PersianTextview) vRoot.findViewById(R.id.no_item);
        lst.setLayoutManager(llm);
        lst.setAdapter(adp);

        getComments(mUserDetailEntity.url_review, true);

        lst.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = llm.getItemCount();
                lastVisibleItem = llm
                        .findLastCompletelyVisibleItemPosition();
                // Loads only when at least 10 items exist and the end is near; with 10 items and
                // last fully visible index 8, 10 <= 8 + 2 holds, so the next page is requested.
                if (!isLoading
                        && totalItemCount >= 10
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    if (nextPage != null) {
                        getComments(nextPage, false);
                        // Blocks further scroll events from requesting the same page until the
                        // callback resets the flag.
                        isLoading = true;
                    }
                }
            }
        });
        return vRoot;
    }

    /**
     * The parameter shadows the nextPage field, which is why the callback writes through
     * FragUserComments.this.
     */
    private void getComments(String nextPage, final boolean clear) {
        prg.setVisibility(View.VISIBLE);
        new RemoteInteractor<CommentListEntity>()
                .getComments(nextPage, new IRemoteCallback<CommentListEntity>() {
                    @Override
                    public void onRemoteSuccess(CommentListEntity entities) {
                        if (clear)
                            adp.setItems(entities);
                        else
                            adp.additems(entities);

                        // The empty message replaces the list only when the adapter holds no items
                        // after this page was applied.
                        if (adp.getItemCount() == 0) {
                            noItem.setVisibility(View.VISIBLE);
                            lst.setVisibility(View.GONE);
                        } else {
                            lst.setVisibility(View.VISIBLE);
                            noItem.setVisibility(View.GONE);
                        }
                        FragUserComments.this.nextPage = entities.next;
                        prg.setVisibility(View.GONE);
                        isLoading = false;
                    }

                    @Override
                    public void onRemoteFailure(String message, int statusCode) {
                        // On failure nextPage is left unchanged, so the next qualifying scroll
                        // requests the same page again.
                        isLoading = false;
                        prg.setVisibility(View.GONE);
                    }
                });
    }
}
