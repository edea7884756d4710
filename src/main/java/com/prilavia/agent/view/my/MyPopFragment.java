/*
 * Draws a popup of four options whose labels come from setItemData, tinting the option at the
 * index given by setCurrentItem orange and leaving the rest in the default dark color. Taps on an
 * option or on the background are passed to the MyPopClickListener given to setPopClickListener.
 * setItemData and setCurrentItem must be called before the view is created, since onCreateView
 * reads mItems[0] through mItems[3] and the current index only there. The listener must be set
 * before the first tap, because the click handlers call it without a null check.
 */
package com.prilavia.agent.view.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.agent.R;

public class MyPopFragment extends Fragment {

    private RelativeLayout  rl_background;

    private TextView        tv_all_trans;
    private TextView        tv_consume_trans;
    private TextView        tv_recharge_trans;
    private TextView        tv_refund_trans;

    private MyPopClickListener mMyPopClickListener;

    /**
     * Index of the highlighted option, 0 to 3; any other value leaves all four in the default
     * color. Read only in onCreateView, so changing it later has no effect until the view is
     * recreated.
     */
    private int                mCurrentItem = 0;

    /**
     * Labels for the four options in display order; a null array or fewer than four entries makes
     * onCreateView throw.
     */
    private String[]            mItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_pop_trade_oreder,null);

        rl_background = (RelativeLayout) view.findViewById(R.id.rl_background);

        tv_all_trans = (TextView) view.findViewById(R.id.tv_all_trans);
        tv_consume_trans = (TextView) view.findViewById(R.id.tv_consume_trans);
        tv_recharge_trans = (TextView) view.findViewById(R.id.tv_recharge_trans);
        tv_refund_trans = (TextView) view.findViewById(R.id.tv_refund_trans);

        // Only attaches handlers; the listener field is read at click time, so it may be set any
        // time before the first tap.
        registListener();

        // Every option is first reset to the default color, so only the one picked by the switch
        // ends up orange.
        tv_all_trans.setTextColor(getResources().getColor(R.color.black_4A));
        tv_all_trans.setText(mItems[0]);
        tv_consume_trans.setTextColor(getResources().getColor(R.color.black_4A));
        tv_consume_trans.setText(mItems[1]);
        tv_recharge_trans.setTextColor(getResources().getColor(R.color.black_4A));
        tv_recharge_trans.setText(mItems[2]);
        tv_refund_trans.setTextColor(getResources().getColor(R.color.black_4A));
        tv_refund_trans.setText(mItems[3]);
        int orangeColor = getResources().getColor(R.color.orange_f60);
        switch (mCurrentItem) {
            case 0:
                tv_all_trans.setTextColor(orangeColor);
                break;
            case 1:
                tv_consume_trans.setTextColor(orangeColor);
                break;
            case 2:
                tv_recharge_trans.setTextColor(orangeColor);
                break;
            case 3:
                tv_refund_trans.setTextColor(orangeColor);
                break;
            default:
                break;
        }

        return view;
    }

    private void registListener() {
        // A tap on the background area, outside the options, is reported as backClick.
        rl_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyPopClickListener.backClick();
            }
        });
        tv_all_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyPopClickListener.allClick();
            }
        });
        tv_consume_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyPopClickListener.consumeClick();
            }
        });
        tv_recharge_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyPopClickListener.rechargeClick();
            }
        });
        tv_refund_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyPopClickListener.refundClick();
            }
        });
    }

    /**
     * Callbacks for the host: backClick for the background and one method per option, in the same
     * order as the labels in mItems.
     */
    interface MyPopClickListener {
        void backClick();
        void allClick();
        void consumeClick();
        void rechargeClick();
        void refundClick();
    }

    public void setPopClickListener(MyPopClickListener listener) {
        mMyPopClickListener = listener;
    }

    public void setCurrentItem(int position){
        mCurrentItem = position;
    }

    public void setItemData(String[] itemData){
        mItems = itemData;
    }
}
