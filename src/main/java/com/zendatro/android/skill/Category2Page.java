/*
 * Shows the subcategories behind one category URL in a grid and opens the next level or a search.
 * getInstance stores the breadcrumb path and URL both in fields and in the argument bundle.
 * onCreateView falls back to the bundle when the fields are empty, as happens when the framework
 * re-creates the fragment from its arguments. Like the top-level page, it inflates and fetches
 * once and keeps the view for later returns from the back stack. Tapping an item opens
 * Category3Page with the path extended by ">" and the item title, and searches need at least three
 * non-blank characters.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.Category2Adapter;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.entities.CategoryEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class Category2Page extends BaseFragment
{
    ImageView btnSearch;
    ProgressBar prg;
    GridView lst;
    View view;
    Category2Adapter adp;
    /**
     * url is passed to getCategories to fetch this level; parentPath is the breadcrumb text built
     * so far.
     */
    String url, parentPath;
    PersianEditedText txtSearch;

    /**
     * Example: getInstance("A", "u") sets parentPath "A" and url "u" and stores the same under the
     * keys "path" and "url".
     */
    public static Fragment getInstance(String parentPath, String url)
    {
        Category2Page frag = new Category2Page();
        frag.parentPath = parentPath;
        frag.url = url;
        Bundle args = new Bundle();
        args.putString("path", parentPath);
        args.putString("url", url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null url means the fields were lost, so both are read back from the arguments set in
        // getInstance.
        if (url == null)
        {
            parentPath = getArguments().getString("path");
            url = getArguments().getString("url");
        }
        // The cached view skips inflation, listeners and the fetch on every call after the first.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_category2_page, container, false);
            lst = (GridView) view.findViewById(R.id.lst);
            prg = (ProgressBar) view.findViewById(R.id.prg);
            txtSearch = (PersianEditedText) view.findViewById(R.id.txtSearch);
            btnSearch = (ImageView) view.findViewById(R.id.btn_search);

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    CategoryEntity cat = (CategoryEntity) parent.getItemAtPosition(position);
                    loadCategoryPage(cat);
                }
            });
            btnSearch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same rule as the top-level page: at least three characters after trim, with
                    // the untrimmed text sent on.
                    if(txtSearch.getText().toString().trim().length()<3)
                        Toast.makeText(activity,"وارد کردن حداقل سه کارکتر الزامی است",Toast.LENGTH_SHORT).show();
                    else
                    {
                        Fragment frag=Category3Page.getInstance("",txtSearch.getText().toString(),null,"search");
                        FragmentTransaction ft = activity.fm.beginTransaction();
                        ft.replace(R.id.fragment_container, frag);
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
                    // Returning false when the action is not search, or the text is too short,
                    // keeps the editor's default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        if(txtSearch.getText().toString().trim().length()<3) {
                            Toast.makeText(activity, "وارد کردن حداقل سه کارکتر الزامی است", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        Fragment frag=Category3Page.getInstance("",txtSearch.getText().toString(),null,"search");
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
        // Either URL is enough to continue; only when both are null does the user get a toast.
        if (cat.url_child == null && cat.url_skills==null)
        {
            Toast.makeText(activity, "دسته بندی مورد نظر دارای زیر مجموعه نیست", Toast.LENGTH_SHORT).show();
            return;
        }
        // With parentPath "A" and title "B" the new path is "A>B"; both URLs and an empty mode
        // string are passed, unlike the "search" mode used by the search box.
        Fragment frag = Category3Page.getInstance(parentPath + ">" + cat.title, cat.url_child,cat.url_skills,"");
        // Uses the activity's support fragment manager directly, where the other transitions here
        // use activity.fm.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void loadCategory()
    {
        prg.setVisibility(View.VISIBLE);
        lst.setVisibility(View.GONE);
        RemoteInteractor mRemoteInteractor = new RemoteInteractor();
        // Fetches the children of this page's url, with a new interactor per call.
        mRemoteInteractor.getCategories(url, new IRemoteCallback<CategoryListEntity>()
        {
            @Override
            public void onRemoteSuccess(CategoryListEntity result)
            {
                prg.setVisibility(View.GONE);
                lst.setVisibility(View.VISIBLE);
                // A new adapter per success replaces whatever the grid showed before.
                adp = new Category2Adapter(getContext(), result);
                lst.setAdapter(adp);
            }

            @Override
            public void onRemoteFailure(String message, int error)
            {
                prg.setVisibility(View.GONE);
                lst.setVisibility(View.VISIBLE);
                // The failure message is shown with a retry prompt; retry repeats the fetch with
                // the same url.
                MsgBox.show(activity, message + " آیا مجددا سعی میکنید؟", new MsgBoxEvent()
                {
                    @Override
                    public void onAnswerMsgBox(MsgBox.MsgResult result)
                    {
                        if (result == MsgBox.MsgResult.RETRY)
                        {
                            loadCategory();
                        }
                        else if (isAdded())
                        {
                            // Cancel leaves the page through activity.fm, only while isAdded() is
                            // true.
                            activity.fm.popBackStack();
                        }
                    }
                }, MsgBox.MsgButton.RETRY_CANCEL);
            }
        });
    }
}
