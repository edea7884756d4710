/*
 * Binds houses to rows that show a thumbnail, descriptions, and a line with the house number and
 * publish time, and adds pin, edit and take-down actions to each row. The status badge is always
 * hidden in this list. Taking a house down asks for confirmation first. It then shows the
 * activity's progress bar and posts a status update chosen by house type. On success it refreshes
 * the ExpendHouseActivity that owns the adapter.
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
import com.prilavia.agent.view.house.ExpendHouseActivity;
import com.prilavia.agent.view.house.TopSettingActivity;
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

public class NoTopAdapter extends BaseQuickAdapter<BaseHouse, BaseViewHolder> {
    /**
     * Typed as ExpendHouseActivity so that refresh can be called without a cast.
     */
    private ExpendHouseActivity context;

    public NoTopAdapter(ExpendHouseActivity context) {
        super(R.layout.item_no_top_house);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final BaseHouse item) {
        Glide.with(context).load(item.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading))
                .into((ImageView) viewHolder.getView(R.id.ivHeader));
        // RentHouse items use getTitle, and all others are cast to SecondHandHouse and use its
        // title field, so only these two types may be in the list.
        if (item instanceof RentHouse) {
            // tvDesc3 joins "编号：", the id, four spaces, the formatted pagePulishTime and "发布". For
            // id 25 it starts with "编号：25" followed by four spaces.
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
        // The badge is hidden on every bind, so a recycled row never shows it.
        viewHolder.setVisible(R.id.tvTopStatus, false);
        viewHolder.getView(R.id.tvTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts TopSettingActivity with the whole item and the value 1.
                TopSettingActivity.start(context, item, 1);
            }
        });
        viewHolder.getView(R.id.tvEditHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item instanceof SecondHandHouse) {
                    // Edit passes mode 0 here, whereas edit in NoExpendAdapter passes 1.
                    ESFHousePublishActivity.startActivity(context, item.id + "", 0);
                } else {
                    ZFHousePublishActivity.startActivity(context, item.id + "", 0);
                }
            }
        });
        viewHolder.getView(R.id.tvUnderHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status update is sent only after the user confirms the dialog.
                NiftyDialog.newInstance(context)
                        .withMessage("下架后房源将从悦居网站取消展示，是否马上下架？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each callback below dismisses the bar shown here. A network
                                // failure and a server error both end in a toast, while success
                                // shows no toast and only refreshes.
                                context.showBar();
                                Protocol protocol;
                                if (item instanceof SecondHandHouse) {
                                    // Updates the house status by id through the endpoint that
                                    // matches its type.
                                    protocol = API.secondHandHouseCtlUpdateStatus(item.id + "");
                                } else {
                                    protocol = API.rentHouseCtlUpdateStatus(item.id + "");
                                }
                                HttpUtil.post(protocol).execute(new GsonCallback<Object>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        context.dismissBar();
                                        // A transport failure maps to the fixed code NET_ERROR, and
                                        // server errors use their own code.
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
                                        // Reloads the owning activity's list so that it reflects
                                        // the changed status.
                                        context.refresh();

                                    }
                                });

                            }
                        }).show();

            }
        });
    }
}
