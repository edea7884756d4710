/*
 * Drives a form for creating or editing a second-hand house listing. onCreate fills the picker
 * labels, binds the views and listeners, then getData either starts a blank ESFHouseDetail or
 * loads a stored one by id, and also fetches the account's publish quota. Pickers, text editors
 * started for result and EditTexts all write into the one shared esfHouseDetail. Picker codes are
 * 1-based positions in the label arrays, so setDraftData can map loaded codes back to labels.
 * Saving or publishing runs checkInfo to copy EditText values and validate, then setParams to
 * flatten the detail into string parameters, then a POST whose success closes the page and opens
 * ManageHouseActivity.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.ESFHouseDetail;
import com.prilavia.agent.model.Picture;
import com.prilavia.agent.model.PortData;
import com.prilavia.agent.model.User;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.WebActivity;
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

public class ESFHousePublishActivity extends BaseAppActivity {
    private TextView tv_community_name;
    private TextView tv_published_count;
    private EditText et_house_price;
    private TextView tv_house_room_detail;

    private EditText et_build_area;
    private EditText et_require_money;
    private TextView tv_which_floor_stay;
    private TextView tv_direction;
    private TextView tv_decoration;
    private EditText et_build_time;
    private TextView tv_heat_method;
    private TextView tv_elevator;
    private TextView tv_house_time;
    private TextView tv_only_house;
    private TextView tv_shoufu_unit;
    private TextView tv_build_type;
    private TextView tv_house_title;
    private TextView tv_house_sell_point;
    private TextView tv_house_introduce;
    private View v_house_intro_line;
    private View v_house_dec_line;
    private View v_agent_say_line;
    private LinearLayout ll_house_introduce;
    private LinearLayout ll_house_decorate;
    private LinearLayout ll_house_agent_say;
    private TextView tv_house_decorate;
    private TextView tv_house_agent_say;
    private TextView tv_house_detail;
    private TextView tv_landlord_condition;
    private TextView tv_community_supply;
    private TextView tv_service_introduce;
    private TextView tv_house_resource_picture;
    private Button btn_save_draft;
    private Button btn_publish_instance;
    private CheckBox rb_require;
    private CheckBox rb_no_require;
    private RadioButton rb_no_elevator;
    private RadioButton rb_elevator;
    private RadioGroup rg_btns;

    /**
     * Request codes passed to startActivityForResultWithAnima. Each is distinct, so the switch in
     * onActivityResult can route the returned text to a single detail field. The editor codes from
     * HOUSE_TITLE to SERVICE_INTRODUCE are also sent as the "from" extra to
     * HouseTitleAndSellPointActivity.
     */
    private final int SEARCH_CODE = 123;
    private final int HOUSE_TITLE = 124;
    private final int HOUSE_POINT = 125;
    private final int HOUSE_INTRODUCE = 126;
    private final int HOUSE_DECORATION = 127;
    private final int HOUSE_AGENT_SAY = 128;
    private final int HOUSE_DETAIL = 129;
    private final int LANDLORD_CONDITION = 130;
    private final int COMMUNITY_SUPPLY = 131;
    private final int SERVICE_INTRODUCE = 132;
    private final int HOUSE_PIC_SELECT = 133;

    /**
     * Each picker is built on the first tap of its field and then reused. It therefore keeps its
     * listener and last position between openings.
     */
    private OptionsPickerView mRoomTypeOption;
    private OptionsPickerView mOrienOption;
    private OptionsPickerView mDecorationOption;
    private OptionsPickerView mBuildTypeOption;
    private OptionsPickerView mHeatMethodOptino;
    private OptionsPickerView mElevatorOption;
    private OptionsPickerView mHouseTimeOptino;
    private OptionsPickerView mOnlyHouseOptino;
    private OptionsPickerView mFloorOption;

    /**
     * Mode read from the "type" extra in getData. Modes 0 and 2 load a listing through
     * esfFindDraftPublished, mode 1 through esfFindDraftNoPublished, and 3 is the default when the
     * extra is missing. publishInfo, saveInfo and the back handlers all branch on this value.
     */
    private int mType;

    /**
     * The listing being edited; every picker, result handler and check reads or writes it. getData
     * creates it and getDraft replaces it with the server's copy, so listeners read the field at
     * click time instead of holding the object.
     */
    private ESFHouseDetail esfHouseDetail;

    /**
     * isCommit is set to true only by the publish button, and it gates toast(), so validation
     * messages stay silent while a draft is saved. The other three flags are set from
     * getPublishCou's response and keep their false defaults until it arrives; publishInfo reads
     * them to choose its message and next screen.
     */
    private boolean isCommit;
    private boolean isBuyMeal;
    private boolean isMealOver;
    private boolean isMealUsed;

    /**
     * Starts the form with the "id" and "type" extras that getData reads; an empty id means a new
     * listing. It plays the left-push transition, and the leave dialog's cancel button plays the
     * matching right-push one.
     */
    public static void startActivity(Activity context, String id, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ESFHousePublishActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_house_publish, LAYOUT_TYPE_HEADER_BACK);
        Utils.setupUI(this, findViewById(R.id.sc_root));
        setTitleAndImage("房源发布", R.drawable.publish_rules);
        // Order matters. initData fills the label arrays, and initView binds the widgets that
        // registListener attaches to. getData runs last because it touches btn_save_draft and
        // checks rb_no_require, whose listener writes into the esfHouseDetail that getData creates
        // first.
        initData();
        initView();
        registListener();
        getData();
    }

    private void getData() {
        esfHouseDetail = new ESFHouseDetail();
        // Matches rb_no_elevator, which initView checks, so a new listing starts without an
        // elevator.
        esfHouseDetail.hasElevator = "2";
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // Falls back to 3 when the caller passed no type.
        mType = intent.getIntExtra("type", 3);
        if (!StringUtil.isNullOrEmpty(id)) {
            // Modes 0 and 2 use the same lookup, but mode 0 hides the save-draft button, so such a
            // listing can only be published or abandoned.
            if (mType == 0) {
                Protocol protocal = API.esfFindDraftPublished(id);
                btn_save_draft.setVisibility(View.GONE);
                getDraft(protocal);
            } else if (mType == 2) {
                Protocol protocal = API.esfFindDraftPublished(id);
                btn_save_draft.setVisibility(View.VISIBLE);
                getDraft(protocal);
            } else if (mType == 1) {
                Protocol protocal = API.esfFindDraftNoPublished(id);
                btn_save_draft.setVisibility(View.VISIBLE);
                getDraft(protocal);
            }
        } else {
            // A new listing starts with the no-down-payment box checked; its listener hides the
            // amount field and sets downPayment to an empty string.
            rb_no_require.setChecked(true);
        }
        // The quota request runs in every mode, alongside any draft request, and neither waits for
        // the other.
        getPublishCou();
    }

    private void initData() {
        // These resource arrays feed the four columns of the room picker; a chosen position
        // becomes the stored room code in its listener.
        mRooms = getResources().getStringArray(R.array.room);
        mHalls = getResources().getStringArray(R.array.hall);
        mKitchens = getResources().getStringArray(R.array.kitchen);
        mBathrooms = getResources().getStringArray(R.array.bathroom);
        // Fills indexes 0 to 98 with labels for 1 to 99, so picker index i stands for the number i
        // + 1; for example, mFloors[2] is "3楼". The four arrays are allocated by field
        // initializers, which run before onCreate.
        for (int i = 1; i < 100; i++) {
            mFloors[i - 1] = i + "楼";
            mTotalFloors[i - 1] = "共" + i + "层";
            mElevators[i - 1] = i + "梯";
            mHomes[i - 1] = i + "户";
        }
    }

    private void initView() {
        tv_community_name = (TextView) findViewById(R.id.tv_community_name);
        tv_published_count = (TextView) findViewById(R.id.tv_published_count);
        et_house_price = (EditText) findViewById(R.id.et_house_price);
        tv_house_room_detail = (TextView) findViewById(R.id.tv_house_room_detail);
        et_build_area = (EditText) findViewById(R.id.et_build_area);
        et_require_money = ((EditText) findViewById(R.id.et_require_money));
        tv_which_floor_stay = (TextView) findViewById(R.id.tv_which_floor_stay);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_decoration = (TextView) findViewById(R.id.tv_decoration);
        et_build_time = ((EditText) findViewById(R.id.et_build_time));
        tv_heat_method = (TextView) findViewById(R.id.tv_heat_method);
        tv_elevator = (TextView) findViewById(R.id.tv_elevator);
        tv_house_time = (TextView) findViewById(R.id.tv_house_time);
        tv_only_house = (TextView) findViewById(R.id.tv_only_house);
        tv_shoufu_unit = (TextView) findViewById(R.id.tv_shoufu_unit);
        tv_build_type = (TextView) findViewById(R.id.tv_build_type);
        tv_house_title = (TextView) findViewById(R.id.tv_house_title);
        tv_house_sell_point = (TextView) findViewById(R.id.tv_house_sell_point);
        tv_house_introduce = (TextView) findViewById(R.id.tv_house_introduce);
        v_house_intro_line = findViewById(R.id.v_house_intro_line);
        v_house_dec_line = findViewById(R.id.v_house_dec_line);
        v_agent_say_line = findViewById(R.id.v_agent_say_line);
        ll_house_introduce = (LinearLayout) findViewById(R.id.ll_house_introduce);
        ll_house_decorate = (LinearLayout) findViewById(R.id.ll_house_decorate);
        ll_house_agent_say = (LinearLayout) findViewById(R.id.ll_house_agent_say);
        tv_house_decorate = (TextView) findViewById(R.id.tv_house_decorate);
        tv_house_agent_say = (TextView) findViewById(R.id.tv_house_agent_say);
        tv_house_detail = (TextView) findViewById(R.id.tv_house_detail);
        tv_landlord_condition = (TextView) findViewById(R.id.tv_landlord_condition);
        tv_community_supply = (TextView) findViewById(R.id.tv_community_supply);
        tv_service_introduce = (TextView) findViewById(R.id.tv_service_introduce);
        tv_house_resource_picture = (TextView) findViewById(R.id.tv_house_resource_picture);
        btn_save_draft = (Button) findViewById(R.id.btn_save_draft);
        btn_publish_instance = (Button) findViewById(R.id.btn_publish_instance);
        rb_require = ((CheckBox) findViewById(R.id.rb_require));
        rb_no_require = ((CheckBox) findViewById(R.id.rb_no_require));
        rb_no_elevator = ((RadioButton) findViewById(R.id.rb_no_elevator));
        rb_elevator = ((RadioButton) findViewById(R.id.rb_elevator));
        rg_btns = (RadioGroup) findViewById(R.id.rg_btns);
        // Matches the hasElevator value "2" set in getData. registListener has not yet attached
        // the RadioGroup listener, so this check triggers no change callback.
        rb_no_elevator.setChecked(true);
    }

    private void registListener() {
        tv_community_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen community comes back under SEARCH_CODE as the COMMUNITYID and
                // COMMUNITYNAME extras.
                HouseSearchActivity.startActivityForResult(ESFHousePublishActivity.this, SEARCH_CODE, "esf");
            }
        });
        tv_house_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every text editor is started with the current value as "content", so it opens
                // prefilled; the edited text returns under "titlePoint" in onActivityResult.
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", HOUSE_TITLE);
                intent.putExtra("content", esfHouseDetail.title);
                startActivityForResultWithAnima(intent, HOUSE_TITLE);
            }
        });
        tv_house_sell_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", HOUSE_POINT);
                intent.putExtra("content", esfHouseDetail.sellPoint);
                startActivityForResultWithAnima(intent, HOUSE_POINT);
            }
        });
        tv_house_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", HOUSE_INTRODUCE);
                intent.putExtra("content", esfHouseDetail.layoutDesc);
                startActivityForResultWithAnima(intent, HOUSE_INTRODUCE);
            }
        });
        tv_house_decorate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", HOUSE_DECORATION);
                intent.putExtra("content", esfHouseDetail.decoDesc);
                startActivityForResultWithAnima(intent, HOUSE_DECORATION);
            }
        });
        tv_house_agent_say.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", HOUSE_AGENT_SAY);
                intent.putExtra("content", esfHouseDetail.brokerReco);
                startActivityForResultWithAnima(intent, HOUSE_AGENT_SAY);
            }
        });
        tv_house_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", HOUSE_DETAIL);
                intent.putExtra("content", esfHouseDetail.houseDesc);
                startActivityForResultWithAnima(intent, HOUSE_DETAIL);
            }
        });
        tv_landlord_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", LANDLORD_CONDITION);
                intent.putExtra("content", esfHouseDetail.houseOwnerDesc);
                startActivityForResultWithAnima(intent, LANDLORD_CONDITION);
            }
        });
        tv_community_supply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", COMMUNITY_SUPPLY);
                intent.putExtra("content", esfHouseDetail.communityDesc);
                startActivityForResultWithAnima(intent, COMMUNITY_SUPPLY);
            }
        });
        tv_service_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HouseTitleAndSellPointActivity.class);
                intent.putExtra("from", SERVICE_INTRODUCE);
                intent.putExtra("content", esfHouseDetail.serviceDesc);
                startActivityForResultWithAnima(intent, SERVICE_INTRODUCE);
            }
        });
        tv_house_resource_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands both picture lists to the picture screen, which returns full replacement
                // lists under the same keys.
                Intent intent = new Intent(mContext, ESFHousePictureActivity.class);
                intent.putParcelableArrayListExtra("INDOOR", mIndoorList);
                intent.putParcelableArrayListExtra("HUXING", mHuXingList);
                startActivityForResultWithAnima(intent, HOUSE_PIC_SELECT);
            }
        });
        tv_house_room_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoomTypeOption == null) {
                    // The room count is stored 1-based, while hall, kitchen and bath are stored as
                    // raw indexes. Picking indexes 1, 1, 0, 1 gives room "2", parlor "1", kitchen
                    // "0", bath "1" and the label "2室1厅0厨1卫". checkInfo tests this label text to
                    // decide whether a layout was chosen.
                    mRoomTypeOption = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            esfHouseDetail.room = (options1 + 1) + "";
                            esfHouseDetail.parlor = option2 + "";// 由0开始
                            esfHouseDetail.kitchen = options3 + "";
                            esfHouseDetail.bath = options4 + "";
                            tv_house_room_detail.setText(esfHouseDetail.room + "室" + esfHouseDetail.parlor + "厅" + esfHouseDetail.kitchen + "厨" + esfHouseDetail.bath + "卫");
                        }
                    }).build();
                    mRoomTypeOption.setNPicker(Arrays.asList(mRooms), Arrays.asList(mHalls), Arrays.asList(mKitchens), Arrays.asList(mBathrooms));
                    // Preselects the second entry of each column when the picker is first built.
                    mRoomTypeOption.setSelectOptions(1, 1, 1, 1);
                }
                mRoomTypeOption.show();
            }
        });

        tv_which_floor_stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFloorOption == null) {
                    mFloorOption = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            // Both indexes are 0-based over the same 1 to 99 range, so comparing
                            // them compares floor with total. Picking "3楼" (index 2) and "共10层"
                            // (index 9) stores floorNumber "3" and totalFloor "10". Index 9 over
                            // index 2 is refused with a toast and leaves the detail unchanged.
                            if (options1 <= option2) {
                                esfHouseDetail.floorNumber = (options1 + 1) + "";
                                esfHouseDetail.totalFloor = (option2 + 1) + "";// 由0开始
                                tv_which_floor_stay.setText("第" + esfHouseDetail.floorNumber + "层" + "  共" + esfHouseDetail.totalFloor + "层");
                            } else {
                                ToastUtil.show("当前楼层不能大于总楼层");
                            }
                        }
                    }).build();
                    mFloorOption.setNPicker(Arrays.asList(mFloors), Arrays.asList(mTotalFloors), null, null);
                }
                mFloorOption.show();
            }
        });

        tv_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOrienOption == null) {
                    mOrienOption = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            // Stores the 1-based position as the code; for example, "南北" at index
                            // 4 becomes direct "5". setDraftData subtracts one to turn a loaded
                            // code back into the label, so these arrays must keep their order.
                            tv_direction.setText(mOrientationArray[options1]);
                            esfHouseDetail.direct = (options1 + 1) + "";
                        }
                    }).build();
                    mOrienOption.setNPicker(Arrays.asList(mOrientationArray), null, null, null);
                }
                mOrienOption.show();
            }
        });
        tv_decoration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDecorationOption == null) {
                    mDecorationOption = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            tv_decoration.setText(mDecoration[options1]);
                            esfHouseDetail.decoration = (options1 + 1) + "";
                        }
                    }).build();
                    mDecorationOption.setNPicker(Arrays.asList(mDecoration), null, null, null);
                }
                mDecorationOption.show();
            }
        });
        tv_build_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuildTypeOption == null) {
                    mBuildTypeOption = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            // Uses the same 1-based coding, so "板楼" is stored as type "1" and
                            // "塔板结合" as "3".
                            tv_build_type.setText(mBuildType[options1]);
                            esfHouseDetail.type = (options1 + 1) + "";
                        }
                    }).build();
                    mBuildTypeOption.setNPicker(Arrays.asList(mBuildType), null, null, null);
                }
                mBuildTypeOption.show();
            }
        });
        tv_heat_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHeatMethodOptino == null) {
                    mHeatMethodOptino = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            tv_heat_method.setText(mHeatMethod[options1]);
                            esfHouseDetail.heatMethod = (options1 + 1) + "";
                        }
                    }).build();
                    mHeatMethodOptino.setNPicker(Arrays.asList(mHeatMethod), null, null, null);
                }
                mHeatMethodOptino.show();
            }
        });
        rg_btns.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Choosing no elevator clears the ladder and household counts and the label, so an
                // earlier elevator choice is neither sent nor checked.
                if (checkedId == R.id.rb_no_elevator) {
                    esfHouseDetail.hasElevator = "2";
                    tv_elevator.setText("");
                    esfHouseDetail.ladderNumber = null;
                    esfHouseDetail.familyNumber = null;
                } else if (checkedId == R.id.rb_elevator) {
                    esfHouseDetail.hasElevator = "1";
                }
            }
        });
        // The click, not the group change, opens the elevator picker, so tapping the already
        // checked button opens it again. hasElevator is set here as well because the group
        // listener fires only on a change.
        rb_elevator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                esfHouseDetail.hasElevator = "1";
                if (mElevatorOption == null) {
                    mElevatorOption = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            // Picking indexes 1 and 3 shows "2梯4户" and stores ladderNumber "2" and
                            // familyNumber "4".
                            tv_elevator.setText(mElevators[options1] + mHomes[option2]);
                            esfHouseDetail.ladderNumber = (options1 + 1) + "";
                            esfHouseDetail.familyNumber = (option2 + 1) + "";
                        }
                    }).build();
                    mElevatorOption.setNPicker(Arrays.asList(mElevators), Arrays.asList(mHomes), null, null);
                }
                mElevatorOption.show();
            }
        });
        tv_house_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHouseTimeOptino == null) {
                    mHouseTimeOptino = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            tv_house_time.setText(mHouseTimes[options1]);
                            esfHouseDetail.certTime = (options1 + 1) + "";
                        }
                    }).build();
                    mHouseTimeOptino.setNPicker(Arrays.asList(mHouseTimes), null, null, null);
                }
                mHouseTimeOptino.show();
            }
        });
        tv_only_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnlyHouseOptino == null) {
                    mOnlyHouseOptino = new OptionsPickerView.Builder(ESFHousePublishActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                            tv_only_house.setText(mOnlyHouse[options1]);
                            esfHouseDetail.isOnlyHousing = (options1 + 1) + "";
                        }
                    }).build();
                    mOnlyHouseOptino.setNPicker(Arrays.asList(mOnlyHouse), null, null, null);
                }
                mOnlyHouseOptino.show();
            }
        });
        et_build_area.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor positions are taken before any edit, because the deletes below remove
                // the character just before the cursor, usually the one just typed.
                editStart = et_build_area.getSelectionStart();
                editEnd = et_build_area.getSelectionEnd();
                String area = s.toString().trim();

                // A leading zero empties the field. The message goes through toast(), so it
                // appears only after a publish attempt has set isCommit.
                if (area.indexOf('0') == 0) {
                    et_build_area.setText("");
                    toast("请输入大于1的数字");
                } else {
                    // Caps a whole number at four digits: a fifth digit typed at the end of "1234"
                    // is deleted again. Setting the text back runs this watcher once more with the
                    // shorter value.
                    if (!StringUtil.isNullOrEmpty(area) && area.length() == 5 && !area.contains(".")) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_build_area.setText(s);
                        et_build_area.setSelection(tempSelection);
                    }

                    // Eight characters with at most two decimals means five integer digits, such
                    // as "91234.56" after typing 9 in front of "1234.56". The typed character is
                    // removed, which keeps the integer part at four digits.
                    if (!StringUtil.isNullOrEmpty(area) && area.contains(".") && area.length() == 8 && area.substring(area.indexOf(".") + 1).length() <= 2) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_build_area.setText(s);
                        et_build_area.setSelection(tempSelection);
                    }

                    // A third decimal digit is removed again; for example, "12.345" returns to
                    // "12.34" when the 5 was typed last.
                    if (!StringUtil.isNullOrEmpty(area) && area.contains(".") && (area.substring(area.indexOf(".") + 1).length() > 2)) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_build_area.setText(s);
                        et_build_area.setSelection(tempSelection);
                        toast("小数点后最多二位");
                    }
                }
            }
        });
        et_build_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Keeps at most four characters, the length that checkInfo requires for the build
                // year. Extra text is cut from the end whatever the cursor position.
                if (temp.length() > 4) {
                    s.delete(4, temp.length());
                }
            }
        });
        // The two checkboxes act as a pair only through these listeners: checking one unchecks the
        // other, while unchecking one by hand leaves both unchecked. checkInfo decides whether a
        // down payment is required from tv_shoufu_unit's visibility, not from the checkbox state.
        rb_require.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_shoufu_unit.setVisibility(View.VISIBLE);
                    et_require_money.setVisibility(View.VISIBLE);
                    rb_no_require.setChecked(false);
                }
            }
        });
        rb_no_require.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // setParams later sends this empty value as "0" through checkParam, and it
                    // does the same with the null that checkInfo may put here.
                    esfHouseDetail.downPayment = "";
                    tv_shoufu_unit.setVisibility(View.GONE);
                    et_require_money.setVisibility(View.GONE);
                    rb_require.setChecked(false);
                }
            }
        });

        btn_save_draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkInfo runs here only to copy the EditText values and grade completeness.
                // With isCommit false its messages stay silent, and a failed check still saves the
                // draft, marked completeStatus "0". Only the community is mandatory for a draft.
                isCommit = false;
                if (checkInfo()) {
                    esfHouseDetail.completeStatus = "1";
                } else {
                    esfHouseDetail.completeStatus = "0";
                }
                if (StringUtil.isNullOrEmpty(esfHouseDetail.communityId)) {
                    ToastUtil.show("请选择小区");
                } else {
                    saveInfo();
                }
            }
        });

        btn_publish_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs every rule in checkInfo to pass. On a failure, toast shows the
                // first unmet rule and nothing is sent.
                isCommit = true;
                if (checkInfo()) {
                    esfHouseDetail.completeStatus = "1";
                    publishInfo();
                }
            }
        });
    }

    /**
     * Label arrays for the pickers. A stored code is its label's position plus one, and
     * setDraftData indexes these arrays with the code minus one.
     */
    String[] mRooms;
    String[] mHalls;
    String[] mKitchens;
    String[] mBathrooms;
    String[] mFloors = new String[99];
    String[] mTotalFloors = new String[99];
    private String[] mOrientationArray = {"东", "南", "西", "北", "南北", "东西", "东南", "东北", "西南", "西北"};
    private String[] mDecoration = {"精装修", "普通装修", "毛坯"};
    private String[] mHeatMethod = {"集中供暖", "自供暖"};
    private String[] mHouseTimes = {"满五年", "满两年", "不满两年"};
    private String[] mOnlyHouse = {"是", "否"};
    private String[] mBuildType = {"板楼", "塔楼", "塔板结合"};
    String[] mElevators = new String[99];
    String[] mHomes = new String[99];
    //图片选择
    private ArrayList<Picture> mIndoorList = new ArrayList<>();
    /**
     * Both picture lists are replaced by the picture screen's result and appended to by
     * setDraftData. checkInfo requires at least three entries in mIndoorList and one in
     * mHuXingList, and setParams joins their netUrl values.
     */
    private ArrayList<Picture> mHuXingList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled screen returns no result and leaves the detail as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEARCH_CODE:
                    esfHouseDetail.communityId = data.getStringExtra("COMMUNITYID");
                    esfHouseDetail.communityName = data.getStringExtra("COMMUNITYNAME");
                    tv_community_name.setText(esfHouseDetail.communityName);
                    break;
                case HOUSE_TITLE:
                    esfHouseDetail.title = data.getStringExtra("titlePoint");
                    tv_house_title.setText(esfHouseDetail.title);
                    break;
                case HOUSE_POINT:
                    esfHouseDetail.sellPoint = data.getStringExtra("titlePoint");
                    tv_house_sell_point.setText(esfHouseDetail.sellPoint);
                    break;
                case HOUSE_INTRODUCE:
                    esfHouseDetail.layoutDesc = data.getStringExtra("titlePoint");
                    tv_house_introduce.setText(esfHouseDetail.layoutDesc);
                    break;
                case HOUSE_DECORATION:
                    esfHouseDetail.decoDesc = data.getStringExtra("titlePoint");
                    tv_house_decorate.setText(esfHouseDetail.decoDesc);
                    break;
                case HOUSE_AGENT_SAY:
                    esfHouseDetail.brokerReco = data.getStringExtra("titlePoint");
                    tv_house_agent_say.setText(esfHouseDetail.brokerReco);
                    break;
                case HOUSE_DETAIL:
                    esfHouseDetail.houseDesc = data.getStringExtra("titlePoint");
                    tv_house_detail.setText(esfHouseDetail.houseDesc);
                    break;
                case LANDLORD_CONDITION:
                    esfHouseDetail.houseOwnerDesc = data.getStringExtra("titlePoint");
                    tv_landlord_condition.setText(esfHouseDetail.houseOwnerDesc);
                    break;
                case COMMUNITY_SUPPLY:
                    esfHouseDetail.communityDesc = data.getStringExtra("titlePoint");
                    tv_community_supply.setText(esfHouseDetail.communityDesc);
                    break;
                case SERVICE_INTRODUCE:
                    esfHouseDetail.serviceDesc = data.getStringExtra("titlePoint");
                    tv_service_introduce.setText(esfHouseDetail.serviceDesc);
                    break;
                case HOUSE_PIC_SELECT:
                    // Both lists are replaced by the screen's result. For example, 3 indoor and 1
                    // layout picture give the label "共选择4张", and no pictures at all empty the
                    // label.
                    mIndoorList = data.getParcelableArrayListExtra("INDOOR");
                    mHuXingList = data.getParcelableArrayListExtra("HUXING");
                    int num = mIndoorList.size() + mHuXingList.size();
                    if (num == 0) {
                        tv_house_resource_picture.setText("");
                    } else {
                        tv_house_resource_picture.setText("共选择" + num + "张");
                    }
                    break;
            }
        }
    }

    @Override
    protected void handleHeaderRightImg() {
        // Opens a fixed web page in WebActivity when the header's right image, set in onCreate, is
        // tapped.
        WebActivity.start(this, "https://vipapi.example/rule");
    }

    /**
     * Checks the rules in a fixed order and returns false at the first failure, after a toast that
     * shows only when isCommit is set. Along the way it copies the price, down payment, area and
     * build year from the EditTexts into the detail. A value read after the failing rule is
     * therefore not refreshed on that call.
     */
    public boolean checkInfo() {
        boolean flag = false;
        if (StringUtil.isNullOrEmpty(esfHouseDetail.communityId)) {
            toast("请填写小区名称！");
            return flag;
        }
        esfHouseDetail.sellPrice = et_house_price.getText().toString();
        // Any value starting with "0" counts as missing, so "0" and "05" are both refused.
        if (StringUtil.isNullOrEmpty(esfHouseDetail.sellPrice) || esfHouseDetail.sellPrice.startsWith("0")) {
            toast("请填写房屋售价！");
            return flag;
        }

        // The visible unit label marks that a down payment is required. Otherwise downPayment is
        // set to null so that an earlier amount is not sent.
        if (tv_shoufu_unit.getVisibility() == View.VISIBLE) {
            esfHouseDetail.downPayment = et_require_money.getText().toString();
            if (StringUtil.isNullOrEmpty(esfHouseDetail.downPayment) || esfHouseDetail.downPayment.startsWith("0")) {
                toast("请填写首付金额！");
                return flag;
            }
        } else {
            esfHouseDetail.downPayment = null;
        }
        if (!StringUtil.isNullOrEmpty(esfHouseDetail.downPayment)) {
            // Both values are compared as integers: a price of "120" with a down payment of "150"
            // is refused.
            int shoufu = Integer.parseInt(esfHouseDetail.downPayment);
            int housePrice = Integer.parseInt(esfHouseDetail.sellPrice);
            if (shoufu > housePrice) {
                toast("首付不能大于房租售价！");
                return flag;
            }
        }
        // The layout is judged by the label text, which only the room picker and setDraftData
        // fill.
        if (StringUtil.isNullOrEmpty(tv_house_room_detail.getText().toString())) {
            toast("请选择房屋户型！");
            return flag;
        }
        esfHouseDetail.buildArea = et_build_area.getText().toString();
        // Unlike the price, only the exact text "0" is refused here; the area watcher already
        // empties a field that starts with zero.
        if (StringUtil.isNullOrEmpty(esfHouseDetail.buildArea) || esfHouseDetail.buildArea.equals("0")) {
            toast("请填写建筑面积！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.floorNumber) || esfHouseDetail.floorNumber.equals("0")) {
            toast("请选择楼层！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.direct) || esfHouseDetail.direct.equals("0")) {
            toast("请选择朝向！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.decoration)) {
            toast("请选择装修情况");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.type)) {
            toast("请选择建筑类型！");
            return flag;
        }
        esfHouseDetail.buildTime = et_build_time.getText().toString();
        // Requires four characters that do not start with zero: "1998" passes, while "98" and
        // "0998" fail.
        if (StringUtil.isNullOrEmpty(esfHouseDetail.buildTime) || esfHouseDetail.buildTime.startsWith("0") || esfHouseDetail.buildTime.length() < 4) {
            toast("请输入建筑年代！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.heatMethod) || "0".equals(esfHouseDetail.heatMethod)) {
            toast("请选择供暖方式！");
            return flag;
        }
        // The elevator counts are required only when hasElevator is "1".
        if ("1".equals(esfHouseDetail.hasElevator) && StringUtil.isNullOrEmpty(esfHouseDetail.ladderNumber)) {//配搭电梯
            toast("请选择配套电梯！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.certTime)) {
            toast("请选择房本年限！");
            return flag;
        }

        if (StringUtil.isNullOrEmpty(esfHouseDetail.isOnlyHousing)) {
            toast("请选择是否唯一住房！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.title)) {
            toast("请填写房源标题！");
            return flag;
        }
        // The title, sell point, house detail and service text each need at least ten characters;
        // the layout, decoration, agent, owner and community texts are not checked.
        if (esfHouseDetail.title.length() < 10) {
            toast("房源标题不得少于10个字！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.sellPoint)) {
            toast("请填写核心卖点！");
            return flag;
        }
        if (esfHouseDetail.sellPoint.length() < 10) {
            toast("核心卖点不得少于10个字！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.houseDesc)) {
            toast("请填写房源详情！");
            return flag;
        }
        if (esfHouseDetail.houseDesc.length() < 10) {
            toast("房源详情不得少于10个字！");
            return flag;
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.serviceDesc)) {
            toast("请填写服务介绍！");
            return flag;
        }
        if (esfHouseDetail.serviceDesc.length() < 10) {
            toast("服务介绍不得少于10个字！");
            return flag;
        }
        // The picture minimums apply to the lists as they stand, whether the picture screen filled
        // them or a draft was loaded.
        if (mIndoorList.size() < 3) {
            toast("室内图至少3张才可发布！");
            return flag;
        }
        if (mHuXingList.size() == 0) {
            toast("户型图至少一张才可发布！");
            return flag;
        }
        flag = true;
        return flag;
    }

    /**
     * Flattens the detail into string parameters for both the save and the publish request.
     * Missing coded fields become "0" through checkParam, and missing text fields become empty
     * strings. building, unit and buildingRoom are always "0", and a missing id is sent as "0".
     */
    public HashMap<String, String> setParams(ESFHouseDetail esfHouseDetail) {
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtil.isNullOrEmpty(esfHouseDetail.id)) {
            params.put("id", esfHouseDetail.id);
        } else {
            params.put("id", "0");
        }
        params.put("communityId", esfHouseDetail.communityId);
        checkParam(params, "recordSerialNumber", esfHouseDetail.recordSerialNumber);
        checkParam(params, "serialNumber", esfHouseDetail.serialNumber);
        checkParam(params, "room", esfHouseDetail.room);
        checkParam(params, "parlor", esfHouseDetail.parlor);
        checkParam(params, "kitchen", esfHouseDetail.kitchen);
        checkParam(params, "bath", esfHouseDetail.bath);
        checkParam(params, "decoration", esfHouseDetail.decoration);
        checkParam(params, "direct", esfHouseDetail.direct);
        checkParam(params, "floorNumber", esfHouseDetail.floorNumber);
        checkParam(params, "totalFloor", esfHouseDetail.totalFloor);
        checkParam(params, "buildArea", esfHouseDetail.buildArea);
        checkParam(params, "type", esfHouseDetail.type);
        checkParam(params, "heatMethod", esfHouseDetail.heatMethod);
        checkParam(params, "hasElevator", esfHouseDetail.hasElevator);
        params.put("building", "0");
        params.put("unit", "0");
        params.put("buildingRoom", "0");
        checkParam(params, "ladderNumber", esfHouseDetail.ladderNumber);
        checkParam(params, "familyNumber", esfHouseDetail.familyNumber);
        checkParam(params, "sellPrice", esfHouseDetail.sellPrice);
        checkParam(params, "downPayment", esfHouseDetail.downPayment);
        checkParam(params, "certTime", esfHouseDetail.certTime);
        checkParam(params, "buildTime", esfHouseDetail.buildTime);
        checkParam(params, "isOnlyHousing", esfHouseDetail.isOnlyHousing);
        if (StringUtil.isNullOrEmpty(esfHouseDetail.title)) {
            params.put("title", "");
        } else {
            params.put("title", esfHouseDetail.title);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.sellPoint)) {
            params.put("sellPoint", "");
        } else {
            params.put("sellPoint", esfHouseDetail.sellPoint);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.layoutDesc)) {
            params.put("layoutDesc", "");
        } else {
            params.put("layoutDesc", esfHouseDetail.layoutDesc);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.decoDesc)) {
            params.put("decoDesc", "");
        } else {
            params.put("decoDesc", esfHouseDetail.decoDesc);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.brokerReco)) {
            params.put("brokerReco", "");
        } else {
            params.put("brokerReco", esfHouseDetail.brokerReco);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.houseDesc)) {
            params.put("houseDesc", "");
        } else {
            params.put("houseDesc", esfHouseDetail.houseDesc);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.houseOwnerDesc)) {
            params.put("houseOwnerDesc", "");
        } else {
            params.put("houseOwnerDesc", esfHouseDetail.houseOwnerDesc);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.communityDesc)) {
            params.put("communityDesc", "");
        } else {
            params.put("communityDesc", esfHouseDetail.communityDesc);
        }
        if (StringUtil.isNullOrEmpty(esfHouseDetail.serviceDesc)) {
            params.put("serviceDesc", "");
        } else {
            params.put("serviceDesc", esfHouseDetail.serviceDesc);
        }
        // image lists are joined into the activity's own detail
        if (mIndoorList.size() == 0) {
            params.put("parlorImage", "");
        } else {
            // Joins the netUrl values with commas, then drops the trailing one, so pictures a and
            // b give "a,b". This branch runs only for a non-empty list, so a comma is always there
            // to remove.
            this.esfHouseDetail.parlorImage = "";
            for (Picture pic : mIndoorList) {
                this.esfHouseDetail.parlorImage += (pic.netUrl + ",");
            }
            this.esfHouseDetail.parlorImage = this.esfHouseDetail.parlorImage.substring(0, this.esfHouseDetail.parlorImage.length() - 1);
            params.put("parlorImage", this.esfHouseDetail.parlorImage);
        }
        if (mHuXingList.size() == 0) {
            params.put("roomImage", "");
        } else {
            this.esfHouseDetail.roomImage = "";
            for (Picture pic : mHuXingList) {
                this.esfHouseDetail.roomImage += (pic.netUrl + ",");
            }
            this.esfHouseDetail.roomImage = this.esfHouseDetail.roomImage.substring(0, this.esfHouseDetail.roomImage.length() - 1);
            params.put("roomImage", this.esfHouseDetail.roomImage);
        }
        // completeStatus is copied as it is; the button or dialog that called this set it just
        // before.
        params.put("completeStatus", esfHouseDetail.completeStatus);
        checkParam(params, "originalId", esfHouseDetail.originalId);
        return params;
    }

    /**
     * Posts the flattened detail. On success the page closes, and the quota flags set by
     * getPublishCou choose the message and the ManageHouseActivity call.
     */
    public void publishInfo() {
        HashMap<String, String> map = setParams(esfHouseDetail);
        HttpUtil.post(API.esfPublishHouse(map)).execute(new GsonCallback<Object>() {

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
            public void onError(int ret, int code, String name) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(Object s) {
                dismissBar();
                // finish only schedules the close, so the activity still serves as the context for
                // the ManageHouseActivity calls below.
                finish();//发布成功关闭本页
                // The cases are checked in this order: no package, then expired, then used up,
                // then the normal case.
                if (!isBuyMeal) {//未开通端口套餐
                    ToastUtil.show("您还未开通端口套餐，房源保存到未推广中，购买套餐后，即可在未推广列表中直接发布房源!");
                    ManageHouseActivity.start(ESFHousePublishActivity.this, false, 1);
                } else {//套餐有则继续
                    if (isMealOver) {//套餐过期
                        // With an expired package, modes 1 and 2 pass their own mode and any other
                        // mode passes 1.
                        if (mType == 1 || mType == 2) {
                            ToastUtil.show("您的端口套餐已过期，请联系示例家销售购买！");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, mType);
                        } else {
                            ToastUtil.show("您的端口套餐已过期，请联系示例家销售购买，本条房源将保存到未推广中。");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, 1);
                        }

                    } else if (isMealUsed) {//剩余发布量已用完
                        // With the quota used up, mode 0 still reports success and passes 0, modes
                        // 1 and 2 pass their own mode, and mode 3 passes 1. A mode outside 0 to 3
                        // shows nothing and opens nothing.
                        if (mType == 0) {
                            ToastUtil.show("发布成功，房源稍后将展示在示例家网站上");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, 0);
                        } else if (mType == 1 || mType == 2) {

                            ToastUtil.show("您的房源发布量已经用完，推广新房源请下架正在推广中的房源，本条房源将会保存在未推广列表中！");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, mType);

                        } else if (mType == 3) {
                            ToastUtil.show("您的房源发布量已经用完，推广新房源请下架正在推广中的房源，本条房源将会保存在未推广列表中！");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, 1);
                        }
                    } else {
                        // The normal case passes the mode through, except mode 3, which passes 0.
                        if (mType != 3) {
                            ToastUtil.show("发布成功，房源稍后将展示在示例家网站上");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, mType);
                        } else {
                            ToastUtil.show("发布成功，房源稍后将展示在示例家网站上");
                            ManageHouseActivity.start(ESFHousePublishActivity.this, false, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves a draft with the same parameters as publishing. On success it closes the page and
     * passes the mode to ManageHouseActivity, with mode 3 mapped to 1.
     */
    public void saveInfo() {
        HashMap<String, String> map = setParams(esfHouseDetail);
        HttpUtil.post(API.esfSaveDraft(map)).execute(new GsonCallback<User>() {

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
            public void onError(int ret, int code, String name) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(User response) {
                dismissBar();
                ToastUtil.show("保存成功，请在未推广中查看该条房源");
                finish();//保存成功关闭本页
                if (mType != 3) {
                    ManageHouseActivity.start(ESFHousePublishActivity.this, false, mType);
                } else {
                    ManageHouseActivity.start(ESFHousePublishActivity.this, false, 1);
                }
            }
        });
    }

    /**
     * Loads a listing for modes 0 to 2. The response replaces esfHouseDetail before setDraftData
     * runs, so the esfDetail it reads and the esfHouseDetail it resets are the same object. An
     * error only shows a toast and keeps the blank detail from getData.
     */
    public void getDraft(Protocol protocol) {
        HttpUtil.get(protocol).execute(new GsonCallback<ESFHouseDetail>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String name) {
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(ESFHouseDetail response) {
                esfHouseDetail = response;
                setDraftData(response);
            }
        });

    }

    /**
     * Shows a loaded listing in the form and turns the "0" placeholders that checkParam sends for
     * missing values back into null, so checkInfo and the pickers treat them as unset. Coded
     * fields are mapped to labels by subtracting one; for example, decoration "2" shows "普通装修".
     */
    private void setDraftData(ESFHouseDetail esfDetail) {
        if (!StringUtil.isNullOrEmpty(esfDetail.communityName)) {
            // A listing that already has a community keeps it: the field stops taking taps and
            // loses its compound drawables.
            tv_community_name.setClickable(false);
            tv_community_name.setCompoundDrawables(null, null, null, null);
        } else {
            tv_community_name.setClickable(true);
        }
        tv_community_name.setText(esfDetail.communityName);

        if (!StringUtil.isNullOrEmpty(esfDetail.sellPrice) && !"0".equals(esfDetail.sellPrice)) {
            et_house_price.setText(esfDetail.sellPrice);
        } else {
            esfHouseDetail.sellPrice = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.downPayment) && !"0".equals(esfDetail.downPayment)) {

            et_require_money.setText(esfDetail.downPayment);
            // Checking rb_require triggers its listener, which shows the amount field and unchecks
            // rb_no_require.
            rb_require.setChecked(true);
            et_require_money.setVisibility(View.VISIBLE);
            tv_shoufu_unit.setVisibility(View.VISIBLE);
        } else {
            // Checking rb_no_require triggers its listener, which first sets downPayment to an
            // empty string; the next line replaces that with null.
            rb_no_require.setChecked(true);
            esfHouseDetail.downPayment = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.room) && !"0".equals(esfDetail.room)) {
            tv_house_room_detail.setText(esfDetail.room + "室" + esfDetail.parlor + "厅" + esfDetail.kitchen + "厨" + esfDetail.bath + "卫");
        } else {
            esfHouseDetail.room = null;
            esfHouseDetail.parlor = null;
            esfHouseDetail.kitchen = null;
            esfHouseDetail.bath = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.buildArea) && !"0".equals(esfDetail.buildArea)) {
            et_build_area.setText(esfDetail.buildArea);
        } else {
            esfHouseDetail.buildArea = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.floorNumber) && !"0".equals(esfDetail.floorNumber)) {
            tv_which_floor_stay.setText("第" + esfDetail.floorNumber + "层" + " 共" + esfDetail.totalFloor + "层");
        } else {
            esfHouseDetail.floorNumber = null;
            esfHouseDetail.totalFloor = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.direct) && !"0".equals(esfDetail.direct)) {
            int dir = Integer.valueOf(esfDetail.direct);
            tv_direction.setText(mOrientationArray[dir - 1]);
        } else {
            esfHouseDetail.direct = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.decoration) && !"0".equals(esfDetail.decoration)) {
            int deco = Integer.valueOf(esfDetail.decoration);
            tv_decoration.setText(mDecoration[deco - 1]);
        } else {
            esfHouseDetail.decoration = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.type) && !"0".equals(esfDetail.type)) {
            int type = Integer.valueOf(esfDetail.type);
            tv_build_type.setText(mBuildType[type - 1]);
        } else {
            esfHouseDetail.type = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.buildTime) && !"0".equals(esfDetail.buildTime)) {
            et_build_time.setText(esfDetail.buildTime);
        } else {
            esfHouseDetail.buildTime = null;
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.heatMethod) && !"0".equals(esfDetail.heatMethod)) {
            int method = Integer.valueOf(esfDetail.heatMethod);
            tv_heat_method.setText(mHeatMethod[method - 1]);
        } else {
            esfHouseDetail.heatMethod = null;
        }

        // hasElevator "1" checks rb_elevator, which triggers the RadioGroup listener; a count of
        // "0" means no choice was made, so both counts are cleared. "2" checks rb_no_elevator and
        // clears the counts.
        if (!StringUtil.isNullOrEmpty(esfDetail.hasElevator) && !"0".equals(esfDetail.hasElevator)) {
            if ("1".equals(esfDetail.hasElevator)) {
                rb_elevator.setChecked(true);
                if ("0".equals(esfDetail.ladderNumber) || "0".equals(esfDetail.familyNumber)) {
                    tv_elevator.setText("");
                    esfHouseDetail.ladderNumber = null;
                    esfHouseDetail.familyNumber = null;
                } else {
                    tv_elevator.setText(esfDetail.ladderNumber + "梯" + esfDetail.familyNumber + "户");
                }
            } else if ("2".equals(esfDetail.hasElevator)) {
                rb_no_elevator.setChecked(true);
                tv_elevator.setText("");
                esfHouseDetail.ladderNumber = null;
                esfHouseDetail.familyNumber = null;
            }
        } else {
            esfHouseDetail.ladderNumber = null;
            esfHouseDetail.familyNumber = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.certTime) && !"0".equals(esfDetail.certTime)) {
            int cert = Integer.valueOf(esfDetail.certTime);
            tv_house_time.setText(mHouseTimes[cert - 1]);
        } else {
            esfHouseDetail.certTime = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.isOnlyHousing) && !"0".equals(esfDetail.isOnlyHousing)) {
            int only = Integer.valueOf(esfDetail.isOnlyHousing);
            tv_only_house.setText(mOnlyHouse[only - 1]);
        } else {
            esfHouseDetail.isOnlyHousing = null;
        }

        if (!StringUtil.isNullOrEmpty(esfDetail.title)) {
            tv_house_title.setText(esfDetail.title);

        }
        if (!StringUtil.isNullOrEmpty(esfDetail.sellPoint)) {
            tv_house_sell_point.setText(esfDetail.sellPoint);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.layoutDesc)) {
            tv_house_introduce.setText(esfDetail.layoutDesc);
            // The introduction, decoration and agent-comment rows are hidden, together with their
            // dividers, in both branches. Their text stays in the detail and setParams still sends
            // it.
            ll_house_introduce.setVisibility(View.GONE);
            v_house_intro_line.setVisibility(View.GONE);
        } else {
            ll_house_introduce.setVisibility(View.GONE);
            v_house_intro_line.setVisibility(View.GONE);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.decoDesc)) {
            tv_house_decorate.setText(esfDetail.decoDesc);
            ll_house_decorate.setVisibility(View.GONE);
            v_house_dec_line.setVisibility(View.GONE);
        } else {
            ll_house_decorate.setVisibility(View.GONE);
            v_house_dec_line.setVisibility(View.GONE);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.brokerReco)) {
            tv_house_agent_say.setText(esfDetail.brokerReco);
            ll_house_agent_say.setVisibility(View.GONE);
            v_agent_say_line.setVisibility(View.GONE);
        } else {
            ll_house_agent_say.setVisibility(View.GONE);
            v_agent_say_line.setVisibility(View.GONE);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.houseDesc)) {
            tv_house_detail.setText(esfDetail.houseDesc);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.houseOwnerDesc)) {
            tv_landlord_condition.setText(esfDetail.houseOwnerDesc);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.communityDesc)) {
            tv_community_supply.setText(esfDetail.communityDesc);
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.serviceDesc)) {
            tv_service_introduce.setText(esfDetail.serviceDesc);
        }

        int num = 0;
        // Splits the comma-joined URLs back into Picture entries appended to the lists, and the
        // label counts both lists: "a,b" and "c" give "共3张".
        if (!StringUtil.isNullOrEmpty(esfDetail.parlorImage)) {
            String[] pImg = esfDetail.parlorImage.split(",");
            num += pImg.length;
            for (int i = 0; i < pImg.length; i++) {
                Picture pic = new Picture();
                pic.netUrl = pImg[i];
                mIndoorList.add(pic);
            }
        }
        if (!StringUtil.isNullOrEmpty(esfDetail.roomImage)) {
            String[] rImg = esfDetail.roomImage.split(",");
            num += rImg.length;
            for (int i = 0; i < rImg.length; i++) {
                Picture pic = new Picture();
                pic.netUrl = rImg[i];
                mHuXingList.add(pic);
            }
        }
        if (num != 0) {
            tv_house_resource_picture.setText("共" + num + "张");
        }
    }

    //参数判断
    public void checkParam(Map<String, String> map, String key, String value) {
        // Fills a missing value with "0", the placeholder that setDraftData later turns back into
        // null; for example, a null ladderNumber is sent as "0".
        if (StringUtil.isNullOrEmpty(value)) {
            map.put(key, "0");
        } else {
            map.put(key, value);
        }
    }

    /**
     * Shows a message only during a publish attempt, so checkInfo and the area watcher stay silent
     * while saving a draft or before the first publish.
     */
    public void toast(String content) {
        if (isCommit) {
            ToastUtil.show(content);
        }
    }

    /**
     * Fetches the quota and sets the three flags. isExist 0 means no package, a total of published
     * plus remaining equal to 0 means expired, and 0 remaining means used up. pubCount 5 with
     * rmCount 0 gives a total of 5, isMealOver false, isMealUsed true and the label "已发布房源（5/5）".
     * When the total is 0, isMealUsed keeps its earlier value.
     */
    public void getPublishCou() {
        HttpUtil.post(API.getPublishCount()).execute(new GsonCallback<PortData>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String name) {
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(PortData response) {
                int amount = response.pubCount + response.rmCount;
                if (response.isExist == 0) {//还未开通套餐
                    isBuyMeal = false;
                } else {
                    isBuyMeal = true;//已经开通
                }
                if (amount == 0) {//套餐过期了
                    isMealOver = true;
                } else {
                    isMealOver = false;
                    if (response.rmCount == 0) {//剩余发布量已用完
                        isMealUsed = true;
                    } else {
                        isMealUsed = false;
                    }
                }
                tv_published_count.setText("已发布房源（" + response.pubCount + "/" + amount + "）");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when no community is chosen or in mode 0; otherwise it asks whether to
        // save the listing to the unpromoted list.
        if (StringUtil.isNullOrEmpty(esfHouseDetail.communityId) || mType == 0) {
            super.onBackPressed();
        } else {
            showDialog();
        }
    }

    @Override
    protected void handleHeaderBack() {
        // Applies the same rule as onBackPressed to the header's back button.
        if (StringUtil.isNullOrEmpty(esfHouseDetail.communityId) || mType == 0) {
            super.handleHeaderBack();
        } else {
            showDialog();
        }
    }

    public void showDialog() {

        // Cancel drops the edits and closes with the right-push animation. OK repeats the
        // save-draft button's steps: it grades completeness silently and saves when a community is
        // set.
        NiftyDialog.newInstance(this)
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
                        isCommit = false;
                        if (checkInfo()) {
                            esfHouseDetail.completeStatus = "1";
                        } else {
                            esfHouseDetail.completeStatus = "0";
                        }
                        if (StringUtil.isNullOrEmpty(esfHouseDetail.communityId)) {
                            ToastUtil.show("请选择小区");
                        } else {
                            saveInfo();
                        }
                    }
                })
                .show();
    }

}
