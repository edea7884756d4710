/*
 * Binds each rent or second-hand house into a management row and wires its action buttons. convert
 * first lets MoveAnimAdapter place the sliding views for the current open state. It then fills the
 * image and text, picks the visible buttons from postType and replaceFlag, and greys the buttons
 * while getOpenState() is 0. Each tap either opens another screen or confirms in a NiftyDialog and
 * posts through HttpUtil, with the context's progress bar shown until a callback arrives. The
 * handlers cast the context to ManageHouseActivity, so it must be one.
 */
package com.prilavia.agent.view.adapter;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.BaseHouse;
import com.prilavia.agent.model.RefreshData;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.house.BatchRefreshActivity;
import com.prilavia.agent.view.house.ESFHousePublishActivity;
import com.prilavia.agent.view.house.ManageHouseActivity;
import com.prilavia.agent.view.house.ReplaceExpendActivity;
import com.prilavia.agent.view.house.SeeBatchTimeActivity;
import com.prilavia.agent.view.house.ZFHousePublishActivity;
import com.base.library.BaseActivity;
import com.base.library.NiftyDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.driver.http.callback.GsonCallback;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import okhttp3.Call;

public class ExpendingAdapter extends MoveAnimAdapter<BaseHouse, BaseViewHolder> {

    /**
     * Hosts Glide loads, dialogs and the progress bar; the click handlers also cast it to
     * ManageHouseActivity to toggle choice and refresh the list.
     */
    private BaseActivity context;

    /**
     * resId1, resId2, x and x2 pass straight to MoveAnimAdapter as the two sliding views and their
     * offsets. manager must be the RecyclerView's layout manager so open() and close() can find
     * the visible rows.
     */
    public ExpendingAdapter(BaseActivity context, LinearLayoutManager manager, int resId1, int resId2, int x, int x2) {
        super(R.layout.item_expending_house, manager, resId1, resId2, x, x2);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, BaseHouse item) {
        // Sets the two sliding views' positions for the current open state before any content is
        // bound.
        super.convert(viewHolder, item);

        //加载首图
        Glide.with(context).load(item.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading)).into((ImageView) viewHolder.getView(R.id.ivHeader));

        // Any item that is not a RentHouse is cast to SecondHandHouse, so the list may hold only
        // these two subtypes. The third line is 编号：, the id, four spaces, the publish time and 发布.
        if (item instanceof RentHouse) {
            viewHolder.setText(R.id.tvDesc1, ((RentHouse) item).getTitle())
                    .setText(R.id.tvCommunity, ((RentHouse) item).communityName)
                    .setText(R.id.tvDesc2, ((RentHouse) item).getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.id + "    " + TimeUtil.getTimeFromTime(((RentHouse) item).pagePulishTime) + "发布");
        } else {
            viewHolder.setText(R.id.tvDesc1, ((SecondHandHouse) item).title)
                    .setText(R.id.tvCommunity, ((SecondHandHouse) item).communityName)
                    .setText(R.id.tvDesc2, ((SecondHandHouse) item).getPageDes())
                    .setText(R.id.tvDesc3, "编号：" + item.id + "    " + TimeUtil.getTimeFromTime(((SecondHandHouse) item).pagePulishTime) + "发布");
        }

