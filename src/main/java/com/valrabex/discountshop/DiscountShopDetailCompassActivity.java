/*
 * Adds compass controls to the shop detail screen: re-run the compass request, switch between
 * single and multiple recommendations, open the history, or pick another category from a dialog.
 * Each request shows the spinning compass overlay and goes through connShopDetailCompass with this
 * screen's handler. When the reply arrives as what 13, the handler passes it to openCompassDetail
 * with the history action and "close", so the next screen replaces this one. industry and tag
 * start from the intent and change when "美食" is picked, and later requests use the new values.
 */
package com.valrabex.discountshop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.valrabex.R;
import com.valrabex.base.BaseHandler;
import com.valrabex.view.ListDiaLog;

import org.json.JSONException;

public class DiscountShopDetailCompassActivity extends
        DiscountShopDetailActivity {
    private HomeBO homeBO;
    private ImageView compass;
    private Animation animation;
    private RelativeLayout detailComp;
    private DiscountShopListBO shopListBO;
    private DiscountShopDetailBO shopDetailBO;
    private BaseHandler mHandler;
    private Dialog dialog;
    /**
     * Current compass category, read by every request.
     */
    private String industry;
    private String tag;

    private class DetailHandler extends BaseHandler {

        public DetailHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                case 13:
                    try {
                        // openCompassDetail may finish this activity through the "close" value. A
                        // JSONException from a malformed reply is only printed, so the overlay is
                        // still hidden below.
                        shopDetailBO.openCompassDetail(
                                DiscountShopDetailCompassActivity.this,
                                data.getString("data"),
                                "com.valrabex.insertHistory", industry, tag,
                                "close");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            // Runs for every message whatever its what, so any reply stops the spinning overlay.
            compass.clearAnimation();
            detailComp.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopListBO = DiscountShopListBO.getInstance();
        shopDetailBO = DiscountShopDetailBO.getInstance();
        // animation
        animation = AnimationUtils.loadAnimation(this, R.anim.retateleft);
        homeBO = HomeBO.getInstance();
        mHandler = new DetailHandler(this);
        positionRelat.setVisibility(View.GONE);
        // Only the compass reply path sends "com.valrabex.insertHistory". The single-shop overload
        // of openCompassDetail sends an empty action, so opening the screen that way adds no
        // history row.
        if (getIntent().getAction().equals("com.valrabex.insertHistory")) {
            discountShopDetailBO.insertHistory(DiscountShopDetailCompassActivity.this, shopDataStr);
        }
        industry = getIntent().getStringExtra("industry");
        tag = getIntent().getStringExtra("tag");
        // The compass and category controls are made visible only when an industry was passed. A
        // null or empty industry leaves them as the layout sets them.
        if (null == industry || industry.equals("")) {
        } else {
            compassRelat.setVisibility(View.VISIBLE);
            select.setVisibility(View.VISIBLE);
        }
        // Checked means multiple shops. Any stored value other than "推荐单个商家", including the
        // default, shows the toggle checked.
        if (discountShopDetailBO.getCompassShowState(this).equals("推荐单个商家")) {
            compassMore.setChecked(false);
        } else {
            compassMore.setChecked(true);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        promptRelat.setVisibility(View.VISIBLE);
        // compas
        compass = (ImageView) findViewById(R.id.discountshop_detail_Compass);
        detailComp = (RelativeLayout) findViewById(R.id.discountshop_detail_comp);
    }

    @Override
    protected void setViewListener() {
        super.setViewListener();
        // 再来一次
        compassAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                detailComp.setVisibility(View.VISIBLE);
                // compas
                compass.setAnimation(animation);
                shopDetailBO.connShopDetailCompass(DiscountShopDetailCompassActivity.this, mHandler, industry, tag);
            }
        });
        // 历史记录
        compassHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shopListBO.openHistoryList(DiscountShopDetailCompassActivity.this);
            }
        });
        // 更多商户
        compassMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton toggleButton = (ToggleButton) v;
                // The state is written before the request because connShopDetailCompass reads its
                // show model from the stored state.
                if (toggleButton.isChecked()) {
                    discountShopDetailBO.editCompassShowState(DiscountShopDetailCompassActivity.this, "推荐多个商家");
                } else {
                    discountShopDetailBO.editCompassShowState(DiscountShopDetailCompassActivity.this, "推荐单个商家");
                }
                detailComp.setVisibility(View.VISIBLE);
                // compas
                compass.setAnimation(animation);
                discountShopDetailBO.connShopDetailCompass(DiscountShopDetailCompassActivity.this, mHandler, industry, tag);
            }
        });
        // 选择其他类型
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();
            }
        });
        // dialog
        dialog = new ListDiaLog(this, R.array.detailClass,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // arg2 indexes the same string array the dialog lists, so the chosen label
                        // is read back from resources.
                        String choss = getResources().getStringArray(
                                R.array.detailClass)[arg2];
                        // Only "美食" stays on this screen and restarts the compass with an empty
                        // tag. Every other label goes to HomeBO.OpenWhereDial.
                        if (choss.equals("美食")) {
                            // 再来一次
                            detailComp.setVisibility(View.VISIBLE);
                            // compas
                            compass.setAnimation(animation);
                            industry = "美食";
                            tag = "";
                            shopDetailBO.connShopDetailCompass(DiscountShopDetailCompassActivity.this, mHandler, industry, tag);
                        } else {
                            homeBO.OpenWhereDial(DiscountShopDetailCompassActivity.this, choss);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void setViewValue() {
        super.setViewValue();
        try {
            // A shop without "Reason" leaves the prompt text unchanged and only prints the
            // exception.
            prompt.setText(shopData.getString("Reason"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the animation and hiding the overlay here means the overlay is not showing when
        // the user returns while a request is still running.
        compass.clearAnimation();
        detailComp.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
