/*
 * Shows a list of pictures full screen as horizontal pages, starting at a given position, and lets
 * the user delete the one in view. A PagerSnapHelper on a horizontal LinearLayoutManager makes the
 * RecyclerView page one picture at a time. BigPicAdapter is given the same mPicList that delete
 * removes from. Both exit paths set RESULT_OK with the remaining list under PIC_LIST, so the
 * caller can replace its own list, and deleting the last picture closes the screen.
 */
package com.prilavia.agent.view.house;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.model.Picture;
import com.prilavia.agent.view.adapter.BigPicAdapter;
import com.base.library.BaseActivity;

import java.util.ArrayList;

public class BigPicBrowserActivity extends BaseAppActivity {

    private RecyclerView rv_big_pic;

    private ImageView iv_back;

    private LinearLayoutManager mLinearManager;
    private PagerSnapHelper snapHelper;

    private BigPicAdapter mRvAdapter;

    /**
     * Edited in place by delete after onCreate and returned to the caller in the result.
     */
    private ArrayList<Picture> mPicList;

    /**
     * Page to open on, 0 if the caller gave none.
     */
    private int mPos;
    private TextView tv_delete;

    /**
     * The "Position" and "PIC_LIST" keys must match what onCreate reads; the result comes back
     * under requestCode.
     */
    public static void startActivity(BaseActivity activity, ArrayList<Picture> mPicList, int pos, int requestCode) {

        Intent intent = new Intent();
        intent.setClass(activity, BigPicBrowserActivity.class);
        intent.putExtra("Position", pos);
        intent.putParcelableArrayListExtra("PIC_LIST", mPicList);
        activity.startActivityForResultWithAnima(intent,requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_big_pic, LAYOUT_TYPE_NORMAL);

        Intent intent = getIntent();

        mPicList = intent.getParcelableArrayListExtra("PIC_LIST");
        mPos = intent.getIntExtra("Position", 0);

        initView();
        initListener();
    }

    private void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHeaderBack();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picture being shown is the one the pager snaps to, even while a swipe settles.
                int p = mLinearManager.getPosition(snapHelper.findSnapView(mLinearManager));

                mPicList.remove(p);

                // With nothing left to show, the screen closes at once and returns the empty list.
                if (mPicList.size() == 0) {
                    handleHeaderBack();
                } else {
                    mRvAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        rv_big_pic = (RecyclerView) findViewById(R.id.rv_big_pic);

        mLinearManager = new LinearLayoutManager(this);
        mLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLinearManager.setReverseLayout(false);
        rv_big_pic.setLayoutManager(mLinearManager);

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rv_big_pic);

        mRvAdapter = new BigPicAdapter(this, mPicList);
        rv_big_pic.setAdapter(mRvAdapter);
        // Jumps to the starting page; the snap helper keeps later swipes aligned to whole pages.
        mLinearManager.scrollToPosition(mPos);
    }

    @Override
    protected void handleHeaderBack() {
        // setBackData runs first so the result is already set when the base handling closes the
        // screen.
        setBackData();
        super.handleHeaderBack();
    }

    @Override
    public void onBackPressed() {
        setBackData();
        super.onBackPressed();
    }

    /**
     * Both exit paths call this to attach the current list; calling it more than once only
     * replaces the result.
     */
    public void setBackData() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PIC_LIST", mPicList);
        setResult(RESULT_OK, intent);
    }

}
