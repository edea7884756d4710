/*
 * Binds each ExpendInfo to an item_topping_house row for a current promotion, taking listing
 * fields from the rent listing when present and from the second-hand listing otherwise, and the
 * order figures from upRecommendResult. The listing's postType chooses the status badge text, and
 * replaceFlag decides whether the replace button appears. Expansion state is kept on the item;
 * expanding shows the detail panel and blanks the button row. Cancelling posts the listing id and
 * house type after a confirmation dialog, then toasts and asks the host activity to refresh.
 * Replace opens ReplaceExpendActivity with the listing itself. Edit opens the rent or second-hand
 * publish screen for the listing id.
 */
package com.prilavia.agent.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.ExpendInfo;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.house.ESFHousePublishActivity;
import com.prilavia.agent.view.house.ExpendHouseActivity;
import com.prilavia.agent.view.house.ReplaceExpendActivity;
import com.prilavia.agent.view.house.ZFHousePublishActivity;
import com.base.library.NiftyDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.driver.http.callback.GsonCallback;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import okhttp3.Call;

public class ToppingAdapter extends BaseQuickAdapter<ExpendInfo, BaseViewHolder> {

    /**
     * Host activity; also the dialog owner and the target for showBar, dismissBar and refresh.
     */
    private ExpendHouseActivity context;

