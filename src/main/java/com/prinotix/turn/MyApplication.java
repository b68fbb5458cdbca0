/*
 * Initializes the app-wide helpers and SDKs once per process, before any activity runs.
 */
package com.prinotix.turn;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.app.StatisticsReporter;
import com.prinotix.turn.cache.DXHCache;
import com.prinotix.turn.util.ImageLoaderUitls;
import com.prinotix.turn.util.SharePreUtils;
import com.prinotix.turn.util.ToastMgr;

/**
 * Application  Class
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks(this);

    }
    /**
     * Each singleton is given the Application itself, which lives as long as the process. The
     * feedback SDK is keyed by the string passed here.
     */
    private void initSdks(Application application) {
        ToastMgr.builder.init(application);
        SharePreUtils.SELF.init(application);
        /**
         * sdk appKey
         * 阿里百川的意见反馈
         */
        FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY");
        //统计
        StatisticsReporter.getInstance().setContext(application);
        //初始化Repository
        DataAccessDao.getInstance().init(application);
        //初始化缓存
        DXHCache.INSTENCE.init(application);
        //初始化图片加载
        ImageLoaderUitls.INSTENCE.init(application);
    }
}
