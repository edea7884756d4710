/*
 * Shows five house-feature checkboxes, restores their states from the launching intent, and
 * returns them to the caller on leaving. initData reads one boolean extra per feature, and
 * initView creates the boxes and ticks them from those flags. When the user leaves through the
 * back key or the header back button, saveData counts the ticked boxes into "featureNum", writes
 * each box's state under the key it was read from, and sets RESULT_OK.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;

public class HouseFeatureActivity extends BaseAppActivity{
    private CheckBox cbCentralHeatingFlag,cbBalconyFlag,cbToiletFlag,cbKitchenFlag,cbShortRentFlag;
    /**
     * Read from the intent only to set the boxes' initial state; the result is built from the
     * checkboxes, not from these.
     */
    private boolean centralHeatingFlag,balconyFlag,toiletFlag,kitchenFlag,shortRentFlag;
    private int featureNum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_house_feature, LAYOUT_TYPE_HEADER_BACK);
        setTitle("房屋特色");
        initData();
        initView();
    }

    private void initData(){
        Intent intent = getIntent();
        // A null intent or a missing key leaves the flag false, so that box starts unticked.
        if(intent!=null){
            centralHeatingFlag = intent.getBooleanExtra("centralHeatingFlag",false);
            balconyFlag = intent.getBooleanExtra("balconyFlag",false);
            toiletFlag = intent.getBooleanExtra("toiletFlag",false);
            kitchenFlag = intent.getBooleanExtra("kitchenFlag",false);
            shortRentFlag = intent.getBooleanExtra("shortRentFlag",false);


        }
    }
    private void initView(){
        cbCentralHeatingFlag = (CheckBox)findViewById(R.id.cb_centralHeatingFlag);
        cbBalconyFlag = (CheckBox)findViewById(R.id.cb_balconyFlag);
        cbToiletFlag = (CheckBox)findViewById(R.id.cb_toiletFlag);
        cbKitchenFlag = (CheckBox)findViewById(R.id.cb_kitchenFlag);
        cbShortRentFlag = (CheckBox)findViewById(R.id.cb_shortRentFlag);

        cbCentralHeatingFlag.setChecked(centralHeatingFlag);
        cbBalconyFlag.setChecked(balconyFlag);
        cbToiletFlag.setChecked(toiletFlag);
        cbKitchenFlag.setChecked(kitchenFlag);
        cbShortRentFlag.setChecked(shortRentFlag);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // saveData runs before the event is handed on, so the result is set before the base class
        // handles the back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void handleHeaderBack() {
        saveData();
        super.handleHeaderBack();
    }
    private void saveData(){
        // Counted fresh each time; for example, ticking balcony and kitchen only gives featureNum
        // 2, whatever count an earlier call produced.
        featureNum = 0;
        if(cbCentralHeatingFlag.isChecked()){
            featureNum++;
        }

        if(cbBalconyFlag.isChecked()){
            featureNum++;
        }
        if(cbToiletFlag.isChecked()){
            featureNum++;
        }
        if(cbKitchenFlag.isChecked()){
            featureNum++;
        }
        if(cbShortRentFlag.isChecked()){
            featureNum++;
        }
        // Uses the same keys initData reads, so the returned extras can seed the next launch.
        Intent result = new Intent();
        result.putExtra("centralHeatingFlag", cbCentralHeatingFlag.isChecked());
        result.putExtra("balconyFlag", cbBalconyFlag.isChecked());
        result.putExtra("toiletFlag", cbToiletFlag.isChecked());
        result.putExtra("kitchenFlag", cbKitchenFlag.isChecked());
        result.putExtra("shortRentFlag", cbShortRentFlag.isChecked());
        result.putExtra("featureNum",featureNum);
        setResult(Activity.RESULT_OK, result);
    }

}
