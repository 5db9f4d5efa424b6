/*
 * Common activity base that sets up the fragment manager, preferences and class name in onCreate.
 * It answers guest and new-user questions from the shared home data and swaps pages into
 * fragment_container. Every load method goes through loadPage, which replaces the container's
 * fragment and optionally adds the change to the back stack. loadPage then commits, allowing state
 * loss, and calls onPageSelected so subclasses can update navigation. Subclasses must call
 * super.onCreate before using fm or prefManager, since both are set there.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.enums.SelectedPage;
import com.zendatro.android.skill.userdetail.FragUser;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used where an activity context is needed.
     */
    protected BaseActivity context;
    public FragmentManager fm;
    public PrefManager prefManager;
    public String Name;
    public MainPage mainPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        fm = getSupportFragmentManager();
        prefManager = new PrefManager(this);
        Name = getClass().getSimpleName();
    }

    /**
     * A user counts as a guest when any link in the chain home, data, user, url is null; e.g. home
     * data with a user but no url is still a guest.
     */
    public boolean isGuestUser() {
        return PV.home == null || PV.home.data == null || PV.home.data.user == null || PV.home.data.user.url == null;
    }

    public boolean isNewRegistered() {
        // isGuestUser is checked first so the user object is known to be non-null before
        // is_new_registered is read.
        return !isGuestUser() && PV.home.data.user.is_new_registered;
    }

    /**
     * Empty hook; subclasses override it to react after each page load.
     */
    public void onPageSelected(SelectedPage selected) {
    }

    public void clearStack() {
        // Pops the whole back stack at once, but only when there are entries and state is not yet
        // saved, because popping after onSaveInstanceState throws.
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved())
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void loadPage(Fragment page, boolean addToBackStack, SelectedPage selected) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, page);
        if (addToBackStack)
            ft.addToBackStack(null);
        // Lets page changes go through even after state has been saved, at the cost that the
        // change may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
        // Runs right after commit, before the transaction has actually executed, since commit is
        // asynchronous.
        onPageSelected(selected);
    }

    public void loadMainPage() {
        // The main page instance is kept in mainPage and loaded without the back stack, so it
        // becomes the root page.
        mainPage = new MainPage();
        loadPage(mainPage, false, SelectedPage.HOME);
    }

    public void loadCategory(boolean addToBackStack) {
        loadPage(new Category1Page(), addToBackStack, SelectedPage.CATEGORY);
    }

    public void loadProfileOne() {
        // Goes on the back stack only if a fragment is already in the container, so a profile
        // loaded first has nothing to go back to.
        loadPage(new FragmentProfileOne(), fm.findFragmentById(R.id.fragment_container) != null, SelectedPage.PROFILE);
    }

    public void loadProfileSkill() {
        loadPage(FragmentProfileTow.getInstance("just_skill"), true, SelectedPage.ADD_SKILL);
    }

    /**
     * loadMyDetail and loadDetail differ only in the selected page they report.
     */
    public void loadMyDetail(UserDetailEntity user) {
        loadPage(FragUser.getInstance(user), true, SelectedPage.PROFILE);
    }

    public void loadDetail(UserDetailEntity user) {
        loadPage(FragUser.getInstance(user), true, SelectedPage.NONE);
    }

    public void loadNotification() {
        loadPage(new NotificationPage(), true, SelectedPage.NONE);
    }

    public void loadLastReview() {
        loadPage(new LastReviewPage(), true, SelectedPage.NONE);
    }

    public void loadBookmark() {
        loadPage(new BookmarkPage(), true, SelectedPage.NONE);
    }

    public void loadCalls() {
        loadPage(new FragmentCalls(), true, SelectedPage.NONE);
    }

    public void loadGuide() {
        loadPage(new GuidePage(), true, SelectedPage.NONE);
    }

    public void loadAboutUs() {
        loadPage(new AboutUsPage(), true, SelectedPage.NONE);
    }

    public void loadInvitePage() {
        loadPage(new InvitePage(), true, SelectedPage.NONE);
    }

    public void loadPremium() {
        loadPage(new FragmentPremium(), true, SelectedPage.NONE);
    }
}
