/*
 * Shows a searchable, paged list of companies and returns the one the user taps to the activity
 * that started it. onCreate builds the views, wires the listeners and loads page 0 with an empty
 * keyword. Typing restarts at page 0 for the new keyword, and scrolling to the end of the list
 * asks for the next page. getList is the only path to the server, and its callback shares
 * mKeyword, mPage, isLoading and isBottom with the listeners: replies for an old keyword are
 * ignored, page 0 replaces the list and later pages append to it.
 */
package com.prilavia.agent.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.my.MyCompanyShopBean;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.adapter.MyCompanyAndShopAdapter;
import com.driver.http.callback.GsonCallback;
import com.driver.util.AndroidUtil;
import com.driver.util.ToastUtil;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class MyOwnCompanyActivity extends BaseAppActivity {

    private EditText         et_search_company;

    private ListView         lv_my_own_company;
    private TextView         tv_search_hint;

    private TextView         tv_my_phone;

    private MyCompanyAndShopAdapter mCompanyShopAdapter;

    private ArrayList<MyCompanyShopBean>   mCompanyShopList;

    /**
     * Keyword of the latest search; each reply compares the keyword it was sent with against this
     * value to decide whether it is still wanted.
     */
    private String           mKeyword = "";
    /**
     * Zero-based page last requested for mKeyword; incremented before a scroll request and wound
     * back by one on error.
     */
    private int              mPage    = 0;
    /**
     * Starts true, so scrolling cannot request a page until the first response arrives. An error
     * for the current keyword resets it, so scrolling can ask for the failed page again.
     */
    private boolean          isLoading = true;
    /**
     * Swallows the first onScroll callback, so that call is never taken as a scroll to the end.
     */
    private boolean          isFirstIn = true;
    /**
     * Set when the last page held fewer than 20 items, which stops further scroll requests until a
     * fuller page arrives.
     */
    private boolean          isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_own_company, LAYOUT_TYPE_HEADER_BACK);
        setTitle("所属公司");
        initData();
        initView();
        registListener();

        // Loads the first unfiltered page; isLoading is already true, so scrolling cannot request
        // more until this reply lands.
        getList("",0);
    }

    private void initData() {
        mCompanyShopList = new ArrayList<>();
    }

    private void initView() {
        et_search_company = (EditText) findViewById(R.id.et_search_company);
        et_search_company.setHint("请选择所属公司");

        lv_my_own_company = (ListView) findViewById(R.id.lv_my_own_company);

        tv_search_hint = (TextView) findViewById(R.id.tv_search_hint);
        tv_search_hint.setText("没有找到您所属的公司？");

        tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);
        AndroidUtil.setBluePhoneSpan("请拨打客服电话：400-000-0000", tv_my_phone);

        // The adapter is given the same list instance that the callback clears and fills, which is
        // why notifyDataSetChanged alone refreshes the rows.
        mCompanyShopAdapter = new MyCompanyAndShopAdapter(this, mCompanyShopList);
        lv_my_own_company.setAdapter(mCompanyShopAdapter);
    }

    private void registListener() {
        et_search_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Storing the keyword before the request makes replies for older keywords stale,
                // and resetting mPage to 0 makes the reply replace the list instead of appending
                // to it.
                mKeyword = keyword;
                mPage = 0;
                getList(keyword,0);
            }

        });

        lv_my_own_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped row is read from mCompanyShopList by position, and its id and name go
                // back to the caller as COMPANYID and COMPANYNAME with RESULT_OK.
                intent.putExtra("COMPANYID",mCompanyShopList.get(position).id);
                intent.putExtra("COMPANYNAME",mCompanyShopList.get(position).name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        lv_my_own_company.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isFirstIn) {
                    isFirstIn = false;
                } else {
                    // Compares against the data list rather than totalItemCount: with 12 as the
                    // first visible row, 8 rows visible and 20 items loaded, 12 + 8 = 20, so the
                    // next page is requested.
                    if ((firstVisibleItem + visibleItemCount) == mCompanyShopList.size()) {
                        if (isBottom) {
                            return;
                        }
                        if (isLoading) {
                            return;
                        }
                        // Pre-incrementing sets mPage before the reply arrives, so onResponse sees
                        // a non-zero page and appends.
                        getList(mKeyword,++mPage);
                    }
                }
            }
        });
    }

    public void getList(final String orgName,final int page) {
        HttpUtil.get(API.getCompanyList(orgName,page)).execute(new GsonCallback<ArrayList<MyCompanyShopBean>>() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Set before the request goes out, so further scrolls cannot start a second
                // request for the same page.
                isLoading = true;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures reuse the server-error path with the network error code, so
                // both get the same keyword check and rollback.
                onError(-1, API.NET_ERROR, null);
            }

            @Override
            public void onError(int ret, int code, String errMsg) {
                if (!orgName.equals(mKeyword)) {
                    return;
                }
                // Paging resumes, and the next scroll to the end asks for the failed page again.
                isLoading = false;
                // Winding back means the next ++mPage yields this same page again; a failed page 0
                // leaves -1, which becomes 0 on retry.
                mPage = page - 1;
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(ArrayList<MyCompanyShopBean> response) {
                // A reply for a keyword that has since changed is dropped.
                if (!orgName.equals(mKeyword)) {
                    return;
                }
                isLoading = false;
                // A full page is 20 items: a reply of 20 leaves paging open, a reply of 7 marks
                // the end. A null reply leaves isBottom false.
                if (response != null && response.size() < 20) {
                    isBottom = true;
                }else {
                    isBottom = false;
                }

                // A null list counts as an empty page.
                if (response == null) {
                    response = new ArrayList<>();
                }
                // Reads the field, not the page argument. Page 0 replaces the rows so a new search
                // keeps nothing from the previous keyword; later pages append.
                if (mPage == 0) {
                    mCompanyShopList.clear();
                    mCompanyShopList.addAll(response);
                } else {
                    mCompanyShopList.addAll(response);
                }

                mCompanyShopAdapter.notifyDataSetChanged();
                // After a fresh first page the list jumps back to the top row.
                if (mCompanyShopList.size() > 0 && mPage == 0)
                    lv_my_own_company.setSelection(0);
            }
        });
    }
}
