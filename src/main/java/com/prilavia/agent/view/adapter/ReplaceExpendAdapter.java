/*
 * Displays houses read-only with a thumbnail, title, community, description, and a line that joins
 * the house number and its formatted publish time. No click actions are bound here. Rent houses
 * and second-hand houses fill the same views, each from its own fields.
 */
package com.prilavia.agent.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.BaseHouse;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.SecondHandHouse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.driver.util.TimeUtil;

public class ReplaceExpendAdapter extends BaseQuickAdapter<BaseHouse, BaseViewHolder> {
    /**
     * Any Context works, since it is only passed to Glide.
     */
    private Context context;

    public ReplaceExpendAdapter(Context context) {
        super(R.layout.item_replace_expend);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, BaseHouse item) {
        Glide.with(context).load(item.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading))
                .into((ImageView) viewHolder.getView(R.id.ivHeader));
        // Items that are not RentHouse are cast to SecondHandHouse, so the list must hold only
        // these two types.
        if (item instanceof RentHouse) {
            // For id 7 the last line reads "编号：7", then four spaces, the formatted time, and "发布".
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
    }
}
