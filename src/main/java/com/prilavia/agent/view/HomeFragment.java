/*
 * Drives the agent home screen: it fetches a Home record for the logged-in user's username and
 * shows or hides layout sections depending on the user type the record reports. onCreateView
 * inflates and wires the view once. initWidget finds the views, initData sets up the package list,
 * and initListener attaches the click and refresh handlers. getData posts the request; a
 * successful response is stored in home, pushed to AccountManager as the user type, and rendered
 * by bindData, which hands off to bindCanBuy or bindCostData. The click handlers read the same
 * home field through checkAuth, so they do nothing until a response has arrived.
 */
package com.prilavia.agent.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.Home;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.model.UserType;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.prilavia.agent.view.adapter.PackageAdapter;
import com.prilavia.agent.view.customer.InputCustomerActivity;
import com.prilavia.agent.view.house.ExpendHouseActivity;
import com.prilavia.agent.view.house.ExpendItemFragment;
import com.prilavia.agent.view.house.ManageHouseActivity;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.base.library.BaseFragment;
import com.base.library.NiftyDialog;
import com.base.library.loadmore.SwipeRefreshHelper;
import com.base.library.view.ColorfulRingProgressView;
import com.base.library.view.CustomViewPager;
import com.base.library.view.LoadingView;
import com.base.library.view.LoadingViewV2;
import com.base.library.view.SwipeRefreshLayoutCompat;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.driver.http.callback.GsonCallback;
import com.driver.util.AndroidUtil;
import com.driver.util.ToastUtil;

import java.util.List;

import okhttp3.Call;

public class HomeFragment extends BaseFragment {

    /**
     * Cached across view recreations, so the layout is inflated and wired only the first time
     * onCreateView runs.
     */
    private View rootView;

    /**
     * Wraps srlLayout; its refresh callback is set in initListener and must be finished with
     * refreshComplete on every response path.
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;

    private LoadingViewV2 loadingView;

    private SwipeRefreshLayoutCompat srlLayout;

    private ConvenientBanner banner;

    private TextView tvManageHouse;

    private TextView tvExpendHouse;

    private TextView tvAddCustomer;

    private LinearLayout llCanBuy;

    private TextView tvDesc;

    private TextView tvAuth;

    private ImageView ivLine;

    private LinearLayout llCost;

    private LinearLayout llPublish;

    private RecyclerView rvPackage;

    private TextView tvBuy;

    private LinearLayout llCostData;

    private TextView tvTips2;

    private ImageView ivLine2;

    private TextView tvDesc2;

    private TextView tvBuy2;

    private ImageView ivLine3;

    private LinearLayout llHasData;

    private TextView tvHouse3;

    private ImageView ivLine4;

    private CustomViewPager viewPager;

    private ImageView ivLine5;

    private RelativeLayout rlBox;

    private ColorfulRingProgressView pvPost;
    private TextView tvPost;
    private TextView tvPosting;
    private TextView tvPostSurplus;

    private ColorfulRingProgressView pvRefresh;
    private TextView tvRefresh;
    private TextView tvRefreshing;
    private TextView tvRefreshSurplus;


    private TextView tvTopping;
    private TextView tvSetTop;
    private TextView tvNew;
    private TextView tvNewExpend;
    private TextView tvOffShelf;
    private TextView tvIllegal;

    private LinearLayout llEmpty;
    private PackageAdapter adapter;

    /**
     * Last successful server response; null until the first one arrives, which is why every click
     * handler checks it first.
     */
    private Home home;

    /**
     * False until the first onResume; afterwards every resume reloads the data through getData.
     */
    private boolean hasLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view may still be attached to its old container, and a view
        // can have only one parent, so it is detached before being returned again.
        if (rootView == null) {
            rootView = setView(inflater, R.layout.fragment_home, 1);
            setTitle("百合家经纪人");
            initWidget(rootView);
            initData();
            initListener();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 900 returning 901 with a non-null data intent resets the INPUT_CUSTOMER
        // entry in RefreshUtil.
        if (requestCode == 900 && resultCode == 901) {
            if (data != null) {
                RefreshUtil.resetRefresh(RefreshUtil.INPUT_CUSTOMER);
            }
        }
    }

