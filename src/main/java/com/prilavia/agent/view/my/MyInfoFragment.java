/*
 * Shows the signed-in user's profile page: nickname, phone, account name, avatar and an
 * authentication badge. It also has rows that open the account, package, settings, authentication
 * and phone-change screens. When the view is first created, it fills the page from the user cached
 * by AccountManager, or requests the profile from the server when nothing is cached. onResume then
 * requests the profile again, so returning to the page refreshes it. Both paths end in setUI,
 * which writes the text views, picks the badge through setType and loads the avatar with Glide.
 */
package com.prilavia.agent.view.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.User;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.acount.ModifyPhoneActivity;
import com.base.library.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import okhttp3.Call;

public class MyInfoFragment extends BaseFragment {

    private View rootView;
    private LinearLayout ll_my_acount;
    private LinearLayout ll_my_set_meal,ll_my_setting, ll_modify_phone;
    private TextView tv_my_nickname,tv_my_phonenumber,tv_my_account,tv_my_state;
    private ImageView iv_my_profile_picture,btn_header_back;
    private RelativeLayout rl_my_info_identify;
    /**
     * Set in onAttach and used as the context for the intents and for Glide, so it is only valid
     * once the fragment is attached.
     */
    private Context mContext;
    /**
     * Records the type of the last user shown; initData and each successful profile response write
     * it.
     */
    private int mCurrentType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return the same view. initView, initData and
        // registerListener therefore run once per fragment instance, and the click listeners are
        // not registered twice.
        if (rootView == null) {
            rootView = this.setView(inflater, R.layout.fragment_my_info, 0);
            this.setTitle("我");
            initView(rootView);
            initData();
            registerListener();
        }
        return rootView;
    }

    private void initData() {
        User user = AccountManager.getInstance().getUser();
        // With no cached user the page starts empty and fills when getInfo's response arrives.
        // Because onResume also calls getInfo, the first showing then sends two requests.
        if (user == null) {
            getInfo();
        } else {
            mCurrentType = user.type;
            setUI(user);
        }
    }

    public void getInfo() {
        HttpUtil.get(API.getPersonalInfo()).execute(new GsonCallback<User>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure has no server code, so the fixed code NET_ERROR is used to look
                // up the message.
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                // Server-side failures carry their own code, which is mapped to a message; msg
                // itself is not shown.
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(User info) {
                // The response can arrive after the fragment has been detached. setUI reaches
                // getResources() through setType, and getResources() throws IllegalStateException
                // on an unattached fragment, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                mCurrentType = info.type;
                setUI(info);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this page, so the profile is fetched again after any of the
        // screens opened from the rows below closes.
        getInfo();
    }

    private void registerListener() {
        ll_my_acount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyAccountActivity.class);
                startActivityWithAnima(intent);
            }
        });

        ll_my_set_meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的套餐
                Intent i = new Intent(mContext,MySetMealActivity.class);
                startActivityWithAnima(i);//跳转到套餐界面
            }
        });

        ll_my_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext,MySettingActivity.class);
                startActivityWithAnima(i);//跳转到设置界面
            }
        });


        rl_my_info_identify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext,MyAuthenticationActivity.class);
                startActivityWithAnima(i);//跳转到认证界面
            }
        });

        ll_modify_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPhoneActivity.start(getActivity());

            }
        });
    }

    private void initView(View rootView) {
        ll_my_acount = (LinearLayout) rootView.findViewById(R.id.ll_my_acount);
        btn_header_back = (ImageView) rootView.findViewById(R.id.iv_back);
        // INVISIBLE rather than GONE keeps the back icon's space in the header while hiding it.
        btn_header_back.setVisibility(View.INVISIBLE);

        tv_my_nickname = (TextView) rootView.findViewById(R.id.tv_my_nickname);
        tv_my_phonenumber = (TextView)rootView.findViewById(R.id.tv_my_phonenumber);
        tv_my_account = (TextView)rootView.findViewById(R.id.tv_my_account);

        iv_my_profile_picture = (ImageView) rootView.findViewById(R.id.iv_my_profile_picture);
        tv_my_state = (TextView)rootView.findViewById(R.id.tv_my_state);

        ll_my_set_meal = (LinearLayout) rootView.findViewById(R.id.ll_my_set_meal);
        ll_my_setting = (LinearLayout) rootView.findViewById(R.id.ll_my_setting);
        rl_my_info_identify = (RelativeLayout) rootView.findViewById(R.id.rl_my_info_identify);
        ll_modify_phone = (LinearLayout) rootView.findViewById(R.id.ll_modify_phone);
    }

    /**
     * Maps the user type to the badge: 0 unverified, 1 verified, 2 rejected, 3 under review. Only
     * type 1 shows the nickname, and types 0 and 3 share the my_state_checking background. Any
     * other value changes nothing, so the badge and nickname visibility from the previous call
     * remain.
     */
    private void setType(int type){
        if (type == 0){
            //未认证
            tv_my_state.setText("未认证");
            tv_my_nickname.setVisibility(View.GONE);
            tv_my_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_state_checking));
        }else if (1 == type){
            //已认证
            tv_my_state.setText("已认证");
            tv_my_nickname.setVisibility(View.VISIBLE);
            tv_my_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_authed));
        }else if (2 == type){
            //审核不通过
            tv_my_state.setText("审核未通过");
            tv_my_nickname.setVisibility(View.GONE);
            tv_my_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_state_not_access));
        }else if (3 == type){
            //审核中
            tv_my_state.setText("审核中");
            tv_my_nickname.setVisibility(View.GONE);
            tv_my_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_state_checking));
        }
    }

    private void setUI(User user) {
        // The nickname is written even when setType then hides it, so it is already in place if
        // the type later becomes 1.
        tv_my_nickname.setText(user.nickname);
        tv_my_phonenumber.setText(user.mobile);
        tv_my_account.setText("账户名："+user.username);
        setType(user.type);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.my_tou_xiang);
        // The placeholder shows until the avatar loads. Glide is bound to mContext rather than to
        // the fragment, so the request follows that context's lifecycle.
        Glide.with(mContext).load(user.avatar).apply(requestOptions).into(iv_my_profile_picture);
    }
}
