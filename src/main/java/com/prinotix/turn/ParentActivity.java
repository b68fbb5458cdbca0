/*
 * Base activity that calls immerseStatusbar and then listens on the event bus for EventRelogin,
 * showing the event's message in the shared alert dialog on the main thread. It registers in
 * onCreate and unregisters in onDestroy, so subclasses get the re-login prompt for as long as they
 * live.
 */
package com.prinotix.turn;

import android.content.Context;
import android.os.Bundle;

import com.prinotix.data.event.EventRelogin;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.SingletonCustomAlertDlg;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentActivity extends BaseParentActivity {
    private Context mParentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immerseStatusbar();
        mParentContext = this;
        EventBusUtils.registerIfNeeded(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReLogin(EventRelogin eventRelogin) {
        SingletonCustomAlertDlg.SEFL.show(mParentContext,eventRelogin.getMessage());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

}