    private void initWidget(View view) {
        srlLayout = view.findViewById(R.id.srl_layout);
        banner = view.findViewById(R.id.banner);

        tvManageHouse = view.findViewById(R.id.tv_manage_house);
        tvExpendHouse = view.findViewById(R.id.tv_expend_house);
        tvAddCustomer = view.findViewById(R.id.tv_add_customer);

        llCanBuy = view.findViewById(R.id.ll_can_buy);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvAuth = view.findViewById(R.id.tv_auth);
        ivLine = view.findViewById(R.id.ivLine);
        llCost = view.findViewById(R.id.ll_cost);
        llPublish = view.findViewById(R.id.llPublish);
        rvPackage = view.findViewById(R.id.rvPackage);
        tvBuy = view.findViewById(R.id.tv_buy);


        llCostData = view.findViewById(R.id.ll_cost_data);
        tvTips2 = view.findViewById(R.id.tvTips2);
        ivLine2 = view.findViewById(R.id.ivLine2);
        tvDesc2 = view.findViewById(R.id.tv_desc2);
        tvBuy2 = view.findViewById(R.id.tv_buy2);
        ivLine3 = view.findViewById(R.id.ivLine3);

        llHasData = view.findViewById(R.id.ll_has_data);
        tvHouse3 = view.findViewById(R.id.tv_house3);
        ivLine4 = view.findViewById(R.id.ivLine4);
        rlBox = view.findViewById(R.id.rl_box);
        viewPager = view.findViewById(R.id.view_pager);
        ivLine5 = view.findViewById(R.id.ivLine5);


        pvPost = view.findViewById(R.id.pv_post);
        tvPost = view.findViewById(R.id.tv_post);
        tvPosting = view.findViewById(R.id.tv_posting);
        tvPostSurplus = view.findViewById(R.id.tv_post_surplus);
        pvRefresh = view.findViewById(R.id.pv_refresh);
        tvRefresh = view.findViewById(R.id.tv_refresh);
        tvRefreshing = view.findViewById(R.id.tv_refreshing);
        tvRefreshSurplus = view.findViewById(R.id.tv_refresh_surplus);
        tvTopping = view.findViewById(R.id.tv_topping);
        tvSetTop = view.findViewById(R.id.tv_set_top);
        tvNew = view.findViewById(R.id.tv_new);
        tvNewExpend = view.findViewById(R.id.tv_new_expend);
        tvOffShelf = view.findViewById(R.id.tv_off_shelf);
        tvIllegal = view.findViewById(R.id.tv_illegal);

        llEmpty = view.findViewById(R.id.ll_empty);

        loadingView = view.findViewById(R.id.loadingView);

        // The cast assumes the banner sits in a LinearLayout. The height keeps a 1080:345 ratio to
        // the screen width, so a 1080 px wide screen gets 345 px and a 720 px screen gets 230 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels * 345 / 1080.0f);
        banner.setLayoutParams(layoutParams);

        mSwipeRefreshHelper = new SwipeRefreshHelper(srlLayout);
        // Uses the resource colour for the spinning refresh indicator.
        srlLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_color));
    }

    private void initData() {
        // The package list never scrolls on its own; it is always laid out with all of its items.
        rvPackage.setLayoutManager(new LinearLayoutManager(getActivity()){
            // 禁止滑动
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new PackageAdapter();
        rvPackage.setAdapter(adapter);
    }

    /**
     * 能买状态
     */
    private void bindCanBuy() {
        // A null or empty package list leaves whatever items the adapter already holds.
        if (home.packageVs != null && home.packageVs.size() > 0) {
            adapter.replaceData(home.packageVs);
        }
    }

    /**
     * 有套餐资格
     */
    private void bindCostData() {

        // The selected-houses block shows only when the list has at least one house; with three
        // houses the heading reads "为您精选3条置顶房源", with the count in orange.
        if (home.secondHandHouses != null && home.secondHandHouses.size() > 0) {
            rlBox.setVisibility(View.VISIBLE);
            tvHouse3.setVisibility(View.VISIBLE);
            ivLine4.setVisibility(View.VISIBLE);
            ivLine5.setVisibility(View.VISIBLE);
            tvHouse3.setText(Html.fromHtml("为您精选<font color='#FF6600'>" + home.secondHandHouses.size() + "</font>条置顶房源"));
            // A new adapter is built on each bind, so the pager always reflects the latest list
            // and shared reason text.
            viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), home.secondHandHouses, home.reason));
        } else {
            rlBox.setVisibility(View.GONE);
            tvHouse3.setVisibility(View.GONE);
            ivLine4.setVisibility(View.GONE);
            ivLine5.setVisibility(View.GONE);
        }

        // If portData is null, llEmpty and llHasData keep whatever visibility they had from an
        // earlier bind.
        if (home.portData != null) {

            // isUse of 0 shows the empty layout; any other value shows the statistics filled in
            // below.
            if (home.isUse == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                llHasData.setVisibility(View.GONE);
            } else {
                llEmpty.setVisibility(View.GONE);
                llHasData.setVisibility(View.VISIBLE);

                // The same pubRate value drives both the ring and its label, so 40 draws a 40
                // percent ring labelled "40%".
                pvPost.setPercent(home.portData.pubRate);
                tvPost.setText(home.portData.pubRate + "%");
                tvPosting.setText("发布中：" + home.portData.pubCount + "条");
                tvPostSurplus.setText("发布剩余：" + home.portData.rmCount + "条");

                pvRefresh.setPercent(home.portData.freshRate);
                tvRefresh.setText(home.portData.freshRate + "%");
                tvRefreshing.setText("已刷新：" + home.portData.refreshCount + "条");
                tvRefreshSurplus.setText("剩余刷新：" + home.portData.rmRefreshCount + "条");

                // Appending "" turns each count into text; passing an int straight to setText
                // would be treated as a string resource id.
                tvTopping.setText(home.portData.recommentCount + "");
                tvSetTop.setText(home.portData.uprecommentCount + "");
                tvNew.setText(home.portData.houseAddCount + "");
                tvNewExpend.setText(home.portData.housePubCount + "");
                tvOffShelf.setText(home.portData.downstatusCount + "");
                tvIllegal.setText(home.portData.undercarriageCount + "");

            }

        }
    }

    private void bindData() {
        // home.user is required because the AUTH_FAILED and NOT_BUY branches read its reason and
        // nickname.
        if (home == null || home.user == null) {
            return;
        }

        // The banner is shown only when there is at least one image; each page is built by
        // LocalImageHolderView.
        if (home.images != null && home.images.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, home.images).setPageIndicator(new int[]{R.drawable.banner_point_f, R.drawable.banner_point_n}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        } else {
            banner.setVisibility(View.GONE);
        }

        // Each branch sets both llCanBuy and llCostData, so only one of the two sections is shown.
        // UN_AUTH, AUTH_FAILED, NOT_BUY and HAS_EXPIRING fill the package list, HAS_BUY and
        // EXPIRING_SOON fill the statistics, and AUTH_ING fills neither.
        switch (home.getType()) {
            case UN_AUTH:
                // 未认证 可以充值
                llCanBuy.setVisibility(View.VISIBLE);
                tvAuth.setVisibility(View.VISIBLE);
                ivLine.setVisibility(View.VISIBLE);
                llCost.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                llCostData.setVisibility(View.GONE);
                tvDesc.setTextColor(Color.parseColor("#4A4A4A"));
                tvDesc.setText("百合家经纪人为房产经纪人提供房源发布、房源推广、经纪人展示，使您的房源在百合家网站快速曝光，轻松获客！");
                tvAuth.setText("马上去认证");
                // The phone number inside the text is turned into a span by AndroidUtil.
                AndroidUtil.setPhoneSpan("购买套餐请拨打我们的客服电话：400-000-0000", tvBuy);

                bindCanBuy();
                break;
            case AUTH_FAILED:
                // 认证失败 可以充值
                llCanBuy.setVisibility(View.VISIBLE);
                tvAuth.setVisibility(View.VISIBLE);
                ivLine.setVisibility(View.VISIBLE);
                llCost.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                llCostData.setVisibility(View.GONE);
                tvDesc.setTextColor(Color.parseColor("#4A4A4A"));
                // The server-supplied rejection reason is appended to the message.
                tvDesc.setText("经纪人审核不通过，原因是：" + home.user.reason);
                tvAuth.setText("马上去认证");
                AndroidUtil.setPhoneSpan("购买套餐请拨打我们的客服电话：400-000-0000", tvBuy);

                bindCanBuy();
                break;
            case AUTH_ING:
                // 认证状态显示
                llCanBuy.setVisibility(View.VISIBLE);
                tvAuth.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
                llCost.setVisibility(View.GONE);
                tvBuy.setVisibility(View.GONE);
                llCostData.setVisibility(View.GONE);
                // The whole status message goes into tvDesc, because the buy and auth views are
                // hidden in this state.
                AndroidUtil.setBluePhoneSpan("身份认证审核中，请耐心等待！\n或者拨打我们的客服电话：400-000-0000\n\n百合家经纪人为房产经纪人提供房源发布、房源推广、经纪人展示，使您的房源在百合家网站快速曝光，轻松获客！", tvDesc);

                break;
            case HAS_BUY:

                // 已购置套餐
                llCanBuy.setVisibility(View.GONE);
                llCostData.setVisibility(View.VISIBLE);
                tvTips2.setVisibility(View.GONE);
                ivLine2.setVisibility(View.GONE);
                tvDesc2.setVisibility(View.GONE);
                tvBuy2.setVisibility(View.GONE);
                ivLine3.setVisibility(View.GONE);

                bindCostData();
                break;
            case NOT_BUY:
                // 已认证未购买套餐
                llCanBuy.setVisibility(View.VISIBLE);
                tvAuth.setVisibility(View.GONE);
                llCost.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                llCostData.setVisibility(View.GONE);
                tvDesc.setTextColor(Color.parseColor("#4A4A4A"));
                tvDesc.setText("hi  " + home.user.nickname + "，恭喜您成为百合家认证经纪人！\n\n百合家经纪人为房产经纪人提供房源发布、房源推广、经纪人展示，使您的房源在百合家网站快速曝光，轻松获客！");
                AndroidUtil.setPhoneSpan("购买套餐请拨打我们的客服电话：400-000-0000", tvBuy);

                bindCanBuy();
                break;
            case EXPIRING_SOON:
                // 即将过期
                llCanBuy.setVisibility(View.GONE);
                llCostData.setVisibility(View.VISIBLE);
                tvDesc2.setVisibility(View.VISIBLE);
                tvTips2.setVisibility(View.VISIBLE);
                ivLine2.setVisibility(View.VISIBLE);
                tvDesc2.setVisibility(View.VISIBLE);
                tvBuy2.setVisibility(View.VISIBLE);
                ivLine3.setVisibility(View.VISIBLE);

                // Reads home.packageOrder, which this state needs to carry. With remainingDays of
                // 5 the orange part reads "还有5天".
                tvDesc2.setText(Html.fromHtml("距套餐结束时间<font color='#FF6600'>还有" + home.packageOrder.remainingDays + "天</font>，套餐过期后所有的房源均会自动下架，为不影响您的使用，请及时续费！"));
                AndroidUtil.setBluePhoneSpan("请联系您的百合家销售购买，或拨打客服电话：400-000-0000", tvBuy2);

                bindCostData();
                break;
            case HAS_EXPIRING:
                // 已过期需要重新购买
                llCanBuy.setVisibility(View.VISIBLE);
                tvAuth.setVisibility(View.GONE);
                llCost.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                llCostData.setVisibility(View.GONE);
                tvDesc.setTextColor(Color.parseColor("#FF6600"));
                AndroidUtil.setBluePhoneSpan("您的套餐已过期，房源已全部下架，请联系您的销售购买套餐或联系客服：400-000-0000", tvDesc);
                AndroidUtil.setPhoneSpan("购买套餐请拨打我们的客服电话：400-000-0000", tvBuy);

                bindCanBuy();
                break;
            // Any other type changes nothing, so the previous layout stays on screen.
            default:
                break;
        }
    }

    /**
     * Returns false for unverified or rejected users after offering a dialog that opens
     * authentication, and false with a toast while verification is pending. All other types return
     * true. Callers must make sure home is non-null first.
     */
    private boolean checkAuth() {
        boolean result = true;

        if (home.getType() == UserType.UN_AUTH || home.getType() == UserType.AUTH_FAILED) {
            NiftyDialog.newInstance(getActivity())
                    .withMessage("成为百合家认证经纪人，获得优质推广资源，快点去认证吧！")
                    .withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The "2" argument is passed as given to the authentication screen.
                            MyAuthenticationActivity.startActivity(getActivity(), "2");
                        }
                    })
                    .show();
            result = false;
        } else if (home.getType() == UserType.AUTH_ING) {
            result = false;
            ToastUtil.show("身份认证审核中，暂无权限，请耐心等待！");
        }

        return result;
    }

    private void initListener() {
        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (home != null) {
                    MyAuthenticationActivity.startActivity(getActivity(), "2");
                }
            }
        });

        tvManageHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (home != null) {
                    if (checkAuth()) {
                        ManageHouseActivity.start(getActivity());
                    }
                }
            }
        });

        tvExpendHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (home != null) {
                    if (checkAuth()) {
                        ExpendHouseActivity.start(getActivity());
                    }
                }
            }
        });

        tvAddCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (home != null) {
                    if (checkAuth()) {
                        // The fragment itself is passed, so the result comes back to this
                        // fragment's onActivityResult.
                        InputCustomerActivity.start(HomeFragment.this, getActivity());
                    }
                }
            }
        });

        // The retry action on the loading or error view reloads the data.
        loadingView.setOnRefreshListener(new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Touches anywhere in the box are forwarded to the pager, so swipes on the surrounding
        // area also turn its pages.
        rlBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    /**
     * The request uses the username of the user currently held by AccountManager. Both failure
     * callbacks stop the refresh spinner and switch the loading view to its error state, one with
     * a network-error message and one with the message for the server's code.
     */
    private void getData() {
        HttpUtil.post(API.home(AccountManager.getInstance().getUser().username)).execute(new GsonCallback<Home>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeRefreshHelper.refreshComplete();
                loadingView.showError();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                mSwipeRefreshHelper.refreshComplete();
                loadingView.showError();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(Home response) {
                // A response that arrives after the fragment has left its activity is dropped
                // without touching any views.
                if (getActivity() != null) {
                    loadingView.dismiss();
                    mSwipeRefreshHelper.refreshComplete();
                    home = response;
                    // The type is stored before binding, so other screens reading AccountManager
                    // see the same state this screen shows.
                    AccountManager.getInstance().setUserType(response.getType());

                    bindData();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner turns automatically every 3000 ms while the fragment is resumed; onPause
        // stops it.
        banner.startTurning(3000);
        if (hasLoading) {
            getData();
        } else {
            // The first resume only shows the loading view and sets the flag; getData runs on each
            // later resume.
            loadingView.showLoading();
            hasLoading = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    /**
     * One ImageView per holder: createView builds it, and UpdateUI reuses it for whichever image
     * is at that position.
     */
    public class LocalImageHolderView implements Holder<Home.Images> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final Home.Images images) {
            // The placeholder drawable is shown while Glide loads the image URL; tying the load to
            // the fragment links it to the fragment's lifecycle.
            Glide.with(HomeFragment.this).load(images.url).apply(new RequestOptions().placeholder(R.drawable.shape_loading)).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an image opens its jump target in WebActivity.
                    WebActivity.start(getActivity(), images.jump);
                }
            });
        }
    }

    /**
     * Pages one ExpendItemFragment per house, and every page gets the same reason text.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * Must be non-null, since getCount calls size; bindCostData builds the adapter only with a
         * non-empty list.
         */
        List<SecondHandHouse> list;

        String reason;

        public FragmentAdapter(FragmentManager fm, List<SecondHandHouse> list, String reason) {
            super(fm);
            this.list = list;
            this.reason = reason;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is created whenever the pager asks for a position it does not
            // currently hold.
            return ExpendItemFragment.newInstance(list.get(position), reason);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returning null saves no pager state, so after recreation the pages are built again
         * through getItem.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Nothing is restored, matching the null state returned by saveState.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }

}
