/*
 * Shows one second-hand house item, with its picture, title, community, description, price,
 * publish time and a recommendation reason taken from the fragment arguments. Tapping the action
 * text opens TopSettingActivity for that item.
 */
package com.prilavia.agent.view.house;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.SecondHandHouse;
import com.base.library.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ExpendItemFragment extends BaseFragment {
    private ImageView ivPic;
    private TextView tvAddress;
    private TextView tvCommunity;
    private TextView tvInfo;
    private TextView tvPrice;
    private TextView tvTime;
    private SecondHandHouse expendItem;
    private TextView tvExpendCause;
    private String reason;
    private TextView tvExpend;

    /**
     * Stores the item as a Serializable and the reason as a string, under the keys initData reads
     * back.
     */
    public static ExpendItemFragment newInstance(SecondHandHouse expendItem,String reason){
        Bundle bundle=new Bundle();
        bundle.putSerializable("expendItem",expendItem);
        bundle.putString("reason",reason);
        ExpendItemFragment fragment=new ExpendItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expend_item, null);
        // initWidget must run before initData, which writes into the found views, and before
        // initListener, which sets the click on tvExpend.
        initWidget(rootView);
        initData();
        initListener();
        return rootView;
    }

    private void initWidget(View v){
        ivPic=v.findViewById(R.id.iv_pic);
        tvAddress=v.findViewById(R.id.tv_address);
        tvCommunity=v.findViewById(R.id.tvCommunity);
        tvInfo=v.findViewById(R.id.tv_info);
        tvPrice=v.findViewById(R.id.tv_price);
        tvTime=v.findViewById(R.id.tv_time);
        tvExpendCause=v.findViewById(R.id.tv_expend_cause);
        tvExpend=v.findViewById(R.id.tv_expend);
    }
    private void initData(){
        // Reads back the item and reason that newInstance stored.
        expendItem= (SecondHandHouse) getArguments().getSerializable("expendItem");
        reason=getArguments().getString("reason");
        // Glide shows the loading drawable until the list image arrives.
        Glide.with(this).load(expendItem.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.house_loading)).into(ivPic);
        tvAddress.setText(expendItem.title);
        tvCommunity.setText(expendItem.communityName);
        tvInfo.setText(expendItem.getPageDesWithoutPrice());
        // The price gets a unit suffix appended, and the reason below gets a label prefix.
        tvPrice.setText(expendItem.sellPrice+"万");
        tvTime.setText(expendItem.pagePulishTime);
        tvExpendCause.setText("推荐原因：" + reason);
    }

    private void initListener(){
        tvExpend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the shown item and 0 to TopSettingActivity.
                TopSettingActivity.start(getActivity(),expendItem, 0);
            }
        });
    }
}
