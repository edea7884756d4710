/*
 * Resets an account password using the phone number, an SMS code and a new password. onCreate
 * calls initWidget, which binds the views and builds the countdown helper, before initListener,
 * which attaches handlers that use both. Requesting a code validates the phone number and posts
 * the send-code request; only a successful reply starts the countdown on btnCaptcha. Submitting
 * validates every field in a fixed order, then calls AccountManager.forgotPassword. On success it
 * opens the tab screen, finishes this screen and posts a FinishEvent for LoginActivity. onDestroy
 * cancels the shared countdown helper.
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
import com.base.library.CountDownButtonHelper;
import com.base.library.FinishEvent;
import com.base.library.view.ClearEditText;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 忘记密码界面
 * </pre>
 */
public class ForgetPasswordActivity extends BaseAppActivity {

    private Button btnLogin;
    private ClearEditText etPhone;
    private EditText etVerify, etPassword;
    private TextView btnCaptcha;
    private ImageView ivShow;
    /**
     * Created once in initWidget and reused for every code request; initListener and onDestroy
     * both depend on it.
     */
    private CountDownButtonHelper mCountDownButtonHelper;
    /**
     * False means the password field masks its text; each tap on ivShow flips it and swaps the
     * transformation and the icon together.
     */
    private boolean isShowPassword = false;

    /**
     * Takes an Activity rather than a Context because overridePendingTransition is an Activity
     * method; it applies the slide-left animation to this launch.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent(ForgetPasswordActivity.class);
        setView(R.layout.activity_forget_password, LAYOUT_TYPE_HEADER_BACK);
        setTitle("忘记密码");
        // The order matters: initListener dereferences views and mCountDownButtonHelper that
        // initWidget assigns, and would throw NullPointerException if run first.
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown when the screen is torn down; the null check covers a
        // destroy that happens before initWidget assigned the helper.
        if (mCountDownButtonHelper != null) {
            mCountDownButtonHelper.cancel();
        }
    }

    private void initWidget() {
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        btnCaptcha = (TextView) findViewById(R.id.btn_captcha);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivShow = (ImageView) findViewById(R.id.iv_show);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // Starts masked to match the initial isShowPassword value of false.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mCountDownButtonHelper = new CountDownButtonHelper(btnCaptcha, "", "秒后重新获取", "获取验证码", 60, 1);
    }

    private void initData() {
    }

    private void initListener() {
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    // HideReturnsTransformationMethod displays the typed characters, so the
                    // password becomes readable.
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShow.setImageResource(R.drawable.eye_n);
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShow.setImageResource(R.drawable.eye_f);
                }
            }
        });
        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                // Restores the outlined background when a countdown ends, undoing the white
                // background set when the code request succeeded.
                btnCaptcha.setBackgroundResource(R.drawable.shape_yellow_stoke);
            }
        });
        btnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("手机号不能为空");
                } else if (Pattern.matches("^1\\d{10}$", phone)) {
                    // Each of the three callbacks dismisses the bar, so it is cleared on network
                    // failure, server error and success alike.
                    showBar();
                    HttpUtil.post(API.sendCode(phone)).execute(new GsonCallback<Object>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissBar();
                            ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                        }

                        @Override
                        public void onError(int ret, int code, String msg) {
                            dismissBar();
                            // A server-side failure is shown through the message mapped from its
                            // code, while a transport failure uses the NET_ERROR message.
                            ToastUtil.show(API.getErrorMsg(code));
                        }

                        @Override
                        public void onResponse(@Nullable Object response) {
                            dismissBar();
                            // The countdown starts only after the server accepts the request, so a
                            // failed send leaves the button available for another try.
                            mCountDownButtonHelper.start();
                            btnCaptcha.setBackgroundResource(R.color.white);
                        }
                    });
                } else {
                    ToastUtil.show("手机号格式不正确");
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString().trim();
                String verify = etVerify.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Only the first failing check is toasted, so the user fixes fields one at a time
                // in this order.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("手机号不能为空");
                } else if (!Pattern.matches("^1\\d{10}$", phone)) {
                    ToastUtil.show("手机号格式不正确");
                } else if (TextUtils.isEmpty(verify)) {
                    ToastUtil.show("验证码不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show("密码不能为空");
                } else if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)) {
                    ToastUtil.show("密码格式不正确");
                } else {
                    showBar();
                    // The arguments are passed as phone, password, then verification code.
                    AccountManager.getInstance().forgotPassword(phone, password, verify, new GsonCallback<User>() {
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
                        public void onResponse(@Nullable User response) {
                            dismissBar();
                            ToastUtil.show("修改密码成功");
                            // Opens tab 0, finishes this screen, then posts a FinishEvent carrying
                            // LoginActivity.class on the default EventBus.
                            TabActivity.start(ForgetPasswordActivity.this, 0);
                            finish();
                            EventBus.getDefault().post(new FinishEvent(LoginActivity.class));
                        }
                    });
                }
            }
        });
    }
}
