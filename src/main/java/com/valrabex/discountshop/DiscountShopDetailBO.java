/*
 * Routes the discount-shop screens. It starts the detail, compass, photo library and subscriber
 * activities with the extras they read, and passes network and storage work to the
 * DiscountShopDetailDAO singleton. Each network method wraps a NetworkCallback around the caller's
 * BaseHandler, and afterConnNetwork sends the reply message on, in most cases after setting what
 * to a code (7 for photos, 8 for subscribers, 13 for the compass). openCompassDetail parses a
 * compass reply and opens one of three screens: a single-shop screen, a hotel booking screen or a
 * shop list. The choice depends on the saved show state, the shop's sort and the tag.
 */
package com.valrabex.discountshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;
import com.valrabex.hotelbooking.HotelBooking;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountShopDetailBO {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DiscountShopDetailBO detailBO;
    private DiscountShopDetailDAO discountShopDetailDAO;

    private DiscountShopDetailBO() {
        discountShopDetailDAO = DiscountShopDetailDAO.getInstance();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static DiscountShopDetailBO getInstance() {
        if (detailBO == null) {
            detailBO = new DiscountShopDetailBO();
        }
        return detailBO;
    }

    /**
     * Puts the shop JSON string under "shopData" and, when from is given, only its first value
     * under "from". The screen is started for result with request code 103, which the compass
     * screens also use.
     */
    public void openDetail(BaseActivity activity, String shopData,
                           String... from) {
        Intent intent = new Intent(activity, DiscountShopDetailActivity.class);
        intent.putExtra("shopData", shopData);
        // FLAG_ACTIVITY_CLEAR_TOP brings back a detail screen already in the task and closes the
        // screens above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (from.length > 0) {
            intent.putExtra("from", from[0]);
        }
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Needs a "state" of "success" and a non-empty JSON array in "result"; anything else only
     * shows a toast. A tag of "酒店" opens HotelBooking and finishes the caller, except when single
     * mode picks a shop whose "shopSort" is "优惠券". A config[0] of "close" finishes the caller only
     * after the compass detail or list screen has started.
     */
    public void openCompassDetail(BaseActivity activity, String data,
                                  String action, String industry, String tag, String... config)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // getString throws JSONException when "state" is missing, and this method passes that on
        // to its caller.
        if (jsonObject.getString("state").equals("success")) {
            String result = jsonObject.getString("result");
            // "result" holds a JSON array encoded as a string. It is parsed here for the length
            // check and the first shop, and passed on unparsed to the list screen.
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                if (getCompassShowState(activity).equals("推荐单个商家")) {
                    // Example: a result of three shops in single mode shows only index 0 and drops
                    // the other two.
                    jsonObject = jsonArray.getJSONObject(0);
                    // A coupon shop opens the plain detail screen without industry, tag or the
                    // history action. config is not checked on this branch, so the caller stays
                    // open.
                    if (jsonObject.getString("shopSort").equals("优惠券")) {
                        openDetail(activity, jsonObject.toString());
                    } else {
                        if (tag.equals("酒店")) {
                            Intent intent = new Intent(activity,
                                    HotelBooking.class);
                            activity.startActivity(intent);
                            // The hotel route carries no shop data, and it finishes the caller
                            // whether or not config asks for it.
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity,
                                    DiscountShopDetailCompassActivity.class);
                            intent.putExtra("shopData", jsonObject.toString());
                            intent.putExtra("industry", industry);
                            intent.putExtra("tag", tag);
                            // The compass screen's onCreate stores the shop in history only when
                            // this action is "com.valrabex.insertHistory". The action must not be
                            // null, because that onCreate calls equals on it.
                            intent.setAction(action);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivityForResult(intent, 103);
                            if (config.length > 0) {
                                if (config[0].equals("close")) {
                                    activity.finish();
                                }
                            }
                        }

                    }
                } else {
                    if (tag.equals("酒店")) {
                        Intent intent = new Intent(activity, HotelBooking.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        Intent intent = new Intent(activity,
                                DiscountShopListCompassActivity.class);
                        intent.putExtra("industry", industry);
                        // The list screen gets the whole array string rather than one shop object.
                        intent.putExtra("shopData", result);
                        intent.putExtra("tag", tag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        if (config.length > 0) {
                            if (config[0].equals("close")) {
                                activity.finish();
                            }
                        }
                    }
                }
            } else {
                // An empty array and a non-success state both end with the same toast and do no
                // navigation.
                Toast.makeText(activity, "可以试试其它分类哦", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(activity, "可以试试其它分类哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 秀罗盘推荐单个商家
     */
    public void openCompassDetail(BaseActivity activity, String shopData) {
        // Unlike the overload above, this sets an empty action, so the compass screen does not
        // write the shop to history. It also passes no industry or tag extras.
        Intent intent = new Intent(activity,
                DiscountShopDetailCompassActivity.class);
        intent.putExtra("shopData", shopData);
        intent.setAction("");
        activity.startActivityForResult(intent, 103);
    }

    /**
     * 拨打商家电话
     */
    public void callPhone(BaseActivity activity, String number) {
        // ACTION_CALL dials straight away instead of opening the dialer. The number is appended to
        // the tel: scheme as given.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    public void openPhoto(BaseActivity activity, Bundle params) {
        Intent intent = new Intent(activity,
                DiscountShopDetailPhotoLibraryActivity.class);
        // The photo library screen reads "url", "data", "shopid" and "city" from this bundle.
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }

    public void openSubscriber(BaseActivity activity, int shopId,
                               String shopname) {
        Intent intent = new Intent(activity,
                DiscountShopSubscriberActivity.class);
        intent.putExtra("shopid", shopId);
        intent.putExtra("shopname", shopname);
        activity.startActivity(intent);
    }

    public void connShopPhotoLibrary(BaseActivity activity,
                                     final BaseHandler baseHandler, final Bundle bundle) {
        // A missing "shopid" becomes 0, and a missing "city" falls back to the user's current city
        // before the DAO encodes it.
        int shopId = bundle.getInt("shopid", 0);
        String city = bundle.getString("city");
        if (city == null) {
            city = activity.appInfo.getUserInfo().getCutoverCity();
        }
        NetworkCallback callback = new NetworkCallback() {

            @Override
            public void progress(int progressValue, int size) {

            }

            @Override
            public void preConnNetwork() {

            }

            @Override
            public void afterConnNetwork(Message message) {
                // What 7 is the code the photo library handler switches on to parse the photo
                // list.
                message.what = 7;
                baseHandler.sendMessage(message);
            }
        };

        // If UTF-8 encoding fails, the exception is only printed and no message reaches the
        // handler.
        try {
            discountShopDetailDAO.connShopPhotoLibrary(shopId, city, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the same request as the overload above, but copies the reply into the caller's bundle
     * under "data" instead of sending it to a handler. The bundle gains "data" only once
     * afterConnNetwork runs. A bundle filled this way and then passed to openPhoto lets the photo
     * screen skip its own request.
     */
    public void connShopPhotoLibrary(BaseActivity activity, final Bundle bundle) {
        int shopId = bundle.getInt("shopid", 0);
        String city = bundle.getString("city");
        if (city == null) {
            city = activity.appInfo.getUserInfo().getCutoverCity();
        }
        NetworkCallback callback = new NetworkCallback() {

            @Override
            public void progress(int progressValue, int size) {

            }

            @Override
            public void preConnNetwork() {

            }

            @Override
            public void afterConnNetwork(Message message) {
                bundle.putString("data", message.getData().getString("data"));
            }
        };
        try {
            discountShopDetailDAO.connShopPhotoLibrary(shopId, city, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void connShopSubscriber(BaseActivity activity,
                                   final BaseHandler baseHandler, int shopId, int pageNumber) {
        // Tags the reply for one page of subscriber records with what 8. The DAO fixes the page
        // size at 10.
        NetworkCallback callback = new NetworkCallback() {

            @Override
            public void progress(int progressValue, int size) {

            }

            @Override
            public void preConnNetwork() {

            }

            @Override
            public void afterConnNetwork(Message message) {
                message.what = 8;
                baseHandler.sendMessage(message);
            }
        };
        discountShopDetailDAO.connShopSubscriber(shopId, pageNumber, callback);
    }

    public void getVerificationCode(BaseActivity activity, final BaseHandler mHandler, int shopId) {
        NetworkCallback callback = new NetworkCallback() {

            @Override
            public void progress(int progressValue, int size) {

            }

            @Override
            public void preConnNetwork() {

            }

            @Override
            public void afterConnNetwork(Message message) {
                // Unlike the other requests, the reply is sent without setting what, so the
                // handler has to recognise it by whatever value the network layer left there.
                mHandler.sendMessage(message);
            }
        };
        discountShopDetailDAO.getVerificationCode(shopId, callback);
    }

    /**
     * 秀罗盘
     */
    public void connShopDetailCompass(final BaseActivity baseActivity, final BaseHandler handler, final String industry, final String tag) {
        // Requests the compass using the user's current city and position. The reply gets what 13
        // and the tag as obj, and the compass screen's handler turns it into openCompassDetail.
        String city = baseActivity.appInfo.getUserInfo().getCutoverCity();
        float longitude = baseActivity.appInfo.getUserInfo().getLongitude();
        float latitude = baseActivity.appInfo.getUserInfo().getLatitude();
        // The show model follows the saved state: "推荐多个商家" asks for "多条", and any other stored
        // value asks for "一条". Because the state defaults to "推荐多个商家", a user who never toggled it
        // gets "多条".
        String showModel = "一条";
        if (getCompassShowState(baseActivity).equals("推荐多个商家")) {
            showModel = "多条";
        }
        NetworkCallback callback = new NetworkCallback() {

            @Override
            public void progress(int progressValue, int size) {

            }

            @Override
            public void preConnNetwork() {
            }

            @Override
            public void afterConnNetwork(Message message) {
                message.what = 13;
                message.obj = tag;
                handler.sendMessage(message);
            }
        };

        try {
            // The DAO URL-encodes industry and tag, so both must be non-null here.
            discountShopDetailDAO.connShopDetail(city, industry, tag, longitude, latitude, showModel, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入数据
     */
    public void insertHistory(BaseActivity baseActivity, String shopData) {
        // Stores the shop JSON string as a new history row through the app's database helper.
        discountShopDetailDAO.insertHistory(baseActivity.appInfo.getSqlHelper(), shopData);
    }

    /**
     * 查询历史记录数据
     */
    public List<JSONObject> selectHistory(BaseActivity baseActivity) {
        // Rows come back ordered by key, highest first, each parsed back into a JSONObject.
        return discountShopDetailDAO.selectHistory(baseActivity.appInfo.getSqlHelper());
    }

    /**
     * 修改秀罗盘类的显示状态
     */
    public void editCompassShowState(BaseActivity activity, String value) {
        discountShopDetailDAO.editCompassShowState(activity, value);
    }

    /**
     * 查询秀罗盘类的显示状态
     */
    public String getCompassShowState(BaseActivity activity) {
        return discountShopDetailDAO.getCompassShowState(activity);
    }


}
