/*
 * Shows the user's invitation code and a paged list of invited friends. Tapping the code copies it
 * to the clipboard, and the share button sends it through a system chooser. loadInviteList fetches
 * the first page, creates the adapter and shows the empty view when there are no results; the
 * scroll listener then calls loadItems for each further page while nextPage is non-null. isLoading
 * keeps page requests from overlapping.
 */
package com.zendatro.android.skill;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.InviteFriendAdapter;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.InviteListEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class InvitePage extends BaseFragment {
    PersianTextview inviteCode;
    ListView lst;
    View view;
    InviteFriendAdapter adp;
    /**
     * Null until the first page returns; loadItems only runs when it is non-null, so adp has
     * already been created by then.
     */
    String nextPage = null;
    boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invite_page, container, false);
        inviteCode = (PersianTextview) view.findViewById(R.id.invite_code);
        lst = (ListView) view.findViewById(R.id.lst);
        // Read straight from the shared user loaded earlier; this view cannot open without
        // PV.home.data.user.
        inviteCode.setText(PV.home.data.user.invitation_code);
        lst.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last item is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (nextPage != null) {
                        if (!isLoading) {
                            // Set before starting the request so repeated onScroll calls during
                            // the request are skipped.
                            isLoading = true;
                            loadItems();
                        }
                    }
                }
            }
        });
        setOnClicks();
        loadInviteList();
        return view;
    }

    private void loadItems() {
        // Later pages show no loading overlay; only the first load does.
        new RemoteInteractor<InviteListEntity>().getInviteList(nextPage, new IRemoteCallback<InviteListEntity>() {
            @Override
            public void onRemoteSuccess(InviteListEntity objectList) {
                // Taking next first means a null value ends paging once these items are appended.
                nextPage = objectList.next;
                adp.adItems(objectList);
                isLoading = false;
            }

            @Override
            public void onRemoteFailure(String msg, int errid) {
                // Reset so scrolling to the end again retries the same page.
                isLoading = false;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadInviteList() {
        Loading.show(activity);
        new RemoteInteractor<InviteListEntity>().getInviteList(new IRemoteCallback<InviteListEntity>() {
            @Override
            public void onRemoteSuccess(InviteListEntity objectList) {
                Loading.dismiss();
                // The empty view is chosen only from the first page's result count.
                if (objectList.results.size() == 0)
                    view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                else
                    view.findViewById(R.id.empty).setVisibility(View.GONE);

                nextPage = objectList.next;
                // A new adapter is built from the first page; later pages are appended to it with
                // adItems.
                adp = new InviteFriendAdapter(activity, objectList);
                lst.setAdapter(adp);
            }

            @Override
            public void onRemoteFailure(String msg, int errid) {
                Loading.dismiss();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setOnClicks() {
        inviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is plain text copied from the code shown on screen.
                ClipData clip = ClipData.newPlainText("Invite Code", inviteCode.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "کد معرفی شما به حافظه انتقال یافت", Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "کد دعوت شما");
                shareIntent.setType("*/*");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "کد دعوت اسکیل : " + PV.home.data.user.invitation_code);
                startActivity(Intent.createChooser(shareIntent, "یکی از گزینه های زیر را جهت اشتراک گذاری انتخاب نمایید"));
            }
        });
    }
}
