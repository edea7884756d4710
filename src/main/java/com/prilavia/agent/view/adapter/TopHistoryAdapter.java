/*
 * Binds each ExpendInfo to an item_top_history row that shows a promotion record, taking the
 * listing fields from the rent listing when present and from the second-hand listing otherwise.
 * The row's promotion order figures always come from upRecommendResult, and a violation badge with
 * its reason appears only when the listing's audit status is 3. Expansion state is stored on the
 * item itself and flipped by tapping tvDetail, after which the whole list rebinds. Tapping the
 * right view asks for confirmation, posts a delete of the promotion order, then resets the swipe
 * layout and asks the host activity to reload.
 */
package com.prilavia.agent.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.ExpendInfo;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.house.ExpendHouseActivity;
import com.base.library.NiftyDialog;
import com.base.library.view.EasySwipeMenuLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.driver.http.callback.GsonCallback;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import okhttp3.Call;

public class TopHistoryAdapter extends BaseQuickAdapter<ExpendInfo, BaseViewHolder> {
    /**
     * Host activity, used as the Glide context, the dialog owner, and for its showBar, dismissBar
     * and refresh methods.
     */
    private ExpendHouseActivity context;

    public TopHistoryAdapter(ExpendHouseActivity context) {
        super(R.layout.item_top_history);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final ExpendInfo item) {
        // Both values are filled from whichever listing is bound and are read later to drive the
        // violation badge.
        int status;
        String cause;

        // A non-null rent listing wins; the else branch reads secondHandHouseResult unchecked, so
        // each item needs at least one of the two set.
        if (item.rentHouseResult != null) {
            status = item.rentHouseResult.auditStatus;
            cause = item.rentHouseResult.violationReason;
            Glide.with(context).load(item.rentHouseResult.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading)).into((ImageView) viewHolder.getView(R.id.ivHeader));
            // tvDesc3 joins the listing id and its formatted publish time, separated by four
            // spaces.
            viewHolder.setText(R.id.tvDesc1, item.rentHouseResult.getTitle())
                    .setText(R.id.tvCommunity, item.rentHouseResult.communityName)
                    .setText(R.id.tvDesc2, item.rentHouseResult.getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.rentHouseResult.id + "    " + TimeUtil.getTimeFromTime(item.rentHouseResult.pagePulishTime) + "发布");
        } else {
            status = item.secondHandHouseResult.auditStatus;
            cause = item.secondHandHouseResult.violationReason;

            Glide.with(context).load(item.secondHandHouseResult.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading)).into((ImageView) viewHolder.getView(R.id.ivHeader));
            viewHolder.setText(R.id.tvDesc1, item.secondHandHouseResult.title)
                    .setText(R.id.tvCommunity, item.secondHandHouseResult.communityName)
                    .setText(R.id.tvDesc2, item.secondHandHouseResult.getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.secondHandHouseResult.id + "    " + TimeUtil.getTimeFromTime(item.secondHandHouseResult.pagePulishTime) + "发布");
        }

        // Fees are stored in hundredths and divided by 100f, so a totalFee of 1500 shows as
        // "15.0元"; upRecommendResult is read unchecked and must be non-null.
        viewHolder.setText(R.id.tvInfo1, "开始时间：" + TimeUtil.formatTimeFromLong(item.upRecommendResult.startTime))
                .setText(R.id.tvInfo2, "推广天数：" + item.upRecommendResult.day + "天")
                .setText(R.id.tvInfo3, "推广预算：" + item.upRecommendResult.totalFee / 100f + "元")
                .setText(R.id.tvInfo4, "订单号：" + item.upRecommendResult.no)
                .setText(R.id.tvInfo5, "置顶价格：" + item.upRecommendResult.originalPrice / 100f + "元/天")
                .setText(R.id.tvInfo6, "已推广天数：" + item.upRecommendResult.pageAlreadyDay + "天")
                .setText(R.id.tvInfo7, "实际花费：" + item.upRecommendResult.actualFee / 100f + "元");

        // Both branches set the arrow icon and the llInfo visibility, so a recycled holder never
        // keeps the previous row's expanded state.
        if (!item.isShowExpend) {
            TextView tv = viewHolder.getView(R.id.tvDetail);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            viewHolder.getView(R.id.llInfo).setVisibility(View.GONE);
        } else {
            TextView tv = viewHolder.getView(R.id.tvDetail);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            viewHolder.getView(R.id.llInfo).setVisibility(View.VISIBLE);
        }

        // Only status 3 shows the badge, reason and divider; every other status hides all three,
        // again so recycled rows reset.
        if (status == 3) {
            viewHolder.setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_1);
            viewHolder.setText(R.id.tvTopStatus, "违规房源");
            viewHolder.setVisible(R.id.tvTopStatus, true);
            viewHolder.setVisible(R.id.tvCause, true);
            viewHolder.setText(R.id.tvCause, "违规原因：" + cause);
            viewHolder.setVisible(R.id.ivLine, true);
        } else {
            viewHolder.setVisible(R.id.tvTopStatus, false);
            viewHolder.setVisible(R.id.tvCause, false);
            viewHolder.setVisible(R.id.ivLine, false);
        }

        viewHolder.getView(R.id.tvDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the data item, so it survives rebinding; notifyDataSetChanged
                // rebinds every row, not just this one.
                item.isShowExpend = !item.isShowExpend;
                notifyDataSetChanged();
            }
        });

        viewHolder.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NiftyDialog.newInstance(context)
                        .withMessage("删除后房源将不可恢复，确定删除？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.showBar();
                                // The delete targets the promotion order by upRecommendResult.id,
                                // not the listing id.
                                HttpUtil.post(API.upRecommendCtlDelete(item.upRecommendResult.id + "")).execute(new GsonCallback<Object>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Transport failures have no server code, so they use the
                                        // fixed NET_ERROR message.
                                        context.dismissBar();
                                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                                    }

                                    @Override
                                    public void onError(int ret, int code, String msg) {
                                        context.dismissBar();
                                        // The server's msg is ignored; the shown text is looked up
                                        // from the code.
                                        ToastUtil.show(API.getErrorMsg(code));
                                    }

                                    @Override
                                    public void onResponse(Object response) {
                                        context.dismissBar();
                                        // The row's EasySwipeMenuLayout state is reset before the
                                        // list reloads.
                                        EasySwipeMenuLayout mEasySwipeMenuLayout = viewHolder.getView(R.id.esLayout);
                                        mEasySwipeMenuLayout.resetStatus();
                                        // The host activity reloads the data, so the deleted
                                        // record drops out only after this call.
                                        context.refresh();
                                    }
                                });
                            }
                        })
                        .show();

            }
        });
    }
}
