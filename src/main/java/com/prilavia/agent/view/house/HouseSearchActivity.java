/*
 * Lets the user pick a community by name, either from live server matches for the text typed into
 * the search box or from a short list of recent picks kept in shared preferences. onCreate reads
 * the stored history, binds the views, wires the listeners and then chooses which list to show.
 * Typing a non-empty keyword hides the history and requests matches, and emptying the box brings
 * back the history or the empty note. Picking from either list moves that entry to the front of
 * the history, saves it, returns its id and name as COMMUNITYID and COMMUNITYNAME with RESULT_OK,
 * and finishes.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.PreferenceConstants;
import com.prilavia.agent.model.my.MyCompanyShopBean;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.adapter.MyCompanyAndShopAdapter;
import com.base.library.BaseActivity;
import com.driver.http.callback.GsonCallback;
import com.driver.util.AndroidUtil;
import com.driver.util.App;
import com.driver.util.SharePreUtils;
import com.driver.util.StringUtil;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class HouseSearchActivity extends BaseAppActivity{

	private EditText et_search_community;//搜索框
	private TextView tv_quxiao;//取消
	private TextView tv_clear_his;//清除历史搜索
	private TextView tv_search_phone;//客服电话
	private TextView tv_no_histroy;//无历史记录
	private ListView lv_community_name;//下拉名称列表
	private ListView lv_community_histroy;//历史名称列表
	
	private String mFrom;
	/**
	 * Shared with mCompanyShopAdapter, so it is cleared and refilled in place and never replaced,
	 * letting the adapter keep seeing the same list.
	 */
	private ArrayList<MyCompanyShopBean> mNameList;//获取到的下拉名称列表
	/**
	 * from is passed through as the "from" extra.
	 */
	public static void startActivityForResult(BaseActivity activity,int requestCode,String from){
		Intent intent = new Intent();
		intent.setClass(activity, HouseSearchActivity.class);
		intent.putExtra("from", from);
		// The caller gets the pick back through its activity result, in the COMMUNITYID and
		// COMMUNITYNAME extras set by the item click handlers below.
		activity.startActivityForResultWithAnima(intent, requestCode);
	}
	
	private MyCompanyAndShopAdapter mCompanyShopAdapter;//搜索名称结果列表
	private MyCompanyAndShopAdapter mHistroyAdapter;//搜索名称历史列表
	/**
	 * Newest pick first and at most six entries once addHis has run; it backs mHistroyAdapter and
	 * is what saveHistroy writes.
	 */
	private ArrayList<MyCompanyShopBean> mHistroys;//获取到的历史名称列表
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_house_search,LAYOUT_TYPE_NORMAL);
		// Created before initView because the results adapter wraps this list. initData must run
		// before setData, which reads mHistroys, and initView must run before initListener and
		// setData, which use its views and adapter.
		mNameList = new ArrayList<MyCompanyShopBean>();
		initData();
		initView();
		initListener();
		setData();
	}
	
	private void initData(){
		mFrom = getIntent().getStringExtra("from");
		mHistroys = getHistroy(mFrom);
	}
	
	private void setData() {
		// With no stored history only the empty note shows, and the history adapter is built only
		// when there is something to list.
		if (mHistroys == null || mHistroys.size() == 0) {
			lv_community_name.setVisibility(View.GONE);
			lv_community_histroy.setVisibility(View.GONE);
			tv_no_histroy.setVisibility(View.VISIBLE);
		} else {
			tv_no_histroy.setVisibility(View.GONE);
			lv_community_name.setVisibility(View.GONE);
			lv_community_histroy.setVisibility(View.VISIBLE);
			mHistroyAdapter = new MyCompanyAndShopAdapter(this, mHistroys);
			lv_community_histroy.setAdapter(mHistroyAdapter);
		}
	}
	
	private void initListener(){
		//取消
		tv_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the box fires afterTextChanged with an empty keyword, which clears the
				// results and brings back the history or the empty note.
				et_search_community.setText("");
			}
		});
		//清除历史
		tv_clear_his.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the in-memory list is emptied here; preferences are rewritten when
				// saveHistroy runs on a pick or on back.
				mHistroys.clear();
				lv_community_histroy.setVisibility(View.GONE);
				mHistroyAdapter.notifyDataSetChanged();
				tv_no_histroy.setVisibility(View.VISIBLE);
			}
		});
		//智能查询
		et_search_community.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String keyWord = s.toString();
				if(!StringUtil.isNullOrEmpty(keyWord)){
					lv_community_name.setVisibility(View.VISIBLE);
					tv_no_histroy.setVisibility(View.GONE);
					lv_community_histroy.setVisibility(View.GONE);
					// A request goes out on every edit, and onResponse drops any reply whose
					// keyword is no longer in the box.
					getCommunityList(keyWord);
				}else{
					mNameList.clear();
					mCompanyShopAdapter.notifyDataSetChanged();
					if (mHistroys == null || mHistroys.size() == 0) {
						lv_community_name.setVisibility(View.GONE);
						lv_community_histroy.setVisibility(View.GONE);
						tv_no_histroy.setVisibility(View.VISIBLE);
					} else {
						lv_community_histroy.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		//选择精准匹配的楼盘
		lv_community_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// addHis runs before saveHistroy so the picked name is stored at the front of the
				// saved history.
				addHis(mNameList.get(position));
				Intent intent=new Intent();
				intent.putExtra("COMMUNITYID",mNameList.get(position).id);
				intent.putExtra("COMMUNITYNAME",mNameList.get(position).name);
				setResult(Activity.RESULT_OK, intent);
				saveHistroy();
				finish();
			}
		});
		//选择历史的楼盘
		lv_community_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					//点击的是列表头，不做任何处理
				}else{
					Intent intent=new Intent();
					// Row 0 is the header view added in initView, so list position n maps to
					// history index n-1; for example, position 1 reads mHistroys.get(0).
					intent.putExtra("COMMUNITYID",mHistroys.get(position-1).id);
					intent.putExtra("COMMUNITYNAME",mHistroys.get(position-1).name);
					setResult(Activity.RESULT_OK, intent);
					addHis(mHistroys.get(position-1));
					saveHistroy();
					finish();
				}
			}
		});
	}
	
	private void initView(){
		tv_no_histroy = (TextView) findViewById(R.id.tv_no_histroy);
		tv_quxiao = (TextView) findViewById(R.id.tv_quxiao);
		et_search_community = (EditText) findViewById(R.id.et_search_community);
		lv_community_name = (ListView) findViewById(R.id.lv_community_name);
		lv_community_histroy = (ListView) findViewById(R.id.lv_community_histroy);
		// The header holds the clear-history button, so tv_clear_his is looked up in this header
		// view and not in the activity layout; the header also shifts history positions by one.
		View view = getLayoutInflater().inflate(R.layout.header_community_histroy,null);
		lv_community_histroy.addHeaderView(view);
		tv_clear_his = (TextView) view.findViewById(R.id.tv_clear_his);
		tv_search_phone = (TextView) findViewById(R.id.tv_search_phone);
		mCompanyShopAdapter = new MyCompanyAndShopAdapter(this, mNameList);
		lv_community_name.setAdapter(mCompanyShopAdapter);
		AndroidUtil.setBluePhoneSpan("请拨打客服电话：400-000-0000", tv_search_phone);
	}
	
	public void getCommunityList(final String keyword){
		HttpUtil.get(API.getCommunityNameList(keyword))
		.execute(new GsonCallback<ArrayList<MyCompanyShopBean>>(){
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
			}
			@Override
			public void onError(int ret,int code, String msg) {
				ToastUtil.show(API.getErrorMsg(code));
			}
			@Override
			public void onResponse(ArrayList<MyCompanyShopBean> response) {
				// A reply for a keyword no longer in the box is dropped. A null or empty reply
				// clears the results.
				if(!keyword.equals(et_search_community.getText().toString())){
					return;
				}
				mNameList.clear();
				if(response != null){
					mNameList.addAll(response);
				}
				mCompanyShopAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed, so leaving by back still writes any history change, a
		// clear included.
		saveHistroy();
	}
	
	
	private void saveHistroy(){
		if(mHistroys!=null){
			// Writes each entry as name:id; back to back. For example, entries A/1 and B/2 give
			// "A:1;B:2;", which getHistroy parses back into two entries.
			StringBuilder build = new StringBuilder();
			for(MyCompanyShopBean bean : mHistroys){
				build.append(bean.name+":"+bean.id+";");
			}
			SharePreUtils.putString(App.getContext(), PreferenceConstants.ESF_COMMUNITY_HISTROY,build.toString());
		}
	} 
	
	/**
	 * Keeps the history unique by name, capped at six and newest first. A same-named entry is
	 * removed first, with break right after so the for-each loop does not step over the changed
	 * list. If six entries remain, the last and oldest is dropped, and the two reverses put csb at
	 * index 0. For example, [A,B,C,D,E,F] plus G gives [G,A,B,C,D,E], and [A,B,C] plus C gives
	 * [C,A,B].
	 */
	private void addHis(MyCompanyShopBean csb){
		for(MyCompanyShopBean bean : mHistroys){
			if(bean.name.equals(csb.name)){
				mHistroys.remove(bean);
				break;
			}
		}
		if(mHistroys.size()>=6){
			mHistroys.remove(mHistroys.size()-1);
		}
		Collections.reverse(mHistroys);
		mHistroys.add(csb);
		Collections.reverse(mHistroys);
	}
	
	public ArrayList<MyCompanyShopBean> getHistroy(String from){
		ArrayList<MyCompanyShopBean> list = new ArrayList<MyCompanyShopBean>();
		// Returns an empty list, never null, when nothing is stored.
		String his = SharePreUtils.getString(App.getContext(), PreferenceConstants.ESF_COMMUNITY_HISTROY);
		if(!StringUtil.isNullOrEmpty(his)){
			// Each entry ends at the first ";" after its last ":", so "A:1;B:2;" parses to two
			// entries, and a name may hold ":" or ";" and an id may be empty.
			Matcher matcher = Pattern.compile("(.*?):([^:;]*);").matcher(his);
			while (matcher.find()) {
				MyCompanyShopBean csb = new MyCompanyShopBean();
				csb.name = matcher.group(1);
				csb.id = matcher.group(2);
				list.add(csb);
			}
		}
		return list;
	}

}
