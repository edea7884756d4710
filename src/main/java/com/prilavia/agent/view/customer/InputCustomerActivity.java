/*
 * Collects a new customer's details in a form and posts them to the server. Two option pickers
 * fill in sex and the four-part house layout, storing codes in fields that the submit handler
 * reads. The header's right button validates name and sex, merges the budget and size from/to
 * boxes into single strings, and sends everything in one request. On success it returns the saved
 * Customer with result code 901 to the fragment that started it with request code 900, then
 * finishes. A text watcher keeps the note's character counter current.
 */
package com.prilavia.agent.view.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.Customer;
import com.prilavia.agent.utils.HttpUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class InputCustomerActivity extends BaseAppActivity {
    private EditText etName;
    private LinearLayout llSex;
    private TextView tvSex;
    private EditText etIntentArea;
    private LinearLayout llIntentBusiness;
    private EditText etIntentBusiness;
    private EditText etBudgetFrom;
    private EditText etBudgetTo;
    private EditText etSizeFrom;
    private EditText etSizeTo;

    private LinearLayout llHouseType;
    private TextView tvHouseType;

    private EditText etInfo;

    private TextView tvLeft;
    private OptionsPickerView sexOptions;
    private OptionsPickerView pvOptions;

    private List<String> sexList;
    private List<String> roomList;
    private List<String> hallList;
    private List<String> kitchenList;
    private List<String> bathroomList;

    /**
     * Layout codes sent to the server. They stay empty until the layout picker is confirmed, so an
     * untouched picker sends four empty values.
     */
    private String room = "";
    private String parlor = "";
    private String kitchen = "";
    private String bath = "";
    /**
     * -1 means no sex has been chosen yet and blocks submission; the picker sets 1 or 2.
     */
    private int customSex = -1;

    public static void start(Fragment fragment, Context context) {
        Intent starter = new Intent(context, InputCustomerActivity.class);
        // Started for a result through the fragment, so the fragment's own onActivityResult
        // receives the 900 request code back.
        fragment.startActivityForResult(starter, 900);
        fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_input_customer, LAYOUT_TYPE_HEADER_BACK);
        setTitle("录入客户");
        initWidget();
        initData();
        initListener();

    }

    private void initWidget() {
        etName = (EditText) findViewById(R.id.etName);
        llSex = (LinearLayout) findViewById(R.id.llSex);
        tvSex = (TextView) findViewById(R.id.tvSex);
        etIntentArea = (EditText) findViewById(R.id.etIntentArea);
        llIntentBusiness = (LinearLayout) findViewById(R.id.llIntentBusiness);
        etIntentBusiness = (EditText) findViewById(R.id.etIntentBusiness);
        etBudgetFrom = (EditText) findViewById(R.id.etBudgetFrom);
        etBudgetTo = (EditText) findViewById(R.id.etBudgetTo);
        etSizeFrom = (EditText) findViewById(R.id.etSizeFrom);
        etSizeTo = (EditText) findViewById(R.id.etSizeTo);

        llHouseType = (LinearLayout) findViewById(R.id.llHouseType);
        tvHouseType = (TextView) findViewById(R.id.tvHouseType);

        etInfo = (EditText) findViewById(R.id.etInfo);
        tvLeft = (TextView) findViewById(R.id.tvLeft);

        // The header's right text acts as the submit button; its click handler is wired in
        // initListener() through tv_header_right.
        setRightText("确定");
    }

    private void initData() {
        // The four arrays feed the layout picker's wheels, and the same lists turn the chosen
        // indexes back into display text.
        roomList = Arrays.asList(getResources().getStringArray(R.array.room));
        hallList = Arrays.asList(getResources().getStringArray(R.array.hall));
        kitchenList = Arrays.asList(getResources().getStringArray(R.array.kitchen));
        bathroomList = Arrays.asList(getResources().getStringArray(R.array.bathroom));
        sexList = Arrays.asList("先生", "女士");
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, int options4, View v) {
                // Only the room index is shifted by one, so the first room entry maps to "1".
                // Parlor, kitchen and bath send their raw index, so picking the first row of every
                // wheel sends 1, 0, 0, 0.
                room = String.valueOf(options1 + 1);
                parlor = String.valueOf(options2);
                kitchen = String.valueOf(options3);
                bath = String.valueOf(options4);
                tvHouseType.setText(roomList.get(options1) + hallList.get(options2) + kitchenList.get(options3) + bathroomList.get(options4));
            }
        })
                .build();
        // Asks for the second entry of each wheel to be preselected.
        pvOptions.setSelectOptions(1, 1, 1, 1);
        pvOptions.setNPicker(roomList, hallList, kitchenList, bathroomList);
        sexOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, int options4, View v) {
                tvSex.setText(sexList.get(options1));
                // The first choice maps to 1 and the second to 2; these are the values sent as
                // customSex.
                if (options1 == 0) {
                    customSex = 1;
                } else {
                    customSex = 2;
                }
            }
        }).build();
        // Only one wheel is used for sex, so the other three lists are null.
        sexOptions.setNPicker(sexList, null, null, null);
    }

    private void initListener() {
        tvHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvOptions.show(true);
            }
        });
        llSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexOptions.show(true);
            }
        });
        findViewById(R.id.tv_header_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and sex are required. Each failed check shows a toast and returns before
                // any request is made.
                String customName = etName.getText().toString().trim();
                if (TextUtils.isEmpty(customName)) {
                    ToastUtil.show("请填写姓名！");

                    return;
                }
                if (customSex == -1) {
                    ToastUtil.show("请选择性别！");

                    return;
                }
                // customNumber is always sent empty from this form.
                String customNumber = "";
                String purposeArea = etIntentArea.getText().toString().trim();
                String businessArea = etIntentBusiness.getText().toString().trim();
                String budget = "";
                String budgetFrom = etBudgetFrom.getText().toString().trim();
                String budgetTo = etBudgetTo.getText().toString().trim();
                // With both bounds filled, they are parsed and must not be descending: 50 and 80
                // give "50-80", 80 and 50 are rejected, and equal bounds pass. With only one bound
                // filled, that value alone is sent; with neither, the budget stays empty.
                if (!TextUtils.isEmpty(budgetFrom) && (!TextUtils.isEmpty(budgetTo))) {
                    double from = Double.valueOf(budgetFrom);
                    double to = Double.valueOf(budgetTo);
                    if (from > to) {
                        ToastUtil.show("区间请从小到大");
                        return;
                    }
                    budget = budgetFrom + "-" + budgetTo;
                } else if (!TextUtils.isEmpty(budgetFrom)) {
                    budget = budgetFrom;
                } else if (!TextUtils.isEmpty(budgetTo)) {
                    budget = budgetTo;
                }

                String size = "";
                String sizeFrom = etSizeFrom.getText().toString().trim();
                String sizeTo = etSizeTo.getText().toString().trim();
                // Same range rules as the budget, applied to the size boxes.
                if (!TextUtils.isEmpty(sizeFrom) && (!TextUtils.isEmpty(sizeTo))) {
                    double from = Double.valueOf(sizeFrom);
                    double to = Double.valueOf(sizeTo);
                    if (from > to) {
                        ToastUtil.show("面积请从小到大");
                        return;
                    }
                    size = sizeFrom + "-" + sizeTo;
                } else if (!TextUtils.isEmpty(sizeFrom)) {
                    size = sizeFrom;
                } else if (!TextUtils.isEmpty(sizeTo)) {
                    size = sizeTo;
                }
                String note = etInfo.getText().toString().trim();

                // The progress bar is dismissed in each of the three callbacks, so every outcome
                // releases it.
                showBar();
                HttpUtil.post(API.insertCustomerInfo(customName, customSex + "", customNumber, purposeArea, businessArea,
                        budget, size, room, parlor, kitchen, bath, note)).execute(new GsonCallback<Customer>() {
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
                    public void onResponse(Customer customer) {
                        dismissBar();
                        ToastUtil.show("录入成功");
                        Intent intent = new Intent();
                        intent.putExtra("customer", customer);
                        // 901 is the result code CustomerFragment checks for, and the Intent must
                        // be non-null there for the list to refresh.
                        setResult(901, intent);
                        finish();

                    }
                });
            }
        });
        etInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of the 200 characters are left, e.g. 30 typed characters display
                // 170/200. The count comes from the whole field, not from the changed range.
                String content = etInfo.getText().toString();
                tvLeft.setText((200 - content.length()) + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
