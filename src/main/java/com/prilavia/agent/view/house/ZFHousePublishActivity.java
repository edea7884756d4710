/*
 * Runs the form for composing a rental listing: picker choices, typed text and results from
 * sub-screens are collected into one shared ZFHouseDetail, which is then saved as a draft or
 * published through HttpUtil posts. onCreate builds the views, attaches a single shared click
 * listener and then calls initData, which loads an existing record when a draft id arrives and
 * fetches the account's publishing quota. Pickers and onActivityResult write numeric codes and
 * flags into the detail. checkInfo validates it and setParams flattens it into a string map for
 * the request. The quota flags set by getPublishCou decide which list the user lands on after
 * publishing. The isCommit flag decides whether validation messages are shown at all.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.Picture;
import com.prilavia.agent.model.PortData;
import com.prilavia.agent.model.User;
import com.prilavia.agent.model.ZFHouseDetail;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.WebActivity;
import com.base.library.BaseActivity;
import com.base.library.NiftyDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.StringUtil;
import com.driver.util.ToastUtil;
import com.driver.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Every edit goes into zfHouseDetail. The views only mirror it, except the area and rent boxes,
 * which checkInfo copies into the detail.
 */
public class ZFHousePublishActivity extends BaseAppActivity {

    //houseFeature:5个复选框
    private static final int HOUSE_FEATURE = 8;
    //houseFacility:17个复选框
    private static final int HOUSE_FACALITY = 9;
    //houseService:7个复选框
    private static final int HOUSE_SERVICE = 10;
    //房源介绍
    private static final int HOUSE_INTRODUCE = 11;
    //房源图片
    private static final int HOUSE_PICTURES = 12;
    //房源标题
    private static final int HOUSE_TITLE = 13;

    //{{进入页面的类型        0：待发布          1：草稿      2：已发布      3：正常进入
    private int mType;
    /**
     * Id of the record to load. When it is null or empty, initData treats the page as a new
     * listing and fetches nothing.
     */
    private String mDraftId;
    //}}

    private  Protocol mProtocol;

    //小区名
    private TextView tvCommunityName;
    //房屋类型
    private TextView tvHouseType;
    //出租方式
    private TextView tvRentType;
    //房屋格局
    private TextView tvHouseHuxing;
    //楼层
    private TextView tvHouseFloor;
    //朝向
    private TextView tvHouseOrientation;
    //付款方式
    private TextView tvHousePay;
    //房源特色
    private TextView tvHouseFeature;
    //房源设施
    private TextView tvHouseFacility;
    //房源服务
    private TextView tvHouseService;
    //房源介绍
    private TextView tvHouseIntroduce;



    //房源租赁面积
    private EditText et_rent_area;
    //房源租赁价格
    private EditText et_rent_price;
    //房源图片
    private TextView tvHousePics;

    //立即发布
    private Button btnImmediatePublish;
    //保存草稿
    private Button btnSaveDraft;

    //判断是否是提交
    private boolean isCommit;

    /**
     * Shows the published count over the total quota, as built in getPublishCou.
     */
    private TextView tv_published_count;

    /**
     * All three flags keep their default false until the quota response arrives. publishZFInfo
     * reads them on success to pick a message and a target list.
     */
    private boolean isBuyMeal;
    /**
     * Set to true when the published count plus the remaining count is zero.
     */
    private boolean isMealOver;
    /**
     * Only written when some quota exists, so after an expired result it keeps its earlier value.
     */
    private boolean isMealUsed;

    /**
     * Clicking the title opens the same text-entry screen as the introduction, and the result is
     * stored in zfHouseDetail.title.
     */
    private TextView tv_house_title;//房源标题

    /**
     * Hidden together with ll_house_service whenever the house type code is "1".
     */
    private View v_service_line;

    private LinearLayout ll_house_service;

    /**
     * Request code for the community search screen. It must differ from the codes 8 to 13 so that
     * onActivityResult can tell the results apart.
     */
    private final int SEARCH_CODE=123;


    /**
     * draftId may be empty for a new listing. type follows the values listed on mType.
     */
    public static void startActivity(BaseActivity activity,String draftId,int type){
        // The extras below are read back in initData under the same keys, "draftId" and "type".
        Intent intent = new Intent();
        intent.setClass(activity,ZFHousePublishActivity.class);
        intent.putExtra("draftId",draftId);
        intent.putExtra("type",type);
        activity.startActivityWithAnima(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before initListener and initData run, because both dereference the
        // fields that initView fills in.
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_zf_house_publish, LAYOUT_TYPE_HEADER_BACK);
        setTitleAndImage("房源发布", R.drawable.publish_rules);
        Utils.setupUI(this, findViewById(R.id.rootview));
        initView();
        initListener();
        initData();


    }

    /**
     * The picker index plus one is the code stored in zfHouseDetail. For example, "公寓" at index 1
     * is stored as type "2".
     */
    private OptionsPickerView mTypeOption;//房型
    private String[] mTypeArray = new String[]{"民宅", "公寓"};

    private OptionsPickerView mRentTypeOption;//租房方式
    private String[] mRentTypeArray = new String[]{"整租", "合租"};

    private OptionsPickerView mHuXingOption;//户型
    /**
     * These four arrays are loaded from resources in initData before any picker is built.
     */
    private String[] mRooms;
    private String[] mHalls;
    private String[] mKitchens;
    private String[] mBathrooms;

    private OptionsPickerView mFloorOption;//楼层
    /**
     * Filled in initData for floors 1 to 99, so index i holds floor i+1.
     */
    private String[] mFloors = new String[99];
    private String[] mTotalFloors = new String[99];

    private OptionsPickerView mOrienOption;//朝向
    /**
     * The stored code for direct is index plus one, so "南北" at index 4 becomes "5". setDraftData
     * maps it back with direct minus one.
     */
    private String[] mOrientationArray = new String[]{"东", "南", "西", "北", "南北", "东西", "东南", "东北", "西南", "西北"};

    private OptionsPickerView mPayOption;//付款方式
    /**
     * The stored payment code is index plus one, so "年付" becomes "4".
     */
    private String[] mPaymentArray = new String[]{"押一付一", "押一付三", "半年付", "年付", "付款方式面议"};


