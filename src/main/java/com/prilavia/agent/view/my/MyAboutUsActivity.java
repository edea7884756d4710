/*
 * Shows the app's version name and a support phone line with the number styled by AndroidUtil.
 */
package com.prilavia.agent.view.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.driver.util.AndroidUtil;
import com.driver.util.App;

public class MyAboutUsActivity extends BaseAppActivity {

    private TextView tv_app_version;
    private TextView tv_com_phone;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_about_us, LAYOUT_TYPE_HEADER_BACK);
        setTitle("关于我们");

        String version = App.getVersionName();
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_com_phone = (TextView) findViewById(R.id.tv_com_phone);
        // The whole label string, text included, is passed to the helper, which applies the phone
        // styling to the TextView.
        AndroidUtil.setBluePhoneSpan("示例家园经纪人客服电话：400-123-4567", tv_com_phone);

        tv_app_version.setText("当前版本" + version);
    }


}