        //置顶中
        if (item.postType == 2) {
            // postType 2 (status 置顶中) offers cancel-top, edit and replace. It hides take-down,
            // scheduled refresh, refresh and the choose circle, so such a row can't be picked for
            // batch actions.
            viewHolder.setVisible(R.id.tvTopCancel, true)//取消置顶
                    .setVisible(R.id.tvReplaceHouse, true)
                    .setVisible(R.id.tvUnderHouse, false)
                    .setVisible(R.id.tvEditHouse, true)
                    .setVisible(R.id.tvAppointmentRefresh, false)
                    .setVisible(R.id.tvTopStatus, true)
                    .setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_2)
                    .setVisible(R.id.ivChoose, false)
                    .setVisible(R.id.tvRefresh, false);
            viewHolder.setText(R.id.tvTopStatus, "置顶中");
            // replaceFlag 0 hides the replace button and any other value keeps it, overriding the
            // true set just above.
            if (item.replaceFlag == 0) {
                viewHolder.setVisible(R.id.tvReplaceHouse, false);
            } else {
                viewHolder.setVisible(R.id.tvReplaceHouse, true);
            }
        } else if (item.postType == 4) {//已设置置顶
            // postType 4 differs from 2 only in showing tvRefresh and in its status text.
            viewHolder.setVisible(R.id.tvTopCancel, true)
                    .setVisible(R.id.tvReplaceHouse, true)
                    .setVisible(R.id.tvUnderHouse, false)
                    .setVisible(R.id.tvEditHouse, true)
                    .setVisible(R.id.tvAppointmentRefresh, false)
                    .setVisible(R.id.tvTopStatus, true)
                    .setBackgroundRes(R.id.tvTopStatus, R.drawable.top_status_2)
                    .setVisible(R.id.ivChoose, false)
                    .setVisible(R.id.tvRefresh, true);
            viewHolder.setText(R.id.tvTopStatus, "已设置置顶");
            if (item.replaceFlag == 0) {
                viewHolder.setVisible(R.id.tvReplaceHouse, false);
            } else {
                viewHolder.setVisible(R.id.tvReplaceHouse, true);
            }

        } else if (item.postType == 3) {
            // postType 3 shows take-down, scheduled refresh, refresh and the choose circle, and
            // hides the top controls. tvTopStatus keeps its old text and background because it is
            // hidden.
            viewHolder.setVisible(R.id.tvTopCancel, false)
                    .setVisible(R.id.tvReplaceHouse, false)
                    .setVisible(R.id.tvUnderHouse, true)
                    .setVisible(R.id.tvEditHouse, true)
                    .setVisible(R.id.tvAppointmentRefresh, true)
                    .setVisible(R.id.tvTopStatus, false)
                    .setVisible(R.id.ivChoose, true)
                    .setVisible(R.id.tvRefresh, true);
        }

        // The circle mirrors isChoose, which the ivChoose click asks ManageHouseActivity to
        // toggle.
        if (item.isChoose) {
            viewHolder.setImageResource(R.id.ivChoose, R.drawable.radio_checked);
        } else {
            viewHolder.setImageResource(R.id.ivChoose, R.drawable.radio_unchecked);
        }

        // The tvAppointmentRefresh click uses the same test: 0 shows 预约刷新 and opens
        // BatchRefreshActivity, while any other value shows 已预约 and opens SeeBatchTimeActivity.
        if (item.appointmentRefreshStatus == 0) {
            viewHolder.setText(R.id.tvAppointmentRefresh, "预约刷新");
        } else {
            viewHolder.setText(R.id.tvAppointmentRefresh, "已预约");
        }

        //展开选择时按钮置灰
        if (getOpenState() == 0) {
            // openState 0 is the selection mode set by open(), and every button handler returns early
            // in it. Both branches set the background and text color of all six buttons, so a
            // recycled holder never keeps the look of the other mode.
            viewHolder.setBackgroundRes(R.id.tvTopCancel, R.drawable.shape_gray_stroke_white_bg_f);
            viewHolder.setBackgroundRes(R.id.tvReplaceHouse, R.drawable.shape_gray_stroke_white_bg_f);
            viewHolder.setBackgroundRes(R.id.tvUnderHouse, R.drawable.shape_gray_stroke_white_bg_f);
            viewHolder.setBackgroundRes(R.id.tvEditHouse, R.drawable.shape_gray_stroke_white_bg_f);
            viewHolder.setBackgroundRes(R.id.tvAppointmentRefresh, R.drawable.shape_gray_stroke_white_bg_f);
            viewHolder.setBackgroundRes(R.id.tvRefresh, R.drawable.shape_gray_stroke_white_bg_f);
            // Greyed buttons use #c8c8c8 text with the _f background; the normal look is #4A4A4A
            // with the plain background.
            viewHolder.setTextColor(R.id.tvTopCancel, Color.parseColor("#c8c8c8"));

            viewHolder.setTextColor(R.id.tvReplaceHouse, Color.parseColor("#c8c8c8"));
            viewHolder.setTextColor(R.id.tvUnderHouse, Color.parseColor("#c8c8c8"));
            viewHolder.setTextColor(R.id.tvEditHouse, Color.parseColor("#c8c8c8"));
            viewHolder.setTextColor(R.id.tvAppointmentRefresh, Color.parseColor("#c8c8c8"));
            viewHolder.setTextColor(R.id.tvRefresh, Color.parseColor("#c8c8c8"));
        } else {
            viewHolder.setTextColor(R.id.tvTopCancel, Color.parseColor("#4A4A4A"));
            viewHolder.setTextColor(R.id.tvReplaceHouse, Color.parseColor("#4A4A4A"));
            viewHolder.setTextColor(R.id.tvUnderHouse, Color.parseColor("#4A4A4A"));
            viewHolder.setTextColor(R.id.tvEditHouse, Color.parseColor("#4A4A4A"));
            viewHolder.setTextColor(R.id.tvAppointmentRefresh, Color.parseColor("#4A4A4A"));
            viewHolder.setTextColor(R.id.tvRefresh, Color.parseColor("#4A4A4A"));
            viewHolder.setBackgroundRes(R.id.tvTopCancel, R.drawable.shape_gray_stroke_white_bg);
            viewHolder.setBackgroundRes(R.id.tvReplaceHouse, R.drawable.shape_gray_stroke_white_bg);
            viewHolder.setBackgroundRes(R.id.tvUnderHouse, R.drawable.shape_gray_stroke_white_bg);
            viewHolder.setBackgroundRes(R.id.tvEditHouse, R.drawable.shape_gray_stroke_white_bg);
            viewHolder.setBackgroundRes(R.id.tvAppointmentRefresh, R.drawable.shape_gray_stroke_white_bg);
            viewHolder.setBackgroundRes(R.id.tvRefresh, R.drawable.shape_gray_stroke_white_bg);
        }

        // Every bind reassigns the listeners so they capture this item. The position is read with
        // getLayoutPosition at click time, so it stays right if rows have moved since binding.
        // This handler has no open-state check.
        viewHolder.getView(R.id.ivChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManageHouseActivity) context).toggleChoose(viewHolder.getLayoutPosition());
            }
        });

        //置顶取消
        viewHolder.getView(R.id.tvTopCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOpenState() == 0)
                    return;

                // houseInfo fills the confirmation text, and type tells the cancel API which kind
                // of house the id belongs to.
                String houseInfo = "";
                final String type;
                if (item instanceof RentHouse) {
                    houseInfo = ((RentHouse) item).getHouseInfo();
                    type = Constants.RENT_HOUSE_TYPE;
                } else {
                    houseInfo = ((SecondHandHouse) item).getHouseInfo();
                    type = Constants.SECOND_HAND_HOUSE_TYPE;
                }

                NiftyDialog.newInstance(context).withMessage("您正在取消小区" + houseInfo + "房源的置顶推广，是否立即取消？").withBtnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bar stays up until a callback arrives; each of the three callbacks
                        // dismisses it first, so every outcome closes it.
                        context.showBar();

                        // The id becomes a String by concatenation, as in every request below.
                        HttpUtil.post(API.upRecommendCtlCancelUpRecommend(item.id + "", type)).execute(new GsonCallback<Object>() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                context.dismissBar();
                                // NET_ERROR is used when no server reply arrived; the other overload
                                // maps the server's code instead.
                                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                            }

                            @Override
                            public void onError(int ret, int code, String msg) {
                                context.dismissBar();
                                // code is the server's error code, which API.getErrorMsg turns
                                // into the message shown.
                                ToastUtil.show(API.getErrorMsg(code));
                            }

                            @Override
                            public void onResponse(Object response) {
                                context.dismissBar();
                                // On success the user is told the remaining balance is under
                                // personal centre, my account, and ManageHouseActivity.refresh()
                                // is called.
                                ToastUtil.show("取消成功，剩余金额请在个人中心-我的账户中查看！");
                                ((ManageHouseActivity) context).refresh();

                            }
                        });
                    }
                }).show();
            }
        });

        //替换房源
        viewHolder.getView(R.id.tvReplaceHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOpenState() == 0)
                    return;

                // Hands the whole item to ReplaceExpendActivity; no request is made here.
                ReplaceExpendActivity.start(context, item);

            }
        });

        //下架
        viewHolder.getView(R.id.tvUnderHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOpenState() == 0)
                    return;
                // Nothing is sent until the user confirms the take-down dialog.
                NiftyDialog.newInstance(context).withMessage("下架后房源将从青禾居网站取消展示，是否马上下架？").withBtnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.showBar();
                        Protocol protocol;
                        // The test is the reverse of the cancel handler's, so any item that is not
                        // a SecondHandHouse goes to the rent endpoint.
                        if (item instanceof SecondHandHouse) {
                            protocol = API.secondHandHouseCtlUpdateStatus(item.id + "");
                        } else {
                            protocol = API.rentHouseCtlUpdateStatus(item.id + "");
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
                                // Shows no success toast; it only dismisses the bar and calls
                                // refresh().
                                context.dismissBar();
                                ((ManageHouseActivity) context).refresh();
                            }
                        });
                    }
                }).show();
            }
        });

        //编辑
        viewHolder.getView(R.id.tvEditHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOpenState() == 0)
                    return;

                if (item instanceof SecondHandHouse) {
                    // Opens the matching publish screen for this id, passing 0 as the third
                    // argument unchanged.
                    ESFHousePublishActivity.startActivity(context, item.id + "", 0);
                } else {
                    ZFHousePublishActivity.startActivity(context, item.id + "", 0);
                }

            }
        });

        //预约刷新
        viewHolder.getView(R.id.tvAppointmentRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOpenState() == 0)
                    return;

                if (item.appointmentRefreshStatus == 0) {
                    // The two starters take their arguments in different orders:
                    // BatchRefreshActivity gets the id and then the rent flag,
                    // SeeBatchTimeActivity the flag first.
                    BatchRefreshActivity.start(context, item.id + "", item instanceof RentHouse);
                } else {
                    SeeBatchTimeActivity.start(context, item instanceof RentHouse, item.id + "");
                }
            }
        });

        //刷新
        viewHolder.getView(R.id.tvRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOpenState() == 0)
                    return;
                // Posts at once with no confirmation dialog. Unlike cancel and take-down, it does
                // not call refresh() on success.
                context.showBar();
                Protocol protocol;
                if (item instanceof SecondHandHouse) {
                    protocol = API.secondHandHouseCtlRefresh(item.id + "");
                } else {
                    protocol = API.rentHouseCtlRefresh(item.id + "");
                }
                // The reply is parsed as RefreshData. For example, refreshCount 3 and
                // rmRefreshCount 2 give the toast 今日已经刷新3次，还可刷新2次.
                HttpUtil.post(protocol).execute(new GsonCallback<RefreshData>() {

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
                    public void onResponse(RefreshData response) {
                        context.dismissBar();
                        ToastUtil.show("刷新成功，今日已经刷新" + response.refreshCount + "次，还可刷新" + response.rmRefreshCount + "次");
                    }
                });
            }
        });

    }
}
