/*
 * Confirm-style dialog built from one inflated layout and configured through chained with* calls
 * that return the same dialog. Both constructors run init, which binds the title, message, two
 * buttons, divider and custom-view container and installs the button handlers, so with* calls can
 * follow construction at once. The Cancel button always dismisses before running its listener; the
 * OK button dismisses only while isCancle is true. newInstance stores the new dialog in the static
 * instance field, which dismiss and both button handlers clear. Back presses cancel the dialog and
 * then call the nested no-argument OnCancelListener.
 */
package com.base.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *
 * 弹出框
 */
public class NiftyDialog extends Dialog implements DialogInterface {

    /**
     * This nested listener is separate from DialogInterface.OnCancelListener and is called only
     * from onBackPressed, not from outside touches or button clicks.
     */
    public interface OnCancelListener{
		void onCancel();
	}

	private TextView tvTitle;
    public TextView tvMessage;
    private TextView txCancle;
    private TextView txOk;
	private ImageView ivLine;

    private View.OnClickListener onClickListener ;//相当于id为TxOk的点击事件
    private View.OnClickListener cancelClickListener ;//相当于id为cancel的点击事件
    /**
     * Holds the dialog from the latest newInstance call. Closing the dialog in any way clears it.
     */
    private static NiftyDialog instance = null;
    /**
     * Defaults to true, so OK closes the dialog; after withCancle(false) the dialog stays open
     * after OK and the caller must dismiss it.
     */
    private boolean isCancle = true;
    private OnCancelListener listener;
    private RelativeLayout titleRl;
    // 自定义布局容器
    //使用方法，参照withCustomView方法
    private FrameLayout mFrameLayoutCustomView;

    private View mDialogView;
    
    public NiftyDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }
    
    public NiftyDialog(Context context){
    	super(context);
    	init(context);
    }
    
    public static NiftyDialog newInstance(Context context){
    	// Replaces whatever dialog the static field held, without dismissing it.
    	instance = new NiftyDialog(context, R.style.dialog_untran);
		return instance;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    /**
     * 重写该方法，取消该Dialog并回调OnCancelListener监听事件
     */
	@Override
	public void onBackPressed() {
		// The framework handling runs first; the custom listener is then called whether or not the
		// dialog was cancelable.
		super.onBackPressed();
		if (listener != null) {
			listener.onCancel();
		}
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so the window spans the full width and takes only the height
		// its content needs.
		android.view.WindowManager.LayoutParams params =getWindow().getAttributes();  
		   params.height=android.view.WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度  
		   params.width=android.view.WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
		   getWindow().setAttributes(params);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context){
    	mDialogView = View.inflate(context, R.layout.lib_view_nifty_dialog, null);
    	setContentView(mDialogView);

    	mFrameLayoutCustomView = (FrameLayout)mDialogView.findViewById(R.id.customPanel);
        titleRl = (RelativeLayout)mDialogView.findViewById(R.id.dialog_title_rl);
        tvTitle = (TextView)mDialogView.findViewById(R.id.tvTitle);
        tvMessage = (TextView)mDialogView.findViewById(R.id.tvMessage);
        txCancle = (TextView)mDialogView.findViewById(R.id.TxCancle);
        ivLine = (ImageView)mDialogView.findViewById(R.id.ivLine);
        txOk = (TextView)mDialogView.findViewById(R.id.TxOk);
        // Lets a message longer than the TextView scroll inside it.
        tvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        // By default only the buttons or Back close the dialog; withCancleTouchOutside turns on
        // closing by outside touch.
        setCanceledOnTouchOutside(false);
        txCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before cancelClickListener runs, so that listener sees it
                // already dismissed.
                NiftyDialog.this.dismiss();
                if (cancelClickListener!=null){
                	cancelClickListener.onClick(v);
                }
                instance = null;
            }
        });
        txOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCancle){
                    NiftyDialog.this.dismiss();
                }
                if (onClickListener !=null){
                	onClickListener.onClick(v);
                }
                // Cleared even when isCancle is false and the dialog stays on screen.
                instance = null;
            }
        });
    }
    
    public  NiftyDialog withTitle(CharSequence title){
        tvTitle.setText(title);
        return this;
    }
    
    public  NiftyDialog withMessage(CharSequence msg){
        tvMessage.setText(msg);
        return this;
    }

    public  NiftyDialog withMessageNoTitle(CharSequence msg){
        tvMessage.setText(msg);
		// Hides the whole title row, leaving only the message above the buttons.
		titleRl.setVisibility(View.GONE);
        return this;
    }
    
    public  NiftyDialog withBtnCancleText(CharSequence text){
        txCancle.setText(text);
        return this;
    }
    
    public  NiftyDialog withBtnOKText(CharSequence text){
        txOk.setText(text);
        return this;
    }

    public  NiftyDialog withBtnCancelClick(View.OnClickListener clickListener){
    	cancelClickListener=clickListener;
    	return this;
    }

    public NiftyDialog withBtnOkClick(View.OnClickListener clickListener){
    	onClickListener = clickListener;
    	return this;
    }

	//自定义视图
	/**
	 * 设置弹出框自定义视图
	 *
	 * @param resId
	 *            自定义视图布局id
	 * @param context
	 *            自定义视图context
	 * @return NiftyDialog
	 */
	public NiftyDialog withCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		// Existing children are removed first, so the container holds only the latest custom view.
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(customView);
		return this;
	}

	/**
	 * 设置弹出框自定义视图
	 *
	 * @param view
	 *            自定义视图
	 * @param context
	 *            自定义视图context
	 * @return NiftyDialog
	 */
	public NiftyDialog withCustomView(View view, Context context) {
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(view);
		return this;
	}

	//点击ok后是否消失
    public NiftyDialog withCancle(boolean isCancle){
    	this.isCancle=isCancle;
    	return this;
    }
    
    //隐藏取消按钮
    public NiftyDialog withCancleGone(){
    	txCancle.setVisibility(View.GONE);
    	// The divider is hidden with the Cancel button so the OK button stands alone.
    	ivLine.setVisibility(View.GONE);
    	return this;
    }
    
    //设置按返回键取消时的监听
    public NiftyDialog withCancelListener(OnCancelListener listener){
    	this.listener=listener;
    	return this;
    }
    
    /**
     * 点击外部消失
     */
    public NiftyDialog withCancleTouchOutside(){
    	setCanceledOnTouchOutside(true);
    	return this;
    }
}
