/*
 * Profile screen for one user that shows avatar, rating, name and skills above a tabbed pager, and
 * offers bookmark and add-comment buttons. getInstance stores the entity both as a field and as
 * JSON in the arguments; onCreateView restores it from the arguments if the field is empty,
 * inflates the view once, then loadUserDetails fetches the full entity. On success initUi fills
 * the header and setupTabLayout creates pagerAdapter, which the comment dialog and view reuse rely
 * on. Each bookmark toggle replaces mUserDetailEntity with the server's answer and redraws the
 * header.
 */
package com.zendatro.android.skill.userdetail;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.zendatro.android.skill.Adapters.AdapterComment;
import com.zendatro.android.skill.BaseFragment;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.CustomePager;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.interfaces.OnDataLoad;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragUser extends BaseFragment {

    LinearLayout ln;
    private ImageView ivBookmark;
    private ImageView addComment;
    private ProgressBar loading;
    private LinearLayout content;
    private CircleImageView civUserImage;
    private RatingBar ratingBar;
    private PersianTextview ptvUserFullName;
    private PersianTextview ptvSkillCategory;
    private CustomePager viewPager;
    private TabLayout tabLayout;
    private View vRoot;
    /**
     * Starts as the entity passed to getInstance, whose url locates the full record; replaced by
     * each server response.
     */
    private UserDetailEntity mUserDetailEntity;
    /**
     * Stays null until loadUserDetails succeeds.
     */
    UserPagerAdapter pagerAdapter = null;


    public static BaseFragment getInstance(UserDetailEntity userEntity) {
        FragUser frg = new FragUser();
        frg.mUserDetailEntity = userEntity;
        Bundle args = new Bundle();
        // The JSON copy lets a fragment recreated by the system rebuild mUserDetailEntity in
        // onCreateView, since the field itself is lost.
        args.putString("user", new Gson().toJson(userEntity));
        frg.setArguments(args);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mUserDetailEntity == null)
            mUserDetailEntity = new Gson().fromJson(getArguments().getString("user"), UserDetailEntity.class);
        // vRoot is kept across view recreation, so returning from the back stack reuses the
        // inflated view without refetching details.
        if (vRoot == null) {
            vRoot = inflater.inflate(R.layout.frag_user, container, false);
            ln = (LinearLayout) vRoot.findViewById(R.id.ln);
            bindUi();
            loadUserDetails();
        } else {
            try {
                // Only refreshes the contact-info tab; the exception is ignored, which covers
                // pagerAdapter still being null when the first load never succeeded.
                pagerAdapter.getItem(UserPagerAdapter.UserFragType.ContactInfo.getPos()).post();
            } catch (Exception ignored) {

            }
        }

        return vRoot;
    }

    private void loadUserDetails() {
        // The content area stays hidden until a successful response has filled it.
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        new RemoteInteractor<UserDetailEntity>()
                .getUserDetail(mUserDetailEntity.url, new IRemoteCallback<UserDetailEntity>() {
                    @Override
                    public void onRemoteSuccess(UserDetailEntity entity) {
                        mUserDetailEntity = entity;
                        initUi();
                        setupTabLayout();
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRemoteFailure(String message, int statusCode) {
                        // RETRY calls loadUserDetails again with the same url; any other answer
                        // leaves the screen, but only if the fragment is still attached, because
                        // getFragmentManager needs an attached fragment.
                        MsgBox.show(activity, message + " آیا مجددا سعی می کنید؟", new MsgBoxEvent() {
                            @Override
                            public void onAnswerMsgBox(MsgBox.MsgResult result) {
                                if (result == MsgBox.MsgResult.RETRY)
                                    loadUserDetails();
                                else if (isAdded())
                                    getFragmentManager().popBackStack();
                            }
                        }, MsgBox.MsgButton.RETRY_CANCEL);
                    }
                });
    }


    private void bindUi() {
        ivBookmark = (ImageView) vRoot.findViewById(R.id.iv_bookmark);
        addComment = (ImageView) vRoot.findViewById(R.id.add_comment);
        loading = (ProgressBar) vRoot.findViewById(R.id.prg_loading);
        content = (LinearLayout) vRoot.findViewById(R.id.content);
        civUserImage = (CircleImageView) vRoot.findViewById(R.id.civ_user_image);
        ratingBar = (RatingBar) vRoot.findViewById(R.id.rating_bar);
        ptvUserFullName = (PersianTextview) vRoot.findViewById(R.id.ptv_user_full_name);
        ptvSkillCategory = (PersianTextview) vRoot.findViewById(R.id.ptv_skill_category);
        viewPager = (CustomePager) vRoot.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) vRoot.findViewById(R.id.tab_layout);

        // Bookmark and comment buttons are hidden when nobody is signed in or when the profile's
        // url equals the signed-in user's url, i.e. the user is viewing their own profile.
        if (PV.home.data.user == null) {
            ivBookmark.setVisibility(View.INVISIBLE);
            addComment.setVisibility(View.INVISIBLE);
        } else if (PV.home.data.user.url.equals(mUserDetailEntity.url)) {
            ivBookmark.setVisibility(View.INVISIBLE);
            addComment.setVisibility(View.INVISIBLE);
        }

        ivBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Loading.show(activity);
                // The server toggles the bookmark and returns the updated entity, so is_bookmark
                // in the response decides the new icon tint through initUi.
                new RemoteInteractor<UserDetailEntity>()
                        .addRemoveBookmark(mUserDetailEntity.url_bookmark, new IRemoteCallback<UserDetailEntity>() {
                            @Override
                            public void onRemoteSuccess(UserDetailEntity entity) {
                                Loading.dismiss();
                                mUserDetailEntity = entity;
                                initUi();
                            }

                            @Override
                            public void onRemoteFailure(String message, int statusCode) {
                                // Failure only closes the loading dialog; the icon keeps its
                                // previous tint and no message is shown.
                                Loading.dismiss();
                            }
                        });
            }
        });

        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AdapterComment(getActivity(), mUserDetailEntity, new OnDataLoad() {
                    @Override
                    public void onLoad() {
                        // After a comment is saved, the comments tab reloads its first page
                        // through its post override; this needs pagerAdapter to exist.
                        pagerAdapter.getItem(UserPagerAdapter.UserFragType.Comments.getPos()).post();
                    }
                }).show();
            }
        });
    }

    private void initUi() {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.avatar);
        options.error(R.drawable.avatar);


        // The avatar drawable is shown while loading and when the image fails, then the result is
        // cropped to a circle.
        Glide.with(civUserImage.getContext())
                .load(mUserDetailEntity.avatar)
                .apply(options)
                .apply(RequestOptions.circleCropTransform())
                .into(civUserImage);
        ratingBar.setRating(mUserDetailEntity.review_avg);
        ptvUserFullName.setText(mUserDetailEntity.getFullName());
        ptvSkillCategory.setText(mUserDetailEntity.getSkillsTitle());
        // MULTIPLY tints the icon with the bookmarked color when is_bookmark is true and with
        // white otherwise.
        if (mUserDetailEntity.is_bookmark)
            ivBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.bookmarked), android.graphics.PorterDuff.Mode.MULTIPLY);
        else
            ivBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void setupTabLayout() {

        // A new adapter is built from the fully loaded entity, so each tab receives the server
        // version rather than the one passed to getInstance.
        pagerAdapter = new UserPagerAdapter(activity.fm, mUserDetailEntity);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(UserPagerAdapter.UserFragType.ContactInfo.getPos());

    }

}
