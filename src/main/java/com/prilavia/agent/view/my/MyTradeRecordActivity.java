/*
 * Shows the current account's transaction records in a pinned-section list, fetched 15 rows per
 * page and filtered by a type picked from a pop-up fragment over the header. Tapping the header
 * text toggles MyPopFragment inside rl_container; each filter callback resets paging, asks for
 * page 1 and hides the pop-up. getData's response either replaces or extends mCurrentList, which
 * the adapter shares, and dealOrderList flattens each returned group into a header row followed by
 * its transactions. Scrolling to the last row requests the next page while fewer rows than mAmount
 * are loaded, and a footer is added once everything is shown.
 */
package com.prilavia.agent.view.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.TradeRecord;
import com.prilavia.agent.model.my.DealOrder;
import com.prilavia.agent.model.my.DealOrder.Transactions;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.adapter.MyTradeRecordAdapter;
import com.base.library.view.LoadingView;
import com.base.library.view.PinnedSectionListView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 交易记录
 * 
 */
public class MyTradeRecordActivity extends BaseAppActivity implements MyPopFragment.MyPopClickListener{

	private ImageView iv_trade_back; //退出
	private TextView tv_trade_header;//头部
	private PinnedSectionListView psl_trade_record;   //交易记录
	private MyTradeRecordAdapter adapter; //交易记录适配器
	private RelativeLayout rl_container; //fragment容器
	/**
	 * Set by the header click when the pop-up opens and cleared by hidePop.
	 */
	private boolean mIsPopShowing=false; //弹框是否正在显示
	private MyPopFragment mMyPopFragment; //pop弹出
	private FragmentManager fm;
	private ArrayList<Transactions> mCurrentList =new ArrayList<Transactions>();
	private Drawable mDownArrow,mUpArrow;
	/**
	 * Filter index in setItemData order (0 all, 1 consume, 2 recharge, 3 refund). The server
	 * tranType is index minus one, and "all" sends an empty string; for example, index 2 sends
	 * "1".
	 */
	private int mCurrentItem=0;
	private LinearLayout ll_no_trade;
	private String mUserName;
	/**
	 * Expected list length: the server totalCount plus one for each header row dealOrderList adds,
	 * so it can be compared with mCurrentList.size() in onScroll.
	 */
	private int mAmount=0;
	private int mCurrentPage=1;
	/**
	 * True means the next response replaces the list; filter callbacks set it, and onResponse
	 * clears it after applying the first page.
	 */
	private boolean needRefresh=true;
	private View mFooter;
	private LoadingView mLoadingView;
	/**
	 * Set in onBefore and cleared at the end of onResponse; onScroll checks it so it does not
	 * start a second page request while one is in flight.
	 */
	private boolean isLoading=false;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAYOUT_TYPE_NORMAL gives no BaseLayout, so this screen wires its own header views in
		// registListener instead of using BaseActivity.onClick.
		setView(R.layout.activity_my_trade_record,LAYOUT_TYPE_NORMAL);
		mUserName=AccountManager.getInstance().getUser().username;
		// initView must run first because it creates the views and mLoadingView; initManager sets
		// fm, which the header click uses.
		initView();
		initManager();
		registListener();
		mLoadingView.showLoading();
	}
	
	//初始化数据
	private void getData(final String type,final String page){
		// page is 1-based and pageSize is fixed at 15 rows.
		final HashMap<String, String> params=new HashMap<String, String>();
		params.put("username",mUserName);
		params.put("tranType",type);
		params.put("page", page);
		params.put("pageSize", "15");

		HttpUtil.get(API.getTransOrder(params)).execute(new GsonCallback<TradeRecord>(){

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				isLoading=true;

			}
			@Override
			public void onError(Call call, Exception e, int id) {
				mLoadingView.showError();
				ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
			}

			@Override
			public void onError(int ret, int code, String msg) {
				mLoadingView.showError();
				ToastUtil.show(API.getErrorMsg(code));
			}

			@Override
			public void onResponse(TradeRecord response) {
				// A null response is handled the same way as an empty group list.
				List<DealOrder> groups = response == null ? null : response.transactionsData;
				mLoadingView.dismiss();
				// Any page with no groups hides the list and shows ll_no_trade; mCurrentList is
				// left as it was.
				if(groups==null||groups.size()==0){
					ll_no_trade.setVisibility(View.VISIBLE);
					psl_trade_record.setVisibility(View.GONE);
				}else{
					ll_no_trade.setVisibility(View.GONE);
					psl_trade_record.setVisibility(View.VISIBLE);
				if(needRefresh){
					// mAmount is reset before dealOrderList so its header increments add to the
					// new total, and needRefresh is still true during that call, so every group
					// gets a header.
					mAmount=response.totalCount;
					mCurrentList.clear();
					mCurrentList.addAll(dealOrderList(groups));
					psl_trade_record.setSelection(0);
					needRefresh=false;
				}else{
					mCurrentList.addAll(dealOrderList(groups));
				}
				// The adapter gets the same list object it was built with, so the following notify
				// redraws the updated rows.
				adapter.setList(mCurrentList);
				adapter.notifyDataSetChanged();
				}
				isLoading=false;
			}

		});

	}

	//初始化View
	private void initView(){
		iv_trade_back=(ImageView) findViewById(R.id.iv_trade_back);
		tv_trade_header=(TextView) findViewById(R.id.tv_trade_header);
		mDownArrow=getResources().getDrawable(R.drawable.my_trade_down_arrow);
		mUpArrow=getResources().getDrawable(R.drawable.my_trade_up_arrow);
		tv_trade_header.setCompoundDrawablesWithIntrinsicBounds(null, null, mDownArrow, null);
		tv_trade_header.setText("全部");
		rl_container=(RelativeLayout) findViewById(R.id.rl_container);
		psl_trade_record=(PinnedSectionListView) findViewById(R.id.psl_trade_record);
		ll_no_trade=(LinearLayout) findViewById(R.id.ll_no_trade);
		mMyPopFragment=new MyPopFragment();
		mMyPopFragment.setItemData(new String[]{"全部","消费记录","充值记录","退款记录"});
		mMyPopFragment.setPopClickListener(this);

		adapter=new MyTradeRecordAdapter(this, mCurrentList);
		psl_trade_record.setAdapter(adapter);
		mFooter=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_trade_recorder, null);
		mLoadingView=new LoadingView(this, Constants.TITLE_HEIGHT,new LoadingView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A retry asks again for the page that failed, under the selected filter.
				getData(mCurrentItem==0 ? "" : (mCurrentItem-1)+"", mCurrentPage+"");
			}
		});
	}

	//初始化
	private void initManager() {
		fm = getSupportFragmentManager();
	}

	//设置点击事件
	private void registListener(){
		tv_trade_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header text works as a toggle: one tap opens the pop-up and the next tap
				// closes it through backClick.
				if (mIsPopShowing){
					backClick();
					mIsPopShowing = false;
				}else{
					if (mMyPopFragment != null){
						mMyPopFragment.setCurrentItem(mCurrentItem);
						rl_container.setVisibility(View.VISIBLE);
						FragmentTransaction ft = fm.beginTransaction(); 
						ft.setCustomAnimations(R.anim.pop_top_in,R.anim.pop_top_in);
						ft.add(R.id.rl_container, mMyPopFragment);
						ft.commit();	
						mIsPopShowing = true;
						tv_trade_header.setCompoundDrawablesWithIntrinsicBounds(null, null, mUpArrow, null);				
					}
				}
			}
		});

		iv_trade_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleHeaderBack();
			}
		});

		psl_trade_record.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Fires when the last loaded row is visible, more rows exist and no request is
			// running. Example: 30 rows loaded, mAmount 40, first visible 22 plus 8 visible gives
			// 30, so 30-30>=0 and the next page is requested under the current filter.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//	判断是否到达底部,是否在加载中
			if((firstVisibleItem + visibleItemCount-mCurrentList.size()>=0)&&(mCurrentList.size()<mAmount)&&(!isLoading)){
				//添加数据
				mCurrentPage++;
				if(-1==mCurrentItem-1){
					getData("",mCurrentPage+"");
				}else{
					getData((mCurrentItem-1)+"",mCurrentPage+"");
				}
			//	判断是否加载全部数据
			}else if((firstVisibleItem + visibleItemCount==mAmount)&&(mCurrentList.size()==mAmount)&&(psl_trade_record.getFooterViewsCount()==0)&&(!(visibleItemCount==mAmount))){
				// Added once: the last of mAmount rows is visible, all rows are loaded, no footer
				// exists yet, and the rows do not all fit on one screen. Example: mAmount 40,
				// first visible 32, 8 visible.
				psl_trade_record.addFooterView(mFooter);
			}
			}
		});
	}
	
	//退出弹框
	@Override
	public void backClick() {
		// Closing the pop-up without a choice keeps the current filter and list.
		hidePop();
	}
	
	//选中所有记录
	@Override
	public void allClick() {
		// State is reset before getData because onResponse reads needRefresh; the footer is
		// removed so the onScroll check can add it again for the new data.
		mCurrentItem=0;
		mCurrentPage=1;
		needRefresh=true;
		psl_trade_record.removeFooterView(mFooter);
		tv_trade_header.setText("全部");
		getData("","1");
		hidePop();
	}

	//消费记录
	@Override
	public void consumeClick() {
		needRefresh=true;
		mCurrentItem=1;
		mCurrentPage=1;
		psl_trade_record.removeFooterView(mFooter);
		tv_trade_header.setText("消费记录");
		getData("0","1");
		hidePop();
	}

	//充值记录
	@Override
	public void rechargeClick() {
		needRefresh=true;
		mCurrentItem=2;
		mCurrentPage=1;
		psl_trade_record.removeFooterView(mFooter);
		tv_trade_header.setText("充值记录");
		getData("1","1");
		hidePop();
	}

	//退款记录
	@Override
	public void refundClick() {
		needRefresh=true;
		mCurrentItem=3;
		mCurrentPage=1;
		psl_trade_record.removeFooterView(mFooter);
		tv_trade_header.setText("退款记录");
		getData("2","1");
		hidePop();
	}

	//隐藏弹框
	private void hidePop(){
		// Also reached after each filter choice, so the pop-up closes and the arrow points down
		// again.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(mMyPopFragment).commit();	
		rl_container.setVisibility(View.GONE);
		mIsPopShowing=false;
		tv_trade_header.setCompoundDrawablesWithIntrinsicBounds(null, null, mDownArrow, null);
	}

	/**
	 * 处理订单数据列表
	 * @param orderList
	 * @return
	 */
	private ArrayList<Transactions> dealOrderList(List<DealOrder> orderList){
		String title;
		ArrayList<Transactions> newTrans=new ArrayList<>();
		for(int i=0;i<orderList.size();i++){
			title=orderList.get(i).title;
			List<Transactions> trans=orderList.get(i).transactions;
			if((!needRefresh)&&(mCurrentList.size()>0)){
				// On an appended page, a group whose title matches the last loaded row's title
				// continues that section without a new header. Example: the last row has title "X"
				// and the next page starts with group "X", so no header row is added.
				Transactions last=mCurrentList.get(mCurrentList.size()-1);
				//列表中不存在当前分组
				if(!last.title.equals(title)){
					newTrans.add(new Transactions(title,DealOrder.HEADERTYPE));
					mAmount++;
				}
			}else{
				newTrans.add(new Transactions(title,DealOrder.HEADERTYPE));
				mAmount++;
			}


			for(int j=0;j<trans.size();j++){
				// Each transaction is marked as a non-header row and given its group title; the
				// check above reads this title on the next page.
				trans.get(j).headerType=0;
				trans.get(j).title=title;
				newTrans.add(trans.get(j));
			}
		}
		return newTrans;
	}
}
