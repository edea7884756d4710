/*
 * Shows a publish menu with an ESF button and a ZF button over a background layout. Each time it
 * resumes, the layout fades in and both buttons slide up into place with a small overshoot. Any
 * tap first calls the host's onBackPressed. A button tap then checks the account's user type: an
 * unauthenticated or failed user gets a dialog leading to authentication, a pending user gets a
 * toast, and any other user opens the matching publish screen.
 */
package com.prilavia.agent.view.house;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.UserType;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.base.library.BaseActivity;
import com.base.library.BaseFragment;
import com.base.library.NiftyDialog;
import com.driver.util.ToastUtil;

public class PublishHouseFragment extends BaseFragment {
    private BaseActivity mContext;
    private TextView btnEsfHousePublish;
    private TextView btnZfHousePublish;
    private LinearLayout llLayout;

    public static PublishHouseFragment newInstance() {
        return new PublishHouseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws; mContext is later used to
        // start the next screens.
        this.mContext = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_publish_house, null);
        initWidget(view);
        initListener();

        return view;
    }

    /**
     * 渐变动画
     */
    @Override
    public void onResume() {
        super.onResume();
        // Converts the slide distances from dp to pixels; at density 2.0 the ESF button starts 200
        // px low and the ZF button 100 px low.
        float density = getResources().getDisplayMetrics().density;
        ObjectAnimator.ofFloat(llLayout, "alpha", 0f, 1f).start();
        showAnimation(btnEsfHousePublish, (int) (100 * density));
        showAnimation(btnZfHousePublish, (int) (50 * density));
    }

    private void initListener() {
        btnEsfHousePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host's back action runs first, so the dialog, toast or new screen follows
                // it.
                getActivity().onBackPressed();
                // Both sides of the non-short-circuit "|" are always evaluated; the dialog shows
                // for UN_AUTH or AUTH_FAILED, and any type other than these and AUTH_ING falls
                // through to publishing.
                if (AccountManager.getInstance().getUserType() == UserType.UN_AUTH | AccountManager.getInstance().getUserType() == UserType.AUTH_FAILED) {
                    NiftyDialog.newInstance(getActivity()).withMessage("成为安栖认证经纪人，获得优质推广资源，快点去认证吧！").withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyAuthenticationActivity.startActivity(mContext, "2");
                        }
                    }).show();
                } else if (AccountManager.getInstance().getUserType() == UserType.AUTH_ING) {
                    ToastUtil.show("身份认证审核中，暂无权限，请耐心等待！");
                } else {
                    ESFHousePublishActivity.startActivity(mContext, "", 3);
                }
            }
        });

        btnZfHousePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
                // Same authentication gate as the ESF button, ending in the ZF publish screen
                // instead.
                if (AccountManager.getInstance().getUserType() == UserType.UN_AUTH | AccountManager.getInstance().getUserType() == UserType.AUTH_FAILED) {
                    NiftyDialog.newInstance(getActivity()).withMessage("成为安栖认证经纪人，获得优质推广资源，快点去认证吧！").withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyAuthenticationActivity.startActivity(mContext, "2");
                        }
                    }).show();
                } else if (AccountManager.getInstance().getUserType() == UserType.AUTH_ING) {
                    ToastUtil.show("身份认证审核中，暂无权限，请耐心等待！");
                } else {
                    ZFHousePublishActivity.startActivity(mContext,"",3);
                }
            }
        });

        llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background closes the menu without any check.
                getActivity().onBackPressed();

            }
        });
    }

    private void initWidget(View view) {
        llLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
        btnEsfHousePublish = (TextView) view.findViewById(R.id.btn_esf_house_publish);
        btnZfHousePublish = (TextView) view.findViewById(R.id.btn_zf_house_publish);
    }

    private void showAnimation(View view, int value) {
        // Moves the view from value pixels below its place up to 0 over 300 ms; the evaluator set
        // below replaces the linear path.
        ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", value, 0);
        translateAnim.setDuration(300);
        KickBackAnimator kickAnimator = new KickBackAnimator();
        // Only a time scale: evaluate multiplies the fraction by it and calculate divides it out
        // again, so any nonzero value gives the same curve, while zero would make the result NaN.
        kickAnimator.setDuration(150f);
        translateAnim.setEvaluator(kickAnimator);
        translateAnim.start();
    }

    /**
     * 回弹（back ease-out）插值
     */
    public class KickBackAnimator implements TypeEvaluator<Float> {
        /**
         * Controls how far the motion overshoots the end value, here about one tenth of the
         * distance.
         */
        private final float s = 1.70158f;
        float mDuration = 0;

        public void setDuration(float d) {
            mDuration = d;
        }

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // t is the elapsed time, b the start value, c the total change and d the duration.
            float t = mDuration * fraction;
            float b = startValue;
            float c = endValue - startValue;
            float d = mDuration;
            return calculate(t, b, c, d);
        }

        public Float calculate(float t, float b, float c, float d) {
            // With u = t/d − 1 this is c·(u²·((s+1)·u + s) + 1) + b, which gives b at fraction 0
            // and b + c at fraction 1. For example, sliding from 200 to 0 at fraction 0.5 gives u
            // = −0.5 and about −17.5, so the view passes its resting place before settling back.
            return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
        }
    }
}
