/*
 * Login screen that accepts either an 11-digit phone number or a username, together with a
 * password. onCreate calls initWidget to bind the views, then initListener to attach the handlers.
 * Those handlers cover the agreement and register links, a keyboard-driven animation, the password
 * eye toggle, the login button and the forgot-password link. The login button validates both
 * fields against the phone and username patterns. It then chooses mobile or username login
 * depending on whether the account is phone-shaped. On success it routes by the returned user's
 * type to the authentication screen or the tab screen. Two static entry points exist: a plain
 * launch and one that rebuilds the task with this screen as its root.
 */
package com.prilavia.agent.view.acount;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.User;
import com.prilavia.agent.view.TabActivity;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.base.library.KeyboardChangeListener;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;
import com.githang.statusbar.StatusBarCompat;

import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * <pre>
 *     desc   : 登录界面
 * </pre>
 */
public class LoginActivity extends BaseAppActivity {

    private EditText etAccount, etPassword;
    private Button btnLogin;
    private TextView tvForget, tvRegister, tvTitle, tvAgreement;
    private ImageView ivShow, animView;
    private LinearLayout llLogin;
    /**
     * False means the password field is masked; ivShow's click handler flips it and updates the
     * transformation and the icon together.
     */
    private boolean isShowPassword = false;

    /**
     * 清空任务栈的方式显示
     *
     * @param aty
     */
    public static void showActivityWithFlagClearTask(Context aty) {
        Intent intentToBeNewRoot = new Intent(aty, LoginActivity.class);
        ComponentName cn = intentToBeNewRoot.getComponent();
        // makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK for
        // this component. Existing activities in the task are cleared and login becomes the root.
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        aty.startActivity(mainIntent);
    }

    /**
     * Plain launch: it neither clears the task nor overrides the transition animation.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent(LoginActivity.class);
        setContentView(R.layout.activity_login);
        // Sets the status bar to a fixed dark grey, since this screen is built with setContentView
        // directly rather than through setView.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#4A4A4A"));
        initWidget();
        initData();
        initListener();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivShow = (ImageView) findViewById(R.id.iv_show);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        animView = (ImageView) findViewById(R.id.animView);
        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        // Starts masked to match the initial isShowPassword value of false.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void initData() {
    }

    private void initListener() {
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebActivity from this screen.
                WebActivity.start(LoginActivity.this, "https://vipapi.agency.example/Application/agreement");
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.start(LoginActivity.this);
            }
        });
        // When the keyboard shows, the logo shrinks to zero and fades out while the title fades
        // in. When it hides, both effects run in reverse. Each animation lasts 300 ms, and the
        // keyboard height is not used.
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // This is the logo's own LayoutParams object; it is mutated in place and set back
                // on each frame so the view is laid out at the new size.
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) animView.getLayoutParams();
                // The density converts the logo's 98 by 127 dp size to pixels, so the animation
                // scales the same on every screen.
                final float d = getResources().getDisplayMetrics().density;
                if (isShow) {
                    // ObjectAnimator uses its default duration here, which is 300 ms and so
                    // matches the logo animation.
                    ObjectAnimator.ofFloat(tvTitle, "alpha", 0f, 1f).start();
                    // Runs the scale factor from 1 down to 0, so the logo collapses fully while
                    // the keyboard is up.
                    ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float curValue = (float) animation.getAnimatedValue();
                            // At density 2 and curValue 0.5, width becomes (int)(98*2*0.5) = 98
                            // and height (int)(127*2*0.5) = 127. At curValue 0 both reach 0.
                            params.width = (int) (98 * d * curValue);
                            params.height = (int) (127 * d * curValue);
                            animView.setLayoutParams(params);
                            animView.setAlpha(curValue);
                        }
                    });
                    animator.start();
                } else {
                    ObjectAnimator.ofFloat(tvTitle, "alpha", 1f, 0f).start();
                    // Runs from 0 back to 1; for example, at density 3 the final frame restores
                    // the logo to 294 by 381 pixels.
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float curValue = (float) animation.getAnimatedValue();
                            params.width = (int) (98 * d * curValue);
                            params.height = (int) (127 * d * curValue);
                            animView.setLayoutParams(params);
                            // Alpha follows the same factor as the size, so the logo fades in step
                            // with growing.
                            animView.setAlpha(curValue);
                        }
                    });
                    animator.start();
                }
            }
        });
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as on the reset screen: reveal with HideReturnsTransformationMethod,
                // mask with PasswordTransformationMethod.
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
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = etAccount.getText().toString().trim();
                final String password = etPassword.getText().toString().trim();
                // Empty checks run first, so a blank field gets a specific message before any
                // pattern test.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show("账号不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show("密码不能为空");
                } else if (Pattern.matches("^1\\d{10}$", account) || Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", account)) {
                    // The password goes through the same two patterns: abc123 and 12345678901
                    // pass, while 123456 fails.
                    if (Pattern.matches("^1\\d{10}$", password) || Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)) {
                        showBar();
                        // No value can match both patterns, because the username pattern rejects
                        // all-digit strings, so this test alone decides between mobile and
                        // username login.
                        if (Pattern.matches("^1\\d{10}$", account)) {
                            AccountManager.getInstance().loginByMobile(account, password, new GsonCallback<User>() {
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
                                public void onResponse(@Nullable User user) {
                                    dismissBar();
                                    // Type 0 opens the authentication screen with the argument
                                    // "1"; any other type opens tab 0. Either way, login then
                                    // finishes.
                                    if (user.type == 0) {
                                        MyAuthenticationActivity.startActivity(LoginActivity.this, "1");
                                    } else {
                                        TabActivity.start(LoginActivity.this, 0);
                                    }
                                    finish();
                                }
                            });
                        } else {
                            AccountManager.getInstance().loginByUsername(account, password, new GsonCallback<User>() {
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
                                public void onResponse(@Nullable User user) {
                                    dismissBar();
                                    // Uses the same routing as the mobile path, but finishes this
                                    // screen before starting the next one.
                                    finish();
                                    if (user.type == 0) {
                                        MyAuthenticationActivity.startActivity(LoginActivity.this, "1");
                                    } else {
                                        TabActivity.start(LoginActivity.this, 0);
                                    }
                                }
                            });
                        }
                    } else {
                        // Both rejection branches show the same message, so the toast does not
                        // reveal whether the account or the password failed.
                        ToastUtil.show("账号或密码错误");
                    }
                } else {
                    ToastUtil.show("账号或密码错误");
                }
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the Activity-typed launcher so the reset screen slides in with its
                // left-push transition.
                ForgetPasswordActivity.start(LoginActivity.this);
            }
        });
    }
}
