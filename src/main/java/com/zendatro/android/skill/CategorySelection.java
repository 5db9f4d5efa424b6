/*
 * Activity that hosts the category pages for picking a skill and hands the chosen skill back to
 * its caller as an activity result.
 */
package com.zendatro.android.skill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.zendatro.android.skill.entities.SkillEntity;
import com.google.gson.Gson;

public class CategorySelection extends BaseActivity
{
    FragmentManager fm;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_category_selection);

        fm=getSupportFragmentManager();
        loadCategory(false);
    }

    /**
     * Called by Category3Page when a skill is tapped here. The id goes as a string and the whole
     * skill as Gson JSON, and finish returns RESULT_OK to the caller.
     */
    public void setCategoryId(SkillEntity skill ,String path)
    {

        Intent inte = new Intent();
        inte.putExtra("id",String.valueOf(skill.id));
        inte.putExtra("path",path);

        Gson g = new Gson();
        String input = g.toJson(skill);

        inte.putExtra("skill",input);

        setResult(RESULT_OK,inte);
        finish();
    }

}
