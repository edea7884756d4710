/*
 * Fragment base class that builds its view through BaseLayout with a title bar, keeps at most one
 * modal progress dialog per fragment, and launches activities with a left-push transition. setView
 * must run before setTitle, because setTitle calls the baseLayout field that setView assigns.
 */
package com.base.library;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.base.library.view.BaseLayout;
import com.base.library.view.NiftyProgressBar;

/**
 * 父Fragment，与BaseActivity对应：标题栏布局、进度条和带动画的跳转
 */
public abstract class BaseFragment extends Fragment {

    protected BaseLayout baseLayout;
    protected NiftyProgressBar progressBar;

    /**
     * 设置视图资源文件，type同BaseActivity：0 标题栏和返回键，1 只有标题栏
     */
    protected View setView(LayoutInflater inflater, int layoutResId, int type) {
        baseLayout = new BaseLayout(getActivity(), inflater, layoutResId, type);
        return baseLayout;
    }

    protected void setTitle(String title) {
        baseLayout.setTitle(title);
    }

    public void showProgressBar() {
        // Returns without showing anything when the fragment is detached or its activity is
        // finishing, so no dialog is opened on a closing window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Any dialog still showing is dismissed before the field is replaced, so an earlier dialog
        // is not left on screen with no reference to it.
        dismissBar();
        progressBar = NiftyProgressBar.newInstance(getActivity());
        progressBar.show();
    }

    public void dismissBar() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    public void startActivityWithAnima(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
