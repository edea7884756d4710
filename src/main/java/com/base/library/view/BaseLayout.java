/*
 * Builds a page container: depending on layoutType it adds an optional header bar and an optional
 * progress view, then inflates the caller's content layout and adds it last. The header's child
 * views are exposed as public fields and driven by the title and right-button setters, which need
 * a header to have been created. Showing and hiding the header is handed to the header's root
 * view.
 */
package com.base.library.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.library.R;
import com.driver.util.StringUtil;

public class BaseLayout extends RelativeLayout {
    /**
     * Values for layoutType; any other value adds neither header nor progress, and the content
     * then fills the whole layout.
     */
    private static final int HEADERANDBACK = 0;
    private static final int HEADER = 1;
    private static final int PROGRESS = 2;
    private static final int HEADERANDPROGRESS = 3;

    private Context mContext;

    public View progressbg = null;
    public TextView tv_header;
    public TextView tv_header_right;
    public ImageView iv_header_rightImg;
    public ImageView iv_back;
    private View header_bar;

    /**
     * @param context
     * @param layoutId
     * @param layoutType
     *               BaseLayout的类型：0.显示标题栏和返回键  1.只显示标题栏（隐藏返回键）  2.显示进度条  3.显示标题栏（隐藏返回键）和进度条
     */
    public BaseLayout(Context context, int layoutId, int layoutType) {
        this(context, null, layoutId, layoutType);
    }


    /**
     * setHeaderBar must run before the content is added, because the content's BELOW rule depends
     * on header_bar having been set.
     */
    public BaseLayout(Context context, LayoutInflater layoutInflater, int layoutId, int layoutType) {
        super(context);
        this.mContext = context;
        // 传入的 inflater 不使用，始终从系统服务获取
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = null;
        switch (layoutType) {
            case HEADERANDBACK:
                setHeaderBar(layoutInflater, false);
                break;
            case HEADER:
                setHeaderBar(layoutInflater, true);
                break;
            case PROGRESS:
                setProgressBg(layoutInflater);
                break;
            case HEADERANDPROGRESS:// 既有进度条又有标题栏
                setHeaderBar(layoutInflater, true);
                setProgressBg(layoutInflater);
                break;
        }
        // Inflated with a null parent, so the layout's own root params are dropped and replaced by
        // the MATCH_PARENT params built below.
        content = layoutInflater.inflate(layoutId, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The content is placed below header_bar whenever there is one. It is drawn over the
        // earlier-added progress view, which also lies below the header.
        if(header_bar!=null){
            params.addRule(RelativeLayout.BELOW, R.id.header_bar);
        }
        addView(content, params);
    }

    protected void setHeaderBar(LayoutInflater layoutInflater,boolean hideBack) {
        // The BELOW rules on R.id.header_bar resolve only if this layout's root view carries that
        // id.
        header_bar = layoutInflater.inflate(R.layout.header_bar, null);
        tv_header = (TextView) header_bar.findViewById(R.id.tv_header);
        iv_back = (ImageView) header_bar.findViewById(R.id.iv_back);
        tv_header_right = (TextView) header_bar.findViewById(R.id.tv_header_right);
        iv_header_rightImg = (ImageView) header_bar.findViewById(R.id.iv_header_rightImg);

        // INVISIBLE rather than GONE keeps the back button's space in the header.
        if (hideBack) {
            iv_back.setVisibility(View.INVISIBLE);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(header_bar, params);
    }

    protected void setProgressBg(LayoutInflater layoutInflater) {
        progressbg = layoutInflater.inflate(R.layout.process_page, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.header_bar);
        addView(progressbg, params);
    }

    /**
     * 设置标题文本
     *
     * @param str
     */
    public void setTitle(String str) {
        // Same as setTitleAndButton with empty right text, so any existing right text is cleared.
        setTitleAndButton(str, "", "");
    }

    public void setTitleAndButton(String str, String rightstr) {
        setTitleAndButton(str, rightstr,"");
    }

    public void setTitleAndButton(String str, String rightstr,String secondright) {

        // A title for which StringUtil.isNullOrEmpty is true hides tv_header instead of showing
        // empty text; tv_header is null unless layoutType was 0, 1 or 3.
        if (!StringUtil.isNullOrEmpty(str)) {
            tv_header.setVisibility(View.VISIBLE);
            tv_header.setText(str);
        } else
            tv_header.setVisibility(View.GONE);

        // Right text is always written, even when empty, but its visibility is left unchanged.
        tv_header_right.setText(rightstr);
    }

    public void setTitleAndImage(String str, int imageRes) {
        tv_header_right.setVisibility(View.GONE);
        iv_header_rightImg.setVisibility(View.VISIBLE);
        if (!StringUtil.isNullOrEmpty(str)) {
            tv_header.setVisibility(View.VISIBLE);
            tv_header.setText(str);
        } else
            tv_header.setVisibility(View.GONE);

        // A resource id of 0 keeps the current image, though the image view is still made visible.
        if (imageRes != 0)
            iv_header_rightImg.setImageResource(imageRes);
    }

    public void setRightImage(int imageRes) {
        tv_header_right.setVisibility(View.GONE);
        iv_header_rightImg.setVisibility(View.VISIBLE);
        if (imageRes != 0)
            iv_header_rightImg.setImageResource(imageRes);
    }

    public void setRightText(String text) {
        tv_header_right.setVisibility(View.VISIBLE);
        iv_header_rightImg.setVisibility(View.GONE);
        tv_header_right.setText(text);
    }

    public void setHeaderBarVisibility(int visibility) {
        // Only VISIBLE and GONE are handled; INVISIBLE or other values do nothing. The casts need
        // header_bar's root to be a ScrollLinearLayout.
        switch (visibility) {
            case View.VISIBLE:
                ((ScrollLinearLayout) header_bar).ScrollToVisibleFromTop();
                break;
            case View.GONE:
                ((ScrollLinearLayout) header_bar).ScrollToInvisibleFromTop();
                break;
        }
    }

}