    /**
     * Builds a blank detail, prepares the picker data, reads the extras, and either requests the
     * saved record or sets up defaults for a new listing. It then always asks for the publishing
     * quota.
     */
    private void initData() {

        // Must be created before any click, back press or result handler runs, because they all
        // read it. getDraft later replaces the whole object with the server's copy.
        zfHouseDetail = new ZFHouseDetail();

        // Matches the default type code "1" that is set below for new listings.
        tvHouseType.setText(mTypeArray[0]);

        mRooms = getResources().getStringArray(R.array.room);
        mHalls = getResources().getStringArray(R.array.hall);
        mKitchens = getResources().getStringArray(R.array.kitchen);
        mBathrooms = getResources().getStringArray(R.array.bathroom);

        // Runs for i from 1 to 99 and fills indices 0 to 98. For example, i = 12 gives mFloors[11]
        // = "12楼" and mTotalFloors[11] = "共12层".
        for (int i = 1; i < 100; i++) {
            mFloors[i - 1] = i + "楼";
            mTotalFloors[i - 1] = "共" + i + "层";
        }

        mDraftId = getIntent().getStringExtra("draftId");
        // Defaults to 3, the plain-entry type, when the caller passed no type.
        mType = getIntent().getIntExtra("type",3);

        // A draft id together with type 3 (or any other value) loads nothing. Only types 0, 1 and
        // 2 trigger a fetch.
        if (!StringUtil.isNullOrEmpty(mDraftId)) {
            if (mType == 0) {
                // Types 0 and 2 read from the published-record endpoint, and type 1 reads from the
                // unpublished one. Type 0 also hides the save-draft button, so that record can
                // only be published.
                Protocol protocal = API.zfFindPublishedDraft(mDraftId);
                btnSaveDraft.setVisibility(View.GONE);
                getDraft(protocal);
            } else if (mType == 2) {
                Protocol protocal = API.zfFindPublishedDraft(mDraftId);
                btnSaveDraft.setVisibility(View.VISIBLE);
                getDraft(protocal);
            } else if (mType == 1) {
                Protocol protocal = API.zfFindNoPubDraft(mDraftId);
                btnSaveDraft.setVisibility(View.VISIBLE);
                getDraft(protocal);
            }
        }else{
            // A new listing starts as type "1". Because the service section only applies to type
            // "2", it is hidden here.
            zfHouseDetail.type = "1";
            ll_house_service.setVisibility(View.GONE);
            v_service_line.setVisibility(View.GONE);
        }

        // Runs in every case, so the quota flags can be set before the user presses publish. A
        // failure only shows a toast and leaves the flags false.
        getPublishCou();

    }

    /**
     * Looks up every view used later. It must run before initListener and initData.
     */
    private void initView() {
        tv_published_count = (TextView) findViewById(R.id.tv_published_count);

        tvCommunityName = (TextView) findViewById(R.id.tv_community_name);
        tvHouseType = (TextView) findViewById(R.id.tv_house_type);
        tvRentType = (TextView) findViewById(R.id.tv_rent_type);
        tvHouseHuxing = (TextView) findViewById(R.id.tv_house_huxing);
        tvHouseFloor = (TextView) findViewById(R.id.tv_house_floor);
        tvHouseOrientation = (TextView) findViewById(R.id.tv_house_orientation);
        tvHousePay = (TextView) findViewById(R.id.tv_house_pay);
        tvHouseFeature = (TextView) findViewById(R.id.tv_house_feature);
        tvHouseFacility = (TextView) findViewById(R.id.tv_house_facility);
        tvHouseService = (TextView) findViewById(R.id.tv_house_service);
        tvHouseIntroduce = (TextView) findViewById(R.id.tv_house_introduce);

        tv_house_title = (TextView) findViewById(R.id.tv_house_title);

        tvHousePics = (TextView) findViewById(R.id.tv_house_pics);

        btnImmediatePublish = (Button) findViewById(R.id.btn_publish_instance);
        btnSaveDraft = (Button) findViewById(R.id.btn_save_draft);
        v_service_line=findViewById(R.id.v_service_line);
        ll_house_service=(LinearLayout)findViewById(R.id.ll_house_service);

        et_rent_area = (EditText) findViewById(R.id.et_rent_area);
        et_rent_price = (EditText) findViewById(R.id.et_rent_price);

    }

