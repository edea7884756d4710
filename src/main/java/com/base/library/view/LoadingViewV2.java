/*
 * In-layout variant of the network-state view: a FrameLayout holding the same loading, error and
 * empty panels that toggles its own visibility instead of attaching an overlay to the window. It
 * starts hidden; showLoading and showError reveal it with one panel visible, and dismiss hides it
 * again. The refresh listener is optional and set after construction.
 */
package com.base.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.library.R;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class LoadingViewV2 extends FrameLayout {

    private Context context;

    private LinearLayout llLoading;
    private CircleProgressBar progressView;

    private LinearLayout llLoadError;
    private Button btnRefresh;

    private LinearLayout llEmpty;
    private TextView tvEmpty;
    private TextView tvEmptyMessage;
    private ImageView ivEmpty;

    private LoadingView.OnRefreshListener listener;

    public LoadingViewV2(Context context) {
        super(context);
        init();
    }

    public LoadingViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflated with a null root, so the layout's own root params are dropped and addView
        // applies FrameLayout defaults.
        View layout_net_load = LayoutInflater.from(getContext()).inflate(R.layout.view_net_load, null);
        addView(layout_net_load);
        // Hidden until a show method is called.
        setVisibility(View.GONE);

        llLoading = (LinearLayout) layout_net_load.findViewById(R.id.llLoading);
        progressView = (CircleProgressBar)layout_net_load.findViewById(R.id.progress_view);
        llLoadError = (LinearLayout) layout_net_load.findViewById(R.id.llLoadError);
        btnRefresh = (Button) layout_net_load.findViewById(R.id.btnRefresh);

        // Searches this view's tree, which already contains the inflated layout after addView.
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
     * Calls the listener only if one was set through setOnRefreshListener; before that, loading
     * shows with no callback.
     */
    public void showLoading(){
        setVisibility(View.VISIBLE);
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
        setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        llLoadError.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
    }


    /**
     * Only the spinner and this view are hidden; the panels keep their last visibility until the
     * next show call.
     */
    public void dismiss(){
        progressView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void setOnRefreshListener(LoadingView.OnRefreshListener listener){
        this.listener = listener;
    }
}
