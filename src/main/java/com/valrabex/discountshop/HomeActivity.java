/*
 * Runs the home screen: city tag grids for three industries, search, map, a preview of the last
 * claimed discount, a message badge and a spinning compass that opens a shop detail. onCreate sets
 * up the singletons and adapters, setViewListener sends taps to the BO objects, and setViewValue
 * refreshes the tags, the discount preview and the message state each time it runs. Results sent
 * with mHandler come back to HomeHandler by message code and update the adapters, smile icons and
 * badge. The compass shares the fields isClick, isEnd and data between taps, the animation
 * listener and the handler, so openDetail opens the detail only once the spin has stopped and the
 * reply has arrived. The stored push preference decides whether PositionServiceNew is started and
 * whether the location listener is stopped in onDestroy.
 */
package com.valrabex.discountshop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.baidumap.MapViewBO;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.city.CityListBO;
import com.valrabex.discountbag.DiscountBag;
import com.valrabex.discountbag.DiscountBagBO;
import com.valrabex.hotelbooking.HotelBooking;
import com.valrabex.positionservice.PositionServiceNew;
import com.valrabex.release.ReleaseActivity;
import com.valrabex.tools.MobclickAgent;
import com.valrabex.view.MarqueeButton;
import com.valrabex.view.TabMenu;
import com.valrabex.web.MessageTipActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Animation.AnimationListener so that the end of each compass spin can call openDetail.
 */
public class HomeActivity extends BaseActivity implements Animation.AnimationListener {
    private Button changeCity;
    private GridView repastGrid = null;
    private GridView recreationGrid = null;
    private GridView beautyGrid = null;
    private HomeCityTagAdapter repastAdapter = null;
    private HomeCityTagAdapter recreationAdapter = null;
    private HomeCityTagAdapter beautyAdapter = null;
    /**
     * Time of the first back press in milliseconds; 0 means no press has been counted yet.
     */
    private long firstTime = 0;
    /**
     * Time of the second back press; it is put back to 0 when the gap to firstTime was 3000 ms or
     * more.
     */
    private long secondTime = 0;
    private HomeBO homeBO = null;
    private DiscountShopListBO listBO = null;
    private MapViewBO mapViewBO = null;
    private CityListBO cityListBO = null;
    private DiscountBagBO discountBagBO = null;
    private DiscountShopDetailBO detailBO = null;
    private AutoCompleteTextView search;
    private Button searchBtn, dinning, entertrainment, beauty, life, go_eat, go_play, go_beauty, go_shopping;
    private ImageButton mapButton;
    private Button menuButton;
    private TabMenu myMenu;
    private LinearLayout myDiscount;
    private ImageButton mydiscountButton;
    private MarqueeButton myDiscountTxt;
    private ImageView diningSmile;
    private ImageView entertrainmentSmile;
    private ImageView beautySmile;
    private ImageView lifeSmile;
    private BaseHandler mHandler;
    /**
     * True while a compass request sent from go_eat or zhizhen has had no reply; it blocks
     * duplicate requests and makes openDetail spin the needle again.
     */
    private boolean isClick = false;
    private ImageView ImgCompass = null;
    /**
     * Last compass reply text, stored by handler case 13; openDetail clears it after using it,
     * including when parsing fails.
     */
    private String data;
    /**
     * True once the latest spin has ended; setImageRotateAmination clears it and onAnimationEnd
     * sets it.
     */
    private boolean isEnd;
    /**
     * Gives the random end angle and duration of each compass spin.
     */
    private Random random;

    private ImageView zhizhen;

    private RelativeLayout messageTip;

    /**
     * Set once a nearby-shops reply (handler case 14) has been handled, so setViewValue stops
     * requesting it.
     */
    private boolean isHaveShops600;

    private TextView release;

    private TextView message_text;

