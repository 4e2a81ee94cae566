/*
 * Builds query-string requests for claiming a discount and fetching its SMS text, and hands them
 * with the caller's callback to HttpRequester. It also keeps claimed discounts in a local
 * discountBag table through DataBaseSQLhelper. Both read methods map columns by position 0–12, so
 * the table's column order must match the setter order they use. Writes go either through
 * ContentValues or through SQL text built by concatenation, with every string value passed through
 * escape. The read methods open a readable database and close it themselves.
 */
package com.valrabex.discountbag;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiscountBagDAO {
	/**
	 * Created on the first getInstance call; the class keeps no other state, so all callers share
	 * this one instance.
	 */
	private static DiscountBagDAO discountBagDAO;

	private DiscountBagDAO() {
	}

	public static DiscountBagDAO getInstance() {
		if (discountBagDAO == null)
			discountBagDAO = new DiscountBagDAO();
		return discountBagDAO;
	}

	/**
	 * 提交领取优惠券请求
	 * 
	 * @param callback
	 * @param city
	 * @param mobile
	 * @param shopId
	 * @param terminalType
	 * @param longitude
	 * @param latitude
	 * @param couponId
	 * @throws UnsupportedEncodingException
	 */
	public void receiveDiscount(NetworkCallback callback, String city, String mobile, int shopId,
			String terminalType, float longitude, float latitude, int couponId)
			throws UnsupportedEncodingException {
		// Only city and terminalType are URL-encoded as UTF-8, so a space in "a b" is sent as
		// "a+b". Mobile, the ids and the coordinates are appended as they are, with floats written
		// by Float.toString, so 116.4f becomes "116.4". The licensekey parameter is sent empty.
		String method = "/receivediscount.do?city=" + URLEncoder.encode(city, "UTF-8")
				+ "&licensekey=&mobile=" + mobile + "&shopid=" + shopId + "&couponid=" + couponId
				+ "&terminaltype=" + URLEncoder.encode(terminalType, "UTF-8") + "&longitude="
				+ longitude + "&latitude=" + latitude;
		HttpRequester.connNetworkData(method, callback);
	}

	/**
	 * 提交获取短信内容的请求
	 * 
	 * @param callback
	 * @param city
	 * @param shopId
	 * @param shopName
	 * @param couponId
	 * @throws UnsupportedEncodingException
	 */
	public void receiveSms(NetworkCallback callback, String city, int shopId, String shopName, int couponId)
			throws UnsupportedEncodingException {
		// Calls the PSM_Edit3 procedure with mobile fixed at 0. Only city and shopName are
		// URL-encoded.
		String method = "/openprocedure.do?procedureName=PSM_Edit3&licensekey=&city="
				+ URLEncoder.encode(city, "UTF-8") + "&mobile=0&shopid=" + shopId + "&couponid="
				+ couponId + "&shopname=" + URLEncoder.encode(shopName, "UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}

	/**
	 * 将领取优惠券的数据插入本地数据库
	 * 
	 * @param sqLhelper
	 * @param discountBag
	 * @return
	 */
	public int insertDiscountBag(DataBaseSQLhelper sqLhelper, DiscountBag discountBag) {
		// The zero-padded, fixed-width pattern makes text order match time order, which the
		// "sendDateTime desc" sorts depend on. It also matches the format that
		// datetime('now','localtime') produces in the update methods.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ContentValues cv = new ContentValues();

		// key is not put here, so its value comes from the table definition.
		cv.put("shopName", discountBag.getShopName());
		cv.put("discountRate", discountBag.getDiscountRate());
		cv.put("discountContent", discountBag.getDiscountContent());
		cv.put("address", discountBag.getAddress());
		cv.put("contact", discountBag.getContact());
		cv.put("mobile", discountBag.getMobile());
		cv.put("city", discountBag.getCity());
		cv.put("shopId", discountBag.getShopID());
		cv.put("shopData", discountBag.getShopData());
		cv.put("smsContent", discountBag.getSmsContent());
		cv.put("sendDateTime", sdf.format(new Date()));
		cv.put("shopSort", discountBag.getShopSort());
		return sqLhelper.insert("discountBag", cv);
	}

	/**
	 * 获取优惠包列表
	 * 
	 * @param sqLhelper
	 * @return
	 */
	public List<DiscountBag> getDiscountBagList(DataBaseSQLhelper sqLhelper) {
		List<DiscountBag> list = new ArrayList<DiscountBag>();
		SQLiteDatabase db = sqLhelper.getReadableDatabase();
		// Reads all columns, newest first, by comparing the sendDateTime text.
		Cursor cursor = db.query("discountBag", null, null, null, null, null,
				"sendDateTime desc");
		int count = cursor.getCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				DiscountBag discountBag = new DiscountBag();
				// Index 0 is key and index 12 is shopSort. Adding or reordering columns shifts
				// every one of these reads.
				discountBag.setKey(cursor.getInt(0));
				discountBag.setShopName(cursor.getString(1));
				discountBag.setDiscountRate(cursor.getString(2));
				discountBag.setDiscountContent(cursor.getString(3));
				discountBag.setAddress(cursor.getString(4));
				discountBag.setContact(cursor.getString(5));
				discountBag.setMobile(cursor.getString(6));
				discountBag.setCity(cursor.getString(7));
				discountBag.setShopID(cursor.getInt(8));
				discountBag.setShopData(cursor.getString(9));
				discountBag.setSmsContent(cursor.getString(10));
				discountBag.setSendDateTime(cursor.getString(11));
				discountBag.setShopSort(cursor.getString(12));
				list.add(discountBag);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}

		// An empty table gives an empty list, never null.
		return list;
	}

	/**
	 * 获取最后的一条优惠券数据
	 * 
	 * @param sqLhelper
	 * @return
	 */
	public DiscountBag getLastDiscountBag(DataBaseSQLhelper sqLhelper) {
		// Uses the same newest-first order as getDiscountBagList, limited to one row.
		String sql = "select * from discountBag order by sendDateTime desc limit 1";
		SQLiteDatabase db = sqLhelper.getReadableDatabase();
		DiscountBag discountBag = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				discountBag = new DiscountBag();
				discountBag.setKey(cursor.getInt(0));
				discountBag.setShopName(cursor.getString(1));
				discountBag.setDiscountRate(cursor.getString(2));
				discountBag.setDiscountContent(cursor.getString(3));
				discountBag.setAddress(cursor.getString(4));
				discountBag.setContact(cursor.getString(5));
				discountBag.setMobile(cursor.getString(6));
				discountBag.setCity(cursor.getString(7));
				discountBag.setShopID(cursor.getInt(8));
				discountBag.setShopData(cursor.getString(9));
				discountBag.setSmsContent(cursor.getString(10));
				discountBag.setSendDateTime(cursor.getString(11));
				discountBag.setShopSort(cursor.getString(12));
			}
			cursor.close();
			db.close();
		}

		// Stays null when the table has no rows.
		return discountBag;
	}

	/**
	 * 删除领取的优惠券
	 * 
	 * @param sqLhelper
	 * @param key
	 */
	public void deleteDiscountBag(DataBaseSQLhelper sqLhelper, int key) {
		// key is an int, so it is appended unquoted. A key that matches no row deletes nothing.
		String sql = "delete from discountBag" + " where key = " + key;
		sqLhelper.execSQL(sql);
	}

	/**
	 * 根据key更新smsContent和sendDateTime
	 * 
	 * @param sqLhelper
	 * @param smsContent
	 * @param key
	 */
	public void updateDiscountBagSmsContent(DataBaseSQLhelper sqLhelper, String smsContent, int key) {
		// Setting sendDateTime to the current local time moves this row to the top of both
		// newest-first reads.
		String sql = "update discountBag set " + "   smsContent      = '" + escape(smsContent) + "'  "
				+ ",sendDateTime    = datetime('now','localtime')  " + "where key = " + key;
		sqLhelper.execSQL(sql);
	}

	public void updateDiscountBag(DataBaseSQLhelper sqLhelper, DiscountBag discountBag) {
		// Rewrites every column except key and stamps sendDateTime with the current local time. A
		// null string field is stored as empty text, because escape turns null into "".
		String sql = "update discountBag set " + "  shopName         = '"
				+ escape(discountBag.getShopName()) + "'  " + ",discountRate    = '"
				+ escape(discountBag.getDiscountRate()) + "'  " + ",discountContent = '"
				+ escape(discountBag.getDiscountContent()) + "'  " + ",address         = '"
				+ escape(discountBag.getAddress()) + "'  " + ",contact         = '"
				+ escape(discountBag.getContact()) + "'  " + ",mobile          = '"
				+ escape(discountBag.getMobile()) + "'  " + ",city            = '" + escape(discountBag.getCity())
				+ "'  " + ",shopId          =" + discountBag.getShopID() + "  " + ",shopData        = '"
				+ escape(discountBag.getShopData()) + "'  " + ",smsContent      = '"
				+ escape(discountBag.getSmsContent()) + "'  "
				+ ",sendDateTime    = datetime('now','localtime')  " + ",shopSort        = '"
				+ escape(discountBag.getShopSort()) + "'  " + "where key = " + discountBag.getKey();
		sqLhelper.execSQL(sql);
	}

	public void updateUserInfoOfPhone(DataBaseSQLhelper sqLhelper, String phone, int key) {
		// Writes to the userInfo table, not to discountBag.
		String sql = "update userInfo set phone ='" + escape(phone) + "' where key = " + key;
		sqLhelper.execSQL(sql);
	}

	/** 转义SQL字符串字面量中的单引号 */
	private static String escape(String value) {
		// Doubles single quotes so the value stays inside the quoted literal, e.g. it's becomes
		// it''s. A null value becomes empty text, which the bag list reads as no value.
		return value == null ? "" : value.replace("'", "''");
	}
}
