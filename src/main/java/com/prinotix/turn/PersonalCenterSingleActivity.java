/*
 * Hosts PersonalCenterFragment alone in a container. Through the ActivityCallbacks interface it
 * passes the fragment every click except the back button, and every activity result. On first
 * creation it adds a new fragment; after re-creation it reuses the one the fragment manager
 * restored, so the container never holds two copies. Pause and resume are reported to the
 * MobclickAgent analytics.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrevex.jingshi.R;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.fragment.mian.PersonalCenterFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心关联的单独页面
 */

public class PersonalCenterSingleActivity extends ParentActivity {
    private ActivityCallbacks callbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_single);

        // After a restore the fragment manager has already re-added the fragment, so it is looked
        // up by its container id instead of being created.
        personalCenterFragment = savedInstanceState == null ? new PersonalCenterFragment()
                : (PersonalCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fg_personl_center_single);
        callbacks = personalCenterFragment;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fg_personl_center_single, personalCenterFragment).commit();
        }
    }

    private PersonalCenterFragment personalCenterFragment;

    /**
     * Does nothing until callbacks is set in onCreate; the back button is handled here, and every
     * other view goes to the fragment.
     */
    public void onClick(View v) {
        if (callbacks != null) {
            if (v.getId() == R.id.btn_back)
                onBackPressed();
            else
                callbacks.onClick(v);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbacks != null) {
            callbacks.onActivityResult(requestCode, resultCode, data);
        }
    }
}
