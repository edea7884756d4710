/*
 * Lists house listings that have been taken down, both rent and second-hand, showing an image,
 * descriptive text and the take-down time. Items flagged as violating show the reason and hide the
 * action buttons. Other items show edit and relist actions, unless a second-hand house has a
 * transaction. Edit opens the matching publish screen in mode 2. Relist and delete post the
 * matching protocol and, on success, call refresh on the host, which is cast to
 * ManageHouseActivity, so the adapter must be built with one. Delete first asks for confirmation
 * in a dialog.
 */
package com.prilavia.agent.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.BaseHouse;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.house.ESFHousePublishActivity;
import com.prilavia.agent.view.house.ManageHouseActivity;
import com.prilavia.agent.view.house.ZFHousePublishActivity;
import com.base.library.BaseActivity;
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

public class ExpendHistoryAdapter extends BaseQuickAdapter<BaseHouse, BaseViewHolder> {

    /**
     * Used for Glide, the progress bar, dialogs and starting screens, and cast to
     * ManageHouseActivity when a request succeeds.
     */
    private BaseActivity context;


    public ExpendHistoryAdapter(BaseActivity context) {
        super(R.layout.item_expend_history);
        this.context = context;

    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final BaseHouse item) {

        // Shows house_loading until the listing image has loaded.
        Glide.with(context)
                .load(item.listImageUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.house_loading))
                .into((ImageView) viewHolder.getView(R.id.ivHeader));
        // Any item that is not a RentHouse is cast to SecondHandHouse, so the list may hold only
        // these two subtypes.
        if (item instanceof RentHouse) {
            viewHolder.setText(R.id.tvDesc1, ((RentHouse) item).getTitle())
                    .setText(R.id.tvCommunity, ((RentHouse) item).communityName)
                    .setText(R.id.tvDesc2, ((RentHouse) item).getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.id + "    " + TimeUtil.getTimeFromTime(((RentHouse) item).pageOutTime) + "下架");
        } else {
            viewHolder.setText(R.id.tvDesc1, ((SecondHandHouse) item).title)
                    .setText(R.id.tvCommunity, ((SecondHandHouse) item).communityName)
                    .setText(R.id.tvDesc2, ((SecondHandHouse) item).getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.id + "    " + TimeUtil.getTimeFromTime(((SecondHandHouse) item).pageOutTime) + "下架");
        }
//auditStatus 3：违规房源

        if (item.auditStatus == 3) {
            // A violating item shows the status badge and the reason, and hides the button row and
            // both actions.
            viewHolder.setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_1);
            viewHolder.setText(R.id.tvTopStatus, "违规房源");
            viewHolder.setVisible(R.id.tvTopStatus, true);
            viewHolder.setVisible(R.id.tvCause, true);
            viewHolder.setText(R.id.tvCause, "违规原因：" + item.violationReason);
            viewHolder.setVisible(R.id.llBtn, false);
            viewHolder.setVisible(R.id.tvExpendNow, false);
            viewHolder.setVisible(R.id.tvEditHouse, false);
        } else {
            // Holders are recycled, so each branch sets visibility explicitly for the views it
            // depends on.
            viewHolder.setVisible(R.id.tvTopStatus, false);
            viewHolder.setVisible(R.id.tvCause, false);
            // A second-hand house with hasTransaction equal to 1 hides the button row and divider;
            // rent houses never take this path.
            if (item instanceof SecondHandHouse && ((SecondHandHouse) item).hasTransaction == 1){
                viewHolder.setVisible(R.id.llBtn, false);
                viewHolder.setVisible(R.id.line, false);
            } else {
                viewHolder.setVisible(R.id.llBtn, true);
                viewHolder.setVisible(R.id.line, true);
                // Both actions are re-shown explicitly, since a recycled holder may have hidden
                // them in the violation branch.
                viewHolder.setVisible(R.id.tvExpendNow, true);
                viewHolder.setVisible(R.id.tvEditHouse, true);
            }
        }


        viewHolder.getView(R.id.tvEditHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof SecondHandHouse) {
                    // The id goes as a string with mode 2, and the same mode is used for both
                    // house types.
                    ESFHousePublishActivity.startActivity(context, item.id + "", 2);
                } else {
                    ZFHousePublishActivity.startActivity(context, item.id + "", 2);
                }
            }
        });

        viewHolder.getView(R.id.tvExpendNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before the request and dismissed in each of the three
                // callbacks.
                context.showBar();
                Protocol protocol;
                if (item instanceof SecondHandHouse) {
                    // The protocol is chosen by subtype; only the endpoint differs, and the
                    // callback is shared.
                    protocol = API.secondHandHouseCtlUpdateStatus(item.id + "");
                } else {
                    protocol = API.rentHouseCtlUpdateStatus(item.id + "");
                }
                HttpUtil.post(protocol)
                        .execute(new GsonCallback<Object>() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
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
                                // On success, dismisses the bar and asks the host activity to
                                // refresh before showing the notice.
                                context.dismissBar();
                                ((ManageHouseActivity) context).refresh();
                                ToastUtil.show("上架后房源将在示例家网站展示");
                            }

                        });
            }
        });

        viewHolder.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is built and sent only inside the OK handler of this
                // confirmation dialog.
                NiftyDialog.newInstance(context)
                        .withMessage("删除后房源将不可恢复，确定删除？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.showBar();
                                Protocol protocol;
                                if (item instanceof SecondHandHouse) {
                                    protocol = API.secondHandHouseCtlDelete(item.id + "");
                                } else {
                                    protocol = API.rentHouseCtlDelete(item.id + "");
                                }
                                HttpUtil.post(protocol)
                                        .execute(new GsonCallback<Object>() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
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
                                                context.dismissBar();
                                                // Resets the swipe menu on the holder whose delete
                                                // view was tapped, then asks the host activity to
                                                // refresh.
                                                EasySwipeMenuLayout easySwipeMenuLayout = viewHolder.getView(R.id.esLayout);
                                                easySwipeMenuLayout.resetStatus();
                                                ((ManageHouseActivity) context).refresh();
                                            }

                                        });
                            }
                        })
                        .show();
            }
        });

    }
}
