/*
 * Edits seven yes/no facility flags for a house listing. Each flag arrives as a boolean intent
 * extra that defaults to false and sets the matching check box, so initData must run before
 * initView. When the user leaves by the hardware back key or the header back button, saveData sets
 * a RESULT_OK result. That result holds the seven current box states under the same extra names,
 * plus serviceNum, the number of boxes checked.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;

public class HouseServieActivity extends BaseAppActivity{
	/**
	 * saveData reports the box states and not these fields; the m-flags only seed the boxes in
	 * initView.
	 */
	private CheckBox cbGymFlag;
	private CheckBox cbMarFlag;
	private CheckBox cbLockFlag;
	private CheckBox cbAtmFlag;
	private CheckBox cbExpFlag;
	private CheckBox cbSerFlag;
	private CheckBox cbClnFlag;
	
	private boolean mGymFlag;
	private boolean mMarFlag;
	private boolean mLockFlag; 
	private boolean mAtmFlag;
	private boolean mExpFlag;
	private boolean mSerFlag;
	private boolean mClnFlag;
	private int serviceNum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_house_service, LAYOUT_TYPE_HEADER_BACK);
		setTitle("配套服务");
		initData();
		initView();
	}
	
	private void initView(){
			cbGymFlag = (CheckBox) findViewById(R.id.cb_gymFlag);
			cbMarFlag= (CheckBox) findViewById(R.id.cb_marFlag);
			cbLockFlag= (CheckBox) findViewById(R.id.cb_lockFlag);
			cbAtmFlag= (CheckBox) findViewById(R.id.cb_atmFlag);
			cbExpFlag= (CheckBox) findViewById(R.id.cb_expFlag);
			cbSerFlag= (CheckBox) findViewById(R.id.cb_serFlag);
			cbClnFlag= (CheckBox) findViewById(R.id.cb_clnFlag);
			cbGymFlag.setChecked(mGymFlag);
			cbMarFlag.setChecked(mMarFlag);
			cbLockFlag.setChecked(mLockFlag);
			cbAtmFlag.setChecked(mAtmFlag);
			cbExpFlag.setChecked(mExpFlag);
			cbSerFlag.setChecked(mSerFlag);
			cbClnFlag.setChecked(mClnFlag);
	}
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			mGymFlag=intent.getBooleanExtra("gymFlag",false);
			mMarFlag=intent.getBooleanExtra("marFlag",false);
			mLockFlag=intent.getBooleanExtra("lockFlag",false);
			mAtmFlag=intent.getBooleanExtra("atmFlag",false);
			mExpFlag=intent.getBooleanExtra("expFlag",false);
			mSerFlag=intent.getBooleanExtra("serFlag",false);
			mClnFlag=intent.getBooleanExtra("clnFlag",false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {   
		      // saveData runs before super handles the key, so the result is already set when the
		      // key is processed.
		      saveData();
		 }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void handleHeaderBack() {
		saveData();
		// The result is set before the base class handles the header back.
		super.handleHeaderBack();
	}
	
	private void saveData(){
		// 每次重新统计已选中的服务数
		serviceNum=0;
		if(cbGymFlag.isChecked()){
			serviceNum++;
		}
		if(cbMarFlag.isChecked()){
			serviceNum++;
		}
		if(cbLockFlag.isChecked()){
			serviceNum++;
		}
		if(cbAtmFlag.isChecked()){
			serviceNum++;
		}
		if(cbExpFlag.isChecked()){
			serviceNum++;
		}
		if(cbSerFlag.isChecked()){
			serviceNum++;
		}
		if(cbClnFlag.isChecked()){
			serviceNum++;
		}
		
		// The extra names match those read in initData, so these extras reopen this screen with
		// the same boxes checked.
		Intent intent = new Intent();
		intent.putExtra("gymFlag",cbGymFlag.isChecked());
		intent.putExtra("marFlag",cbMarFlag.isChecked());
		intent.putExtra("lockFlag",cbLockFlag.isChecked());
		intent.putExtra("atmFlag",cbAtmFlag.isChecked());
		intent.putExtra("expFlag",cbExpFlag.isChecked());
		intent.putExtra("serFlag",cbSerFlag.isChecked());
		intent.putExtra("clnFlag",cbClnFlag.isChecked());
		intent.putExtra("serviceNum", serviceNum);
		setResult(Activity.RESULT_OK, intent);
	}
}
