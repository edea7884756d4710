/*
 * Binds houses to rows that show a thumbnail, descriptions and a status badge, and adds edit,
 * publish and delete actions to each row. Rent houses and second-hand houses share one row layout
 * but fill it from their own fields. Publish and delete each show the activity's progress bar and
 * post a request chosen by house type. They hide the bar on every outcome: a transport error, a
 * server error or success. Success refreshes the hosting activity so that the list reloads.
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
import com.driver.util.ToastUtil;

import okhttp3.Call;

public class NoExpendAdapter extends BaseQuickAdapter<BaseHouse, BaseViewHolder> {
    /**
     * Held as a BaseActivity for showBar and dismissBar. The success paths also cast it to
     * ManageHouseActivity, so the adapter must be created by that activity.
     */
    private BaseActivity context;

    public NoExpendAdapter(BaseActivity context) {
        super(R.layout.item_no_expend_house);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final BaseHouse item) {
        // Glide shows the placeholder drawable in the row until the image at listImageUrl arrives.
        Glide.with(context).load(item.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading))
                .into((ImageView) viewHolder.getView(R.id.ivHeader));
        // Any item that is not a RentHouse is cast to SecondHandHouse, so the list must hold only
        // these two types.
        if (item instanceof RentHouse) {
            viewHolder.setText(R.id.tvDesc1, ((RentHouse) item).getTitle())
                    .setText(R.id.tvCommunity, ((RentHouse) item).communityName)
                    .setText(R.id.tvDesc2, ((RentHouse) item).getPageDes());
        } else {
            viewHolder.setText(R.id.tvDesc1, ((SecondHandHouse) item).title)
                    .setText(R.id.tvCommunity, ((SecondHandHouse) item).communityName)
                    .setText(R.id.tvDesc2, ((SecondHandHouse) item).getPageDes());
        }
        // A completeStatus of 0 hides the publish button and marks the row incomplete with the
        // first badge style. Any other value shows the button and the publishable badge.
        if (item.completeStatus == 0) {
            viewHolder.setVisible(R.id.tvExpendNow, false);
            viewHolder.setText(R.id.tvTopStatus, "信息不完整");
            viewHolder.setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_1);
        } else {
            viewHolder.setVisible(R.id.tvExpendNow, true);
            viewHolder.setText(R.id.tvTopStatus, "可发布");
            viewHolder.setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_3);
        }
        // Listeners are set again on every bind, so the captured item and holder always belong to
        // the row's current data.
        viewHolder.getView(R.id.tvEditHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item instanceof SecondHandHouse) {
                    // Opens the publish screen that matches the house type, for editing the house
                    // by its id, and passes mode 1.
                    ESFHousePublishActivity.startActivity(context, item.id + "", 1);
                } else {
                    ZFHousePublishActivity.startActivity(context, item.id + "", 1);
                }
            }
        });
        viewHolder.getView(R.id.tvExpendNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is shown before the request, and each of the three callbacks below
                // dismisses it, so any new outcome path added here must dismiss it too.
                context.showBar();
                Protocol protocol;
                if (item instanceof SecondHandHouse) {
                    protocol = API.secondHandHouseCtlRelease(item.id + "");
                } else {
                    protocol = API.rentHouseCtlRelease(item.id + "");
                }
                HttpUtil.post(protocol).execute(new GsonCallback<Object>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        context.dismissBar();
                        // A transport failure has no server code, so the fixed code NET_ERROR is used
                        // for its message. Server errors pass their own code.
                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                    }

                    @Override
                    public void onError(int ret, int code, String msg) {
                        context.dismissBar();
                        ToastUtil.show(API.getErrorMsg(code));
                    }

                    @Override
                    public void onResponse(Object response) {
                        // After the release succeeds, refreshes the hosting list before showing
                        // the success toast.
                        context.dismissBar();
                        ((ManageHouseActivity) context).refresh();
                        ToastUtil.show("发布成功，房源稍后将展示在悦居网站上");
                    }
                });

            }
        });
        viewHolder.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user confirms in the dialog, so dismissing the dialog
                // leaves the draft untouched.
                NiftyDialog.newInstance(context)
                        .withMessage("删除后房源将不可恢复，确定删除？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.showBar();
                                Protocol protocol;
                                if (item instanceof SecondHandHouse) {
                                    // Deletes the draft through the endpoint that matches the
                                    // house type, keyed by the id as a string.
                                    protocol = API.secondHandHouseCtlDeleteDraft(item.id + "");
                                } else {
                                    protocol = API.rentHouseCtlDeleteDraft(item.id + "");
                                }
                                HttpUtil.post(protocol).execute(new GsonCallback<Object>() {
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
                                        // Resets this row's swipe layout state before the list is
                                        // refreshed.
                                        EasySwipeMenuLayout easySwipeMenuLayout = viewHolder.getView(R.id.esLayout);
                                        easySwipeMenuLayout.resetStatus();
                                        ((ManageHouseActivity)context).refresh();

                                    }
                                });

                            }
                        }).show();

            }
        });
    }
}
