/*
 * Shows one paper passed as a serialized TestMarkMainBean.RowsBean under KEY_TEST_INFO. The
 * download button records a download in the background and opens the paper's URL in
 * DXHWebBrowserAcitivy. The extra is used without a null check, so callers must always supply it.
 */
package com.prinotix.turn.testmarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dto.TestMarkMainBean;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.util.SubjectResources;
import com.prinotix.turn.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 试卷详情
 */
public class TestMarketTestInfoActivity extends ParentActivity {

    /**
     * Intent extra key; callers put the paper here before starting this screen.
     */
    public static final String KEY_TEST_INFO = "KEY_TEST_INFO";

    private TestMarkMainBean.RowsBean testInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_market_test_info);
        setTitleBarText("试卷详情");
        testInfo = (TestMarkMainBean.RowsBean) getIntent().getSerializableExtra(KEY_TEST_INFO);

        ((TextView) findViewById(R.id.tv_title)).setText(testInfo.getTitle());
        ((TextView) findViewById(R.id.tv_grade)).setText(testInfo.getGrade());
        // The download count is always hidden on this screen.
        findViewById(R.id.tv_down_count).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_dxh)).setText("示例编号 " + testInfo.getDxh());
        ((ImageView) findViewById(R.id.iv_test_market_flag)).setImageResource(SubjectResources.getSubjectFlagIcon(testInfo.getSubject()));
    }

    /**
     * Dispatches by view id; only btn_download is handled.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // When offline, it shows the network notice and neither counts the download nor
                // opens the paper.
                if (!UIUtils.isConnectInternet(this)) {
                    UIUtils.showNetInfo(this);
                    break;
                }
                // 记录下载次数
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("dxh", testInfo.getDxh()));
                        HttpRequest.getInstance().testMarketDownloadCount(params);
                    }
                });
                Intent intent = new Intent(this, DXHWebBrowserAcitivy.class);
                intent.putExtra(DXHWebBrowserAcitivy.KEY_URL, testInfo.getUrl());
                UIUtils.startLFTActivity(this, intent);
                break;
        }
    }
}
