/*
 * Reports soft-keyboard show and hide by watching its own height: when the layout is resized, as
 * under adjustResize, a large shrink or growth is passed to the registered listener with the size
 * of the change.
 */
package com.base.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 针对与Activity中的android:windowSoftInputMode="adjustResize"，此方式导致每次键盘的改变不能监听
 *
 */
public class AutoResizeLayout extends LinearLayout {

    /**
     * Minimum height change in pixels treated as a keyboard; smaller resizes are ignored.
     */
    private int mChangeSize = 200;
    SoftKeyBoardListener boardListener;

    public AutoResizeLayout( Context context ) {
        super(context);
    }

    public AutoResizeLayout( Context context,
            AttributeSet attrs,
            int defStyle ) {
        super(context, attrs, defStyle);
    }

    public AutoResizeLayout( Context context,
            AttributeSet attrs ) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged( int w,
            int h,
            int oldw,
            int oldh ) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(boardListener!=null){
            // An oldw of 0 marks the first layout, which is skipped. Example: oldh 1800 to h 1000
            // gives -800, below -200, so keyBoardVisible(800) is called.
            if ((oldw != 0) && ((h - oldh) < -mChangeSize)) {
                boardListener.keyBoardVisible(Math.abs(h-oldh));
            }
            if ((oldw != 0) && ((h - oldh) > mChangeSize)) {
                boardListener.keyBoardInvisible(Math.abs(h-oldh));
            }
        }
    }


    public void setSoftKeyBoardListener(SoftKeyBoardListener listener){
        boardListener = listener;
    }

    public interface SoftKeyBoardListener{
        void keyBoardVisible(int size);
        void keyBoardInvisible(int size);
    }

}
