/*
 * Lists customers in a RecyclerView with pull-to-refresh, an empty state and per-item delete.
 * getData() fetches the list. It is triggered by the swipe helper, by the loading view's retry, by
 * onResume when the INPUT_CUSTOMER refresh flag is set, and by onActivityResult after
 * InputCustomerActivity reports a successful entry. The fetched list is held in list and handed to
 * the adapter. A deletion posts to the server, then removes the row from both. The root view is
 * built once and reused each time the fragment's view is re-created.
 */
package com.prilavia.agent.view.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.Customer;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.prilavia.agent.view.adapter.CustomerAdapter;
import com.base.library.BaseFragment;
import com.base.library.NiftyDialog;
import com.base.library.loadmore.SwipeRefreshHelper;
import com.base.library.view.LineDecoration;
import com.base.library.view.LoadingView;
import com.base.library.view.LoadingViewV2;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.List;

import okhttp3.Call;

public class CustomerFragment extends BaseFragment {
    private ImageView ivAdd;

    private LinearLayout llEmpty;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private SwipeRefreshLayout refreshLayout;
    private LoadingViewV2 loadingView;
    private View rootView;
    private RecyclerView lvList;
    private LinearLayoutManager mLayoutManager;
    private CustomerAdapter adapter;
    /**
     * Last list returned by the server. The delete handler indexes into it by adapter position, so
     * it must stay aligned with the adapter's rows.
     */
    private List<Customer> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets, adapter and listeners are set up only the first time. Later calls reuse the
        // cached view, which must first be detached from its old parent because Android rejects
        // adding a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_customer, null);
            initWidget(rootView);
            initData();
            initListener();
            // Starts in the loading state; getData() later either dismisses it or switches it to
            // the error state.
            loadingView.showLoading();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the INPUT_CUSTOMER flag allows it. getData() clears the flag, so
        // later resumes do not reload until it is set again.
        if (RefreshUtil.allowRefresh(RefreshUtil.INPUT_CUSTOMER)) {
            mSwipeRefreshHelper.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code InputCustomerActivity.start() uses, and 901 is the result it
        // sets after a successful save. The returned customer is not read; the whole list is
        // reloaded instead.
        if (requestCode == 900 && resultCode == 901) {
            if (data != null) {
                mSwipeRefreshHelper.autoRefresh();
            }
        }
    }

    private void initWidget(View view) {
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        llEmpty = (LinearLayout)view.findViewById(R.id.ll_empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        lvList = (RecyclerView) view.findViewById(R.id.lv_list);
        loadingView = (LoadingViewV2) view.findViewById(R.id.loadingView);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_color));
        // Created here because initListener() and onResume() both use it.
        mSwipeRefreshHelper = new SwipeRefreshHelper(refreshLayout);
    }

    private void initData() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvList.setLayoutManager(mLayoutManager);
        lvList.addItemDecoration(LineDecoration.getDefDecoration(getActivity(), R.color.divider_color3,
                R.dimen.divider_height, true));
        // The adapter must exist before initListener() registers the delete listener on it, which
        // fixes the call order in onCreateView().
        adapter = new CustomerAdapter(getActivity());
        lvList.setAdapter(adapter);
    }

    private void initListener() {
        loadingView.setOnRefreshListener(new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputCustomerActivity.start(CustomerFragment.this,getContext());
            }
        });
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // Deleting asks for confirmation first. Only the OK button sends the request, with the
        // row's customId, while a progress bar is shown.
        adapter.setOnItemDeleteListener(new OnItemDeleteListener() {
            @Override
            public void onItemDeleteListener(final int position) {
                NiftyDialog.newInstance(getContext())
                        .withMessage("您确定删除客户信息吗？删除后客户信息不可找回")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showProgressBar();
                                HttpUtil.post(API.customerDelete(list.get(position).customId + "")).execute(new GsonCallback<Object>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissBar();
                                        // NET_ERROR stands for a transport failure; server-side errors
                                        // pass their own code to getErrorMsg().
                                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                                    }

                                    @Override
                                    public void onError(int ret, int code, String msg) {
                                        dismissBar();
                                        ToastUtil.show(API.getErrorMsg(code));

                                    }

                                    @Override
                                    public void onResponse(Object response) {
                                        dismissBar();
                                        ToastUtil.show("删除成功");
                                        // Removes the row from the backing list and from the
                                        // adapter together so later positions still match. Once
                                        // the last row is gone, the empty view replaces the list.
                                        list.remove(position);
                                        adapter.remove(position);
                                        if (list == null || list.size() == 0) {
                                            llEmpty.setVisibility(View.VISIBLE);
                                            refreshLayout.setVisibility(View.GONE);
                                        }

                                    }
                                });
                            }
                        }).show();

            }
        });
    }


    /**
     * Implemented inline in initListener() and registered on CustomerAdapter. The position it
     * receives is used to index list.
     */
    public interface OnItemDeleteListener {
        void onItemDeleteListener(int position);
    }

    private void getData() {
        // The flag is cleared before the request rather than after success, so a failed fetch is
        // not repeated on the next resume either.
        RefreshUtil.loseRefresh(RefreshUtil.INPUT_CUSTOMER);
        HttpUtil.get(API.customerList()).execute(new GsonCallback<List<Customer>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both failure paths stop the spinner and switch the loading view to its error
                // state, whose refresh listener calls getData() again.
                loadingView.showError();
                mSwipeRefreshHelper.refreshComplete();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                loadingView.showError();
                mSwipeRefreshHelper.refreshComplete();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(List<Customer> data) {
                loadingView.dismiss();
                list = data;
                mSwipeRefreshHelper.refreshComplete();
                // A null or empty result hides the list behind the empty view. In that case
                // replaceData is skipped, so the adapter is not updated.
                if (list != null && list.size() > 0) {
                    adapter.replaceData(list);
                    llEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    llEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
