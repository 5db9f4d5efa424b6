/*
 * Shows the top-level category list and lets the user drill down or search. The view is inflated
 * once and kept in the view field. When the page comes back from the back stack, onCreateView
 * returns that view as is, without re-binding or re-fetching. Tapping a category that has a child
 * URL pushes Category2Page. A search of at least three non-blank characters, from the button or
 * the keyboard search key, pushes Category3Page in search mode. Both transitions go on the back
 * stack, and a failed category fetch offers retry or leaving the page.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.Category1Adapter;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.entities.CategoryEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class Category1Page extends BaseFragment
{
    ListView list;
    ProgressBar prg;
    /**
     * Cached root view; non-null means widgets, listeners and the first load are already set up.
     */
    View view;
    PersianEditedText txtSearch;
    ImageView btnSearch;
    Category1Adapter adp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_category1_page, container, false);
            list = (ListView) view.findViewById(R.id.lst);
            txtSearch = (PersianEditedText) view.findViewById(R.id.txtSearch);
            prg = (ProgressBar) view.findViewById(R.id.prg);
            btnSearch = (ImageView) view.findViewById(R.id.btn_search);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The cast assumes every adapter item is a CategoryEntity.
                    CategoryEntity cat = (CategoryEntity) parent.getItemAtPosition(position);
                    loadCategoryPage(cat);
                }
            });
            btnSearch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Length is checked after trim, so "  ab " counts as 2 and is rejected, while
                    // the untrimmed text is what gets passed on.
                    if (txtSearch.getText().toString().trim().length() < 3)
                        Toast.makeText(activity, "وارد کردن حداقل سه کارکتر الزامی است", Toast.LENGTH_SHORT).show();
                    else
                    {
                        // Passes an empty path, the raw query text, null and the mode string
                        // "search"; Category2Page passes "" as the mode for normal browsing.
                        Fragment frag = Category3Page.getInstance("", txtSearch.getText().toString(), null,"search");
                        FragmentTransaction ft = activity.fm.beginTransaction();
                        ft.replace(R.id.fragment_container, frag);
                        // Added to the back stack so Back returns here, where the cached view
                        // avoids a second fetch.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Only the IME search action is handled; returning false for other actions, or
                    // for too-short text, leaves the editor's default behaviour in place.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        if (txtSearch.getText().toString().trim().length() < 3)
                        {
                            Toast.makeText(activity, "وارد کردن حداقل سه کارکتر الزامی است", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        Fragment frag = Category3Page.getInstance("", txtSearch.getText().toString(), null,"search");
                        FragmentTransaction ft = activity.fm.beginTransaction();
                        ft.replace(R.id.fragment_container, frag);
                        ft.addToBackStack(null);
                        ft.commit();
                        return true;
                    }
                    return false;
                }
            });

            loadCategory();
        }
        return view;
    }

    private void loadCategoryPage(CategoryEntity cat)
    {
        // A category without url_child has nothing to open here, so the user only gets a toast.
        if (cat.url_child == null)
        {
            Toast.makeText(activity, "دسته بندی مورد نظر دارای زیر مجموعه نیست", Toast.LENGTH_SHORT).show();
            return;
        }
        // The title becomes the breadcrumb path that Category2Page extends with each deeper step.
        Fragment frag = Category2Page.getInstance(cat.title, cat.url_child);
        FragmentTransaction ft = activity.fm.beginTransaction();
        ft.replace(R.id.fragment_container, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void loadCategory()
    {
        prg.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        // A new RemoteInteractor per call; it is a local and is not kept past this method.
        RemoteInteractor mRemoteInteractor = new RemoteInteractor();
        mRemoteInteractor.getCategories(new IRemoteCallback<CategoryListEntity>()
        {
            @Override
            public void onRemoteSuccess(CategoryListEntity result)
            {
                prg.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // Each success builds a fresh adapter, so a retry replaces the list rather than
                // adding to it.
                adp = new Category1Adapter(activity, result);
                list.setAdapter(adp);
            }

            @Override
            public void onRemoteFailure(String message, int error)
            {
                prg.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // The failure message is shown with a retry prompt appended.
                MsgBox.show(activity, message + " آیا مجددا سعی میکنید؟", new MsgBoxEvent()
                {
                    @Override
                    public void onAnswerMsgBox(MsgBox.MsgResult result)
                    {
                        if (result == MsgBox.MsgResult.RETRY)
                        {
                            loadCategory();
                        } else if (isAdded()) {
                            // Any exception from popping the back stack is swallowed, leaving the
                            // user on this page.
                            try {
                                getFragmentManager().popBackStack();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }, MsgBox.MsgButton.RETRY_CANCEL);
            }
        });
    }
}
