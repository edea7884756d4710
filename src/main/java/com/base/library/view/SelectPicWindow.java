/*
 * Full-screen popup with three buttons whose texts can be overridden by the flag arguments. All
 * buttons share one click listener, so callers tell them apart by view id; a tap above the
 * pop_layout panel dismisses the popup.
 */
package com.base.library.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.library.R;

public class SelectPicWindow extends PopupWindow {

    private Button btn_take_video;
    private Button btn_take_photo;
    private Button btn_pick_photo;
    private Button btn_cancel;
    private View mMenuView;
    private TextView tv_choose;
    public SelectPicWindow( Activity context, int shipin, View.OnClickListener itemsOnClick, String ...flag){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.window_select_pic, null);
        btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_cs_take_photo);
        btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_cs_pick_video);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cs_cancel);


        // Cases fall through: four or three flags set the cancel, pick and take texts (a fourth
        // flag is ignored), two set pick and take, and one sets take; zero or more than four keep
        // the layout's own texts.
        switch(flag.length){
            case 3:
            case 4:
                btn_cancel.setText(flag[2]);
            case 2:
                btn_pick_photo.setText(flag[1]);
            case 1:
                btn_take_photo.setText(flag[0]);
        }

        btn_cancel.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_pick_photo.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);

        // Covering the whole screen lets touches outside the panel reach the touch listener below.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v,
                    MotionEvent event ) {
                // Compares the touch y, in mMenuView coordinates, with pop_layout's top; an
                // ACTION_UP above the panel dismisses. Returning true consumes every touch.
                int popTop = mMenuView.findViewById(R.id.pop_layout).getTop();

                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<popTop){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
