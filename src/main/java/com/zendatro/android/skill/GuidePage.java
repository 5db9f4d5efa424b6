/*
 * Shows the help list in a RecyclerView with paging. loadHelps fetches the first page, then the
 * scroll listener calls loadNextPage with the nextPage URL from the previous response. isLoading
 * stops overlapping page requests, and a null nextPage ends paging.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.GuideAdapter;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.entities.HelpListEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class GuidePage extends BaseFragment {

    RecyclerView lst;
    View view;
    /**
     * Passed to the adapter in onCreateView before any request returns.
     */
    HelpListEntity headers = new HelpListEntity();
    /**
     * Replaced by a new adapter in every onCreateView, so each view starts from a fresh list.
     */
    GuideAdapter adapter = new GuideAdapter();
    LinearLayoutManager llm;
    boolean isLoading;
    /**
     * How many items may remain below the last fully visible one before the next page is
     * requested.
     */
    int visibleThreshold = 2;
    int totalItemCount;
    int lastVisibleItem;
    /**
     * URL of the next page from the last response; null before the first load and after the last
     * page.
     */
    String nextPage = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guide, container, false);
        lst = (RecyclerView) view.findViewById(R.id.help_list);
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lst.setLayoutManager(llm);
        adapter = new GuideAdapter();
        lst.setAdapter(adapter);
        adapter.additems(headers);
        lst.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = llm.getItemCount();
                lastVisibleItem = llm.findLastCompletelyVisibleItemPosition();
                // Load the next page when the end of the list comes near
                if (!isLoading && totalItemCount >= 10 && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (nextPage != null) {
                        loadNextPage();
                        // Reset in both callbacks; a failed page leaves nextPage unchanged, so a
                        // later scroll tries the same page again.
                        isLoading = true;
                    }
                }
            }
        });
        loadHelps();
        return view;
    }

    private void loadNextPage() {
        Loading.show(activity);
        new RemoteInteractor<HelpListEntity>().getHelp(nextPage, new IRemoteCallback<HelpListEntity>() {
            @Override
            public void onRemoteSuccess(HelpListEntity objectList) {
                Loading.dismiss();
                adapter.additems(objectList);
                isLoading = false;
                // A null next from the server stops any further page requests.
                nextPage = objectList.next;
            }

            @Override
            public void onRemoteFailure(String msg, int errid) {
                // Page failures show nothing to the user, unlike the first load.
                Loading.dismiss();
                isLoading = false;
            }
        });
    }

    private void loadHelps() {
        Loading.show(activity);
        // This overload takes no URL and fetches the first page.
        new RemoteInteractor<HelpListEntity>().getHelp(new IRemoteCallback<HelpListEntity>() {
            @Override
            public void onRemoteSuccess(HelpListEntity objectList) {
                Loading.dismiss();
                adapter.additems(objectList);
                nextPage = objectList.next;
            }

            @Override
            public void onRemoteFailure(String msg, int errid) {
                Loading.dismiss();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
