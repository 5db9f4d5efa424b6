/*
 * Shows a paged list of calls: onCreateView builds the list and fetches the first page, and the
 * scroll listener then fetches each later page using the next-page link saved from the previous
 * response. Each page is appended to the adapter. nextPage and isLoading are shared by the scroll
 * listener and the network callbacks, so a page is requested only when the last row is visible, a
 * link exists and no request is running. Tapping a row passes that row's user_destination to
 * activity.loadDetail.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.CallListAdapter;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.CallListEntity;
import com.zendatro.android.skill.entities.UserDestination;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class FragmentCalls extends BaseFragment {

    ListView list;
    View view;
    CallListAdapter adapter;
    PersianTextview noItem;
    /**
     * Link to the next page from the last response. It is null until the first page arrives and
     * again when a response carries no next link, which stops further paging.
     */
    String nextPage = null;
    ProgressBar prg;
    /**
     * Set before a page request and cleared in both callbacks, so the repeated onScroll calls that
     * fire while the bottom is visible don't start duplicate requests.
     */
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calls, container, false);
        list = (ListView) view.findViewById(R.id.list_calls);
        prg = (ProgressBar) view.findViewById(R.id.prg);
        noItem = (PersianTextview) view.findViewById(R.id.no_item);
        adapter = new CallListAdapter(activity);
        list.setAdapter(adapter);
        // Runs before the scroll listener is attached. nextPage is still null here, so onScroll
        // cannot page until this response sets it.
        loadData();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // fetch the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && nextPage != null && !isLoading) {
                    isLoading = true;
                    loadData(nextPage);

                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row is cast to UserDestination, and its user_destination value is
                // what the detail screen loads.
                UserDestination call = (UserDestination) adapterView.getItemAtPosition(i);
                activity.loadDetail(call.user_destination);

            }
        });
        return view;
    }

    /**
     * Fetches the page at the given link and appends it. Unlike the first-page load, it never
     * shows the empty view, and it resets isLoading on both success and failure.
     */
    private void loadData(String nextPage) {
        prg.setVisibility(View.VISIBLE);
        RemoteInteractor<CallListEntity> rem = new RemoteInteractor<>();
        rem.getCalls(nextPage, new IRemoteCallback<CallListEntity>() {
            @Override
            public void onRemoteSuccess(CallListEntity callListEntity) {
                prg.setVisibility(View.GONE);
                adapter.addItem(callListEntity);
                // Takes the link from this response, so a null next ends paging.
                FragmentCalls.this.nextPage = callListEntity.next;
                isLoading = false;
            }

            @Override
            public void onRemoteFailure(String message, int code) {
                prg.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the first page without a link. When results are empty, it hides the list and shows
     * the no-item text, but the empty page is still passed to the adapter.
     */
    private void loadData() {
        prg.setVisibility(View.VISIBLE);
        RemoteInteractor<CallListEntity> rem = new RemoteInteractor<>();
        rem.getCalls(new IRemoteCallback<CallListEntity>() {
            @Override
            public void onRemoteSuccess(CallListEntity callListEntity) {
                prg.setVisibility(View.GONE);
                if (callListEntity.results.size() == 0) {
                    noItem.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
                adapter.addItem(callListEntity);
                FragmentCalls.this.nextPage = callListEntity.next;
            }

            @Override
            public void onRemoteFailure(String message, int code) {
                prg.setVisibility(View.GONE);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
