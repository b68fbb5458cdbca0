/*
 * Base activity whose onCreate only defers to BaseParentActivity, without ParentActivity's
 * immerseStatusbar call.
 */
package com.prinotix.turn;

import android.os.Bundle;

/**
 * 不支持沉浸式的父类
 */

public class NoneImmerParentActivity extends BaseParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
