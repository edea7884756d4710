/*
 * Lets the user pick a shop belonging to the company whose id arrives in the COMPANYID extra, with
 * keyword search and paging as the list scrolls. onCreate reads that id, builds the views on the
 * company screen's layout, wires the listeners and fetches page 0 unfiltered. Every request goes
 * through getShopList with mCompanyId, and its callback shares mKeyword, mPage, isLoading and
 * isBottom with the listeners: replies for a superseded keyword are ignored, page 0 replaces the
 * rows and later pages append. Tapping a row returns its id and name to the caller and closes the
 * screen.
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

public class MyOwnShopActivity extends BaseAppActivity {

    private EditText         et_search_company;

    private ListView         lv_my_own_company;

    private TextView          tv_my_phone;

    private MyCompanyAndShopAdapter mCompanyShopAdapter;

    private ArrayList<MyCompanyShopBean>   mCompanyShopList;

    /**
     * Current search text; replies whose own keyword no longer matches it are discarded.
     */
    private String           mKeyword = "";
    /**
     * Zero-based page number of the latest request, raised before each scroll request and lowered
     * by one when that request fails.
     */
    private int              mPage    = 0;
    /**
     * Starts true, so scrolling cannot request a page until the first response arrives. An error
     * for the current keyword resets it, so scrolling can ask for the failed page again.
     */
    private boolean          isLoading = true;
    /**
     * Makes the first onScroll call a no-op, so that call never counts as reaching the end.
     */
    private boolean          isFirstIn = true;
    /**
     * Company filter sent with every shop request, taken once from the launching intent.
     */
    private String          mCompanyId;
    /**
     * True once a page came back with fewer than 20 shops, which blocks further scroll requests.
     */
    private boolean          isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_own_company, LAYOUT_TYPE_HEADER_BACK);
        setTitle("所属门店");
        initData();
        initView();
        registListener();
        // mPage is still 0 here, so this is the unfiltered first page.
        getShopList("",mPage);
    }

    private void initData() {
        mCompanyShopList = new ArrayList<>();
        // Read before any request is made; if the extra is absent the value stays null and is
        // passed as such into each shop request.
        mCompanyId = getIntent().getStringExtra("COMPANYID");
    }

    private void initView() {
        et_search_company = (EditText) findViewById(R.id.et_search_company);

        lv_my_own_company = (ListView) findViewById(R.id.lv_my_own_company);

        tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);

        AndroidUtil.setBluePhoneSpan("请拨打客服电话：400-000-0000", tv_my_phone);
        // The adapter is built over the list that the callback later mutates in place.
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
                // Updating the keyword first turns replies still in flight for the old text into
                // stale ones, and page 0 makes the next reply replace the rows.
                mKeyword = keyword;
                mPage = 0;
                getShopList(keyword,0);
            }

        });

        lv_my_own_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped row's id and name are returned as SHOPID and SHOPNAME with RESULT_OK
                // before the activity finishes.
                intent.putExtra("SHOPID",mCompanyShopList.get(position).id);
                intent.putExtra("SHOPNAME",mCompanyShopList.get(position).name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        lv_my_own_company.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isFirstIn) {
                    isFirstIn = false;
                } else {
                    // True when the last loaded shop is on screen; for example, 30 first visible
                    // plus 10 visible equals 40 loaded, so page 2 is fetched.
                    if ((firstVisibleItem + visibleItemCount) == mCompanyShopList.size()) {
                        if (isBottom) {
                            return;
                        }
                        if (isLoading) {
                            return;
                        }
                        // Incrementing first means the reply sees a non-zero mPage and appends
                        // rather than replacing.
                        getShopList(mKeyword, ++mPage);
                    }
                }
            }
        });
    }

    public void getShopList(final String shopName,final int page) {
        HttpUtil.get(API.getShopList(shopName,mCompanyId, page)).execute(new GsonCallback<ArrayList<MyCompanyShopBean>>() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Blocks scroll requests while this one is outstanding.
                isLoading = true;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures are turned into the error path with the network error code.
                onError(-1, API.NET_ERROR, null);
            }

            @Override
            public void onError(int ret, int code, String errMsg) {
                if (!shopName.equals(mKeyword)) {
                    return;
                }
                // Paging resumes, and the next scroll to the end asks for the failed page again.
                isLoading = false;
                // Rolls back so the next scroll repeats the failed page: a failed page 3 leaves 2,
                // and ++mPage asks for 3 again.
                mPage = page - 1;
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(ArrayList<MyCompanyShopBean> response) {
                // A reply for a keyword that has since changed is dropped.
                if (!shopName.equals(mKeyword)) {
                    return;
                }
                isLoading = false;

                // Fewer than 20 shops means the last page was reached; exactly 20, or a null
                // reply, keeps paging open.
                if (response != null && response.size() < 20) {
                    isBottom = true;
                }else {
                    isBottom = false;
                }

                // A null list counts as an empty page.
                if (response == null) {
                    response = new ArrayList<>();
                }
                // Page 0 replaces the rows; any later page appends to them.
                if (mPage == 0) {
                    mCompanyShopList.clear();
                    mCompanyShopList.addAll(response);
                }else {
                    mCompanyShopList.addAll(response);
                }
                mCompanyShopAdapter.notifyDataSetChanged();
                // A fresh first page scrolls the list back to its top.
                if (mCompanyShopList.size() > 0 && mPage ==0)
                    lv_my_own_company.setSelection(0);
            }
        });
    }
}
