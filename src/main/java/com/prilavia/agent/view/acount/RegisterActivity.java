/*
 * Registration screen that collects a username, phone number, SMS code and password, checks them
 * locally and sends them to the account service. The captcha button first checks the phone number
 * and requests a code. Only on success does it start a countdown on that same button, which
 * onDestroy cancels. A successful registration routes by the returned user type to either the
 * authentication screen or the main tab screen. It then finishes this screen and posts a
 * FinishEvent aimed at LoginActivity. In both network flows, showBar is paired with dismissBar in
 * every callback branch.
 */
package com.prilavia.agent.view.acount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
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
import com.prilavia.agent.view.WebActivity;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.base.library.CountDownButtonHelper;
import com.base.library.FinishEvent;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseAppActivity {

    /**
     * Opens the screen from the given activity with the left-push slide animation;
     * overridePendingTransition has to follow startActivity to affect this transition.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    private ImageView ivBack;
    private EditText etAccount;
    private EditText etPhone;
    private TextView btnCaptcha;
    private EditText etVerify;
    private EditText etPassword;
    private ImageView ivShow;
    private TextView tvAgreement;
    private Button btnLogin;
    private TextView tvLogin;

    /**
     * Whether the password is currently shown as plain text; it starts false to match the masked
     * transformation set in initWidget.
     */
    private boolean isShowPassword = false;
    /**
     * Assigned in initWidget, and initListener attaches its finish listener, so initWidget must
     * run first; onDestroy checks it for null.
     */
    private CountDownButtonHelper mCountDownButtonHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent(RegisterActivity.class);
        setContentView(R.layout.activity_register);
        // The order matters because initListener reads the views and mCountDownButtonHelper, which
        // initWidget assigns.
        initWidget();
        initData();
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the captcha countdown with the screen; the null check covers a destroy that
        // happens before initWidget has run.
        if (mCountDownButtonHelper != null) {
            mCountDownButtonHelper.cancel();
        }
    }

    private void initWidget() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnCaptcha = (TextView) findViewById(R.id.btn_captcha);
        etVerify = (EditText) findViewById(R.id.et_verify);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivShow = (ImageView) findViewById(R.id.iv_show);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvLogin = (TextView) findViewById(R.id.tv_login);


        // Masks the password from the start, consistent with isShowPassword being false.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Binds the countdown to btnCaptcha with its running and reset labels and the values 60
        // and 1; start() is called only after a code request succeeds.
        mCountDownButtonHelper = new CountDownButtonHelper(btnCaptcha, "", "秒后重新获取", "获取验证码", 60, 1);


    }

    private void initData() {
        // Renders the login prompt with its last word coloured orange through an HTML font tag.
        tvLogin.setText(Html.fromHtml("已有账号," + "<font color='#FF6600'>" + "登录" + "</font>"));
    }



    private void initListener() {
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(RegisterActivity.this, "https://api.agent.example/Application/agreement");

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, swaps between plain and masked text, and switches the
                // eye icon to match.
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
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
                // When the countdown ends, restores the outlined background that was replaced by
                // white when it started.
                btnCaptcha.setBackgroundResource(R.drawable.shape_yellow_stoke);
            }
        });

        btnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                // The number must be 11 digits beginning with 1. For example, 13800000000 passes,
                // while 23800000000 or a 10-digit number fails. btnLogin applies the same rule.
                if (!Pattern.matches("^1\\d{10}$", contact)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                // The progress bar appears only after validation passes, and every callback below
                // dismisses it.
                showBar();
                HttpUtil.post(API.sendCode(contact))
                        .execute(new GsonCallback<Object>() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissBar();
                                // NET_ERROR covers transport failures, where the server returned no
                                // code. The other onError maps the server's own code.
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
                                // The countdown starts only once the server accepts the request,
                                // so a failed send leaves the button in its normal state for
                                // another try.
                                mCountDownButtonHelper.start();
                                btnCaptcha.setBackgroundResource(R.color.white);
                            }
                        });
            }
        });


        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whichever screen opened it.
                finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are trimmed, so leading or trailing spaces never count toward
                // the length checks.
                String username = etAccount.getText().toString().trim();
                String contact = etPhone.getText().toString().trim();
                String code = etVerify.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                // Checks run in field order and stop at the first failure, so each tap shows at
                // most one toast.
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show("用户名不能为空");
                    return;
                }

                // 6-20 letters and digits, not only digits or only letters
                if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", username)) {
                    ToastUtil.show("用户名格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(contact)) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }

                if (!Pattern.matches("^1\\d{10}$", contact)) {
                    ToastUtil.show("手机号格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("验证码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show("密码不能为空");
                    return;
                }

                // The password follows the same rule as the username. For example, abc123 passes,
                // but 123456 (digits only) and abcdef (letters only) fail.
                if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)) {
                    ToastUtil.show("密码格式不正确");
                    return;
                }
                showBar();
                // Arguments go in the order contact, username, password, code, which differs from
                // the field order read above.
                AccountManager.getInstance().register(contact, username, password, code, new GsonCallback<User>() {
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
                       // A type of 0 opens the authentication screen with "1"; any other type goes
                       // straight to tab 0 of the main screen.
                       if (response.type==0) {
                           MyAuthenticationActivity.startActivity(RegisterActivity.this, "1");
                       }else {
                           TabActivity.start(RegisterActivity.this, 0);
                       }
                        // Finishes this screen, then posts a FinishEvent carrying
                        // LoginActivity.class, so the login screen is targeted as well.
                        finish();
                        EventBus.getDefault().post(new FinishEvent(LoginActivity.class));
                    }
                });

            }
        });
    }
}
