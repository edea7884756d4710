/*
 * Runs the change-password screen for the signed-in user, whose mobile number comes from
 * AccountManager rather than from anything typed. The send-code view asks the server for a
 * verification code and then starts a countdown on that view. The modify button checks the code
 * and the two password fields, then calls AccountManager.modifyPassword. On success it closes this
 * screen, opens the login screen and posts FinishEvents for the settings and tab screens.
 * initWidget must run before initListener, because the listeners use the views and the countdown
 * helper it creates.
 */
package com.prilavia.agent.view.acount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.User;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.TabActivity;
import com.prilavia.agent.view.my.MySettingActivity;
import com.base.library.CountDownButtonHelper;
import com.base.library.FinishEvent;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ModifyPasswordActivity extends BaseAppActivity {

    private TextView tvPhone;
    private EditText etCode;
    private TextView btnSendCode;
    private EditText etPassword;
    private ImageView ivShow1;
    private EditText etPassword2;
    private ImageView ivShow2;
    private Button btnModify;
    /**
     * Start false to match the masked transformation set in initWidget; each tap on the matching
     * eye icon flips the flag.
     */
    private boolean isShowPassword1 = false;
    private boolean isShowPassword2 = false;
    /**
     * Drives the send-code view's label after a code is sent; it is created in initWidget and
     * cancelled in onDestroy.
     */
    private CountDownButtonHelper mCountDownButtonHelper;

    /**
     * Entry point for callers: starts this screen with a left-push transition, so callers only
     * need an Activity.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_modify_password, LAYOUT_TYPE_HEADER_BACK);
        setTitle("修改密码");
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the helper was never built; cancelling stops the
        // countdown from updating btnSendCode after the screen is gone.
        if (mCountDownButtonHelper != null) {
            mCountDownButtonHelper.cancel();
        }
    }

    private void initWidget() {
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        btnSendCode = (TextView) findViewById(R.id.btn_send_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivShow1 = (ImageView) findViewById(R.id.iv_show1);
        etPassword2 = (EditText) findViewById(R.id.et_password2);
        ivShow2 = (ImageView) findViewById(R.id.iv_show2);
        btnModify = (Button) findViewById(R.id.btn_modify);

        // Label fragments and counts are passed straight to the helper; its finish callback is
        // attached later in initListener.
        mCountDownButtonHelper = new CountDownButtonHelper(btnSendCode, "", "秒后重新获取", "获取验证码", 60, 1);
        // Both fields start masked so they agree with isShowPassword1/2 being false.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void initData() {
        // Only displays the number; both click handlers read it again from AccountManager at click
        // time, not from this TextView.
        tvPhone.setText(AccountManager.getInstance().getUser().mobile);
    }

    private void initListener() {
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure with a toast, so the
                // user sees only one error per tap.
                String phone = AccountManager.getInstance().getUser().mobile;
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                // Requires exactly 11 digits starting with 1: "10000000000" passes, "1000000000"
                // (10 digits) and "20000000000" fail.
                if (!Pattern.matches("^1\\d{10}$", phone)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                // Trimmed, so a code entered with stray spaces still counts; an all-space entry is
                // treated as empty.
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("验证码不能为空");
                    return;
                }

                // Both passwords are trimmed before the checks, so leading or trailing spaces
                // never reach the server or the comparison.
                String password = etPassword.getText().toString().trim();
                String password2 = etPassword2.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show("密码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(password2)) {
                    ToastUtil.show("密码不能为空");
                    return;
                }

                if (!password.equals(password2)) {
                    ToastUtil.show("两次输入密码不一致");
                    return;
                }
                // 6-20 letters and digits, not all digits and not all letters
                if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)) {
                    // Examples: "abc123" passes; "123456" (digits only), "abcdef" (letters only),
                    // "ab12" (too short) and "abc_123" (underscore) all fail here.
                    ToastUtil.show("密码格式不正确");
                    return;
                }

                // Every branch of the callback calls dismissBar, so the progress bar is cleared on
                // network failure, server error and success alike.
                showBar();
                AccountManager.getInstance().modifyPassword(phone, password, code, new GsonCallback<User>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissBar();
                        // This overload gets the okhttp Call and exception and always shows the
                        // fixed NET_ERROR message.
                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                    }

                    @Override
                    public void onError(int ret, int code, String msg) {
                        dismissBar();
                        // Server-reported failure: the message is looked up from code, and the msg
                        // argument is not used.
                        ToastUtil.show(API.getErrorMsg(code));
                    }

                    @Override
                    public void onResponse(User response) {
                        dismissBar();
                        ToastUtil.show("密码修改成功");

                        // This screen is closed before the login screen opens; the two events then
                        // name the settings and tab screen classes for any EventBus subscriber
                        // keyed on them.
                        finish();
                        LoginActivity.start(ModifyPasswordActivity.this);
                        EventBus.getDefault().post(new FinishEvent(MySettingActivity.class));
                        EventBus.getDefault().post(new FinishEvent(TabActivity.class));
                    }
                });
            }
        });

        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same phone checks as the modify button, so a code is never requested for an
                // empty or malformed stored number.
                String phone = AccountManager.getInstance().getUser().mobile;
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                if (!Pattern.matches("^1\\d{10}$", phone)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                showBar();
                // The response body is ignored; only the success or error outcome matters.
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
                        // The countdown starts only after the server accepts the request; a failed
                        // send leaves the view clickable with its normal look.
                        mCountDownButtonHelper.start();
                        btnSendCode.setBackgroundResource(R.color.white);
                    }
                });
            }
        });

        ivShow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain and masked text; eye_n is shown while the password is
                // visible and eye_f while it is masked.
                isShowPassword1 = !isShowPassword1;
                if (isShowPassword1) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShow1.setImageResource(R.drawable.eye_n);
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShow1.setImageResource(R.drawable.eye_f);
                }
            }
        });

        ivShow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword2 = !isShowPassword2;
                if (isShowPassword2) {
                    etPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShow2.setImageResource(R.drawable.eye_n);
                } else {
                    etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShow2.setImageResource(R.drawable.eye_f);
                }
            }
        });

        // Restores the yellow-stroke background that onResponse replaced with white when the
        // countdown started.
        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                btnSendCode.setBackgroundResource(R.drawable.shape_yellow_stoke);
            }
        });
    }
}
