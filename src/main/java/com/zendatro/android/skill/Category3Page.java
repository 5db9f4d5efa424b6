/*
 * Shows one level of a category tree as a list of subcategories and skills, or the results of a
 * text search over both. A page is built through getInstance with a display path, the two child
 * URLs and a mode. In browse mode, loadPage fetches categories and skills in parallel, and the two
 * loaded flags keep the spinner up until both answers arrive. Tapping a category pushes a new
 * instance of this page one level deeper onto the back stack; tapping a skill either hands it to
 * CategorySelection or opens the map. Every failed request goes to riseError, whose retry reruns
 * either the search or the page load.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.Category3Adapter;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.Map.MainMap;
import com.zendatro.android.skill.entities.CategoryEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.zendatro.android.skill.entities.PointEntity;
import com.zendatro.android.skill.entities.SkillEntity;
import com.zendatro.android.skill.entities.SkillListEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

/**
 * A simple {@link Fragment} subclass.
 */
public class Category3Page extends BaseFragment
{

    /**
     * Kept across onCreateView calls, so a page restored from the back stack reuses its inflated
     * views and loaded data instead of fetching again.
     */
    View view;
    FragmentManager fm;
    RecyclerView list;
    LinearLayoutManager llm;
    Category3Adapter adp;
    ProgressBar prg;
    /**
     * Breadcrumb text shown in the path bar; each deeper level appends ">" plus the chosen title,
     * e.g. "A" becomes "A>B".
     */
    String parentPath;
    /**
     * Child-list endpoints for this level; either may be null, in which case loadPage skips that
     * request. In search mode categoryUrl carries the search text instead.
     */
    String categoryUrl,skillUrl;
    PersianTextview paths;

    PersianEditedText txtSearch;
    ImageView btnSearch;
    /**
     * Compared against "search" in onCreateView; any other value, such as the "category" passed by
     * loadCategoryPage, browses through loadPage.
     */
    String mode;

    /**
     * Both start true so the spinner check sees nothing pending; loadPage sets each to false only
     * while its own request is in flight.
     */
    boolean skillLoaded=true;
    boolean categoryLoaded=true;
    /**
     * Set by searchSkill and read by riseError to decide whether a retry reruns the search or
     * loadPage.
     */
    boolean searching=false;
    /**
     * Keeps riseError to one open retry dialog at a time; cleared when the user answers it.
     */
    boolean errorShown=false;

    /**
     * Fields are set directly for immediate use and also copied into the arguments Bundle, which
     * the framework keeps when it recreates the fragment through the empty constructor.
     */
    public static Fragment getInstance(String path, String category_url,String skill_url,String mode)
    {
        Category3Page frag = new Category3Page();
        frag.parentPath=path;
        frag.categoryUrl=category_url;
        frag.skillUrl=skill_url;
        frag.mode=mode;
        Bundle args=new Bundle();
        args.putString("path",path);
        args.putString("category_url",category_url);
        args.putString("skill_url",skill_url);
        args.putString("mode",mode);
        frag.setArguments(args);
        return frag;
    }
    public Category3Page() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null mode means the fields were not set by getInstance, as after the framework
        // recreated this fragment, so they are read back from the arguments.
        if (mode == null)
        {
            parentPath=getArguments().getString("path");
            categoryUrl=getArguments().getString("category_url");
            skillUrl=getArguments().getString("skill_url");
            mode=getArguments().getString("mode");
        }
        // Views are built and the first load started only once; later calls, e.g. when back
        // navigation returns to this page, just return the existing view.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_category3_page, container, false);
            list = (RecyclerView) view.findViewById(R.id.lst);
            txtSearch=(PersianEditedText) view.findViewById(R.id.txtSearch);
            fm=getActivity().getSupportFragmentManager();

            llm=new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            list.setLayoutManager(llm);

            paths=(PersianTextview) view.findViewById(R.id.path);
            adp=new Category3Adapter(getContext());
            list.setAdapter(adp);
            prg=(ProgressBar) view.findViewById(R.id.prg);
            btnSearch=(ImageView)view.findViewById(R.id.btn_search);

            paths.setText(parentPath);

