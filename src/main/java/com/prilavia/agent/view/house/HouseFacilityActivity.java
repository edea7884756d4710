/*
 * Lets the user tick which furnishings a house has and returns the choices to the caller. initData
 * reads one boolean extra per facility from the launching intent, and initView copies those flags
 * into the checkboxes. A select-all box sets every checkbox in the grid, and each checkbox in the
 * grid clears select-all once none is left ticked. When the user leaves through the back key or
 * the header back button, saveData counts the ticked boxes, writes each box's state under the same
 * key it was read from, adds "facilityNum", and sets the result to RESULT_OK.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;

public class HouseFacilityActivity extends BaseAppActivity{
    /**
     * These checkboxes are the only source read when the result is built; the m* flags are never
     * written back.
     */
    private CheckBox cbBedFlag,cbTvFlag,cbFreFlag,cbWasFlag,
            cbAirFlag,cbHeatFlag,cbWifiFlag,cbCupbFlag,
            cbCalFlag,cbWardFlag,cbDeskFlag,cbTableFlag,
            cbSofaFlag,cbGasFlag,cbRanHoodFlag,cbMicroOvenFlag,cbEleFurFlag,
            cb_all_checked;
    private GridLayout gl_house_facility;

    /**
     * Starting values only: each is read from the launching intent once and used just to set the
     * matching checkbox's initial state.
     */
    private boolean mBedFlag,mTvFlag,mFreFlag,mWasFlag,
            mAirFlag,mHeatFlag,mWifiFlag,mCupbFlag,
            mCalFlag,mWardFlag,mDeskFlag,mTableFlag,
            mSofaFlag,mGasFlag,mRanHoodFlag,mMicroOvenFlag,mEleFurFlag;
    /**
     * Recomputed from scratch by checkState each time saveData runs, so its value counts only
     * ticked boxes at the moment of leaving.
     */
    private int facilityNum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_house_facility, LAYOUT_TYPE_HEADER_BACK);
        setTitle("配套设施");
        // initData must run first, because initView pushes the flags it reads into the checkboxes.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // With no intent every flag keeps its default of false, and a missing key also yields
        // false, so an empty launch shows every box unticked.
        if(intent!= null){
            mBedFlag = intent.getBooleanExtra("bedFlag", false);
            mTvFlag = intent.getBooleanExtra("tvFlag", false);
            mFreFlag = intent.getBooleanExtra("freFlag", false);
            mWasFlag = intent.getBooleanExtra("wasFlag", false);
            mAirFlag = intent.getBooleanExtra("airFlag", false);
            mHeatFlag = intent.getBooleanExtra("heatFlag", false);
            mWifiFlag = intent.getBooleanExtra("wifiFlag", false);
            mCupbFlag = intent.getBooleanExtra("cupbFlag", false);
            mCalFlag = intent.getBooleanExtra("calFlag", false);
            mWardFlag = intent.getBooleanExtra("wardFlag", false);
            mDeskFlag = intent.getBooleanExtra("deskFlag", false);
            mTableFlag = intent.getBooleanExtra("tableFlag", false);
            mSofaFlag = intent.getBooleanExtra("sofaFlag", false);
            mGasFlag = intent.getBooleanExtra("gasFlag", false);
            mRanHoodFlag = intent.getBooleanExtra("ranHoodFlag", false);
            mMicroOvenFlag = intent.getBooleanExtra("microOvenFlag", false);
            mEleFurFlag = intent.getBooleanExtra("eleFurFlag", false);
        }
    }
    private void initView() {
        gl_house_facility = (GridLayout)findViewById(R.id.gl_house_facility);
        cbBedFlag = (CheckBox)findViewById(R.id.cb_bedFlag);
        cbTvFlag = (CheckBox)findViewById(R.id.cb_tvFlag);
        cbFreFlag = (CheckBox)findViewById(R.id.cb_freFlag);
        cbWasFlag = (CheckBox)findViewById(R.id.cb_wasFlag);
        cbAirFlag = (CheckBox)findViewById(R.id.cb_airFlag);
        cbHeatFlag = (CheckBox)findViewById(R.id.cb_heatFlag);
        cbWifiFlag = (CheckBox)findViewById(R.id.cb_wifiFlag);
        cbCupbFlag = (CheckBox)findViewById(R.id.cb_cupbFlag);
        cbCalFlag = (CheckBox)findViewById(R.id.cb_calFlag);
        cbWardFlag = (CheckBox)findViewById(R.id.cb_wardFlag);
        cbDeskFlag = (CheckBox)findViewById(R.id.cb_deskFlag);
        cbTableFlag = (CheckBox)findViewById(R.id.cb_tableFlag);
        cbSofaFlag = (CheckBox)findViewById(R.id.cb_sofaFlag);
        cbGasFlag = (CheckBox)findViewById(R.id.cb_gasFlag);
        cbRanHoodFlag = (CheckBox)findViewById(R.id.cb_ranHoodFlag);
        cbMicroOvenFlag = (CheckBox)findViewById(R.id.cb_microOvenFlag);
        cbEleFurFlag = (CheckBox)findViewById(R.id.cb_eleFurFlag);
        cb_all_checked = (CheckBox)findViewById(R.id.cb_all_checked);
        // The states are restored before setBoxListener at the line below is called, so restoring
        // them triggers none of the grid listeners.
        cbBedFlag.setChecked(mBedFlag);
        cbTvFlag.setChecked(mTvFlag);
        cbFreFlag.setChecked(mFreFlag);
        cbWasFlag.setChecked(mWasFlag);
        cbAirFlag.setChecked(mAirFlag);
        cbHeatFlag.setChecked(mHeatFlag);
        cbWifiFlag.setChecked(mWifiFlag);
        cbCupbFlag.setChecked(mCupbFlag);
        cbCalFlag.setChecked(mCalFlag);
        cbWardFlag.setChecked(mWardFlag);
        cbDeskFlag.setChecked(mDeskFlag);
        cbTableFlag.setChecked(mTableFlag);
        cbSofaFlag.setChecked(mSofaFlag);
        cbGasFlag.setChecked(mGasFlag);
        cbRanHoodFlag.setChecked(mRanHoodFlag);
        cbMicroOvenFlag.setChecked(mMicroOvenFlag);
        cbEleFurFlag.setChecked(mEleFurFlag);
        // Listeners go only on CheckBox children of the grid.
        setBoxListener(gl_house_facility);

        // Ticking or unticking the master box pushes the same state onto every CheckBox child of
        // the grid.
        cb_all_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//检测选中

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setAllBoxState(gl_house_facility,true);
                }else{
                    setAllBoxState(gl_house_facility,false);
                }
            }
        });


    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the key event is passed on, so the choices are already attached
        // when the back press reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void handleHeaderBack() {
        // Same order as the back key: the result is set first, then the base header-back handling
        // runs.
        saveData();
        super.handleHeaderBack();
    }
    private void saveData(){
        //统计选中的数量
        checkState(gl_house_facility);

        // Keys match the ones initData reads, so the caller can feed this result straight back in
        // as the next launch's extras.
        Intent result = new Intent();
        result.putExtra("bedFlag", cbBedFlag.isChecked());
        result.putExtra("tvFlag", cbTvFlag.isChecked());
        result.putExtra("freFlag", cbFreFlag.isChecked());
        result.putExtra("wasFlag", cbWasFlag.isChecked());
        result.putExtra("airFlag", cbAirFlag.isChecked());
        result.putExtra("heatFlag", cbHeatFlag.isChecked());
        result.putExtra("wifiFlag", cbWifiFlag.isChecked());
        result.putExtra("cupbFlag", cbCupbFlag.isChecked());
        result.putExtra("calFlag", cbCalFlag.isChecked());
        result.putExtra("wardFlag", cbWardFlag.isChecked());
        result.putExtra("deskFlag", cbDeskFlag.isChecked());
        result.putExtra("tableFlag", cbTableFlag.isChecked());
        result.putExtra("sofaFlag", cbSofaFlag.isChecked());
        result.putExtra("gasFlag", cbGasFlag.isChecked());
        result.putExtra("ranHoodFlag", cbRanHoodFlag.isChecked());
        result.putExtra("microOvenFlag", cbMicroOvenFlag.isChecked());
        result.putExtra("eleFurFlag", cbEleFurFlag.isChecked());
        result.putExtra("facilityNum", facilityNum);
        setResult(Activity.RESULT_OK, result);
    }

 //设置所有子项的选中状态
    public void setAllBoxState(ViewGroup viewGroup, boolean isCheck) {
        // Only direct children are visited, so a checkbox nested inside another container in the
        // grid is skipped. Each setChecked that changes a box fires that box's own listener from
        // setBoxListener.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(isCheck);
            }
        }
    }


 //子项全部未选中时取消全选
    public void setBoxListener(ViewGroup viewGroup){

        // One new listener per CheckBox child; any listener the box already had is replaced.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only an untick can clear select-all. For example, with two boxes ticked,
                        // unticking one leaves one ticked, so checkAllState returns false and
                        // nothing happens; unticking the last makes it return true and the master
                        // box is cleared.
                        if(!isChecked && checkAllState(gl_house_facility)){
                            cb_all_checked.setChecked(false);
                        }

                    }
                });
            }
        }
    }

     //判断是否全部不选中
    public boolean checkAllState(ViewGroup viewGroup){
        // Stops at the first ticked CheckBox found. A grid with no ticked CheckBox children,
        // including one with no CheckBox children at all, returns true.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof CheckBox) {
                if(((CheckBox) view).isChecked()){
                    return false;
                }
            }
        }
        return true;

    }
    //统计选中的数量
    public void checkState(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        // Reset first so that repeated calls do not add up; with 3 ticked boxes in the grid the
        // result is 3 on every call.
        facilityNum = 0;
 
        for (int i = 0; i < count; i++) {
            final View view = viewGroup.getChildAt(i);
            if (view instanceof CheckBox) {
                if(((CheckBox) view).isChecked()){
                    facilityNum ++;
                }
            }
        }

    }




}
