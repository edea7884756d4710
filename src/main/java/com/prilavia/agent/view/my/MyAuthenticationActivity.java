/*
 * Runs the identity-verification form: the user enters a name, sex and ID number, picks a company
 * and then a store in other screens, and supplies four pictures (head, ID front, ID back, business
 * card) by camera or album. One click listener handles every tap. picSlot remembers which picture
 * is in progress, so onActivityResult, dealPics and the upload callback all route by it, and the
 * head picture takes an extra crop step. Each picture is uploaded as soon as it is ready and only
 * its returned URL is kept, so checkInfoWritten can require every field before commitInfoTask
 * posts them together. getUserInfo loads the server's review state and, depending on it, fills the
 * form and may lock it.
 */
package com.prilavia.agent.view.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.User;
import com.prilavia.agent.model.my.PicUrl;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.TabActivity;
import com.base.library.view.FilletedCornerImageView;
import com.base.library.view.LoadingView;
import com.base.library.view.SelectPicWindow;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.driver.http.callback.GsonCallback;
import com.driver.http.request.RequestCall;
import com.driver.util.CameraUtil;
import com.driver.util.ImageUtil;
import com.driver.util.StringUtil;
import com.driver.util.ToastUtil;
import com.driver.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class MyAuthenticationActivity extends BaseAppActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart by them, so
     * each must differ from the others and from 1006, the code the head-picture crop result
     * arrives with.
     */
    private final int CAMERA_CROP_CODE = 111;
    private final int CAMERA_CODE = 222;
    private final int ALBUM_CODE = 333;
    private final int PICK_PIC_KITKAT = 444;
    private final int PICK_PIC_OLD = 555;
    private final int COMPANY_CODE = 666;
    private final int SHOP_CODE = 777;

    private String businessCard;
    /**
     * IDNo, nickname, companyName and storeName hold the values that commitInfoTask sends;
     * checkInfoWritten, the picker results or fillUserData set them.
     */
    private String IDNo;
    private String idPicFront;
    private String idPicBack;
    private String nickname;
    /**
     * sex holds the code as a string, "1" or "2", while sexText holds the shown label and is read
     * only to check that a choice was made.
     */
    private String sex;
    private String sexText;
    private String companyName;
    private String storeName;

    /**
     * Working image file from CameraUtil.createCacheImage, created anew before each camera or
     * album pick. The camera writes into it and dealPics compresses into it, so it must still
     * exist when the result arrives.
     */
    private File tempFile = null;

    private EditText et_real_name;
    private EditText et_my_idnumber;
    private TextView tv_my_own_company;
    private TextView tv_my_own_shop;
    private TextView tv_my_sex;
    private ImageView iv_head_picture;

    private SelectPicWindow mSelectWindow;
    private Drawable mDrawable;
    private FilletedCornerImageView iv_idcard_frontage;
    private FilletedCornerImageView iv_idcard_reverse;
    private FilletedCornerImageView iv_my_calling_card;
    private OptionsPickerView mSexOption;
    private ArrayList<String> mSexList;

    /**
     * Value of the "from" extra; "1" makes both a successful submit and Back open TabActivity at
     * tab 0 before finishing.
     */
    private String from;
    private TextView bt_commit_info;

    /**
     * Uploaded picture URLs start empty, so checkInfoWritten treats them as missing until
     * uploadPicture or fillUserData sets them.
     */
    private String mHeadPicUrl = "";
    private String mIdCardFrontageUrl = "";
    private String mIdCardReverseUrl = "";
    private String mCallingCardUrl = "";
    private TextView tv_reason;
    /**
     * companyId starts empty, and the store row refuses to open while it equals "", so a company
     * must be chosen first.
     */
    private String companyId = "";
    private String mShopId = "";
    private LoadingView mLoadingView;
    /**
     * Holds only the profile request from getUserInfo, so onDestroy can cancel it.
     */
    private RequestCall mCall;

    /**
     * Opens this screen with the given type as the "from" extra and a slide-in transition; pass
     * "1" to have submit and Back return to TabActivity.
     */
    public static void startActivity(Activity context, String type) {
        Intent i = new Intent();
        i.putExtra("from", type);
        i.setClass(context, MyAuthenticationActivity.class);
        context.startActivity(i);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // registListener and before mLoadingView is used below.
        setView(R.layout.activity_my_authentication, LAYOUT_TYPE_HEADER_BACK);
        setTitle("身份认证");
        initData();
        initView();
        registListener();
        // Starts in the loading state; getUserInfo's callbacks later dismiss it or switch it to
        // error.
        mLoadingView.showLoading();
    }

    private void initData() {
        mSexList = new ArrayList<>();
        mSexList.add("男");
        mSexList.add("女");

        // The chooser's buttons report to mClickListener, the same listener as the form, so its
        // btn_cs_* cases handle the camera, album and cancel choices.
        mSelectWindow = new SelectPicWindow(this, 3, mClickListener, "拍照", "去相册选择", "取消");
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
    }

    private void initView() {
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_my_idnumber = (EditText) findViewById(R.id.et_my_idnumber);
        tv_my_own_company = (TextView) findViewById(R.id.tv_my_own_company);
        tv_my_own_shop = (TextView) findViewById(R.id.tv_my_own_shop);
        tv_my_sex = (TextView) findViewById(R.id.tv_my_sex);
        bt_commit_info = (TextView) findViewById(R.id.bt_commit_info);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        iv_head_picture = (ImageView) findViewById(R.id.iv_head_picture);
        iv_my_calling_card = (FilletedCornerImageView) findViewById(R.id.iv_my_calling_card);
        iv_idcard_frontage = (FilletedCornerImageView) findViewById(R.id.iv_idcard_frontage);
        iv_idcard_reverse = (FilletedCornerImageView) findViewById(R.id.iv_idcard_reverse);

        // The loading view's refresh callback reloads the profile through getUserInfo.
        mLoadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfo();
            }
        });
    }

    private void registListener() {
        tv_my_own_company.setOnClickListener(mClickListener);
        tv_my_own_shop.setOnClickListener(mClickListener);
        tv_my_sex.setOnClickListener(mClickListener);
        iv_head_picture.setOnClickListener(mClickListener);
        iv_idcard_frontage.setOnClickListener(mClickListener);
        iv_idcard_reverse.setOnClickListener(mClickListener);
        bt_commit_info.setOnClickListener(mClickListener);
        iv_my_calling_card.setOnClickListener(mClickListener);
        // Limits the name field to six characters that pass the Chinese-name check; see
        // InputChineseFilter.
        et_real_name.setFilters(new InputFilter[]{new InputChineseFilter(6)});
    }

    /**
     * One listener for all form views and the chooser buttons, switching on the view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_my_sex:
                    Utils.hideSoftKeyBoard(MyAuthenticationActivity.this);
                    // The sex picker is built once and reused on later taps.
                    if (mSexOption == null) {
                        mSexOption = new OptionsPickerView.Builder(MyAuthenticationActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                                tv_my_sex.setText(mSexList.get(options1));
                                // Stores the 1-based index as the sex code: 男 at index 0 gives "1"
                                // and 女 at index 1 gives "2", matching how fillUserData maps codes
                                // back to labels.
                                sex = (options1 + 1) + "";
                            }
                        }).build();
                        mSexOption.setNPicker(mSexList, null, null, null);
                    }
                    mSexOption.show();
                    break;
                case R.id.tv_my_own_company:
                    Intent intent = new Intent(MyAuthenticationActivity.this, MyOwnCompanyActivity.class);
                    // The chosen company comes back under COMPANY_CODE with COMPANYID and
                    // COMPANYNAME extras.
                    startActivityForResultWithAnima(intent, COMPANY_CODE);
                    break;
                case R.id.tv_my_own_shop:
                    //拉起选择店铺界面，将选定的店铺名字放在这里
                    if("".equals(companyId)){
                        ToastUtil.show("请先选择公司");
                    }else {
                        Intent shopIntent = new Intent(MyAuthenticationActivity.this, MyOwnShopActivity.class);
                        // Passes the company so the store screen can list its stores; the choice
                        // returns under SHOP_CODE.
                        shopIntent.putExtra("COMPANYID",companyId);
                        startActivityForResultWithAnima(shopIntent, SHOP_CODE);
                    }
                    break;
                case R.id.iv_head_picture:
                    // picSlot tells later steps which picture is being set: 1 head, 2 ID front, 3
                    // ID back, 4 business card. It keeps that value until the next picture tap.
                    picSlot = 1;
                    showPopWindow();
                    break;
                case R.id.iv_my_calling_card:
                    picSlot = 4;
                    showPopWindow();
                    break;
                case R.id.iv_idcard_frontage:
                    //拍照,或者是去相册选择
                    picSlot = 2;
                    showPopWindow();
                    break;
                case R.id.iv_idcard_reverse:
                    picSlot = 3;
                    showPopWindow();
                    break;
                case R.id.bt_commit_info:
                    checkInfoWritten();
                    break;
                case R.id.btn_cs_take_photo:
                    mSelectWindow.dismiss();
                    // The camera writes the full-size photo into tempFile through EXTRA_OUTPUT, so
                    // the CAMERA_CODE result reads it from there rather than from the returned
                    // intent.
                    tempFile = CameraUtil.createCacheImage(MyAuthenticationActivity.this);
                    if (tempFile == null) {
                        ToastUtil.show("sd卡不可用");
                        return;
                    }
                    try {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri authorityUri = Uri.fromFile(tempFile);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, authorityUri);
                        startActivityForResult(captureIntent, CAMERA_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.btn_cs_pick_video:
                    mSelectWindow.dismiss();
                    // An album pick still needs tempFile, because dealPics compresses the chosen
                    // image into it; if it cannot be created, the pick is dropped without a
                    // message.
                    tempFile = CameraUtil.createCacheImage(MyAuthenticationActivity.this);
                    if (tempFile == null) {
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  //如果当前是4.4及以上系统
                    {
                        // ACTION_PICK on the external image store returns a media URI, which
                        // onActivityResult turns into a file path with CameraUtil.getAlbumPath, as
                        // it does for the older chooser.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(pickIntent, PICK_PIC_KITKAT);
                    } else     //如果当前版本 < 4.4
                    {
                        Intent pickIntent = new Intent();
                        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                        pickIntent.setType("image/*");
                        Intent chooser = Intent.createChooser(pickIntent, null);
                        startActivityForResult(chooser, PICK_PIC_OLD);

                    }

                    break;
                case R.id.btn_cs_cancel:
                    mSelectWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CODE:
                    if (resultCode != RESULT_CANCELED) {
                        // The camera returns no path of its own; the photo is the file that was
                        // given as EXTRA_OUTPUT.
                        dealPics(tempFile.getPath());
                    }
                    break;
                case PICK_PIC_KITKAT:
                case PICK_PIC_OLD:
                    if (data != null) {
                        Uri albumUri = data.getData();  //返回Uri对象
                        // Resolves the picked content URI to a file path; dealPics then compresses
                        // from it.
                        String path = CameraUtil.getAlbumPath(MyAuthenticationActivity.this, albumUri);
                        dealPics(path);
                    }
                    break;
                case COMPANY_CODE:
                    // The returned id feeds the store screen's COMPANYID extra and the submitted
                    // companyId.
                    companyId = data.getStringExtra("COMPANYID");
                    String tempCompanyName = data.getStringExtra("COMPANYNAME");
                    // Choosing a different company clears the store, because a store belongs to
                    // one company. With mShopId and storeName now null, checkInfoWritten makes the
                    // user choose a store again. On the first choice, companyName is still null
                    // and nothing is cleared.
                    if(companyName != null && !tempCompanyName.equals(companyName)){
                        tv_my_own_shop.setText("");
                        mShopId = null;
                        storeName = null;
                    }
                    companyName = tempCompanyName;
                    tv_my_own_company.setText(companyName);
                    break;
                case SHOP_CODE:
                    // Store id and name go straight into the fields that checkInfoWritten checks
                    // and commitInfoTask sends.
                    mShopId = data.getStringExtra("SHOPID");
                    storeName = data.getStringExtra("SHOPNAME");
                    tv_my_own_shop.setText(storeName);
                    break;
                case 1006:
                    String picPath = null;
                    // Before KitKat the crop result may carry a URI that is resolved directly.
                    // Otherwise the cropped bitmap arrives in the "data" extra, is inserted into
                    // the media store to get a URI, and that URI is resolved to a path. Any
                    // exception on that route leaves picPath null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && data.getData() != null) {
                        Uri uri = data.getData();
                        picPath = CameraUtil.getAlbumPath(mContext, uri);
                    } else {
                        try {
                            Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                            picPath = CameraUtil.getAlbumPath(mContext, uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A crop that brought back no picture leaves the head picture as it was.
                    if (picPath != null) {
                        Glide.with(this).load(picPath).into(iv_head_picture);
                        setBackDrawable(iv_head_picture);
                        // Unlike the other slots, the head picture is uploaded here, from the
                        // cropped file, and not from dealPics.
                        uploadPicture(new File(picPath));
                    }
                    // tempFile is deleted once the crop result has been handled, whether or not a
                    // picture came back.
                    tempFile.delete();
                    break;
            }
        }
    }

    public void uploadPicture(File file) {
        // Posts the file and, on success, stores the returned URL for the current slot. The
        // progress bar shown in onBefore is dismissed on each of the three outcomes.
        HttpUtil.postFile(API.uploadPicture(file)).execute(new GsonCallback<PicUrl>() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showBar();
            }

            // Request failed with no server answer: shows the general network error text.
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            // Server reported an error: its code is mapped to a message through API.getErrorMsg.
            @Override
            public void onError(int ret, int code, String msg) {
                dismissBar();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(PicUrl response) {
                dismissBar();
                // Sends the returned URL to the field for picSlot's current value. For the head
                // picture this is still 1 after the crop round-trip, so the result lands in
                // mHeadPicUrl.
                switch (picSlot) {
                    case 1:
                        mHeadPicUrl = response.url;
                        break;
                    case 2:
                        mIdCardFrontageUrl = response.url;

                        break;
                    case 3:
                        mIdCardReverseUrl = response.url;

                        break;
                    case 4:
                        mCallingCardUrl = response.url;
                        break;
                }
            }

        });
    }

    /**
     * Input filter for the name field that applies the Chinese-name check and a cap of mMax
     * characters. Returning "" rejects the edit; returning null keeps it as typed.
     */
    class InputChineseFilter implements InputFilter {
        private final int mMax;

        public InputChineseFilter(int max) {
            super();
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // remove the string out of range
            CharSequence res = null;
            // Number of characters being inserted.
            int newSize = end - start;
            // The whole inserted text goes to StringUtil.checkNameChese at once, so if it fails,
            // the entire insertion is rejected with a toast, not just part of it.
            if (!StringUtil.checkNameChese(source.toString())) {
                ToastUtil.show("姓名必须为中文");
                return "";
            }
            // Length the field will have without the new text: the current length minus the range
            // being replaced. For example, with 6 characters and 2 of them selected for
            // replacement, destSize is 4.
            int destSize = dest.length() - (dend - dstart);
            // Already at the cap, so nothing more can go in.
            if (destSize >= mMax) {
                return "";
            }
            // Keeps only as much of the insertion as still fits, counting a replaced range as
            // free. For example, with mMax 6 and 4 characters already present, pasting 3 keeps
            // the first 2.
            if ((newSize + destSize) > mMax) {
                int subNewSize = mMax - destSize;
                return source.subSequence(start, start + subNewSize);
            }
            // res is still null here, which tells Android to accept the insertion unchanged.
            return res;
        }
    }

    /**
     * Reads the text fields into the members that commitInfoTask sends and checks each required
     * value in a fixed order. It stops at the first missing one with a toast and submits only when
     * all of them pass.
     */
    public void checkInfoWritten() {
        nickname = et_real_name.getText().toString();
        if (StringUtil.isNullOrEmpty(nickname)) {
            ToastUtil.show("姓名不能为空");
            return;
        }
        sexText = tv_my_sex.getText().toString();
        if (StringUtil.isNullOrEmpty(sexText)) {
            ToastUtil.show("请选择性别");
            return;
        }
        IDNo = et_my_idnumber.getText().toString();
        // The empty check comes first, so an empty field gets the enter-number message, not the
        // format error.
        if (StringUtil.isNullOrEmpty(IDNo)) {
            ToastUtil.show("请输入身份证号码");
            return;
        } else if (!StringUtil.validateIDcard(IDNo)) {
            ToastUtil.show("身份证号码格式错误");
            return;
        }
        // Company and store are checked through their names, not their ids.
        if (StringUtil.isNullOrEmpty(companyName)) {
            ToastUtil.show("请选择所属公司");
            return;
        }
        if (StringUtil.isNullOrEmpty(storeName)) {
            ToastUtil.show("请选择所属门店");
            return;
        }
        // Picture URLs are set only by a successful upload or by fillUserData, so a picture that
        // is shown but still uploading, or whose upload failed, does not count.
        if (StringUtil.isNullOrEmpty(mHeadPicUrl)) {
            ToastUtil.show("请上传头像");
            return;
        }
        if (StringUtil.isNullOrEmpty(mIdCardFrontageUrl)) {
            ToastUtil.show("请上传身份证正面");
            return;
        }
        if (StringUtil.isNullOrEmpty(mIdCardReverseUrl)) {
            ToastUtil.show("请上传身份证反面");
            return;
        }
        if (StringUtil.isNullOrEmpty(mCallingCardUrl)) {
            ToastUtil.show("请上传名片");
            return;
        }
        commitInfoTask();
    }

    /**
     * Compresses the picked or captured image at path into tempFile, so later steps always use
     * tempFile. The head picture goes to cropping first and is uploaded from the crop result
     * (request 1006). The other three slots are shown and uploaded right away. A picture that
     * cannot be compressed is neither shown nor uploaded.
     */
    public void dealPics(String path) {
        try {
            ImageUtil.compressBigPicForUpload(tempFile, path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (picSlot == 1) {
            // The head picture is sent to CameraUtil.getImageClipIntent with tempFile as input;
            // the flag passed differs only by whether the system is KitKat or later.
            Uri tempUri = Uri.fromFile(tempFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                CameraUtil.getImageClipIntent(tempUri, this, true);
            } else {
                CameraUtil.getImageClipIntent(tempUri, this, false);
            }
        } else if (picSlot == 2) {
            Glide.with(this).load(tempFile).into(iv_idcard_frontage);
            // mDrawable is a rounded-corner background loaded once and shared by all picture
            // views, as in setBackDrawable.
            if (mDrawable == null) {
                mDrawable = getResources().getDrawable(R.drawable.shape_round_corner);
            }
            iv_idcard_frontage.setBackgroundDrawable(mDrawable);
        } else if (picSlot == 3) {
            Glide.with(this).load(tempFile).into(iv_idcard_reverse);
            if (mDrawable == null) {
                mDrawable = getResources().getDrawable(R.drawable.shape_round_corner);
            }
            iv_idcard_reverse.setBackgroundDrawable(mDrawable);
        } else if (picSlot == 4) {
            Glide.with(this).load(tempFile).into(iv_my_calling_card);
            if (mDrawable == null) {
                mDrawable = getResources().getDrawable(R.drawable.shape_round_corner);
            }
            iv_my_calling_card.setBackgroundDrawable(mDrawable);
        }
        // Slot 1 is left out because its upload waits for the crop.
        if (picSlot == 2 || picSlot == 3 || picSlot == 4) {
            uploadPicture(tempFile);
        }
    }

    /**
     * Which picture the current camera or album flow belongs to. The picture taps write it, and
     * dealPics and uploadPicture's response read it.
     */
    private int picSlot;

    public void showPopWindow() {
        // Shows the chooser at the bottom centre of the rootview layout, with no offset.
        mSelectWindow.showAtLocation((View) findViewById(R.id.rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void commitInfoTask() {
        // Keys are the server field names. Every value comes from members filled by
        // checkInfoWritten, the pickers, the uploads or fillUserData.
        HashMap<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        map.put("sex", sex);
        map.put("IDNo", IDNo);
        map.put("companyName", companyName);
        map.put("companyId",companyId);
        map.put("storeName", storeName);
        map.put("storeId",mShopId);
        map.put("avatar", mHeadPicUrl);
        map.put("idPicFront", mIdCardFrontageUrl);
        map.put("idPicBack", mIdCardReverseUrl);
        map.put("businessCard", mCallingCardUrl);
        // Unlike uploadPicture, this request shows no progress bar while it runs.
        HttpUtil.post(API.postPersonalInfo(map)).execute(new GsonCallback<User>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(User response) {
                ToastUtil.show("身份认证提交成功，请耐心等待审核！");
                if ("1".equals(from)) {
                    TabActivity.start(MyAuthenticationActivity.this, 0);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    public void getUserInfo() {
        // The call is kept in mCall so that onDestroy can cancel it if the screen closes first.
        mCall = HttpUtil.get(API.getPersonalInfo());
        mCall.execute(new GsonCallback<User>() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingView.showError();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                mLoadingView.showError();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(User response) {
                // The loading view goes away on any answer, even a null one.
                mLoadingView.dismiss();
                if (response != null) {
                    // type is the review state. 1 (approved) and 3 (under review) lock the form. 2
                    // (rejected) fills the form but leaves it editable for a resubmission and
                    // shows the reason if one was given. 0 (not yet submitted) leaves the form
                    // empty. Any other value only dismisses the loading view.
                    if (response.type == 1) {//审核通过
                        bt_commit_info.setText("已通过审核");
                        setUIUnclickable();
                        fillUserData(response);
                        tv_reason.setVisibility(View.GONE);
                    } else if (response.type == 3) {//审核中3
                        bt_commit_info.setText("审核中");
                        setUIUnclickable();
                        fillUserData(response);
                        tv_reason.setVisibility(View.GONE);
                    } else if (response.type == 2) {//未通过审核2
                        bt_commit_info.setText("重新提交");
                        // Because fillUserData also copies the earlier values and URLs into the
                        // fields, the user can resubmit after changing only what was rejected.
                        fillUserData(response);
                        bt_commit_info.setTextColor(Color.parseColor("#FFFFFFFF"));
                        Drawable drawable = getResources().getDrawable(R.drawable.shape_yellow_bg);
                        bt_commit_info.setBackgroundDrawable(drawable);
                        if (!StringUtil.isNullOrEmpty(response.reason)) {
                            tv_reason.setVisibility(View.VISIBLE);
                            tv_reason.setText("原因：" + response.reason);
                        } else {
                            tv_reason.setVisibility(View.GONE);
                        }
                    } else if (response.type == 0) {//未提交0
                        bt_commit_info.setText("提交");
                        tv_reason.setVisibility(View.GONE);
                        bt_commit_info.setTextColor(Color.parseColor("#FFFFFFFF"));
                        Drawable drawable = getResources().getDrawable(R.drawable.shape_yellow_bg);
                        bt_commit_info.setBackgroundDrawable(drawable);
                    }
                } else {
                    ToastUtil.show("网络不太好！");
                }
            }
        });
    }

    /**
     * Locks the form. It turns off clicks and focus on every input, picture and the submit button,
     * and removes the arrow drawables from the picker rows.
     */
    public void setUIUnclickable() {
        et_real_name.setClickable(false);
        et_real_name.setFocusable(false);
        et_real_name.setLongClickable(false);
        tv_my_sex.setClickable(false);
        et_my_idnumber.setClickable(false);
        et_my_idnumber.setFocusable(false);
        et_my_idnumber.setLongClickable(false);
        tv_my_own_company.setClickable(false);
        tv_my_own_shop.setClickable(false);
        bt_commit_info.setClickable(false);
        iv_head_picture.setClickable(false);
        iv_my_calling_card.setClickable(false);
        iv_idcard_frontage.setClickable(false);
        iv_idcard_reverse.setClickable(false);
        tv_my_sex.setCompoundDrawables(null, null, null, null);
        tv_my_own_company.setCompoundDrawables(null, null, null, null);
        tv_my_own_shop.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the submit path: with from "1" the user goes back to TabActivity at tab 0 before
        // this screen finishes.
        if ("1".equals(from)) {
            TabActivity.start(this, 0);
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Shows the server's saved profile and copies it into the same members that checkInfoWritten
     * checks and commitInfoTask sends.
     */
    public void fillUserData(User response) {
        et_real_name.setText(response.nickname);
        // Sex codes 1 and 2 map to the labels the picker uses; any other code shows 未知.
        if (1 == response.sex) {
            tv_my_sex.setText("男");
        } else if (2 == response.sex) {
            tv_my_sex.setText("女");
        } else {
            tv_my_sex.setText("未知");
        }
        et_my_idnumber.setText(response.IDNo);
        tv_my_own_company.setText(response.companyName);
        tv_my_own_shop.setText(response.storeName);
        Glide.with(this).load(response.avatar).into(iv_head_picture);
        setBackDrawable(iv_head_picture);
        Glide.with(this).load(response.businessCard).into(iv_my_calling_card);
        setBackDrawable(iv_my_calling_card);
        Glide.with(this).load(response.IDPicFront).into(iv_idcard_frontage);
        setBackDrawable(iv_idcard_frontage);
        Glide.with(this).load(response.IDPicBack).into(iv_idcard_reverse);
        setBackDrawable(iv_idcard_reverse);
        nickname = response.nickname;
        // Keeps the numeric code as a string, so sex 2 becomes "2", the same form the picker
        // writes.
        sex = response.sex + "";
        IDNo = response.IDNo;
        companyName = response.companyName;
        companyId = response.companyId;
        storeName = response.storeName;
        mShopId = response.storeId;
        mHeadPicUrl = response.avatar;
        mIdCardFrontageUrl = response.IDPicFront;
        mIdCardReverseUrl = response.IDPicBack;
        mCallingCardUrl = response.businessCard;
    }

    /**
     * Lazily loads the shared rounded-corner background and sets it behind the given view.
     */
    private void setBackDrawable(ImageView view) {
        if (mDrawable == null) {
            mDrawable = getResources().getDrawable(R.drawable.shape_round_corner);
        }
        view.setBackgroundDrawable(mDrawable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCall is null if getUserInfo never ran, hence the check.
        if(mCall != null){
            mCall.cancel();
        }
    }
}
