/*
 * Feeds a pinned-section ListView with one flat list that mixes header rows and trade rows, and
 * each row's headerType picks its layout. Header rows show only a title and are the rows that get
 * pinned. Trade rows show a time, a label and an amount chosen by tranType, and an order number.
 * getView reuses recycled views through tag holders that are kept in two fields, and each call
 * overwrites them.
 */
package com.prilavia.agent.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.my.DealOrder;
import com.base.library.view.PinnedSectionListView;

import java.util.List;

public class MyTradeRecordAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private List<DealOrder.Transactions> list;
	private Context context;
	private Holder holder;
	private HeadHolder headerHolder;
	public MyTradeRecordAdapter(Context context,List<DealOrder.Transactions> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps the backing list without notifying anyone, so callers must call notifyDataSetChanged
	 * afterwards for the ListView to redraw.
	 */
	public void setList(List<DealOrder.Transactions> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the transaction
		// when the list changes.
		return position;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == DealOrder.HEADERTYPE;
	}


	@Override
	public int getItemViewType(int position) {
		// ListView requires each type to lie between 0 and getViewTypeCount() minus one, so
		// headerType may only be 0 or 1.
		return list.get(position).headerType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		DealOrder.Transactions myItem = list.get(position);
		if (type == DealOrder.HEADERTYPE) {
			if (convertView == null) {
				headerHolder = new HeadHolder();
				convertView = View.inflate(context, R.layout.item_trans_textview, null);
				headerHolder.tv_trans_title = (TextView) convertView.findViewById(R.id.tv_trans_title);
				convertView.setTag(headerHolder);
			} else {
				headerHolder = (HeadHolder) convertView.getTag();
			}
			headerHolder.tv_trans_title.setText(myItem.title);
		} else {
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.item_my_trans, null);
				holder.tv_trans_time = (TextView) convertView.findViewById(R.id.tv_trans_time);
				holder.tv_trans_type = (TextView) convertView.findViewById(R.id.tv_trans_type);
				holder.tv_trans_amount = (TextView) convertView.findViewById(R.id.tv_trans_amount);
				holder.tv_trans_number = (TextView) convertView.findViewById(R.id.tv_trans_number);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The type text is cleared first because a recycled row still holds its old text and
			// the recharge branch appends twice. For example, tranType "1" with amountA 100 and
			// amount 100 shows the label followed by "100元", and "+100元" in the amount field.
			holder.tv_trans_type.setText("");
			if("0".equals(myItem.tranType)){
				holder.tv_trans_type.append("【消费】置顶推广");
			    holder.tv_trans_amount.setText(myItem.amount+"元");
			    holder.tv_trans_number.setText("订单号："+myItem.referenceNo);
			}else if("1".equals(myItem.tranType)){
				holder.tv_trans_type.append("【充值】充值");
				holder.tv_trans_type.append(myItem.amountA+"元");
				holder.tv_trans_amount.setText("+"+myItem.amount+"元");
				holder.tv_trans_number.setText("订单号："+myItem.referenceNo);
			}else if("2".equals(myItem.tranType)){
				holder.tv_trans_type.append("【退款】置顶推广");
				holder.tv_trans_amount.setText("+"+myItem.amount+"元");
				holder.tv_trans_number.setText("订单号："+myItem.referenceNo);
			}
			holder.tv_trans_time.setText(myItem.createTime);
		}

		return convertView;
	}

	public class HeadHolder{
		TextView tv_trans_title;
	}
	public class Holder {
		TextView tv_trans_time;
		TextView tv_trans_type;
		TextView tv_trans_amount;
		TextView tv_trans_number;
	}
}
