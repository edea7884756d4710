/*
 * Lets the user view and add the pictures for a listing, shown in a two-column grid. The list
 * arrives in the "PIC_LIST" intent extra and is returned under the same key when the user leaves.
 * Added images come from the photo picker. Each one is checked for size, compressed, uploaded on a
 * single background thread, and appended to the grid once the server returns its URL. A shared
 * counter keeps the progress bar up until every upload in a batch has reported success or failure.
 */
package com.prilavia.agent.view.house;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.Picture;
import com.prilavia.agent.model.my.PicUrl;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.adapter.HousePicAdapter;
import com.base.library.view.SelectPicWindow;
import com.driver.http.callback.GsonCallback;
import com.driver.util.CameraUtil;
import com.driver.util.ImageUtil;
import com.driver.util.ToastUtil;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 功能：房源图片
 */
public class ZFHousePicturesActivity extends BaseAppActivity {
    private TextView tv_zf_upload_pics;
    private RecyclerView rv_house_pic;
    /**
     * Shared between the grid adapter and the upload callbacks. The browser result replaces its
     * contents in place, so the adapter keeps pointing at the same list object.
     */
    private ArrayList<Picture> mPictures = new ArrayList<>();
    private HousePicAdapter mRvAdapter;
    private SelectPicWindow mSelectWindow;
    /**
     * Reset to the batch size before any upload task is queued. Each success or error callback
     * decrements it, and the bar is dismissed when it reaches zero.
     */
    private AtomicInteger pendingUploads;
    private final int PICK_PICS = 886;
    private final int BROWSER_PIC = 887;
    /**
     * Having one worker thread means compression and upload calls run one after another, in the
     * order the paths were submitted.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_zf_house_pics, LAYOUT_TYPE_HEADER_BACK);
        setTitle("房源图片");
        initData();
        initView();
        registListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once shut down, the executor accepts no new tasks.
        singleThreadExecutor.shutdown();
    }

    private void initData() {
        mPictures = getIntent().getParcelableArrayListExtra("PIC_LIST");
    }

    private void initView() {
        tv_zf_upload_pics = (TextView) findViewById(R.id.tv_zf_upload_pics);
        rv_house_pic = (RecyclerView) findViewById(R.id.rv_house_pic);

        // Two columns with vertical scrolling turned off, so the grid itself never scrolls.
        GridLayoutManager manager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_house_pic.setLayoutManager(manager);
        mRvAdapter = new HousePicAdapter(this, mPictures);
        mRvAdapter.setOnItemClickListener(new HousePicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 浏览大图界面
                BigPicBrowserActivity.startActivity(ZFHousePicturesActivity.this, mPictures, position, BROWSER_PIC);
            }
        });
        rv_house_pic.setAdapter(mRvAdapter);
    }

    private void registListener() {
        tv_zf_upload_pics.setOnClickListener(listener);
    }


    /**
     * Handles both the upload button and the buttons inside the selection window. The same
     * listener object is passed into the window, so its button clicks land in this switch too.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_zf_upload_pics:
                    // The window is built once, on the first tap, and reused after that.
                    if (mSelectWindow == null) {
                        mSelectWindow = new SelectPicWindow(ZFHousePicturesActivity.this,
                                3,
                                listener,
                                "拍照", "去相册选择", "取消");
                    }
                    // 显示窗口
                    mSelectWindow.showAtLocation((View) ZFHousePicturesActivity.this.findViewById(R.id.zf_pic_rootview),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_cs_take_photo:
                    // Passes 0 as the maximum count and hands the label "拍照" to the picker
                    // unchanged.
                    selectPIc("拍照", 0);
                    mSelectWindow.dismiss();
                    break;
                case R.id.btn_cs_pick_video:
                    // Caps the album selection so the total stays at 24. For example, with 10
                    // pictures already present the picker allows 14 more.
                    selectPIc("相册", 24 - mPictures.size());
                    mSelectWindow.dismiss();
                    break;
                case R.id.btn_cs_cancel:
                    mSelectWindow.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_CANCELED goes on to read extras from data.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {

            case PICK_PICS://选择相册或拍照
                List<String> pathList = data.getStringArrayListExtra("result");
                List<String> tempList = new ArrayList<>();
                for (String path : pathList) {
                    int[] wh = ImageUtil.getBitmapHW(path);
                    // Images are kept only if index 1 of the returned pair is at least 700 and
                    // index 0 is at least 530. For example, {600, 800} passes and {500, 800} is
                    // filtered out with a toast.
                    if (wh[1] < 700 || wh[0] < 530) {
                        ToastUtil.show("已过滤不符合规范的图片");
                    } else {
                        tempList.add(path);
                    }
                }
                if (tempList.size() > 0) {
                    showBar();
                    // The counter must be set before any task is queued, because a callback may
                    // decrement it as soon as the first upload finishes.
                    pendingUploads = new AtomicInteger(tempList.size());
                    for (final String path : tempList) {
                        singleThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                upLoadPic(path);
                            }
                        });
                    }
                }
                break;
            case BROWSER_PIC:
                ArrayList<Picture> temp = data.getParcelableArrayListExtra("PIC_LIST");
                // Clearing and refilling, instead of reassigning, keeps the adapter's list
                // reference valid.
                mPictures.clear();
                mPictures.addAll(temp);
                mRvAdapter.notifyDataSetChanged();
                break;
        }
    }

    public void upLoadPic(String path) {

        // The compressed copy is written to a new cache file, and that file is what gets uploaded.
        // If compression throws, the exception is only printed and the upload still proceeds with
        // tempFile.
        final File tempFile = CameraUtil.createCacheImage(this);

        try {
            ImageUtil.compressPicForUpload(tempFile, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.postFile(API.uploadPicture(tempFile)).execute(new GsonCallback<PicUrl>() {

            // Created in onBefore with the local path of the compressed file. It is added to the
            // list only on success, so failed uploads leave no entry in the grid.
            Picture picture;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                picture = new Picture();
                picture.localPath = tempFile.getPath();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                pendingUploads.getAndDecrement();
                if (pendingUploads.get() == 0)
                    dismissBar();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR) + "，部分图片出现问题添加失败");
            }

            @Override
            public void onError(int ret, int code, String name) {
                pendingUploads.getAndDecrement();
                if (pendingUploads.get() == 0)
                    dismissBar();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(PicUrl response) {
                pendingUploads.getAndDecrement();
                if (pendingUploads.get() == 0)
                    dismissBar();
                // The server URL is stored next to the local path before the picture is appended
                // and the grid refreshed.
                picture.netUrl = response.url;
                synchronized (ZFHousePicturesActivity.this) {
                    mPictures.add(picture);
                    mRvAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * maxNum is the maximum number of images to select. towhere is passed unchanged to ImgSelActivity.
     */
    public void selectPIc(String towhere, int maxNum) {
        // Results come back to onActivityResult under PICK_PICS as a string list in the "result"
        // extra.
        ImgSelConfig config = new ImgSelConfig.Builder(this)
                // 是否多选
                .multiSelect(true)
                // 最大选择图片数量
                .maxNum(maxNum)
                .needCrop(false)
                .needCamera(false)
                .build();
        ImgSelActivity.startActivity(this, config, PICK_PICS, towhere);
    }

    @Override
    protected void handleHeaderBack() {
        // The result is set before the base class handles the back action, so the caller receives
        // the current list.
        setBackData();
        super.handleHeaderBack();
    }

    @Override
    public void onBackPressed() {
        setBackData();
        super.onBackPressed();
    }

    /**
     * Returns RESULT_OK with the whole current list, including pictures added or removed on this
     * screen.
     */
    public void setBackData() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PIC_LIST", mPictures);
        setResult(RESULT_OK, intent);
    }

}
