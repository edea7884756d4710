/*
 * Lets the user view and add two sets of house pictures, indoor and huxing, each shown in a
 * two-column grid, and returns both lists to the caller as the activity result. Tapping a picture
 * opens BigPicBrowserActivity on that list, and the list it returns replaces the one shown. Adding
 * a picture goes through a bottom popup, then the image picker, then a size filter, then one
 * upload task per kept path on a single background thread. Each upload compresses the image into a
 * cache file and posts it. On success it appends a Picture with its local path and server URL to
 * the list chosen when the request began. A shared counter of pending uploads hides the progress
 * bar once every upload in the batch has answered.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.base.library.BaseActivity;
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

public class ESFHousePictureActivity extends BaseAppActivity {
    private RecyclerView rv_indoor_pic, rv_huxing_pic;
    private TextView tv_indoor_pics_up, tv_huxing_pics_up;
    /**
     * Request codes: 101 and 102 mark returns from the picture browser, 103 and 104 mark returns
     * from the picker, and onActivityResult routes on them.
     */
    private final int INDOOR_BROWSER_PIC = 101;
    private final int HUXING_BROWSER_PIC = 102;
    private final int INDOOR_UPLOAD_PIC = 103;
    private final int HUXING_UPLOAD_PIC = 104;
    private HousePicAdapter mIndoorAdapter, mHuxingAdapter;
    private SelectPicWindow mSelectWindow;
    private ArrayList<Picture> mIndoorList = new ArrayList<>();
    private ArrayList<Picture> mHuXingList = new ArrayList<>();
    /**
     * Marks which list the current popup and picker choice targets; the two upload labels set it
     * before the popup opens, and it is read when a choice is made and when each upload request
     * starts.
     */
    private boolean isIndoor;
    /**
     * A single worker thread, so the compress-and-post tasks of a batch run one after another in
     * the order they were submitted.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counts the uploads still unanswered in the latest batch; each batch gets a new counter, and
     * every callback outcome decrements it.
     */
    private AtomicInteger pendingUploads;

    /**
     * Both lists go under the keys INDOOR and HUXING, the same keys initData reads and setBackData
     * writes back.
     */
    public static void startActivity(BaseActivity context, ArrayList<Picture> listIndoorPics, ArrayList<Picture> listHuxingPics, int requestcode) {
        Intent intent = new Intent(context, ESFHousePictureActivity.class);
        intent.putParcelableArrayListExtra("INDOOR", listIndoorPics);
        intent.putParcelableArrayListExtra("HUXING", listHuxingPics);
        context.startActivityForResultWithAnima(intent, requestcode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_house_select_picture, LAYOUT_TYPE_HEADER_BACK);
        setTitle("房源图片");
        // initData must run before setData, which hands these exact list objects to the adapters,
        // and initView must run before registListener and setData, which use the views.
        initData();
        initView();
        registListener();
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks from being accepted but lets uploads already in the queue
        // finish.
        singleThreadExecutor.shutdown();
    }

    private void initData() {
        Intent mIntent = getIntent();
        // Replaces the empty lists from the field initialisers with the ones passed in; later
        // in-place changes to these objects show up in the adapters.
        mIndoorList = mIntent.getParcelableArrayListExtra("INDOOR");
        mHuXingList = mIntent.getParcelableArrayListExtra("HUXING");
    }

    private void initView() {
        rv_indoor_pic = findViewById(R.id.rv_indoor_pic);
        rv_huxing_pic = findViewById(R.id.rv_huxing_pic);
        tv_indoor_pics_up = findViewById(R.id.tv_indoor_pics_up);
        tv_huxing_pics_up = findViewById(R.id.tv_huxing_pics_up);
    }

    private void registListener() {
        tv_indoor_pics_up.setOnClickListener(listener);
        tv_huxing_pics_up.setOnClickListener(listener);
    }

    private void setData() {
        // A two-column grid whose own vertical scrolling is turned off.
        GridLayoutManager indoorManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_indoor_pic.setLayoutManager(indoorManager);
        mIndoorAdapter = new HousePicAdapter(this, mIndoorList);
        mIndoorAdapter.setOnItemClickListener(new HousePicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The browser gets the whole list and the tapped index, and its edited list comes
                // back under INDOOR_BROWSER_PIC.
                BigPicBrowserActivity.startActivity(ESFHousePictureActivity.this, mIndoorList, position, INDOOR_BROWSER_PIC);
            }
        });
        rv_indoor_pic.setAdapter(mIndoorAdapter);
        GridLayoutManager huxingManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_huxing_pic.setLayoutManager(huxingManager);
        mHuxingAdapter = new HousePicAdapter(this, mHuXingList);
        mHuxingAdapter.setOnItemClickListener(new HousePicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BigPicBrowserActivity.startActivity(ESFHousePictureActivity.this, mHuXingList, position, HUXING_BROWSER_PIC);
            }
        });
        rv_huxing_pic.setAdapter(mHuxingAdapter);
    }

    /**
     * The two upload labels and the three popup buttons all use this listener, since show passes
     * this same listener to SelectPicWindow.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_indoor_pics_up:
                    // Indoor may add only while the total is under 24 and indoor is not yet 23.
                    // With indoor 23 and huxing 0 the tap is refused even though one place
                    // remains, so that place stays open for a huxing picture.
                    if (mHuXingList.size() + mIndoorList.size() < 24 && mIndoorList.size() != 23) {
                        isIndoor = true;
                        show();
                    } else {
                        ToastUtil.show("照片上传数量达到上限！");
                    }
                    break;
                case R.id.tv_huxing_pics_up:
                    // Huxing stops at 21 as well as at a total of 24, leaving at least 3 places
                    // for indoor; with huxing 21 and indoor 0 the limit toast shows.
                    if (mHuXingList.size() + mIndoorList.size() < 24 && mHuXingList.size() != 21) {
                        isIndoor = false;
                        show();
                    } else {
                        ToastUtil.show("照片上传数量达到上限！");
                    }
                    break;
                case R.id.btn_cs_take_photo:
                    // The popup is closed before the picker opens, whichever choice was made.
                    mSelectWindow.dismiss();
                    if (isIndoor) {
                        // The camera path passes 0 as maxNum.
                        selectPIc("拍照", 0, INDOOR_UPLOAD_PIC);
                    } else {
                        selectPIc("拍照", 0, HUXING_UPLOAD_PIC);
                    }
                    break;
                case R.id.btn_cs_pick_video:
                    mSelectWindow.dismiss();
                    if (isIndoor) {
                        if (mHuXingList.size() == 0) {
                            // With no huxing pictures the cap is what is left of 23, keeping a
                            // place for one. Otherwise it is what is left of 24, so indoor 5 and
                            // huxing 4 allow 15 more.
                            selectPIc("相册", 23 - mIndoorList.size(), INDOOR_UPLOAD_PIC);
                        } else {
                            selectPIc("相册", 24 - mIndoorList.size() - mHuXingList.size(), INDOOR_UPLOAD_PIC);
                        }
                    } else {
                        if (mIndoorList.size() < 3) {
                            // With fewer than 3 indoor pictures the cap is 21 minus huxing,
                            // keeping places for 3 indoor, so huxing 15 allows 6. Otherwise it is
                            // 24 minus the total.
                            selectPIc("相册", 21 - mHuXingList.size(), HUXING_UPLOAD_PIC);
                        } else {
                            selectPIc("相册", 24 - mHuXingList.size() - mIndoorList.size(), HUXING_UPLOAD_PIC);
                        }
                    }
                    break;
                case R.id.btn_cs_cancel:
                    mSelectWindow.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored here, but super still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            List<String> mPathList;
            switch (requestCode) {
                case HUXING_BROWSER_PIC:
                    ArrayList<Picture> huxingPics = data.getParcelableArrayListExtra("PIC_LIST");
                    mHuXingList.clear();
                    // The list is cleared and refilled in place rather than reassigned, so the
                    // adapter keeps pointing at the same list object.
                    mHuXingList.addAll(huxingPics);
                    mHuxingAdapter.notifyDataSetChanged();
                    break;
                case INDOOR_BROWSER_PIC:
                    ArrayList<Picture> indoorPics = data.getParcelableArrayListExtra("PIC_LIST");
                    mIndoorList.clear();
                    mIndoorList.addAll(indoorPics);
                    mIndoorAdapter.notifyDataSetChanged();
                    break;
                case HUXING_UPLOAD_PIC:

                    mPathList = data.getStringArrayListExtra("result");
                    ArrayList<String> huxingPaths = new ArrayList<>();
                    for (String path : mPathList) {
                        int[] wh = ImageUtil.getBitmapHW(path);
                        // Keeps only images whose first returned dimension is at least 530 and
                        // second at least 700. A reading of 600 first and 500 second is dropped,
                        // and one toast shows for each dropped image.
                        if (wh[1] < 700 || wh[0] < 530) {
                            ToastUtil.show("已过滤不符合规范的图片");
                        } else {
                            huxingPaths.add(path);
                        }
                    }
                    // When every image is dropped, nothing is uploaded and the progress bar is not
                    // shown.
                    if (huxingPaths.size() > 0) {
                        showBar();
                        // The counter is set to the batch size before any task is queued, so the
                        // callbacks count down from it; three kept paths start it at 3.
                        pendingUploads = new AtomicInteger(huxingPaths.size());
                        for (final String path : huxingPaths) {
                            // Each kept path becomes its own task on the single worker thread.
                            singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    upLoadPic(path);
                                }
                            });
                        }
                    }
                    break;
                case INDOOR_UPLOAD_PIC:
                    mPathList = data.getStringArrayListExtra("result");
                    ArrayList<String> indoorPaths = new ArrayList<>();
                    for (String path : mPathList) {
                        int[] wh = ImageUtil.getBitmapHW(path);
                        // The same size rule as in the huxing case, applied to indoor picks.
                        if (wh[1] < 700 || wh[0] < 530) {
                            ToastUtil.show("已过滤不符合规范的图片");
                        } else {
                            indoorPaths.add(path);
                        }
                    }
                    if (indoorPaths.size() > 0) {
                        showBar();
                        pendingUploads = new AtomicInteger(indoorPaths.size());
                        for (final String path : indoorPaths) {
                            singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    upLoadPic(path);
                                }
                            });
                        }
                    }
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void show() {
        if (mSelectWindow == null) {
            // Built once with three buttons and reused on later taps.
            mSelectWindow = new SelectPicWindow(this, 3, listener, "拍照", "从相册上传", "取消");
        }
        // Shown at the bottom centre of the view with id rootview.
        mSelectWindow.showAtLocation((View) findViewById(R.id.rootview),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * towhere is passed through to the picker. maxNum caps how many images can be selected, and
     * the camera option passes 0.
     */
    public void selectPIc(String towhere, int maxNum, int requestCode) {
        // Multi-select with no crop step and no camera tile; the selection count is capped by
        // maxNum.
        ImgSelConfig config = new ImgSelConfig.Builder(this)
                .multiSelect(true)
                .maxNum(maxNum)
                .needCrop(false)
                .needCamera(false)
                .build();
        ImgSelActivity.startActivity(this, config, requestCode, towhere);
    }

    public void upLoadPic(final String path) {
        // Each upload writes its compressed copy to a fresh cache file, and that file, not the
        // picked original, is posted and recorded as localPath.
        final File tempFile = CameraUtil.createCacheImage(this);
        try {
            ImageUtil.compressPicForUpload(tempFile, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.postFile(API.uploadPicture(tempFile)).execute(new GsonCallback<PicUrl>() {
            boolean indoor;
            Picture picture;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                picture = new Picture();
                picture.localPath = tempFile.getPath();
                // isIndoor is copied when the request starts, so the target list for this picture
                // is fixed then rather than when the response arrives.
                indoor = isIndoor;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Each of the three outcomes, network error, server error or success, counts down
                // once, so the bar hides after the last answer of the batch whichever way it went.
                pendingUploads.getAndDecrement();
                if (pendingUploads.get() == 0) {
                    dismissBar();
                }
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR) + "，部分图片出现问题添加失败");
            }

            @Override
            public void onError(int ret, int code, String name) {
                pendingUploads.getAndDecrement();
                if (pendingUploads.get() == 0) {
                    dismissBar();
                }
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(PicUrl response) {
                pendingUploads.getAndDecrement();
                if (pendingUploads.get() == 0) {
                    dismissBar();
                }
                picture.netUrl = response.url;
                // Both lists are changed under the class lock, which every upload callback of this
                // activity shares.
                synchronized (ESFHousePictureActivity.class) {
                    if (indoor) {
                        mIndoorList.add(picture);
                        mIndoorAdapter.notifyDataSetChanged();
                    } else {
                        mHuXingList.add(picture);
                        mHuxingAdapter.notifyDataSetChanged();
                    }
                }


            }
        });
    }

    @Override
    protected void handleHeaderBack() {
        // The result is set before the header back finishes the activity, so the caller receives
        // both lists.
        setBackData();
        super.handleHeaderBack();
    }

    @Override
    public void onBackPressed() {
        setBackData();
        super.onBackPressed();
    }

    public void setBackData() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("INDOOR", mIndoorList);
        intent.putParcelableArrayListExtra("HUXING", mHuXingList);
        // RESULT_OK is returned even when nothing was changed.
        setResult(Activity.RESULT_OK, intent);
    }
}