            adp.SetOnItemClickListener(new Category3Adapter.OnItemClickListener() {
                @Override
                public void onSkillClick(View view, int pos)
                {
                    SkillEntity skill = adp.getSkill(pos);
                    //بدین شکل که اگر از بخش ارسال اگهی  آمده که بین انتخاب دسته بندی است اینجا به شکل دیگه ای عمل میکنه که نام روت مشخص میکنه اومد کجا
                    if(activity.Name.equals("CategorySelection"))
                    {
                        // The cast relies on the Name check to identify the host as
                        // CategorySelection; setCategoryId then finishes that activity with the
                        // skill and its full path as the result.
                        CategorySelection Sel=((CategorySelection)activity);
                        Sel.setCategoryId(skill,parentPath+">"+skill.title);
                    }
                    else
                    {
                        // Outside category selection, the skill opens on the map, with the
                        // breadcrumb extended by its title.
                        loadMap(skill,parentPath+">"+skill.title);
                    }
                }

                @Override
                public void onCategoryClick(View view, int pos)
                {
                    CategoryEntity category = adp.getCategory(pos);
                    // Always opens the child page in browse mode, even when this page is showing
                    // search results.
                    loadCategoryPage(category,"category");
                }
            });

            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Length is checked on the trimmed text, but the untrimmed text is sent. So "
                    // ab " is rejected as 2 characters, while " abc" is searched as typed.
                    if (txtSearch.getText().toString().trim().length() < 3) {
                        Toast.makeText(activity, "وارد کردن حداقل سه کارکتر الزامی است", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both searches run at once, and each shows the spinner. Whichever answers
                    // first reveals the list, which may briefly hold one result set before the
                    // other arrives.
                    searchCategory(txtSearch.getText().toString());
                    searchSkill(txtSearch.getText().toString());
                }
            });
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled; returning false, for short
                    // input or other actions, leaves the event to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        if (txtSearch.getText().toString().trim().length() < 3) {
                            Toast.makeText(activity, "وارد کردن حداقل سه کارکتر الزامی است", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        searchCategory(txtSearch.getText().toString());
                        searchSkill(txtSearch.getText().toString());
                        return true;
                    }
                    return false;
                }
            });

            // In search mode the path bar is hidden, and the query passed in as category_url is
            // placed in the box and searched right away.
            if(mode.equals("search"))
            {
                view.findViewById(R.id.path_bar).setVisibility(View.GONE);
                txtSearch.setText(categoryUrl);
                searchCategory(txtSearch.getText().toString());
                searchSkill(txtSearch.getText().toString());
            }
            else
                loadPage();

        }
        return view;
    }

    /**
     * A category with neither child URL is a leaf, so only a toast is shown instead of pushing an
     * empty page.
     */
    private void loadCategoryPage(CategoryEntity category,String pageMode)
    {
        if(category.url_child==null && category.url_skills==null)
        {
            Toast.makeText(activity, "دسته بندی مورد نظر دارای زیر مجموعه نیست", Toast.LENGTH_SHORT).show();
        }
        else {

            // The new page replaces the container content and is added to the back stack, so Back
            // returns to this level with its view intact.
            Fragment page = Category3Page.getInstance(parentPath + ">" + category.title, category.url_child, category.url_skills, pageMode);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, page);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }


    /**
     * Starts the category and skill requests independently. Each callback marks its flag done, and
     * the list replaces the spinner only when both flags are true. Example: with both URLs set, if
     * categories arrive first, categoryLoaded is true but skillLoaded is still false, so the
     * spinner stays until the skills arrive. A null URL marks its side done at once, so the other
     * request alone decides.
     */
    private void loadPage() {
        if(categoryUrl!= null)
        {
            categoryLoaded=false;
            prg.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            new RemoteInteractor<>().getCategories(categoryUrl, new IRemoteCallback<CategoryListEntity>()
            {
                @Override
                public void onRemoteSuccess(final CategoryListEntity categoryChildEntity)
                {
                    categoryLoaded=true;
                    if(skillLoaded && categoryLoaded) {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }


                    // The adapter gets the categories even while the spinner is still up; they
                    // become visible once the skill side finishes.
                    adp.setCategoryChild(categoryChildEntity);
                }

                @Override
                public void onRemoteFailure(String message, int code) {

                    // A failure counts as done too, so a failed side does not keep the spinner up
                    // once the other side finishes.
                    categoryLoaded=true;
                    if(skillLoaded && categoryLoaded) {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }

                    riseError(message);
                }
            });
        }
        else
            categoryLoaded=true;

        if(skillUrl!=null)
        {
            prg.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            skillLoaded = false;
            new RemoteInteractor<>().getSkills(skillUrl, new IRemoteCallback<SkillListEntity>()
                    {
                        @Override
                        public void onRemoteSuccess(final SkillListEntity skillChildEntity)
                        {
                            skillLoaded=true;
                            if(skillLoaded && categoryLoaded)
                            {
                                prg.setVisibility(View.GONE);
                                list.setVisibility(View.VISIBLE);
                            }

                            adp.setSkillChild(skillChildEntity);
                        }

                        @Override
                        public void onRemoteFailure(String message, int code)
                        {
                            skillLoaded=true;
                            if(skillLoaded && categoryLoaded)
                            {
                                prg.setVisibility(View.GONE);
                                list.setVisibility(View.VISIBLE);
                            }

                            riseError(message);
                        }
                    }
            );
        }
        else
            skillLoaded=true;
    }

    /**
     * Marks the page as searching so that a later retry repeats the search; the result replaces
     * the adapter's skill list.
     */
    private void searchSkill(String text)
    {
        searching=true;
        prg.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        new RemoteInteractor<>().searchSkills(text, new IRemoteCallback<SkillListEntity>()
                {
                    @Override
                    public void onRemoteSuccess(final SkillListEntity result)
                    {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        adp.setSkillChild(result);
                    }

                    @Override
                    public void onRemoteFailure(String message, int code)
                    {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        riseError(message);

                    }
                }
        );

    }

    /**
     * Has no flag of its own; every call site runs searchSkill right after it, and searchSkill
     * sets searching for both.
     */
    private void searchCategory(String text)
    {
        prg.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        new RemoteInteractor<>().searchCategories(text, new IRemoteCallback<CategoryListEntity>()
                {
                    @Override
                    public void onRemoteSuccess(final CategoryListEntity result)
                    {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        adp.setCategoryChild(result);
                    }

                    @Override
                    public void onRemoteFailure(String message, int code)
                    {
                        prg.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);

                        riseError(message);
                    }
                }
        );
    }

    private void riseError(String msg)
    {
        // the category and the skill requests fail together: one question for both
        if (errorShown)
            return;
        errorShown=true;
        // Appends a retry question to the server message and offers retry and cancel buttons.
        MsgBox.show(activity, msg + " " + "آیا مجددا سعی میکنید؟", new MsgBoxEvent()
        {
            @Override
            public void onAnswerMsgBox(MsgBox.MsgResult Result)
            {
                errorShown=false;
                // Retry repeats whichever kind of load this page last used, reading the current
                // text from the box. Cancel leaves the page by popping the back stack, but only
                // while the fragment is still attached to its activity.
                if (Result == MsgBox.MsgResult.RETRY && searching)
                {
                    searchCategory(txtSearch.getText().toString());
                    searchSkill(txtSearch.getText().toString());
                }
                else if (Result == MsgBox.MsgResult.RETRY)
                    loadPage();
                else if (isAdded())
                    getFragmentManager().popBackStack();
            }
        }, MsgBox.MsgButton.RETRY_CANCEL);
    }

    /**
     * Centers the map on a city point: the first city by default, replaced by any city flagged
     * is_default, with the last flagged one winning when several are flagged. The city list needs
     * at least one entry, because get(0) runs before the loop.
     */
    public void loadMap(SkillEntity skill,String path)
    {
        PointEntity point=PV.home.data.city.get(0).point;
        for(int i=0;i<PV.home.data.city.size();i++)
            if(PV.home.data.city.get(i).is_default)
                point=PV.home.data.city.get(i).point;

        // Uses the fm captured in onCreateView and adds the map to the back stack, so Back returns
        // to this list.
        Fragment page = MainMap.getInstance(skill,path,null,"10",point);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, page);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
