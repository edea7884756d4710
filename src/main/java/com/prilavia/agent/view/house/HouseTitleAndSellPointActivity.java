/*
 * Shows one editable text field of a house listing, picked by the integer "from" extra, which sets
 * the screen title, the hint and a length limit of 25 or 200 characters. Text passed in the
 * "content" extra is prefilled, and a counter under the field shows the current length against the
 * limit. On either back action the current text is returned to the caller as the "titlePoint"
 * extra with RESULT_OK. The views must be looked up before the extras are read, because reading
 * them writes to those views.
 */
package com.prilavia.agent.view.house;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.base.library.view.ContainsEmojiEditText;
import com.driver.util.StringUtil;

public class HouseTitleAndSellPointActivity extends BaseAppActivity {
    /**
     * Values of the "from" extra; each selects the title, hint and limit set in fetchIntent.
     */
    private final int HOUSE_TITLE = 124;
    /**
     * 核心卖点
     */
    private final int HOUSE_POINT = 125;
    private final int HOUSE_INTRODUCE = 126;
    private final int HOUSE_DECORATION = 127;
    private final int HOUSE_AGENT_SAY = 128;
    private final int HOUSE_DETAIL = 129;
    private final int LANDLORD_CONDITION = 130;
    private final int COMMUNITY_SUPPLY = 131;
    private final int SERVICE_INTRODUCE = 132;

    private TextView tv_count_limit;
    private ContainsEmojiEditText et_title_sellponit;
    private int mFrom;
    private String mContent;
    /**
     * Maximum length for the field, also shown after the slash in the counter; set only by the two
     * init methods.
     */
    private int mWordLimit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_house_title_and_sellpoint, LAYOUT_TYPE_HEADER_BACK);
        setTitle("房源标题 核心卖点");
        initView();
        // Must run after initView, since every branch writes to the field and the counter.
        fetchIntent();
        // The watcher is added after the prefill, so the counter for prefilled text comes from the
        // init methods, not from afterTextChanged.
        registListener();
    }

    private void initView() {
        et_title_sellponit = (ContainsEmojiEditText) findViewById(R.id.et_title_sellponit);
        tv_count_limit = (TextView) findViewById(R.id.tv_count_limit);
    }

    private void fetchIntent() {
        Intent it = getIntent();
        mFrom = it.getIntExtra("from", 0);
        mContent = it.getStringExtra("content");
        // A "from" value that matches no case sets no title, no filter and no limit, so mWordLimit
        // stays 0.
        switch (mFrom) {
            case HOUSE_TITLE:
                initHouseTitle();
                break;
            case HOUSE_POINT:
                setTitle("核心卖点");
                initHouseSellPoint();
                et_title_sellponit.setHint("从房源的交易税费、房屋户型、朝向、楼层、装修情况、房屋总价、交通、周边配套等方面提炼房源优势。最少10个字，最多200个字。");
                break;
            case HOUSE_INTRODUCE:
                setTitle("户型介绍");
                initHouseSellPoint();
                break;
            case HOUSE_DECORATION:
                setTitle("装修描述");
                initHouseSellPoint();
                break;
            case HOUSE_AGENT_SAY:
                setTitle("经纪人说");
                initHouseSellPoint();
                break;
            case HOUSE_DETAIL:
                setTitle("房源详情");
                initHouseSellPoint();
                et_title_sellponit.setHint("作为核心卖点的补充，从户型结构、室内布局、采光通风、装修情况、税费明细等方面描述房源。最少10个字，最多200个字。");
                break;
            case LANDLORD_CONDITION:
                setTitle("房东情况");
                initHouseSellPoint();
                et_title_sellponit.setHint("从房东卖房的原因，是否急售，居住期间的体验来描述，最多200个字（非必填）。");
                break;
            case COMMUNITY_SUPPLY:
                setTitle("小区配套");
                initHouseSellPoint();
                et_title_sellponit.setHint("多角度描述小区的配套信息，比如交通情况、教育资源、医疗、购物、生活等方面来描述，最多200个字（非必填）。");
                break;
            case SERVICE_INTRODUCE:
                setTitle("服务介绍");
                initHouseSellPoint();
                et_title_sellponit.setHint("突出本公司的佣金、服务的项目，给客户的找房过程提供保障，让用户安心。最少10个字，最多200个字。");
                break;
        }
        // Filters are already installed here, so setText trims prefilled text to mWordLimit
        // characters, the length that the counter shows.
        if (!StringUtil.isNullOrEmpty(mContent)) {
            et_title_sellponit.setText(mContent);
        }
    }

    private void initHouseTitle() {
        setTitle("房源标题");
        if (mContent != null && mContent.length() > 0) {
            // The counter is capped because the length filter will trim the prefill; for example,
            // a 30-character title shows "25/25".
            tv_count_limit.setText(Math.min(mContent.length(), 25) + "/25");
        } else {
            tv_count_limit.setText("0" + "/25");
        }
        mWordLimit = 25;
        et_title_sellponit.setHint("标题体现房源亮点，最少10个字，最多25个字。");
        // LengthFilter counts characters the same way as String.length, so the limit and the
        // counter always agree.
        et_title_sellponit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mWordLimit)});
    }

    private void initHouseSellPoint() {
        if (mContent != null && mContent.length() > 0) {
            // Same capping as the title, for example 250 prefilled characters show "200/200".
            tv_count_limit.setText(Math.min(mContent.length(), 200) + "/200");
        } else {
            tv_count_limit.setText("0" + "/200");
        }
        mWordLimit = 200;
        et_title_sellponit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mWordLimit)});
    }

    private void registListener() {
        et_title_sellponit.addTextChangedListener(new TextWatcher() {
            //文本改变之前回调的方法
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            //文本改变中回调的方法
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {

            }

            //文本改变之后回调的方法
            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                int length = content.length();
                // Runs on every edit, including typing, deleting and pasting, so the counter never
                // lags behind the field.
                tv_count_limit.setText(length + "/" + mWordLimit);
            }
        });
    }

    @Override
    protected void handleHeaderBack() {
        // The result is set before the parent finishes the screen, so the caller receives it.
        saveData();
        super.handleHeaderBack();
    }

    @Override
    public void onBackPressed() {
        saveData();
        super.onBackPressed();
    }

    private void saveData() {
        Intent it = new Intent();
        // Returns whatever the field holds, even an empty string; the minimum length in the hints
        // is not checked here.
        it.putExtra("titlePoint", et_title_sellponit.getText().toString());
        setResult(RESULT_OK, it);
    }
}
