/*
 * Runs the change-mobile-number screen, which needs two verification codes: one sent to the
 * current number stored in AccountManager and one sent to a new number typed by the user. Each
 * send-code view has its own countdown helper, so the two countdowns run independently. The modify
 * button checks the old number, the first code, the new number and the second code, then passes
 * all four to AccountManager.modifyMobile. On success it shows a toast and closes the screen. The
 * views and both helpers are built in initWidget before initListener attaches callbacks to them.
 */
package com.prilavia.agent.view.acount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.User;
import com.prilavia.agent.utils.HttpUtil;
import com.base.library.CountDownButtonHelper;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.regex.Pattern;

import okhttp3.Call;

public class ModifyPhoneActivity extends BaseAppActivity {

    private TextView tvOldPhone;
    private EditText etCode1;
    private TextView btnCode1;
    private EditText etNewPhone;
    private EditText etCode2;
    private TextView btnCode2;
    private Button btnModify;
    /**
     * Helper 1 drives btnCode1 (code for the current number) and helper 2 drives btnCode2 (code
     * for the new number); both are cancelled in onDestroy.
     */
    private CountDownButtonHelper mCountDownButtonHelper1;
    private CountDownButtonHelper mCountDownButtonHelper2;

    /**
     * Entry point for callers: starts this screen with a left-push transition.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, ModifyPhoneActivity.class);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_modify_phone, LAYOUT_TYPE_HEADER_BACK);
        setTitle("修改手机号");

        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is checked and cancelled separately so a running countdown stops touching
        // its view once the screen is destroyed.
        if (mCountDownButtonHelper1 != null) {
            mCountDownButtonHelper1.cancel();
        }
        if (mCountDownButtonHelper2 != null) {
            mCountDownButtonHelper2.cancel();
        }
    }

    private void initWidget() {
        tvOldPhone = (TextView) findViewById(R.id.tv_old_phone);
        etCode1 = (EditText) findViewById(R.id.et_code1);
        btnCode1 = (TextView) findViewById(R.id.btn_code1);
        etNewPhone = (EditText) findViewById(R.id.et_new_phone);
        etCode2 = (EditText) findViewById(R.id.et_code2);
        btnCode2 = (TextView) findViewById(R.id.btn_code2);
        btnModify = (Button) findViewById(R.id.btn_modify);

        mCountDownButtonHelper1 = new CountDownButtonHelper(btnCode1, "", "秒后重新获取", "获取验证码", 60, 1);
        mCountDownButtonHelper2 = new CountDownButtonHelper(btnCode2, "", "秒后重新获取", "获取验证码", 60, 1);
    }

    private void initData() {
        // Display only; the click handlers read the current number from AccountManager again when
        // tapped.
        tvOldPhone.setText(AccountManager.getInstance().getUser().mobile);
    }

    private void initListener() {
        // When each countdown ends, its view gets back the yellow-stroke background that the
        // success callback replaced with white.
        mCountDownButtonHelper1.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                btnCode1.setBackgroundResource(R.drawable.shape_yellow_stoke);
            }
        });

        mCountDownButtonHelper2.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                btnCode2.setBackgroundResource(R.drawable.shape_yellow_stoke);
            }
        });

        btnCode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first code always goes to the stored current number, never to the typed one.
                String phone = AccountManager.getInstance().getUser().mobile;
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                // Exactly 11 digits starting with 1: "10000000000" passes, while "1000000000" (10
                // digits) fails.
                if (!Pattern.matches("^1\\d{10}$", phone)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                showBar();
                // Success starts only helper 1, so requesting the first code leaves btnCode2
                // untouched.
                HttpUtil.post(API.sendCode(phone)).execute(new GsonCallback<Object>(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failure shows the fixed NET_ERROR message; a server error below
                        // maps code to a message and ignores msg.
                        dismissBar();
                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                    }

                    @Override
                    public void onError(int ret, int code, String msg) {
                        dismissBar();
                        ToastUtil.show(API.getErrorMsg(code));
                    }

                    @Override
                    public void onResponse(Object response) {
                        dismissBar();
                        mCountDownButtonHelper1.start();
                        btnCode1.setBackgroundResource(R.color.white);
                    }
                });
            }
        });

        btnCode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second code goes to whatever is typed in the new-number field at tap time,
                // trimmed and checked with the same pattern.
                String phone = etNewPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                if (!Pattern.matches("^1\\d{10}$", phone)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                showBar();
                HttpUtil.post(API.sendCode(phone)).execute(new GsonCallback<Object>(){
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
                    public void onResponse(Object response) {
                        dismissBar();
                        // Starting helper 2 here lets both countdowns run at once when both codes
                        // are requested back to back.
                        mCountDownButtonHelper2.start();
                        btnCode2.setBackgroundResource(R.color.white);
                    }
                });
            }
        });

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure with a toast; their order means the first code
                // is checked before the new number is even read.
                String phone1 = AccountManager.getInstance().getUser().mobile;
                if (TextUtils.isEmpty(phone1)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                if (!Pattern.matches("^1\\d{10}$", phone1)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                String code1 = etCode1.getText().toString().trim();
                if (TextUtils.isEmpty(code1)) {
                    ToastUtil.show("验证码不能为空");
                    return;
                }

                String phone2 = etNewPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone2)) {
                    ToastUtil.show("新手机号不能为空");
                    return;
                }

                // The new number must match the same 11-digit pattern as the old one, with its own
                // toast text.
                if (!Pattern.matches("^1\\d{10}$", phone2)) {
                    ToastUtil.show("新手机号格式不正确");
                    return;
                }

                // Both numbers are already valid here, so the comparison is exact: typing the
                // current number again, such as "10000000000" for "10000000000", is rejected.
                if (phone1.equals(phone2)) {
                    ToastUtil.show("原手机号和新手机号不能相同");
                    return;
                }

                String code2 = etCode2.getText().toString().trim();
                if (TextUtils.isEmpty(code2)) {
                    ToastUtil.show("验证码不能为空");
                    return;
                }

                showBar();
                // The order of arguments is old number, new number, first code, then second code,
                // matching where each code was sent.
                AccountManager.getInstance().modifyMobile(phone1, phone2, code1, code2, new GsonCallback<User>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Each callback path calls dismissBar so the progress bar never stays up
                        // after the request ends.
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
                        // On success the screen only shows a toast and closes; it posts no events
                        // and does not restart the login flow.
                        ToastUtil.show("修改成功");
                        dismissBar();
                        finish();
                    }
                });
            }
        });
    }
}
