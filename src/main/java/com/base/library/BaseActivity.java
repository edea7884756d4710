/*
 * Base activity that builds the screen either from a plain layout or wrapped in a BaseLayout
 * header, and routes header clicks through its own onClick to handlers that subclasses can
 * override. Starting another activity and going back use fixed slide animation pairs: left for
 * opening and right for closing. One NiftyProgressBar at a time is kept in progressBar; showing a
 * new one closes the old one, and a user cancel calls stopHandle. The activity is registered on
 * the default EventBus from onCreate to onDestroy, and finishes itself when a FinishEvent carries
 * the simple class name that registerEvent stored.
 */
package com.base.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.base.library.view.BaseLayout;
import com.base.library.view.NiftyProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *<p>父活动，统一对控件处理和规范</p>
 */

public abstract class BaseActivity extends  FragmentActivity  implements View.OnClickListener{

	/**
	 * Holds the simple name of the runtime subclass, not of BaseActivity.
	 */
	protected String TAG = this.getClass().getSimpleName();
	protected BaseLayout baseLayout;
	protected Context mContext = this;
	/**
	 * Only LAYOUT_TYPE_NORMAL is handled here; any other value, including one not listed, is
	 * passed unchanged to BaseLayout.
	 */
	protected static final int LAYOUT_TYPE_HEADER = 1;
	protected static final int LAYOUT_TYPE_HEADER_PROGRESS = 3;
	protected static final int LAYOUT_TYPE_PROGRESS = 2;
	protected static final int LAYOUT_TYPE_NORMAL = 4;
	protected static final int LAYOUT_TYPE_HEADER_BACK = 0;
	protected NiftyProgressBar progressBar;
	/**
	 * 设置activity对应的视图资源文件
	 * @param resId 视图资源文件id
	 * @param type 对应的类型，在父activity中已定义，如：LAYOUT_TYPE_HEADER
	 */
    protected void setView(int resId,int type){
    	switch (type) {
		case LAYOUT_TYPE_NORMAL:
			setContentView(resId);
			break;
		default:
			baseLayout = new BaseLayout(this, resId, type);
			setContentView(baseLayout);
			break;
		}
    	// With LAYOUT_TYPE_NORMAL on a first call, baseLayout stays null, so no header listeners
    	// are set and findViewById falls back to the framework lookup.
    	if(baseLayout != null){//获取到对应控件，设置点击监听
    		if(baseLayout.tv_header != null){
    			baseLayout.tv_header.setOnClickListener(this);
    		}
    		if(baseLayout.tv_header_right != null){
    			baseLayout.tv_header_right.setOnClickListener(this);
    		}
    		if(baseLayout.iv_back != null){
    			baseLayout.iv_back.setOnClickListener(this);
    		}
    		if(baseLayout.iv_header_rightImg != null){
    			baseLayout.iv_header_rightImg.setOnClickListener(this);
    		}
    	}
    }
    
    @Override
    public void onClick(View view) {
    	// tv_header is given this listener but matches no branch, so its clicks do nothing unless
    	// a subclass overrides onClick.
    	int id = view.getId();
    	if(id == R.id.iv_back){
    		handleHeaderBack();
    	}else if(id == R.id.tv_header_right){
    		handleHeaderRightBtn();
    	}else if(id == R.id.iv_header_rightImg){
    		handleHeaderRightImg();
    	}
    }
    
    protected void handleHeaderRightImg() {
	
	}
     
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int resId){
    	// The generic cast lets callers skip casting; if the view has a different type, the
    	// ClassCastException is thrown at the caller's assignment.
    	return (T) (baseLayout != null ? baseLayout.findViewById(resId) : super.findViewById(resId));
    }
    /**设置标题
     * @param headertext
     */
    protected void setTitle(String headertext){
    	// These header setters use baseLayout directly, so they need an earlier setView with a
    	// type other than LAYOUT_TYPE_NORMAL.
    	baseLayout.setTitle(headertext);
    }
    
    protected void setTitleAndButton(String headertext,String righttext){
    	baseLayout.setTitleAndButton(headertext, righttext);
    }
    protected void setTitleAndImage(String headertext,int rightImgId){
    	baseLayout.setTitleAndImage(headertext, rightImgId);
    }
    protected void setRightImage(int imgId){
    	baseLayout.setRightImage(imgId);
    }
    protected void setRightText(String text){
    	baseLayout.setRightText(text);
    }
    
	protected void handleHeaderBack() {
		finish();
		// The transition is set right after finish so it applies to this close; onBackPressed uses
		// the same right-slide pair.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void handleHeaderRightBtn(){
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void startActivityForResultWithAnima(Intent intent,int requestCode){
		// A null parentActivity makes the three-argument form start from this activity.
		startActivityForResultWithAnima(intent, requestCode,null);
	}
	public void startActivityWithAnima(Intent intent){
		startActivityWithAnima(intent, null);
	}
	/**
	 * 启动有打开动画的另一个activity
	 * @param intent intent
	 * @param requestCode 请求码（为负数则不带返回结果）
	 * @param parentActivity 当前activity（若传null，则用this）
	 */
	public void startActivityForResultWithAnima(Intent intent,int requestCode,Activity parentActivity){
		// A null intent is ignored and nothing starts.
		if(intent != null){
			if(parentActivity != null){
				// Starting from parentActivity means the result goes to that activity's
				// onActivityResult, and the animation is applied to its transition.
				parentActivity.startActivityForResult(intent, requestCode);
				parentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				startActivityForResult(intent, requestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	public void startActivityWithAnima(Intent intent,Activity parentActivity){
		if(intent != null){
			if(parentActivity != null){
				parentActivity.startActivity(intent);
				parentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	public void showBar(){
		showProgressBar(null, true);
	}
	
	public void showBar(boolean enforceFinish){
		showProgressBar(null, enforceFinish);
	}
	
	public void showBarWithMsg(String msg){
		showProgressBar(msg, true);
	}
	
	/**
	 * Closes any bar already showing, then builds a fresh one. enforceFinish true leaves
	 * NiftyProgressBar's default cancelable setting; false makes the bar non-cancelable. A cancel
	 * calls stopHandle.
	 */
	private void showProgressBar(String msg, boolean enforceFinish) {
		if (!isFinishing()) {
			dismissBar();
			progressBar = NiftyProgressBar.newInstance(this);
			if (!enforceFinish) {
				progressBar.setCancelable(enforceFinish);
			}
			if (progressBar != null && !progressBar.isShowing()) {
				progressBar.show();
				progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						stopHandle();
					}
				});
			}
		}
	}
	
	//进度条被取消时回调
	public void stopHandle(){
		
	}
	
	/**
	 * 关闭进度条
	 */
	public void dismissBar() {
		// progressBar keeps its reference after dismissing; showProgressBar replaces it on the
		// next call.
		if(!isFinishing() && progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration in onCreate pairs with unregister in onDestroy. onMessageEvent gives every
		// subclass a @Subscribe method for EventBus to find.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		// dismissBar skips finishing activities, so a bar still showing is closed here.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
    
	private String clsName ="";
    /** 注册finish事件用
     * @param cls
     */
    public void registerEvent(Class cls) {
		// Only the simple name is stored, so two different classes that share a simple name both
		// react to the same FinishEvent.
		clsName = cls.getSimpleName();
	}
    /**
     * ThreadMode.MAIN delivers the event on the main thread, so finish runs there whichever thread
     * posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent evt){
    	if(evt.clsName.equals(clsName)){
    	   finish();
    	}
    }
}
