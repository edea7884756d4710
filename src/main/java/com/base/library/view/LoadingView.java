/*
 * Full-screen network-state overlay built on BaseWindowView, with loading, error and empty panels
 * in one layout. Each show method attaches the overlay, makes one panel visible and hides the
 * others; dismiss hides the spinner and schedules removal. Loading also triggers the
 * OnRefreshListener, so the refresh button both shows the spinner and asks the caller to reload.
 */
package com.base.library.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.library.R;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

/**
 * 自定义网络状态View
 *
 */
public class LoadingView extends BaseWindowView {

    private LinearLayout llLoading;
    private CircleProgressBar progressView;

    private LinearLayout llLoadError;
    private Button btnRefresh;

    private LinearLayout llEmpty;
    private TextView tvEmpty;
    private TextView tvEmptyMessage;
    private ImageView ivEmpty;

    private OnRefreshListener listener;


    public LoadingView(Context context, int marginTop, OnRefreshListener listener) {
        // The base constructor has already built rootView, which init needs; the bottom margin is
        // 0.
        super(context, marginTop, 0);

        this.listener = listener;
        init(context);
    }

    public LoadingView(Context context, int marginTop, int marginBottom, OnRefreshListener listener) {
        super(context, marginTop, marginBottom);

        this.listener = listener;
        init(context);
    }

    private void init(Context context){
        // With a non-null root the layout is attached to rootView and rootView itself is returned,
        // so lookups through layout_net_load and through findViewById search the same tree.
        View layout_net_load = LayoutInflater.from(context).inflate(R.layout.view_net_load, this.rootView);

        llLoading = (LinearLayout) layout_net_load.findViewById(R.id.llLoading);
        progressView = (CircleProgressBar)layout_net_load.findViewById(R.id.progress_view);

        llLoadError = (LinearLayout) layout_net_load.findViewById(R.id.llLoadError);
        btnRefresh = (Button) layout_net_load.findViewById(R.id.btnRefresh);

        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
        tvEmpty = (TextView) layout_net_load.findViewById(R.id.tvEmpty);
        tvEmptyMessage = (TextView) layout_net_load.findViewById(R.id.tvEmptyMessage);
        ivEmpty = (ImageView) layout_net_load.findViewById(R.id.ivEmpty);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
            }
        });
    }

    /**
     * Runs on every call, including refresh-button taps, so the listener fires each time the
     * loading panel is shown; a null listener only skips that call.
     */
    public void showLoading(){
        show();
        // hide load error
        llLoading.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setColorSchemeResources(R.color.refresh_color);
        llLoadError.setVisibility(View.GONE);
        llEmpty.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void showError(){
        show();

        llLoading.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        llLoadError.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);

    }

    public void showEmpty(){
        showEmpty(-1,"","");
    }

    public void showEmpty(String msg){
        showEmpty(-1,msg,"");
    }

    public void showEmpty(int icon, String msg){
        showEmpty(icon,msg,"");
    }

    /**
     * An icon of -1 keeps the current image and an empty msg keeps the current text, so earlier
     * values carry over; an empty sub hides the secondary message.
     */
    public void showEmpty(int icon, String msg,String sub){
        show();

        llLoading.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        llLoadError.setVisibility(View.GONE);
        llEmpty.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(sub)){

            tvEmptyMessage.setText(sub);
            tvEmptyMessage.setVisibility(View.VISIBLE);
        }else {
            tvEmptyMessage.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(msg)) {
            tvEmpty.setText(msg);
        }
        if (icon != -1) {
            ivEmpty.setImageResource(icon);
        }

    }

    /**
     * The overlay is removed later on the UI thread; a show call made before then keeps it on
     * screen.
     */
    public void dismiss(){
        progressView.setVisibility(View.GONE);
        dismissView();
    }

    public interface OnRefreshListener{
        void onRefresh();
    }

}
