/*
 * Second profile step: edits the biography and the user's skill list, then routes to the next
 * step. Skills come from PV.home.data.user.skills into AddSkillListAdapter; adding goes
 * CategorySelection, then onActivityResult, then addSkills, then the adapter, and level changes
 * from the adapter go through onLevelSelect into the same addSkills. Delete buttons in the list
 * call this fragment's onClick, which removes the skill on the server and then from the adapter.
 * The next button sends only the biography; on success mode "just_skill" skips to
 * FragmentProfileFour and any other mode goes to FragmentProfileThree.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.AddSkillListAdapter;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianEditedText;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.SkillEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.entities.UserSkillEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.interfaces.OnSkillLevelSelect;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.google.gson.Gson;

public class FragmentProfileTow extends BaseFragment implements View.OnClickListener, OnSkillLevelSelect {

    /**
     * Cached root view; inflation, listeners and the initial skill list run only once per fragment
     * instance.
     */
    private View view;
    Button next;
    PersianEditedText aboutMe;
    RecyclerView lstSkill;
    LinearLayoutManager layoutManager;
    AddSkillListAdapter adp;
    PersianTextview add;
    /**
     * Set directly by getInstance and also kept in the arguments bundle; loadNextPage calls equals
     * on it, so it must be non-null by then.
     */
    String mode;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentProfileTow.
     */
    public static BaseFragment getInstance(String Mode) {
        FragmentProfileTow fragment = new FragmentProfileTow();
        fragment.mode = Mode;
        Bundle args = new Bundle();
        args.putString("mode", Mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment rebuilt through its no-argument constructor has no mode field, so it is
        // restored from the "mode" argument.
        if (mode == null)
            mode = getArguments().getString("mode");
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_profile_2, container, false);

            next = (Button) view.findViewById(R.id.next_profile_2);
            aboutMe = (PersianEditedText) view.findViewById(R.id.about_me);
            lstSkill = (RecyclerView) view.findViewById(R.id.skill_list);
            add = (PersianTextview) view.findViewById(R.id.add_skill);

            // Lets the list scroll together with its parent instead of on its own.
            lstSkill.setNestedScrollingEnabled(false);
            // This fragment is passed twice because it implements both View.OnClickListener, for
            // delete buttons, and OnSkillLevelSelect, for level changes.
            adp = new AddSkillListAdapter(activity, this, this);
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            lstSkill.setLayoutManager(layoutManager);
            lstSkill.setAdapter(adp);
            // If the user or skill list is unavailable, the exception is logged and the list
            // starts empty.
            try {
                adp.addItem(PV.home.data.user.skills);
            } catch (Exception ex) {
                Log.d("erer", ex.getMessage());
            }
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, CategorySelection.class);
                    // Request code 100 is the one onActivityResult checks to read the chosen
                    // skill.
                    startActivityForResult(i, 100);
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Loading.show(activity);
                    // Only the biography position carries a value; all other profile arguments are
                    // null.
                    new RemoteInteractor<UserDetailEntity>().updateProfile(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            aboutMe.getText().toString(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,

                            new IRemoteCallback<UserDetailEntity>() {
                                @Override
                                public void onRemoteSuccess(UserDetailEntity result) {
                                    Loading.dismiss();
                                    // As in the third step, the server's copy of the user replaces
                                    // the shared one before moving on.
                                    PV.home.data.user = result;
                                    prefManager.setHome();
                                    loadNextPage();
                                }

                                @Override
                                public void onRemoteFailure(String msg, int errid) {
                                    Loading.dismiss();
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            });
                }
            });

            // Filled after the listeners are set; a failure leaves the biography empty and is
            // ignored.
            try {
                aboutMe.setText(PV.getString(PV.home.data.user.biography));
            } catch (Exception ignored) {}
        }
        return view;
    }

    /**
     * Posts one skill to the server and adds the entity the server returns to the adapter, so list
     * items carry server fields such as skill.url_remove. On failure a message box with only OK is
     * shown, and answering it shows the same message as a toast.
     */
    private void addSkills(UserSkillEntity data) {
        Loading.show(activity);
        new RemoteInteractor<UserSkillEntity>().addSkillUser(data, new IRemoteCallback<UserSkillEntity>() {
            @Override
            public void onRemoteSuccess(UserSkillEntity skill) {
                adp.addItem(skill);
                Loading.dismiss();
            }

            @Override
            public void onRemoteFailure(final String msg, int errid) {
                Loading.dismiss();
                MsgBox.show(activity, msg, new MsgBoxEvent() {
                    @Override
                    public void onAnswerMsgBox(MsgBox.MsgResult result) {
                        Loading.dismiss();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }, MsgBox.MsgButton.OK);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The "skill" extra holds a SkillEntity as JSON; it is wrapped in a new
                // UserSkillEntity with level 1 and select_by_user false before it is posted.
                String str = data.getStringExtra("skill");
                SkillEntity item = new Gson().fromJson(str, SkillEntity.class);
                UserSkillEntity user = new UserSkillEntity();
                user.skill = item;
                user.level = 1;
                user.select_by_user = false;
                addSkills(user);
            }
        }
    }

    private void loadNextPage() {
        // Only the exact string "just_skill" skips the contact step; any other mode, including an
        // empty string, goes to FragmentProfileThree.
        if (mode.equals("just_skill")) {
            Fragment nextFragment = FragmentProfileFour.getInstance();
            FragmentTransaction ft = activity.fm.beginTransaction();
            ft.replace(R.id.fragment_container, nextFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Fragment nextFragment = FragmentProfileThree.getInstance();
            FragmentTransaction ft = activity.fm.beginTransaction();
            ft.replace(R.id.fragment_container, nextFragment);
            ft.addToBackStack(null);
            ft.commit();
        }

    }

    @Override
    public void onClick(View view) {
        // Only views with id delete are handled here; clicks from other views passed to this
        // listener are ignored.
        if (view.getId() == R.id.delete) {
            // The tag holds the adapter position as an Integer; pos is captured now, so the same
            // index is removed from the adapter when the server confirms.
            final int pos = (int) view.getTag();
            Loading.show(activity);
            // Deletion uses the url_remove of the skill at that position as the request target.
            new RemoteInteractor<UserSkillEntity>().removeSkillUser(adp.list.get(pos).skill.url_remove, new IRemoteCallback<UserSkillEntity>() {
                @Override
                public void onRemoteSuccess(UserSkillEntity skill) {
                    Loading.dismiss();
                    adp.removeItem(pos);
                }

                @Override
                public void onRemoteFailure(final String msg, int errid) {
                    Loading.dismiss();
                    MsgBox.show(activity, msg, new MsgBoxEvent() {
                        @Override
                        public void onAnswerMsgBox(MsgBox.MsgResult result) {
                            Loading.dismiss();
                            // RETRY calls onClick again with the same clicked view (the parameter
                            // shadows the view field), so the tag is read again and the whole
                            // request repeats; any other answer shows the message as a toast.
                            if (result == MsgBox.MsgResult.RETRY)
                                FragmentProfileTow.this.onClick(view);
                            else
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }, MsgBox.MsgButton.RETRY_CANCEL);
                }
            });
        }
    }

    @Override
    public void onLevelSelect(UserSkillEntity data) {
        addSkills(data);
    }
}
