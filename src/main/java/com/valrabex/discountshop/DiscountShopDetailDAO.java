/*
 * Builds the server query paths for the shop detail requests and hands them to HttpRequester. It
 * also stores and reads viewed shops in a SQLite "history" table, and keeps the compass show state
 * in a private shared preferences file. Each request path targets "/openprocedure.do" with a
 * procedure name and its parameters. Text parameters are URL-encoded as UTF-8, and numbers are
 * appended as they are.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountShopDetailDAO {
    private static DiscountShopDetailDAO detailDAO;

    private DiscountShopDetailDAO() {

    }

    public static DiscountShopDetailDAO getInstance() {
        if (detailDAO == null) {
            detailDAO = new DiscountShopDetailDAO();
        }
        return detailDAO;
    }

    public void connShopPhotoLibrary(int shopid, String city,
                                     NetworkCallback callback) throws UnsupportedEncodingException {
        // city must be non-null, because URLEncoder.encode rejects null. The BO substitutes the
        // user's current city when the bundle has none.
        String method = "/openprocedure.do?procedureName=PShopsAtlas_Sel&licensekey=&city="
                + URLEncoder.encode(city, "UTF-8") + "&shopid=" + shopid;
        HttpRequester.connNetworkData(method, callback);
    }

    public void connShopSubscriber(int shopid, int pageNunber,
                                   NetworkCallback callback) {
        // Pages hold 10 records. pageNunber is sent unchanged, so whether counting starts at 0 or
        // 1 is up to the server.
        String method = "/openprocedure.do?procedureName=PDiscountSMRecord_Sel2&licensekey=&shopid="
                + shopid + "&pagesize=10&pagenumber=" + pageNunber;
        HttpRequester.connNetworkData(method, callback);
    }

    public void getVerificationCode(int shopid, NetworkCallback callback) {
        String method = "/openprocedure.do?procedureName=PGetVerificationCode&licensekey=&shopid="
                + shopid;
        HttpRequester.connNetworkData(method, callback);
    }

    /**
     * 罗盘
     */
    public void connShopDetail(String city, String industry, String tag, float longitude, float latitude, String showModel, NetworkCallback callback) throws UnsupportedEncodingException {
        // tag is sent twice, as both "tag" and "keywords". The float coordinates use Java's
        // default string form, so 116.4f is sent as "116.4".
        String method = "/openprocedure.do?procedureName=PShops_Wheel&licensekey=&city=" + URLEncoder.encode(city, "UTF-8")
                + "&industry=" + URLEncoder.encode(industry, "UTF-8") + "&tag=" + URLEncoder.encode(tag, "UTF-8")
                + "&keywords=" + URLEncoder.encode(tag, "UTF-8") + "&longitude=" + longitude + "&latitude=" + latitude
                + "&showmodel=" + URLEncoder.encode(showModel, "UTF-8");
        HttpRequester.connNetworkData(method, callback);
    }

    /**
     * 插入数据
     */
    public void insertHistory(DataBaseSQLhelper sqLhelper, String shopData) {
        // Single quotes are removed from the JSON before it goes inside the SQL string literal.
        // For example, a name O'Neil is stored as ONeil.
        String sql = "insert into history (shopData) values ('" + shopData.replace("'", "") + "')";
        sqLhelper.execSQL(sql);
    }

    /**
     * 查询历史记录数据
     */
    public List<JSONObject> selectHistory(DataBaseSQLhelper sqLhelper) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Column 1 is read below as the shop JSON, which assumes key is column 0 of the table.
        String sql = "select * from history order by key desc";
        SQLiteDatabase database = sqLhelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        // Rows whose text is not valid JSON are skipped after the error is printed, so the list
        // can be shorter than the row count.
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String shopData = cursor.getString(1);
                try {
                    JSONObject jsonObject = new JSONObject(shopData);
                    list.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            database.close();
            return list;
        } else {
            return list;
        }
    }

    /**
     * 修改秀罗盘类的显示状态
     */
    public void editCompassShowState(BaseActivity activity, String value) {
        // commit() writes synchronously, so the next getCompassShowState
        // sees the new value.
        SharedPreferences preferences = activity.getSharedPreferences("CompassShowState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("state", value);
        editor.commit();
    }

    /**
     * 查询秀罗盘类的显示状态
     */
    public String getCompassShowState(BaseActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("CompassShowState", Context.MODE_PRIVATE);
        // With no saved value the state is "推荐多个商家", so a fresh install starts in multiple-shop
        // mode.
        String state = preferences.getString("state", "推荐多个商家");
        return state;
    }

}
