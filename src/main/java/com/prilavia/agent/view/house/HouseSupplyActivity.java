/*
 * Edits one free-text field for a house listing, chosen by the int extra from. A value of 11 gives
 * the introduction, capped at 200 characters, and 13 gives the title, capped at 25. The starting
 * text comes from the content extra, a length filter enforces the cap, and a counter shows
 * typed/limit as the text changes. Leaving by the hardware back key or the header back button sets
 * a RESULT_OK result with the current text under recommend.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.base.library.view.ContainsEmojiEditText;
import com.driver.util.StringUtil;

public class HouseSupplyActivity extends BaseAppActivity {
	private ContainsEmojiEditText etSupplyIntroduce;//房源介绍输入框
	private final int HOUSE_INTRODUCE = 11;//房源介绍
	private final int HOUSE_TITLE = 13;//房源标题
	private int mFrom;
	private TextView tvCountLimit;//已输入字数/字数上限
	private int mWordLimit;
	private String mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_supply_introduce, LAYOUT_TYPE_HEADER_BACK);
		initData();
		initView();
		registListener();
	}
	
	private void initData(){
		Intent intent = getIntent();
		mContent = intent.getStringExtra("content");
		// For any from value other than 11 or 13, no title is set and mWordLimit stays 0.
		mFrom = intent.getIntExtra("from", 0);
		switch (mFrom) {
		case HOUSE_INTRODUCE:
			setTitle("房源介绍");
			mWordLimit=200;
			break;

		case HOUSE_TITLE:
			setTitle("房源标题");
			mWordLimit=25;
			break;
		default:
			
			break;
		}
	}

	private void initView() {
		etSupplyIntroduce = (ContainsEmojiEditText) findViewById(R.id.et_supply_introduce);
		tvCountLimit = (TextView) findViewById(R.id.tv_count_limit);
		// Applied before setText below, so the filter also cuts over-long starting text down to
		// the limit.
		etSupplyIntroduce.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mWordLimit)});
		if(!StringUtil.isNullOrEmpty(mContent)){
			// The starting text is set before registListener, so the watcher never counts it.
			// Math.min makes this counter match the cut text; for example, a 30-character starting
			// title shows 25/25.
			tvCountLimit.setText(Math.min(mContent.length(), mWordLimit)+ "/" +mWordLimit);
		}else{
			tvCountLimit.setText("0"+ "/" +mWordLimit);
		}
		
		if(!StringUtil.isNullOrEmpty(mContent)){
			etSupplyIntroduce.setText(mContent);
		}
		switch (mFrom) {
		case HOUSE_INTRODUCE:
			etSupplyIntroduce.setHint("补充介绍下房源吧，200字以内。");
			break;
		case HOUSE_TITLE:
			etSupplyIntroduce.setHint("标题体现房源亮点，最少10个字，最多25个字。");
			break;
		default:
			
			break;
		}
	}
	
	private void registListener(){
		
		etSupplyIntroduce.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				int length = content.length();
				// Counts chars as String.length does, the same unit the length filter caps, so the
				// shown count never exceeds mWordLimit.
				tvCountLimit.setText(length+ "/" +mWordLimit);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {   
		      // saveData runs first so the result is already set when super processes the key.
		      saveData();
		 }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void handleHeaderBack() {
		// The result is set before the base class handles the header back.
		saveData();
		super.handleHeaderBack();
	}

	public void saveData() {
				Intent intent = new Intent();
				// The text is returned under the same recommend key for both the title and the
				// introduction.
				intent.putExtra("recommend", etSupplyIntroduce.getText().toString());
				setResult(Activity.RESULT_OK, intent);
	}
	
}
