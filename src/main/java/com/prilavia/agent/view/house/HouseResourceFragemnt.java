/*
 * Shows the house tab with three entries: publish, manage and expand listings. Publishing is
 * handed to the host, which must implement HousePublishListener and is captured when the fragment
 * attaches. Manage and expand first pass through checkAuth, which reads the account's user type
 * and opens the target screen only for an account that is not unauthenticated, failed or under
 * review. The view and its listeners are built once and then reused on later onCreateView calls.
 */
package com.prilavia.agent.view.house;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.UserType;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.base.library.BaseFragment;
import com.base.library.NiftyDialog;
import com.driver.util.ToastUtil;

/**
 * 房源Fragment
 */

public class HouseResourceFragemnt extends BaseFragment{

    /**
     * Kept across view re-creation so that inflation, title and listener setup happen only once
     * for this fragment instance.
     */
    private View rootView;
    private TextView tv_house_publish;
    private TextView tv_house_manager;
    private TextView tv_house_expend;

    private HousePublishListener listener;
    public interface HousePublishListener{
        void onPublicClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement HousePublishListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (HousePublishListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a repeat call the cached view is returned unchanged.
        if (rootView == null) {
            rootView = setView(inflater, R.layout.fragment_house_resource, 1);
            setTitle("房源");
            initView(rootView);
            registListener();
        }

        return rootView;
    }

    private void initView(View rootView) {
        tv_house_publish = (TextView) rootView.findViewById(R.id.tv_house_publish);
        tv_house_manager = (TextView) rootView.findViewById(R.id.tv_house_manager);
        tv_house_expend = (TextView) rootView.findViewById(R.id.tv_house_expend);
    }


    private void registListener() {
        tv_house_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing skips checkAuth and leaves every decision to the host.
                listener.onPublicClick();
            }
        });
        //房源管理
        tv_house_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen opens only when checkAuth returns true; otherwise checkAuth has
                // already shown a dialog or a toast.
                if(checkAuth()){
                    ManageHouseActivity.start(getActivity());
                }

            }
        });
        //扩充房源
        tv_house_expend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkAuth()){
                    ExpendHouseActivity.start(getActivity());
                }

            }
        });


    }



    /**
     * 处理用户身份
     */
    private boolean checkAuth() {
        boolean flag = false;
        // Unauthenticated and failed users get a dialog whose OK button opens
        // MyAuthenticationActivity, under-review users get a toast, and every other user type
        // passes.
        if (AccountManager.getInstance().getUserType()==UserType.UN_AUTH||AccountManager.getInstance().getUserType()==UserType.AUTH_FAILED) {//未认证或认证未通过
            //弹出认证提示对话框
            NiftyDialog.newInstance(getActivity()).withMessage("成为示例家认证经纪人，获得优质推广资源，快点去认证吧！").withBtnOkClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAuthenticationActivity.startActivity(getActivity(), "2");
                }
            }).show();
        } else if (AccountManager.getInstance().getUserType()==UserType.AUTH_ING) {//认证审核中
            ToastUtil.show("身份认证审核中，暂无权限，请耐心等待！");
        } else {
            // Reached for any user type other than the three above, so a new type added to
            // UserType passes by default.
            flag = true;
        }
        return flag;
    }


}