    private  RelativeLayout messageHaveRel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // homeBO is set before super.onCreate, so any of this class's methods reached from there
        // already see it non-null.
        homeBO = HomeBO.getInstance();
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.open_enter, R.anim.open_enter);
        listBO = DiscountShopListBO.getInstance();
        mapViewBO = MapViewBO.getInstance();
        cityListBO = CityListBO.getInstance();
        discountBagBO = DiscountBagBO.getInstance();
        detailBO = DiscountShopDetailBO.getInstance();
        random = new Random();
        mHandler = new HomeHandler(this);
        repastAdapter = new HomeCityTagAdapter(this);
        recreationAdapter = new HomeCityTagAdapter(this);
        beautyAdapter = new HomeCityTagAdapter(this);
        // The grids start null and are only assigned in initView, so these calls need initView to
        // have run by this point.
        repastGrid.setAdapter(repastAdapter);
        repastGrid.setSelector(R.color.full_alpha);
        recreationGrid.setAdapter(recreationAdapter);
        recreationGrid.setSelector(R.color.full_alpha);
        beautyGrid.setAdapter(beautyAdapter);
        beautyGrid.setSelector(R.color.full_alpha);
        // The search box offers a single fixed suggestion, "火锅", in its dropdown.
        String[] str = {"火锅"};
        ArrayAdapter<String> arrs = new ArrayAdapter<String>(HomeActivity.this, android.R.layout.simple_dropdown_item_1line, str);
        search.setAdapter(arrs);
        // The custom TabMenu built here is what onMenuOpened shows and hides in place of the
        // system menu.
        myMenu = homeBO.getTabMenu(this, mHandler);
        homeBO.checkVersion(this, true);
        homeBO.addShortcut(this);
        homeBO.connCityTabs(this, mHandler);
        cityListBO.getCityCount(this);
        MobclickAgent.start(this);

        // With push on, PositionServiceNew is stopped here and started again by
        // setIsPushNotification below, so the service restarts on each launch; with push off it is
        // neither stopped nor started.
        Boolean isPush = getIsPushNotification();
        if (isPush)
        {
            Intent intent = new Intent(this, PositionServiceNew.class);
            stopService(intent);
        }
        setIsPushNotification(isPush);

        // Stops then starts the location listener so it runs fresh, and marks the next reading as
        // the first.
        appInfo.getListenerProxy().stopListener();
        appInfo.getListenerProxy().startListener();
        appInfo.getListenerProxy().setFirst(true);

        Log.i("push", isPush.toString());


    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_home);
        changeCity = (Button) findViewById(R.id.home_change_city);
        repastGrid = (GridView) findViewById(R.id.home_dining);
        recreationGrid = (GridView) findViewById(R.id.home_entertainment);
        beautyGrid = (GridView) findViewById(R.id.home_beauty);
        myDiscountTxt = (MarqueeButton) findViewById(R.id.home_mydiscount_text);

        myDiscount = (LinearLayout) findViewById(R.id.home_mydiscount_linner);


        mydiscountButton = (ImageButton) findViewById(R.id.home_mydiscount_button);

        search = (AutoCompleteTextView) findViewById(R.id.home_search);

        searchBtn = (Button) findViewById(R.id.home_search_button);
        mapButton = (ImageButton) findViewById(R.id.home_map_button);

        menuButton = (Button) findViewById(R.id.home_menu_button);

        dinning = (Button) findViewById(R.id.home_dining_button);

        entertrainment = (Button) findViewById(R.id.home_entertrainment_button);

        beauty = (Button) findViewById(R.id.home_beauty_button);

        life = (Button) findViewById(R.id.home_life_button);

        ImgCompass = (ImageView) findViewById(R.id.go_Compass);
        zhizhen = (ImageView) findViewById(R.id.go_zhizhen);

        go_eat = (Button) findViewById(R.id.go_eat_button);
        go_play = (Button) findViewById(R.id.go_play_button);
        go_beauty = (Button) findViewById(R.id.go_beauty_button);
        go_shopping = (Button) findViewById(R.id.go_shopping_button);
        diningSmile = (ImageView) findViewById(R.id.home_dining_smile);
        entertrainmentSmile = (ImageView) findViewById(R.id.home_entertrainment_smile);
        beautySmile = (ImageView) findViewById(R.id.home_beauty_smile);
        lifeSmile = (ImageView) findViewById(R.id.home_life_smile);

        messageTip = (RelativeLayout) findViewById(R.id.massage_tip);

        release = (TextView) findViewById(R.id.release_bottom);

        message_text = (TextView) findViewById(R.id.message_have_text);

        messageHaveRel = (RelativeLayout) findViewById(R.id.message_have_rel);
        // Draws the unread-count badge text in fake bold through its Paint.
        message_text.getPaint().setFakeBoldText(true);

    }

    @Override
    protected void setViewListener() {
        // Each grid tile is a CityTag. The tag "更多" opens the classification page for the tile's
        // industry; any other tag first increments its click count in the database and then opens
        // the tag list under that grid's industry.
        repastGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CityTag cityTag = repastAdapter.getItem(position);
                if (cityTag.getTag().equals("更多")) {
                    listBO.openClassification(HomeActivity.this, cityTag.getIndustry());
                } else {
                    homeBO.updateCityTabaddClick(appInfo.getSqlHelper(), cityTag.getTag());
                    listBO.openTagList(HomeActivity.this, cityTag.getTag(), "美食");
                }
            }
        });
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ReleaseActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });

        recreationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CityTag cityTag = recreationAdapter.getItem(position);
                if (cityTag.getTag().equals("更多")) {
                    listBO.openClassification(HomeActivity.this, cityTag.getIndustry());
                } else if (cityTag.getTag().equals("酒店")) {
                    Intent intent = new Intent(HomeActivity.this, HotelBooking.class);
                    HomeActivity.this.startActivity(intent);
                } else {
                    homeBO.updateCityTabaddClick(appInfo.getSqlHelper(), cityTag.getTag());
                    listBO.openTagList(HomeActivity.this, cityTag.getTag(), "娱乐");
                }
            }
        });

        beautyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CityTag cityTag = beautyAdapter.getItem(position);
                if (cityTag.getTag().equals("更多")) {
                    listBO.openClassification(HomeActivity.this, cityTag.getIndustry());
                } else {
                    homeBO.updateCityTabaddClick(appInfo.getSqlHelper(), cityTag.getTag());
                    listBO.openTagList(HomeActivity.this, cityTag.getTag(), "丽人");
                }
            }
        });

        // Opens the city list; a new city is picked up in setViewValue, which compares the button
        // text with the stored city.
        changeCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityListBO.openCityList(HomeActivity.this);
            }
        });

        // The layout, the marquee text and the button all open the same discount bag, so the whole
        // preview area acts as one target.
        myDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountBagBO.openDiscountBag(HomeActivity.this);
            }
        });

        myDiscountTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountBagBO.openDiscountBag(HomeActivity.this);
            }
        });

        mydiscountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountBagBO.openDiscountBag(HomeActivity.this);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is sent when the box is null or empty; openSearchList gets the
                // keywords as typed, with no trimming.
                String keyWords = "";
                if (search != null) {
                    keyWords = search.getText().toString();
                }
                listBO.openSearchList(HomeActivity.this, keyWords);
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapViewBO.openBaiDuSearchMapView(HomeActivity.this);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the options-menu path so that onMenuOpened toggles the custom
                // TabMenu.
                HomeActivity.this.openOptionsMenu();
            }
        });

        // Each industry button hides its smile icon before opening the list; handler case 14 is
        // the only place that shows the icons again.
        dinning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                diningSmile.setVisibility(View.GONE);
                listBO.openIndustryList(HomeActivity.this, "美食");
            }
        });

        entertrainment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                entertrainmentSmile.setVisibility(View.GONE);
                listBO.openIndustryList(HomeActivity.this, "娱乐");
            }
        });

        beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beautySmile.setVisibility(View.GONE);
                listBO.openIndustryList(HomeActivity.this, "丽人");
            }
        });

        life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifeSmile.setVisibility(View.GONE);
                listBO.openIndustryList(HomeActivity.this, "生活服务");
            }
        });

        // Every tap spins the needle, but a request is sent only when none is pending; the reply
        // arrives at handler case 13.
        go_eat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageRotateAmination();
                if (!isClick) {
                    isClick = true;
                    detailBO.connShopDetailCompass(HomeActivity.this, mHandler, "美食", "");
                }
            }
        });

        // The other three go buttons open a dial through homeBO for their industry, with no spin
        // and no compass request.
        go_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeBO.OpenWhereDial(HomeActivity.this, "娱乐");
            }
        });

        go_beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeBO.OpenWhereDial(HomeActivity.this, "丽人");
            }
        });

        go_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeBO.OpenWhereDial(HomeActivity.this, "生活服务");
            }
        });

        // Tapping the needle itself behaves exactly like go_eat.
        zhizhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageRotateAmination();
                if (!isClick) {
                    isClick = true;
                    detailBO.connShopDetailCompass(HomeActivity.this, mHandler, "美食", "");
                }
            }
        });

        messageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MessageTipActivity.class);
                HomeActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses less than 3000 ms apart to exit. Example: a press at t=1000
        // stores firstTime and shows the toast; one at t=2500 gives a gap of 1500 and exits; one
        // at t=5000 instead gives 4000, so firstTime becomes 5000, secondTime goes back to 0 and
        // the toast shows again.
        boolean dispose = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (firstTime == 0) {
                firstTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出熊猫打折", Toast.LENGTH_SHORT).show();
                return dispose;
            } else if (secondTime == 0) {
                secondTime = System.currentTimeMillis();
            }
            if (secondTime - firstTime < 3000) {
                // The push preference is copied into homeBO before exit, so exit can use it.
                homeBO.isPushNotification = getIsPushNotification();
                homeBO.exit(this);
            } else {
                firstTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出熊猫打折", Toast.LENGTH_SHORT).show();
                secondTime = 0;
                return dispose;
            }
        }
        // Any key other than back, and back after exit has been started, falls through to the
        // default handling.
        dispose = super.onKeyDown(keyCode, event);
        return dispose;
    }

    @Override
    protected void setViewValue() {
        // Runs only when the city shown on the button differs from the stored cutover city, such
        // as on first display or after a city change.
        if (changeCity != null
                && !changeCity.getText().equals(appInfo.getUserInfo().getCutoverCity())) {
            System.out.println("切换城市");
            // A latitude of exactly 0.0 is treated as no location, so the nearby-shops check is
            // skipped.
            if (appInfo.getUserInfo().getLatitude() != 0.0f) {
                homeBO.connHaveShopsOf600(this, mHandler);
            }
            homeBO.connCityAllTabs(this, appInfo.getClassificationGroups(), appInfo.getClassificationChilds());
            changeCity.setText(appInfo.getUserInfo().getCutoverCity());
            homeBO.connCityTabs(this, mHandler);
            // Uses the stored labels for the city when it has any, otherwise the defaults; dining
            // asks for 11 tags and the other two grids for 7 each.
            if (homeBO.isHaveCityTag(this)) {
                repastAdapter.setList(homeBO.getLabelByIndustryAndCity(this, "美食", 11));
                recreationAdapter.setList(homeBO.getLabelByIndustryAndCity(this, "娱乐", 7));
                beautyAdapter.setList(homeBO.getLabelByIndustryAndCity(this, "丽人", 7));
            } else {
                repastAdapter.setList(homeBO.getDefaultCityTag(this, "美食", 11));
                recreationAdapter.setList(homeBO.getDefaultCityTag(this, "娱乐", 7));
                beautyAdapter.setList(homeBO.getDefaultCityTag(this, "丽人", 7));
            }
        }
        // The preview always shows the most recent discount bag entry read from the database.
        if (myDiscountTxt != null) {
            DiscountBag discountBag = discountBagBO.getLastDiscountBag(appInfo.getSqlHelper());
            Log.v("adapter", "控件不为空");
            if (discountBag != null) {
                Log.v("adapter", "进入折扣");
                // The styled part runs from the end of the shop name to just after "折". Example:
                // name "Cafe" and rate 8 give "Cafe8折(...)", so red, bold and 20dp apply to [4,
                // 6), which is "8折".
                if (discountBag.getShopSort().equals("长期折扣")) {
                    Log.v("adapter", "长期折扣");
                    SpannableStringBuilder sb = new SpannableStringBuilder(discountBag.getShopName() + discountBag.getDiscountRate() + "折(" + discountBag.getDiscountContent() + ")");
                    CharacterStyle cs = new ForegroundColorSpan(Color.rgb(152, 6, 8));
                    sb.setSpan(cs, discountBag.getShopName().length(), (discountBag.getShopName() + discountBag.getDiscountRate() + "折").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CharacterStyle cs1 = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(cs1, discountBag.getShopName().length(), (discountBag.getShopName() + discountBag.getDiscountRate() + "折").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CharacterStyle cs2 = new AbsoluteSizeSpan(20, true);
                    sb.setSpan(cs2, discountBag.getShopName().length(), (discountBag.getShopName() + discountBag.getDiscountRate() + "折").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myDiscountTxt.setText(sb);
                    Log.v("adapter", "sb = " + sb);
                } else if (discountBag.getShopSort().equals("优惠券")) {
                    Log.v("adapter", "优惠券");
                    myDiscountTxt.setText(discountBag.getShopName() + "(" + discountBag.getDiscountContent() + ")");
                    Log.v("adapter", "discountBag.getShopName() = " + discountBag.getShopName() + "--" + discountBag.getDiscountContent());
                } else {
                    Log.v("adapter", "死胡同");
                    SpannableStringBuilder sb = new SpannableStringBuilder(discountBag.getShopName() + discountBag.getDiscountRate() + "折(" + discountBag.getDiscountContent() + ")");
                    CharacterStyle cs = new ForegroundColorSpan(Color.rgb(152, 6, 8));
                    sb.setSpan(cs, discountBag.getShopName().length(), (discountBag.getShopName() + discountBag.getDiscountRate() + "折").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CharacterStyle cs1 = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(cs1, discountBag.getShopName().length(), (discountBag.getShopName() + discountBag.getDiscountRate() + "折").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CharacterStyle cs2 = new AbsoluteSizeSpan(20, true);
                    sb.setSpan(cs2, discountBag.getShopName().length(), (discountBag.getShopName() + discountBag.getDiscountRate() + "折").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myDiscountTxt.setText(sb);
                    Log.v("adapter", "sb = " + sb);

                }

            } else {
                // With no bag stored, a fixed prompt is shown instead.
                myDiscountTxt.setText("亲！您还没有领取折扣哦");
                Log.v("adapter", "没有领取");
            }
        }

        // Checks messages on every call; the reply is handled in case 19, which sets the message
        // tip and badge.
        homeBO.connMessageCheck(this, mHandler);

        // Retries the nearby-shops check until one reply has been handled in case 14.
        if (appInfo.getUserInfo().getLatitude() != 0.0f && !isHaveShops600) {
            homeBO.connHaveShopsOf600(this, mHandler);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item so the options menu can open, which makes the platform call onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The menu button toggles the TabMenu: dismiss it if showing, otherwise show it at the
        // bottom, raised by the height of the home_bottom view.
        if (myMenu != null) {
            if (myMenu.isShowing()) {
                myMenu.dismiss();
            } else {
                myMenu.showAtLocation((View) findViewById(R.id.home_bottom), Gravity.BOTTOM, 0, findViewById(R.id.home_bottom).getHeight());
            }
        }
        // Returning false keeps the system menu panel from opening, so only the TabMenu appears.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Voice recognition results fill the search box
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // Reads the speech recognizer's results list and uses only the first match, which the
            // recognizer ranks highest.
            ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            if (matches != null && matches.size() > 0) {
                search.setText(matches.get(0));
            }
        }
    }




    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The location listener is stopped only when push is off; with push on it keeps running
        // after the screen is gone.
        Boolean isPush = getIsPushNotification();
        if (appInfo.getListenerProxy() != null && !isPush) {
            appInfo.getListenerProxy().stopListener();
        }




        Log.i("debug", "调用推出程序！");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isClick lets the next compass tap send a fresh request.
        isClick = false;
        isEnd = false;
    }

    @Override
    protected void onResume() {
        // Sends broadcasts received by myReceiver to this activity's handler, and adds the
        // location broadcast action to intentFilter, before super.onResume runs.
        myReceiver.setHandler(mHandler);
        intentFilter.addAction("com.valrabex.getLocationBroadcast");
        appInfo.listenerProxy.startListener();
        super.onResume();
    }

    /**
     * Called both when a spin ends and when the compass reply arrives, so whichever comes last
     * opens the detail. Example: a spin ends at 1200 ms while the request is pending, so the
     * needle spins again; the reply at 2000 ms stores data but isEnd is false; when the second
     * spin ends, all three conditions hold and the detail opens.
     */
    private synchronized void openDetail() {
        if (data != null && isEnd && !isClick) {
            try {
                detailBO.openCompassDetail(this, data, "com.valrabex.insertHistory",
                        "美食", "");
                // Clearing data and isEnd after a success or a parse failure makes sure one reply
                // opens at most one detail.
                data = null;
                isEnd = false;
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
                isEnd = false;
            }
        } else if (isClick && isEnd) {
            setImageRotateAmination();
        }
    }

    private void setImageRotateAmination() {
        // Spins backward from 3620° to a random end angle in [0, 500), about the view's centre.
        // Duration is 1000–1499 ms, for example nextFloat 0.3 gives 1150 ms. fillAfter keeps the
        // needle at the end angle. A new spin has not ended yet.
        isEnd = false;
        RotateAnimation rotateAnimation = new RotateAnimation(3620.0f, random
                .nextFloat() * 500, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The decelerate interpolator slows the needle toward its end angle.
        rotateAnimation.setInterpolator(this, android.R.anim.decelerate_interpolator);
        rotateAnimation.setDuration((int) (random.nextFloat() * 500) + 1000);
        rotateAnimation.setFillAfter(true);
        // Registering this activity routes the end of the spin to onAnimationEnd and then
        // openDetail.
        rotateAnimation.setAnimationListener(this);
        ImgCompass.startAnimation(rotateAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Marks the spin as finished before openDetail checks the flags.
        isEnd = true;
        openDetail();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Handles replies by msg.what, reading the reply text from the message Bundle; codes that are
     * not listed are ignored here, after the base handler has seen the message.
     */
    public class HomeHandler extends BaseHandler {

        public HomeHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Reloads all three grids from the stored city labels with the same counts as
                // setViewValue, 11, 7 and 7.
                case 12:
                    repastAdapter.setList(homeBO.getLabelByIndustryAndCity(HomeActivity.this, "美食", 11));
                    recreationAdapter.setList(homeBO.getLabelByIndustryAndCity(HomeActivity.this, "娱乐", 7));
                    beautyAdapter.setList(homeBO.getLabelByIndustryAndCity(HomeActivity.this, "丽人", 7));
                    break;
                // Stores the compass reply and clears the pending flag, then lets openDetail
                // decide whether the spin has ended.
                case 13:
                    data = bundle.getString("data");
                    isClick = false;
                    HomeActivity.this.openDetail();
                    break;
                case 14:
                    // This local data shadows the field, so the compass reply stored by case 13 is
                    // not touched here.
                    String data = bundle.getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("state").equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                jsonObject = jsonArray.getJSONObject(0);
                                String WhetherAreLifeData = jsonObject.getString("WhetherAreLifeData");
                                String WhetherAreEntData = jsonObject.getString("WhetherAreEntData");
                                String WhetherAreFoodData = jsonObject.getString("WhetherAreFoodData");
                                String WhetherAreBeautyData = jsonObject.getString("WhetherAreBeautyData");
                                // Each icon is only made visible when its field equals "有"; none
                                // are hidden here, as hiding happens when the matching industry
                                // button is tapped.
                                if (WhetherAreBeautyData.equals("有")) {
                                    beautySmile.setVisibility(View.VISIBLE);
                                }
                                if (WhetherAreLifeData.equals("有")) {
                                    lifeSmile.setVisibility(View.VISIBLE);
                                }
                                if (WhetherAreEntData.equals("有")) {
                                    entertrainmentSmile.setVisibility(View.VISIBLE);
                                }
                                if (WhetherAreFoodData.equals("有")) {
                                    diningSmile.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Set even when parsing fails, so one reply of any kind stops the repeated
                    // check in setViewValue.
                    isHaveShops600 = true;
                    break;
                // what=3: 修改号码对话框的检查提示(HomeBO.editPhone)
                case 3:
                    Toast.makeText(HomeActivity.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                    break;
                // pcount decides whether the message tip is shown at all, and pcountq whether the
                // count badge inside it is shown.
                case 19:
                    String messageData = msg.getData().getString(
                            "data");
                    System.out.println("data:" + messageData);
                    try {
                        JSONObject jsonObject = new JSONObject(messageData);
                        if (jsonObject.getString("state").equals("success")) {
                            int countt = jsonObject.getInt("pcount");
                            int countq = jsonObject.getInt("pcountq");
                            if (countt > 0) {
                                if (countq > 0) {
                                    messageHaveRel.setVisibility(View.VISIBLE);
                                    // The badge shows a single digit at most; for example, 15
                                    // unread becomes "9".
                                    if (countq > 9) {
                                        countq = 9;
                                    }
                                    message_text.setText(countq + "");
                                }else {
                                    messageHaveRel.setVisibility(View.GONE);
                                }
                                messageTip.setVisibility(View.VISIBLE);
                            } else {
                                messageTip.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    public Boolean getIsPushNotification() {
        // The default is true when the preference was never stored.
        SharedPreferences sp = getSharedPreferences("IsPushNotification", MODE_PRIVATE);
        return sp.getBoolean("IsPush", true);
    }

    /**
     * Saves the push flag and, when it is true, starts PositionServiceNew; a false value only
     * saves the flag and does not stop a running service.
     */
    public void setIsPushNotification(Boolean isPush) {
        SharedPreferences sp = getSharedPreferences("IsPushNotification", MODE_PRIVATE);
        if (sp == null) {
            Log.v("GPSTEST", "sp为  null");
        }
        // commit writes the value synchronously, so a following getIsPushNotification sees it.
        sp.edit().putBoolean("IsPush", isPush).commit();
        if (isPush) {
            Intent intent = new Intent(this, PositionServiceNew.class);
            startService(intent);
        }
    }


}