    public ToppingAdapter(ExpendHouseActivity context) {
        super(R.layout.item_topping_house);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final ExpendInfo item) {
        // Taken from whichever listing is bound and read only by the badge logic below.
        int postType;
        // The else branch reads secondHandHouseResult unchecked, so each item needs at least one
        // listing set.
        if (item.rentHouseResult != null) {
            Glide.with(context).load(item.rentHouseResult.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading)).into((ImageView) viewHolder.getView(R.id.ivHeader));
            viewHolder.setText(R.id.tvDesc1, item.rentHouseResult.getTitle())
                    .setText(R.id.tvCommunity, item.rentHouseResult.communityName)
                    .setText(R.id.tvDesc2, item.rentHouseResult.getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.rentHouseResult.id + "    " + TimeUtil.getTimeFromTime(item.rentHouseResult.pagePulishTime) + "发布");
            postType = item.rentHouseResult.postType;
        } else {
            Glide.with(context).load(item.secondHandHouseResult.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading)).into((ImageView) viewHolder.getView(R.id.ivHeader));
            viewHolder.setText(R.id.tvDesc1, item.secondHandHouseResult.title)
                    .setText(R.id.tvCommunity, item.secondHandHouseResult.communityName)
                    .setText(R.id.tvDesc2, item.secondHandHouseResult.getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.secondHandHouseResult.id + "    " + TimeUtil.getTimeFromTime(item.secondHandHouseResult.pagePulishTime) + "发布");
            postType = item.secondHandHouseResult.postType;
        }

        // Amounts are in hundredths and divided by 100f, so an originalPrice of 500 shows as
        // "5.0元/天".
        viewHolder.setText(R.id.tvInfo1, "开始时间：" + TimeUtil.formatTimeFromLong(item.upRecommendResult.startTime))
                .setText(R.id.tvInfo2, "推广天数：" + item.upRecommendResult.day + "天")
                .setText(R.id.tvInfo3, "推广预算：" + item.upRecommendResult.totalFee / 100f + "元")
                .setText(R.id.tvInfo4, "订单号：" + item.upRecommendResult.no)
                .setText(R.id.tvInfo5, "置顶价格：" + item.upRecommendResult.originalPrice / 100f + "元/天")
                .setText(R.id.tvInfo6, "已推广天数：" + item.upRecommendResult.pageAlreadyDay + "天")
                .setText(R.id.tvInfo7, "实际花费：" + item.upRecommendResult.actualFee / 100f + "元");

        // postType 2 and 4 share the top_status_2 background and differ only in text; any other
        // value hides the badge.
        if (postType == 2) {
            viewHolder.setText(R.id.tvTopStatus, "置顶中");
            viewHolder.setVisible(R.id.tvTopStatus, true);
            viewHolder.setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_2);
        } else if (postType == 4) {
            viewHolder.setText(R.id.tvTopStatus, "已设置置顶");
            viewHolder.setVisible(R.id.tvTopStatus, true);
            viewHolder.setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_2);
        } else {
            viewHolder.setVisible(R.id.tvTopStatus, false);
        }

        // Any nonzero replaceFlag shows the replace button; setting it in both branches resets
        // recycled rows.
        if (item.upRecommendResult.replaceFlag == 0) {
            viewHolder.setVisible(R.id.tvReplaceHouse, false);
        } else {
            viewHolder.setVisible(R.id.tvReplaceHouse, true);
        }

        // llBtn goes INVISIBLE rather than GONE when expanded, so it keeps its space while the
        // detail panel shows.
        if (!item.isShowExpend) {
            TextView tv = viewHolder.getView(R.id.tvDetail);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            viewHolder.getView(R.id.llInfo).setVisibility(View.GONE);
            viewHolder.getView(R.id.llBtn).setVisibility(View.VISIBLE);
        } else {
            TextView tv = viewHolder.getView(R.id.tvDetail);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            viewHolder.getView(R.id.llInfo).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.llBtn).setVisibility(View.INVISIBLE);
        }

        viewHolder.getView(R.id.tvDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored on the item so it survives rebinding; notifyDataSetChanged rebinds every
                // row.
                item.isShowExpend = !item.isShowExpend;
                notifyDataSetChanged();
            }
        });

        viewHolder.getView(R.id.tvTopCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The house info only fills the confirmation message; the request below uses the
                // id.
                String address;
                if (item.rentHouseResult != null) {
                    address = item.rentHouseResult.getHouseInfo();
                } else {
                    address = item.secondHandHouseResult.getHouseInfo();
                }
                NiftyDialog.newInstance(context)
                        .withMessage("您正在取消小区" + address + "房源的置顶推广，是否立即取消？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.showBar();
                                // The cancel call takes the house id, not the order id. houseType
                                // is "1" for rent and "0" for second-hand, both sent as strings.
                                String id, houseType;
                                if (item.rentHouseResult != null) {
                                    id = item.rentHouseResult.id + "";
                                    houseType = Constants.RENT_HOUSE_TYPE;
                                } else {
                                    id = item.secondHandHouseResult.id + "";
                                    houseType = Constants.SECOND_HAND_HOUSE_TYPE;
                                }
                                HttpUtil.post(API.upRecommendCtlCancelUpRecommend(id, houseType)).execute(new GsonCallback<Object>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Transport failures carry no server code, so the fixed
                                        // NET_ERROR message is used.
                                        context.dismissBar();
                                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                                    }

                                    @Override
                                    public void onError(int ret, int code, String msg) {
                                        context.dismissBar();
                                        ToastUtil.show(API.getErrorMsg(code));
                                    }

                                    @Override
                                    public void onResponse(Object response) {
                                        // The success toast is shown before the bar is dismissed
                                        // and the activity reloads the list.
                                        ToastUtil.show("取消成功，剩余金额请在个人中心-我的账户中查看！");
                                        context.dismissBar();
                                        context.refresh();
                                    }
                                });
                            }
                        }).show();

            }
        });

        viewHolder.getView(R.id.tvReplaceHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = "", id = "";
                if (item.rentHouseResult != null) {
                    address = item.rentHouseResult.getAddressDes();
                    id = item.rentHouseResult.id + "";
                } else {
                    address = item.secondHandHouseResult.getAddressDes();
                    id = item.secondHandHouseResult.id + "";
                }
                // Passes whichever listing object is present, choosing the second-hand one when
                // the rent listing is null.
                ReplaceExpendActivity.start(context, (item.rentHouseResult == null ? item.secondHandHouseResult : item.rentHouseResult));
            }
        });

        // The rent listing opens ZFHousePublishActivity and the second-hand listing opens
        // ESFHousePublishActivity, each with the listing id as a string and 0.
        viewHolder.getView(R.id.tvEditHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id;
                if (item.rentHouseResult != null) {
                    id = item.rentHouseResult.id + "";
                    ZFHousePublishActivity.startActivity(context, id, 0);
                } else {
                    id = item.secondHandHouseResult.id + "";
                    ESFHousePublishActivity.startActivity(context, id, 0);
                }
            }
        });

    }
}