    /**
     * One shared listener serves every clickable row and both buttons, and dispatches on view id.
     * The area box also gets a watcher that limits its format while typing.
     */
    private void initListener() {

        tvCommunityName.setOnClickListener(onClicker);
        tvHouseType.setOnClickListener(onClicker);
        tvRentType.setOnClickListener(onClicker);
        tvHouseHuxing.setOnClickListener(onClicker);
        tvHouseFloor.setOnClickListener(onClicker);
        tvHouseOrientation.setOnClickListener(onClicker);
        tvHousePay.setOnClickListener(onClicker);
        tvHouseFeature.setOnClickListener(onClicker);
        tvHouseFacility.setOnClickListener(onClicker);
        tvHouseService.setOnClickListener(onClicker);
        tvHouseIntroduce.setOnClickListener(onClicker);
        tvHousePics.setOnClickListener(onClicker);
        btnImmediatePublish.setOnClickListener(onClicker);
        btnSaveDraft.setOnClickListener(onClicker);
        tv_house_title.setOnClickListener(onClicker);

        // Limits the rented area to at most four integer digits and two decimals. It does this by
        // removing the character just before the cursor whenever a rule is broken.
        et_rent_area.addTextChangedListener(new TextWatcher() {
            private int editStart ;
            private int editEnd ;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cursor positions are captured before any edit. The deletions below remove the
                // range from editStart-1 to editEnd, which is the character that was just typed.
                editStart = et_rent_area.getSelectionStart();
                editEnd = et_rent_area.getSelectionEnd();
                String area = s.toString().trim();

                // Any text starting with '0', such as "0" or "0.5", is cleared completely. The
                // message only appears after publish has been pressed, because toast checks
                // isCommit.
                if (area.indexOf('0') == 0){
                    et_rent_area.setText("");
                    toast("请输入大于1的数字");
                    return;
                }

                // A fifth digit without a dot is removed. For example, typing "12345" leaves
                // "1234" with the cursor put back where it was.
                if (!StringUtil.isNullOrEmpty(area) && area.length() == 5 && !area.contains(".")) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    // setText runs this watcher again on the shortened text. By then it passes the
                    // checks, so the recursion stops.
                    et_rent_area.setText(s);
                    et_rent_area.setSelection(tempSelection);
                }

                // When the text holds a dot and has reached eight characters with at most two
                // decimals, the last typed character is dropped, which keeps the total at seven.
                if (!StringUtil.isNullOrEmpty(area) && area.contains(".") && area.length() == 8) {
                    if (area.substring(area.indexOf(".") + 1).length() <= 2){
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_rent_area.setText(s);
                        et_rent_area.setSelection(tempSelection);
                    }
                }
                // A third decimal is removed. For example, "12.345" becomes "12.34".
                if (!StringUtil.isNullOrEmpty(area) && area.contains(".") && area.substring(area.indexOf(".") + 1).length() > 2) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    et_rent_area.setText(s);
                    et_rent_area.setSelection(tempSelection);
                }
            }
        });

    }

    /**
     * Each picker row writes its code into zfHouseDetail and its label into the row text. Feature,
     * facility, service, title, introduction and picture rows start a sub-screen whose result
     * arrives in onActivityResult under the matching request code.
     */
    View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_community_name:
                    // The chosen community id and name come back under SEARCH_CODE.
                    HouseSearchActivity.startActivityForResult(ZFHousePublishActivity.this,SEARCH_CODE,"zf");

                    break;
                case R.id.tv_house_type:
                    // Each picker is built once, on first click, and then reused, so it reopens at
                    // the last chosen position.
                    if (mTypeOption == null) {
                        mTypeOption = new OptionsPickerView.Builder(ZFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                                tvHouseType.setText(mTypeArray[options1]);
                                // Index 0 gives "1", which hides the service section, and index 1
                                // gives "2", which shows it.
                                zfHouseDetail.type = "" + (options1 + 1);
                                if("1".equals(zfHouseDetail.type)){
                                    ll_house_service.setVisibility(View.GONE);
                                    v_service_line.setVisibility(View.GONE);
                                }else if("2".equals(zfHouseDetail.type)){
                                    ll_house_service.setVisibility(View.VISIBLE);
                                    v_service_line.setVisibility(View.VISIBLE);
                                }

                            }
                        }).build();
                        mTypeOption.setNPicker(Arrays.asList(mTypeArray), null, null, null);
                    }
                    mTypeOption.show();
                    break;
                case R.id.tv_rent_type:
                    if (mRentTypeOption == null) {
                        mRentTypeOption = new OptionsPickerView.Builder(ZFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                                tvRentType.setText(mRentTypeArray[options1]);
                                // "整租" becomes "1" and "合租" becomes "2". checkInfo rejects an
                                // empty value or "0".
                                zfHouseDetail.rentType = "" + (options1 + 1);
                            }
                        }).build();
                        mRentTypeOption.setNPicker(Arrays.asList(mRentTypeArray), null, null, null);
                    }
                    mRentTypeOption.show();
                    break;
                case R.id.tv_house_huxing:
                    if (mHuXingOption == null) {
                        mHuXingOption = new OptionsPickerView.Builder(ZFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {

                                // Only room adds one to the index. Parlor, kitchen and bath store
                                // the raw index, so wheel positions (1,1,1,1) produce "2室1厅1厨1卫".
                                zfHouseDetail.room = "" + (options1 + 1);
                                zfHouseDetail.parlor = "" + (option2);
                                zfHouseDetail.kitchen = "" + (options3);
                                zfHouseDetail.bath = "" + (options4);

                                tvHouseHuxing.setText(zfHouseDetail.room+"室"+zfHouseDetail.parlor+"厅"+zfHouseDetail.kitchen+"厨"+zfHouseDetail.bath+"卫");
                            }
                        }).build();
                        mHuXingOption.setNPicker(Arrays.asList(mRooms), Arrays.asList(mHalls), Arrays.asList(mKitchens), Arrays.asList(mBathrooms));
                        // The first time it opens, the huxing picker starts with every wheel at
                        // position 1.
                        mHuXingOption.setSelectOptions(1, 1, 1, 1);
                    }
                    mHuXingOption.show();
                    break;
                case R.id.tv_house_floor:
                    if (mFloorOption == null) {
                        mFloorOption = new OptionsPickerView.Builder(ZFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                                // Compares indices, which are both floor minus one. Floor 5 of 3
                                // is rejected and keeps the previous values, while floor 3 of 3 is
                                // accepted.
                                if (options1 <= option2) {
                                    zfHouseDetail.floorNumber = "" + (options1 + 1);
                                    zfHouseDetail.totalFloor = "" + (option2 + 1);
                                    tvHouseFloor.setText("第" + zfHouseDetail.floorNumber + "层" + "  共" + zfHouseDetail.totalFloor + "层");
                                } else {
                                    // This message uses ToastUtil directly, so it shows even when
                                    // isCommit is false.
                                    ToastUtil.show("当前楼层不能大于总楼层");
                                }
                            }
                        }).build();
                        mFloorOption.setNPicker(Arrays.asList(mFloors), Arrays.asList(mTotalFloors), null, null);
                    }
                    mFloorOption.show();
                    break;
                case R.id.tv_house_orientation:
                    if (mOrienOption == null) {
                        mOrienOption = new OptionsPickerView.Builder(ZFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                                tvHouseOrientation.setText(mOrientationArray[options1]);
                                zfHouseDetail.direct = "" + (options1 + 1);
                            }
                        }).build();
                        mOrienOption.setNPicker(Arrays.asList(mOrientationArray), null, null, null);
                    }
                    mOrienOption.show();
                    break;
                case R.id.tv_house_pay:
                    if (mPayOption == null) {
                        mPayOption = new OptionsPickerView.Builder(ZFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                                tvHousePay.setText(mPaymentArray[options1]);
                                zfHouseDetail.payment = "" + (options1 + 1);
                            }
                        }).build();
                        mPayOption.setNPicker(Arrays.asList(mPaymentArray), null, null, null);
                    }
                    mPayOption.show();
                    break;
                case R.id.tv_house_feature:
                    // The current five feature flags are passed along, so the sub-screen opens
                    // with them already ticked.
                    Intent featureIntent = new Intent();
                    featureIntent.setClass(ZFHousePublishActivity.this, HouseFeatureActivity.class);
                    featureIntent.putExtra("centralHeatingFlag", zfHouseDetail.centralHeatingFlag);
                    featureIntent.putExtra("balconyFlag", zfHouseDetail.balconyFlag);
                    featureIntent.putExtra("toiletFlag", zfHouseDetail.toiletFlag);
                    featureIntent.putExtra("kitchenFlag", zfHouseDetail.kitchenFlag);
                    featureIntent.putExtra("shortRentFlag", zfHouseDetail.shortRentFlag);
                    startActivityForResultWithAnima(featureIntent, HOUSE_FEATURE);
                    break;
                case R.id.tv_house_facility:
                    // The same seventeen facility flag keys are read back in the HOUSE_FACALITY
                    // branch of onActivityResult.
                    Intent facilityIntent = new Intent();
                    facilityIntent.setClass(ZFHousePublishActivity.this, HouseFacilityActivity.class);
                    facilityIntent.putExtra("bedFlag", zfHouseDetail.bedFlag);
                    facilityIntent.putExtra("tvFlag", zfHouseDetail.tvFlag);
                    facilityIntent.putExtra("freFlag", zfHouseDetail.freFlag);
                    facilityIntent.putExtra("wasFlag", zfHouseDetail.wasFlag);
                    facilityIntent.putExtra("airFlag", zfHouseDetail.airFlag);
                    facilityIntent.putExtra("heatFlag", zfHouseDetail.heatFlag);
                    facilityIntent.putExtra("wifiFlag", zfHouseDetail.wifiFlag);
                    facilityIntent.putExtra("cupbFlag", zfHouseDetail.cupbFlag);
                    facilityIntent.putExtra("calFlag", zfHouseDetail.calFlag);
                    facilityIntent.putExtra("wardFlag", zfHouseDetail.wardFlag);
                    facilityIntent.putExtra("deskFlag", zfHouseDetail.deskFlag);
                    facilityIntent.putExtra("tableFlag", zfHouseDetail.tableFlag);
                    facilityIntent.putExtra("sofaFlag", zfHouseDetail.sofaFlag);
                    facilityIntent.putExtra("gasFlag", zfHouseDetail.gasFlag);
                    facilityIntent.putExtra("ranHoodFlag", zfHouseDetail.ranHoodFlag);
                    facilityIntent.putExtra("microOvenFlag", zfHouseDetail.microOvenFlag);
                    facilityIntent.putExtra("eleFurFlag", zfHouseDetail.eleFurFlag);
                    startActivityForResultWithAnima(facilityIntent, HOUSE_FACALITY);
                    break;
                case R.id.tv_house_service:
                    // Passes the seven service flags, which this screen keeps hidden unless the
                    // type code is "2".
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(ZFHousePublishActivity.this, HouseServieActivity.class);
                    serviceIntent.putExtra("gymFlag", zfHouseDetail.gymFlag);
                    serviceIntent.putExtra("marFlag", zfHouseDetail.marFlag);
                    serviceIntent.putExtra("lockFlag", zfHouseDetail.lockFlag);
                    serviceIntent.putExtra("atmFlag", zfHouseDetail.atmFlag);
                    serviceIntent.putExtra("expFlag", zfHouseDetail.expFlag);
                    serviceIntent.putExtra("serFlag", zfHouseDetail.serFlag);
                    serviceIntent.putExtra("clnFlag", zfHouseDetail.clnFlag);
                    startActivityForResultWithAnima(serviceIntent, HOUSE_SERVICE);
                    break;
                case R.id.tv_house_introduce:
                    // Introduction and title share HouseSupplyActivity. The "from" extra tells
                    // that screen which field it edits, and both results come back under the key
                    // "recommend".
                    Intent introduceIntent = new Intent();
                    introduceIntent.setClass(ZFHousePublishActivity.this, HouseSupplyActivity.class);
                    introduceIntent.putExtra("content", zfHouseDetail.recommend);
                    introduceIntent.putExtra("from", HOUSE_INTRODUCE);
                    startActivityForResultWithAnima(introduceIntent, HOUSE_INTRODUCE);
                    break;
                case R.id.tv_house_title:
                    Intent titleIntent = new Intent();
                    titleIntent.setClass(ZFHousePublishActivity.this, HouseSupplyActivity.class);
                    titleIntent.putExtra("content", zfHouseDetail.title);
                    titleIntent.putExtra("from", HOUSE_TITLE);
                    startActivityForResultWithAnima(titleIntent, HOUSE_TITLE);
                    break;
                case R.id.tv_house_pics:
                    Intent picturesIntent = new Intent();
                    picturesIntent.setClass(ZFHousePublishActivity.this, ZFHousePicturesActivity.class);
                    // The sub-screen gets the current list, and the list it returns replaces
                    // mListPics as a whole.
                    picturesIntent.putParcelableArrayListExtra("PIC_LIST", mListPics);
                    startActivityForResultWithAnima(picturesIntent, HOUSE_PICTURES);
                    break;
                case R.id.btn_publish_instance:
                    // Setting isCommit before checkInfo makes each validation failure show its
                    // message.
                    isCommit = true;

                    if (checkInfo()) {
                        // Publishing only happens when every check passes, so the record is always
                        // marked complete ("1").
                        zfHouseDetail.completeStatus = "1";
                        publishZFInfo();
                    }
                    break;
                case R.id.btn_save_draft:
                    // For a draft, validation runs silently and only decides completeStatus. The
                    // sole hard requirement is a community.
                    isCommit = false;
                    if (checkInfo()) {
                        zfHouseDetail.completeStatus = "1";
                    } else {
                        zfHouseDetail.completeStatus = "0";
                    }
                    if(StringUtil.isNullOrEmpty(zfHouseDetail.communityId)){
                        ToastUtil.show("请选择小区");
                    }else{
                        saveInfo();
                    }
                    break;
            }
        }
    };


    /**
     * The single model shared by all handlers. getDraft swaps in the server's object, so the id
     * and originalId it carries are sent back when saving or publishing.
     */
    private ZFHouseDetail zfHouseDetail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled sub-screen leaves the detail and the labels
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {

                case SEARCH_CODE:
                    // The search screen returns both id and name. Only the id is checked by
                    // validation and by the back handlers.
                    zfHouseDetail.communityId=data.getStringExtra("COMMUNITYID");
                    zfHouseDetail.communityName=data.getStringExtra("COMMUNITYNAME");
                    tvCommunityName.setText(zfHouseDetail.communityName);
                    break;

                case HOUSE_FEATURE:
                    // A missing extra reads as false, so an absent key clears that feature.
                    zfHouseDetail.centralHeatingFlag = data.getBooleanExtra("centralHeatingFlag", false);
                    zfHouseDetail.balconyFlag = data.getBooleanExtra("balconyFlag", false);
                    zfHouseDetail.toiletFlag = data.getBooleanExtra("toiletFlag", false);
                    zfHouseDetail.kitchenFlag = data.getBooleanExtra("kitchenFlag", false);
                    zfHouseDetail.shortRentFlag = data.getBooleanExtra("shortRentFlag", false);
                    // The sub-screen reports how many items are ticked. Zero empties the label
                    // instead of showing "已选择0个".
                    featureNum = data.getIntExtra("featureNum", 0);
                    if (featureNum != 0) {
                        tvHouseFeature.setText("已选择" + featureNum + "个");
                    } else {
                        tvHouseFeature.setText("");
                    }
                    break;
                case HOUSE_FACALITY:
                    zfHouseDetail.bedFlag = data.getBooleanExtra("bedFlag", false);
                    zfHouseDetail.tvFlag = data.getBooleanExtra("tvFlag", false);
                    zfHouseDetail.freFlag = data.getBooleanExtra("freFlag", false);
                    zfHouseDetail.wasFlag = data.getBooleanExtra("wasFlag", false);
                    zfHouseDetail.airFlag = data.getBooleanExtra("airFlag", false);
                    zfHouseDetail.heatFlag = data.getBooleanExtra("heatFlag", false);
                    zfHouseDetail.wifiFlag = data.getBooleanExtra("wifiFlag", false);
                    zfHouseDetail.cupbFlag = data.getBooleanExtra("cupbFlag", false);
                    zfHouseDetail.calFlag = data.getBooleanExtra("calFlag", false);
                    zfHouseDetail.wardFlag = data.getBooleanExtra("wardFlag", false);
                    zfHouseDetail.deskFlag = data.getBooleanExtra("deskFlag", false);
                    zfHouseDetail.tableFlag = data.getBooleanExtra("tableFlag", false);
                    zfHouseDetail.sofaFlag = data.getBooleanExtra("sofaFlag", false);
                    zfHouseDetail.gasFlag = data.getBooleanExtra("gasFlag", false);
                    zfHouseDetail.ranHoodFlag = data.getBooleanExtra("ranHoodFlag", false);
                    zfHouseDetail.microOvenFlag = data.getBooleanExtra("microOvenFlag", false);
                    zfHouseDetail.eleFurFlag = data.getBooleanExtra("eleFurFlag", false);
                    facilityNum = data.getIntExtra("facilityNum", 0);
                    if (facilityNum != 0) {
                        tvHouseFacility.setText("已选择" + facilityNum + "个");
                    } else {
                        tvHouseFacility.setText("");
                    }
                    break;
                case HOUSE_SERVICE:
                    zfHouseDetail.gymFlag = data.getBooleanExtra("gymFlag", false);
                    zfHouseDetail.marFlag = data.getBooleanExtra("marFlag", false);
                    zfHouseDetail.lockFlag = data.getBooleanExtra("lockFlag", false);
                    zfHouseDetail.atmFlag = data.getBooleanExtra("atmFlag", false);
                    zfHouseDetail.expFlag = data.getBooleanExtra("expFlag", false);
                    zfHouseDetail.serFlag = data.getBooleanExtra("serFlag", false);
                    zfHouseDetail.clnFlag = data.getBooleanExtra("clnFlag", false);
                    serviceNum = data.getIntExtra("serviceNum", 0);
                    if (serviceNum != 0) {
                        tvHouseService.setText("已选择" + serviceNum + "个");
                    } else {
                        tvHouseService.setText("");
                    }
                    break;
                case HOUSE_INTRODUCE:
                    zfHouseDetail.recommend = data.getStringExtra("recommend");
                    tvHouseIntroduce.setText(zfHouseDetail.recommend);
                    break;
                case HOUSE_PICTURES:
                    // Replaces the list rather than merging with it. setParams later joins each
                    // netUrl into detailImage.
                    mListPics = data.getParcelableArrayListExtra("PIC_LIST");
                    if (mListPics.size() > 0) {
                        tvHousePics.setText("已选择" + mListPics.size() + "张");
                    } else {
                        tvHousePics.setText("");
                    }
                    break;
                case HOUSE_TITLE:
                    // HouseSupplyActivity returns its text under "recommend" even when it edits
                    // the title.
                    zfHouseDetail.title = data.getStringExtra("recommend");
                    tv_house_title.setText(zfHouseDetail.title);
                    break;
            }
        }
    }

    /**
     * Fetches the quota and derives the three flags. For example, pubCount 3 and rmCount 2 give
     * amount 5, the label "已发布房源（3/5）" and both isMealOver and isMealUsed false. pubCount 5 and
     * rmCount 0 set isMealUsed to true. Both counts at 0 set isMealOver to true.
     */
    public void getPublishCou() {

        HttpUtil.post(API.getPublishCount()).execute(new GsonCallback<PortData>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(PortData response) {

                int amount = response.pubCount+response.rmCount;

                // isExist 0 means no plan has been bought. Any other value counts as bought.
                if(response.isExist == 0){
                    isBuyMeal = false;//未购买
                }else{
                    isBuyMeal = true;//已经购买
                }

                if(amount == 0){
                    isMealOver = true;//端口套餐已过期
                }else{
                    isMealOver = false;//未过期
                    if(response.rmCount == 0){
                        isMealUsed=true;//端口套餐已用完
                    }else{
                        isMealUsed = false;//未用完
                    }
                }
                tv_published_count.setText("已发布房源（" + response.pubCount+"/"+amount + "）");
            }
        });
    }


    /**
     * Posts the current detail as a draft. On success it closes this screen and opens the
     * management list: tab mType for types 0 to 2, and tab 1 for plain entry (type 3).
     */
    public void saveInfo() {

        // setParams also rewrites zfHouseDetail.detailImage from mListPics as a side effect.
        HashMap<String, String> params =setParams(zfHouseDetail);

        HttpUtil.post(API.zfSaveDraft(params)).execute(new GsonCallback<User>() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The progress bar shown here is dismissed in every error and success callback
                // below.
                showBar();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(User response) {
                dismissBar();
                ToastUtil.show("保存成功，请在未推广中查看该条房源");
                // finish comes before the list is started, so this form does not stay on the back
                // stack.
                finish();

                if(mType != 3){
                    ManageHouseActivity.start(ZFHousePublishActivity.this,true,mType);
                }else{
                    ManageHouseActivity.start(ZFHousePublishActivity.this,true,1);
                }
            }
        });
    }

    /**
     * Loads a stored record with the given protocol. The response replaces zfHouseDetail before
     * setDraftData runs, so setDraftData's clean-up writes land on the loaded object.
     */
    public void getDraft(Protocol protocal) {

        HttpUtil.post(protocal).execute(new GsonCallback<ZFHouseDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(ZFHouseDetail response) {
                zfHouseDetail = response;
                setDraftData(response);
            }
        });
    }

    /**
     * Publishes the validated detail. On success it always finishes and opens a management list.
     * With no plan it opens list 1. With an expired plan, types 1 and 2 return to their own list
     * and others go to 1. With the quota used up, types 0, 1 and 2 keep their own list and type 3
     * goes to 1. Otherwise type 3 goes to list 0 and the rest to their own list.
     */
    public void publishZFInfo() {

        // Uses the same flattening as saveInfo. checkInfo has already copied the area and rent
        // text into the detail.
        HashMap<String,String> params =setParams(zfHouseDetail);

        HttpUtil.post(API.zfPublishHouse(params)).execute(new GsonCallback<Object>() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showBar();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(Object s) {
                dismissBar();
                finish();

                if(!isBuyMeal){
                    ToastUtil.show("您还未开通端口套餐，房源保存到未推广中，购买套餐后，即可在未推广列表中直接发布房源");
                    ManageHouseActivity.start(ZFHousePublishActivity.this,true,1);
                }else if(isMealOver){
                    // Drafts and published listings return to their own list.
                    if(mType == 1 || mType == 2){
                        ToastUtil.show("您的端口套餐已过期，请联系蓝海销售购买！");
                        ManageHouseActivity.start(ZFHousePublishActivity.this, true, mType);
                    }else{
                        ToastUtil.show("您的端口套餐已过期，请联系蓝海销售购买，本条房源将保存到未推广中。");
                        ManageHouseActivity.start(ZFHousePublishActivity.this,true,1);
                    }
                }else{
                    if(isMealUsed){
                        // A type-0 record reports success and returns to list 0, unlike the other
                        // types in this branch.
                        if(mType == 0){
                            ToastUtil.show("发布成功，房源稍后将展示在蓝海网站上");
                            ManageHouseActivity.start(ZFHousePublishActivity.this,true,mType);
                        }else if(mType == 1 || mType == 2){
                            ToastUtil.show("您的房源发布量已经用完，推广新房源请下架正在推广中的房源，本条房源将会保存在未推广列表中！");
                            ManageHouseActivity.start(ZFHousePublishActivity.this,true,mType);
                        }else if(mType == 3){
                            ToastUtil.show("您的房源发布量已经用完，推广新房源请下架正在推广中的房源，本条房源将会保存在未推广列表中！");
                            ManageHouseActivity.start(ZFHousePublishActivity.this,true,1);
                        }
                    }else{
                        if(mType == 3){
                            ToastUtil.show("发布成功，房源稍后将展示在蓝海网站上");
                            // A fresh entry moves to list 0 after a successful publish.
                            ManageHouseActivity.start(ZFHousePublishActivity.this,true,0);
                        }else{
                            ToastUtil.show("发布成功，房源稍后将展示在蓝海网站上");
                            ManageHouseActivity.start(ZFHousePublishActivity.this,true,mType);
                        }
                    }
                }
            }
        });
    }

    //{{上传图片
    private ArrayList<Picture> mListPics = new ArrayList<>();
    /**
     * These three counters hold the last counts reported by the feature, facility and service
     * screens.
     */
    private int featureNum = 0;
    private int facilityNum = 0;
    private int serviceNum = 0;
    //}}

    public boolean checkInfo() {

        // Checks run in a fixed order and stop at the first failure: community, rent type, room,
        // area, floor, direction, rent, payment, title, introduction, then at least four pictures.
        // Only the first failure produces a message.
        boolean isCheckOK=false;

        if(StringUtil.isNullOrEmpty(zfHouseDetail.communityId)){
            toast("请填写小区名称！");
        }else if(StringUtil.isNullOrEmpty(zfHouseDetail.rentType)|| "0".equals(zfHouseDetail.rentType)){
            toast("请选择租房方式！");
        }else if(StringUtil.isNullOrEmpty(zfHouseDetail.room) || "0".equals(zfHouseDetail.room)){
            toast("请选择房屋户型！");
        }else {

            // The area text is copied into the detail only when the three earlier checks pass. The
            // rent text, likewise, is copied only after floor and direction pass.
            zfHouseDetail.buildArea = et_rent_area.getText().toString();

            // startsWith("0") rejects both "0" and entries such as "0.8".
            if(StringUtil.isNullOrEmpty(zfHouseDetail.buildArea) || zfHouseDetail.buildArea.startsWith("0")){
                toast("请填写出租面积！");
            }else if(StringUtil.isNullOrEmpty(zfHouseDetail.floorNumber)){
                toast("请选择楼层！");
            }else if(StringUtil.isNullOrEmpty(zfHouseDetail.direct)){
                toast("请选择朝向！");
            }else{
                zfHouseDetail.rent = et_rent_price.getText().toString();
                if(StringUtil.isNullOrEmpty(zfHouseDetail.rent)|| zfHouseDetail.rent.startsWith("0")){
                    toast("请填写租金！");
                }else if(StringUtil.isNullOrEmpty(zfHouseDetail.payment)){
                    toast("请选择付款方式！");
                }else if(StringUtil.isNullOrEmpty(zfHouseDetail.title)){
                    toast("请填写房源标题！");
                }else if(zfHouseDetail.title.length()<10){
                    toast("房源标题不得少于10个字！");
                }else if(StringUtil.isNullOrEmpty(zfHouseDetail.recommend)){
                    toast("请填写房源介绍！");
                }else if(zfHouseDetail.recommend.length()<10){
                    toast("房源介绍不得少于10个字！");
                }else if(mListPics.size()<4){
                    toast("房源图片至少4张才可发布！");
                }else{
                    isCheckOK=true;
                }
            }
        }
        return isCheckOK;
    }


    /**
     * Copies a loaded record into the views. Each code field that is empty or "0" is set to null
     * in zfHouseDetail, so checkInfo treats it as unset and setParams sends "0" for it.
     */
    public void setDraftData(ZFHouseDetail zfDetail) {

        if(!StringUtil.isNullOrEmpty(zfDetail.communityName)){
            // A record that already has a community locks that row by removing its click and its
            // indicator drawable.
            tvCommunityName.setClickable(false);
            tvCommunityName.setCompoundDrawables(null,null,null,null);
        }else{
            tvCommunityName.setClickable(true);
        }
        tvCommunityName.setText(zfDetail.communityName);

        if(!StringUtil.isNullOrEmpty(zfDetail.type) && !("0").equals(zfDetail.type)){
            // For example, type "2" shows "公寓" and the service section, while "1" shows "民宅" and
            // hides it.
            int ty = Integer.valueOf(zfDetail.type);
            if (1==ty){
                ll_house_service.setVisibility(View.GONE);
                v_service_line.setVisibility(View.GONE);
            }else{
                ll_house_service.setVisibility(View.VISIBLE);
                v_service_line.setVisibility(View.VISIBLE);
            }
            tvHouseType.setText(mTypeArray[ty - 1]);
        }else{
            // When called from getDraft, zfDetail and zfHouseDetail are the same object, so this
            // clears the loaded value.
            zfHouseDetail.type = null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.rentType) && !("0").equals(zfDetail.rentType)){
            int rentType = Integer.valueOf(zfDetail.rentType);
            tvRentType.setText(mRentTypeArray[rentType - 1]);
        }else{
            zfHouseDetail.rentType = null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.room) && !("0").equals(zfDetail.room)){
            // The loaded parlor, kitchen and bath values are shown as they are, in the same format
            // the huxing picker produces.
            tvHouseHuxing.setText(zfDetail.room+"室"+zfDetail.parlor+"厅"+zfDetail.kitchen+"厨"+zfDetail.bath+"卫");
        }else{
            zfHouseDetail.room= null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.buildArea) && !("0").equals(zfDetail.buildArea)){
            et_rent_area.setText(zfDetail.buildArea);
        }else{
            zfHouseDetail.buildArea= null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.floorNumber)&& !("0").equals(zfDetail.floorNumber)){
            // floorNumber and totalFloor are cleared together, so the pair always stays
            // consistent.
            tvHouseFloor.setText("第"+zfDetail.floorNumber+"层 共"+zfDetail.totalFloor+"层");
        }else{
            zfHouseDetail.floorNumber = null;
            zfHouseDetail.totalFloor = null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.direct)&& !("0").equals(zfDetail.direct)){
            int dir = Integer.valueOf(zfDetail.direct);
            tvHouseOrientation.setText(mOrientationArray[dir - 1]);
        }else{
            zfHouseDetail.direct = null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.rent) && !("0").equals(zfDetail.rent)){
            et_rent_price.setText(zfDetail.rent);
        }else{
            zfHouseDetail.rent = null;
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.payment) && !("0").equals(zfDetail.payment)){
            int pay = Integer.valueOf(zfDetail.payment);
            // The stored code is index plus one, so payment "4" shows mPaymentArray[3], "年付".
            tvHousePay.setText(mPaymentArray[pay-1]);
        }else{
            zfHouseDetail.payment = null;
        }
        // The counts are recomputed from the loaded flags. A zero count leaves the label as laid
        // out.
        int featureCount = checkHouseFeature(zfDetail);
        if (featureCount != 0){
            tvHouseFeature.setText("已选择"+featureCount+"个");
        }
        int facilityCount = checkHouseFacility(zfDetail);
        if (facilityCount != 0){
            tvHouseFacility.setText("已选择"+facilityCount+"个");
        }
        int serviceCount = checkHouseService(zfDetail);
        if (serviceCount != 0){
            tvHouseService.setText("已选择"+serviceCount+"个");
        }
        if(!StringUtil.isNullOrEmpty(zfDetail.title)) {
            tv_house_title.setText(zfDetail.title);
        }

        if(!StringUtil.isNullOrEmpty(zfDetail.recommend)) {
            tvHouseIntroduce.setText(zfDetail.recommend);
        }
        // Splits the comma-joined URL list into Picture objects. For example, "a.jpg,b.jpg" gives
        // two entries and the label "已选择2张". The entries are appended to mListPics.
        if(!StringUtil.isNullOrEmpty(zfDetail.detailImage)) {
            String[] pics = zfDetail.detailImage.split(",");
            for (String url : pics){
                Picture picture = new Picture();
                picture.netUrl = url;
                mListPics.add(picture);
            }
            if(pics == null || pics.length==0){
                tvHousePics.setText("");
            }else{
                tvHousePics.setText("已选择"+pics.length+"张");
            }
        }
    }

    /**
     * Builds the request map. Code fields pass through checkParamZero (empty becomes "0"), flags
     * become "true" or "false", text fields fall back to an empty string, and id is added only
     * when present.
     */
    public HashMap<String,String> setParams(ZFHouseDetail detail){

        HashMap<String,String> params = new HashMap<>();

        checkParamZero(params,"type",detail.type);
        checkParamZero(params,"rentType",detail.rentType);
        checkParamZero(params,"room",detail.room);
        checkParamZero(params,"parlor",detail.parlor);
        checkParamZero(params,"kitchen",detail.kitchen);
        checkParamZero(params,"bath",detail.bath);
        checkParamZero(params,"communityId",detail.communityId);
        checkParamZero(params,"buildArea",detail.buildArea);
        checkParamZero(params,"floorNumber",detail.floorNumber);
        checkParamZero(params,"totalFloor",detail.totalFloor);
        checkParamZero(params,"direct",detail.direct);
        checkParamZero(params,"payment",detail.payment);
        checkParamZero(params,"rent",detail.rent);
        checkParamBool(params,"centralHeatingFlag",detail.centralHeatingFlag);
        checkParamBool(params,"balconyFlag",detail.balconyFlag);
        checkParamBool(params,"toiletFlag",detail.toiletFlag);
        checkParamBool(params,"kitchenFlag",detail.kitchenFlag);
        checkParamBool(params,"shortRentFlag",detail.shortRentFlag);
        checkParamBool(params,"bedFlag",detail.bedFlag);
        checkParamBool(params,"tvFlag",detail.tvFlag);
        checkParamBool(params,"freFlag",detail.freFlag);
        checkParamBool(params,"wasFlag",detail.wasFlag);
        checkParamBool(params,"airFlag",detail.airFlag);
        checkParamBool(params,"heatFlag",detail.heatFlag);
        checkParamBool(params,"wifiFlag",detail.wifiFlag);
        checkParamBool(params,"cupbFlag",detail.cupbFlag);
        checkParamBool(params,"calFlag",detail.calFlag);
        checkParamBool(params,"wardFlag",detail.wardFlag);
        checkParamBool(params,"deskFlag",detail.deskFlag);
        checkParamBool(params,"tableFlag",detail.tableFlag);
        checkParamBool(params,"sofaFlag",detail.sofaFlag);
        checkParamBool(params,"gasFlag",detail.gasFlag);
        checkParamBool(params,"ranHoodFlag",detail.ranHoodFlag);
        checkParamBool(params,"microOvenFlag",detail.microOvenFlag);
        checkParamBool(params,"eleFurFlag",detail.eleFurFlag);
        checkParamBool(params,"gymFlag",detail.gymFlag);
        checkParamBool(params,"marFlag",detail.marFlag);
        checkParamBool(params,"lockFlag",detail.lockFlag);
        checkParamBool(params,"atmFlag",detail.atmFlag);
        checkParamBool(params,"expFlag",detail.expFlag);
        checkParamBool(params,"serFlag",detail.serFlag);
        checkParamBool(params,"clnFlag",detail.clnFlag);
        // recommend, title, detailImage and completeStatus are always sent, as empty strings when
        // unset.
        if(!StringUtil.isNullOrEmpty(detail.recommend)){
            params.put("recommend",detail.recommend);
        }else{
            params.put("recommend","");
        }
        if (!StringUtil.isNullOrEmpty(detail.id)) {
            params.put("id", detail.id);
        }
        if (!StringUtil.isNullOrEmpty(detail.originalId)) {
            params.put("originalId", detail.originalId);
        }
        if(!StringUtil.isNullOrEmpty(detail.title)) {
            params.put("title", detail.title);
        }else{
            params.put("title", "");
        }
        if(!StringUtil.isNullOrEmpty(detail.detailImage)) {
            params.put("detailImage", detail.detailImage);
        }else{
            params.put("detailImage", "");
        }
        if(!StringUtil.isNullOrEmpty(detail.completeStatus)) {
            params.put("completeStatus", detail.completeStatus);
        }else{
            params.put("completeStatus", "");
        }

        // Makes sure the originalId key is always present, holding "0" when the record has none.
        checkParamZero(params,"originalId",detail.originalId);

        // The picture list overrides whatever detailImage the record held. Two pictures "a" and
        // "b" build "a,b," and the trailing comma is cut, giving "a,b", which is also written back
        // to the detail.
        if(mListPics.size() == 0){
            params.put("detailImage","");
        }else{
            String imgUrl = "";
            for (Picture pic : mListPics) {
                imgUrl += pic.netUrl + ",";
            }
            detail.detailImage = imgUrl.substring(0, imgUrl.length() - 1);
            params.put("detailImage", detail.detailImage);
        }

        return params;
    }

    /**
     * Stores "0" for a null or empty value and the value itself otherwise. It always overwrites an
     * existing key.
     */
    public void checkParamZero(Map<String,String> map,String key,String value){
        if(StringUtil.isNullOrEmpty(value)){
            map.put(key,"0");
        }else{
            map.put(key,value);
        }
    }

    /**
     * Sends booleans as the strings "true" or "false".
     */
    public void checkParamBool(Map<String, String> map, String key, boolean value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * Validation messages show only while isCommit is true, which keeps draft-save checks silent.
     */
    public void toast(String str) {
        if(isCommit){
            ToastUtil.show(str);
        }
    }

    /**
     * Counts the five feature flags that are set. setDraftData uses the result to label a loaded
     * record.
     */
    public int checkHouseFeature(ZFHouseDetail detail){
        int i=0;
        if(detail.centralHeatingFlag){
         i++;
        }
        if(detail.balconyFlag){
            i++;
        }
        if(detail.toiletFlag){
            i++;
        }
        if(detail.kitchenFlag){
            i++;
        }
        if(detail.shortRentFlag){
            i++;
        }
        return i;
    }

    /**
     * Counts the set flags among the seventeen facility flags, from 0 to 17.
     */
    public int checkHouseFacility(ZFHouseDetail detail){
        int i=0;
        if(detail.bedFlag){
            i++;
        }
        if(detail.tvFlag){
            i++;
        }
        if(detail.freFlag){
            i++;
        }
        if(detail.wasFlag){
            i++;
        }
        if(detail.airFlag){
            i++;
        }
        if(detail.heatFlag){
            i++;
        }
        if(detail.wifiFlag){
            i++;
        }
        if(detail.cupbFlag){
            i++;
        }
        if(detail.calFlag){
            i++;
        }
        if(detail.wardFlag){
            i++;
        }
        if(detail.deskFlag){
            i++;
        }
        if(detail.tableFlag){
            i++;
        }
        if(detail.sofaFlag){
            i++;
        }
        if(detail.gasFlag){
            i++;
        }
        if(detail.ranHoodFlag){
            i++;
        }
        if(detail.microOvenFlag){
            i++;
        }
        if(detail.eleFurFlag){
            i++;
        }
        return i;
    }

    /**
     * Counts the set flags among the seven service flags.
     */
    public int checkHouseService(ZFHouseDetail detail){
        int i=0;
        if(detail.gymFlag){
            i++;
        }
        if(detail.marFlag){
            i++;
        }
        if(detail.lockFlag){
            i++;
        }
        if(detail.atmFlag){
            i++;
        }
        if(detail.expFlag){
            i++;
        }
        if(detail.serFlag){
            i++;
        }
        if(detail.clnFlag){
            i++;
        }
        return i;
    }

    @Override
    public void onBackPressed() {
       // Leaves straight away when no community is chosen yet or when the record is type 0.
       // Otherwise it asks whether to save first.
       if(StringUtil.isNullOrEmpty(zfHouseDetail.communityId) || mType==0){
           super.onBackPressed();
       }else{
           showDialog();
       }
    }

    @Override
    protected void handleHeaderBack() {
        // Mirrors onBackPressed so that the header back arrow follows the same rule.
        if(StringUtil.isNullOrEmpty(zfHouseDetail.communityId) || mType==0){
            super.handleHeaderBack();
        }else{
            showDialog();
        }
    }

    /**
     * Offers to save before leaving. Cancel closes with a slide-out animation and no request. OK
     * repeats the save-draft button: a silent check sets completeStatus, then saveInfo runs if a
     * community is chosen.
     */
    public void showDialog(){
        NiftyDialog.newInstance(ZFHousePublishActivity.this)
                .withMessage("即将离开房源发布页，是否保存到未推广？")
                .withBtnCancleText("取消")
                .withBtnCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                })
                .withBtnOKText("确定")
                .withBtnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting isCommit keeps the checks silent, even if a publish attempt
                        // earlier turned the messages on.
                        isCommit = false;

                        if (checkInfo()) {
                            zfHouseDetail.completeStatus = "1";
                        } else {
                            zfHouseDetail.completeStatus = "0";
                        }
                        if (StringUtil.isNullOrEmpty(zfHouseDetail.communityId)) {
                            ToastUtil.show("请选择小区");
                        } else {
                            saveInfo();
                        }
                    }
                })
                .show();
    }

    @Override
    protected void handleHeaderRightImg() {
        // The header's right image opens the publishing rules page in WebActivity.
        WebActivity.start(ZFHousePublishActivity.this, "https://vipapi.portal.example/rule");
    }
}
