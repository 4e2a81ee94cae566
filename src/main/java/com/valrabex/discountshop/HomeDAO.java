/*
 * Gathers the home screen's data access in one shared instance. Some methods build query strings
 * for a remote procedure endpoint and pass them, with the caller's callback, to HttpRequester.
 * Others read and write the local userInfo and cityTag tables through a DataBaseSQLhelper, and two
 * return fixed name lists. Results of remote calls arrive only through the callback. In cityTag,
 * insertCityTag stores a city's tags under one version, getCityTabsTagVersion reads that version
 * back, clicks are counted per tag, and the label queries rank by clicks, then serialNumber.
 */
package com.valrabex.discountshop;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valrabex.base.NetworkCallback;
import com.valrabex.base.UserInfo;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDAO {
	/**
	 * Created lazily by getInstance; the private constructor leaves that as the only way to get an
	 * instance.
	 */
	private static HomeDAO homeDAO;

	private HomeDAO() {
	}

	public static HomeDAO getInstance() {
		if (homeDAO == null)
			homeDAO = new HomeDAO();
		return homeDAO;
	}

	// 校验版本
	/**
	 *
	 * @param verName
	 *            应用版本名称
	 * @param verNumber
	 *            应用版本号
	 * @param appName
	 *            应用平台
	 * @param state
	 *            校验状态
	 * @param callback
	 */
	public void checkVersion(String verName, int verNumber, String appName,
			String state, NetworkCallback callback)
			throws UnsupportedEncodingException {
		// Each string argument is URL-encoded as UTF-8 and must be non-null, since
		// URLEncoder.encode throws on null; the int verNumber goes in as plain decimal.
		String method = "/openprocedure.do?procedureName=PVersionMNG_Sel&licensekey=&vername="
				+ URLEncoder.encode(verName, "UTF-8")
				+ "&vernumber="
				+ verNumber
				+ "&appname="
				+ URLEncoder.encode(appName, "UTF-8")
				+ "&state=" + URLEncoder.encode(state, "UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}

	// 查询手机或UUID
	public UserInfo getUserInfo(DataBaseSQLhelper sqLhelper) {
		// Only the first userInfo row is read, by column position: 0 key through 6 longitude, then
		// 8 uuid, with column 7 not read. With no rows the freshly built UserInfo is returned
		// unchanged, never null.
		String sql = "select * from userInfo";
		SQLiteDatabase database = sqLhelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		UserInfo userInfo = new UserInfo();
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				userInfo.setKey(cursor.getInt(0));
				userInfo.setPhone(cursor.getString(1));
				userInfo.setCity(cursor.getString(2));
				userInfo.setCutoverCity(cursor.getString(3));
				userInfo.setAddress(cursor.getString(4));
				userInfo.setLatitude(cursor.getFloat(5));
				userInfo.setLongitude(cursor.getFloat(6));
				userInfo.setUuid(cursor.getString(8));
			}
			cursor.close();
			database.close();
		}
		return userInfo;
	}

	// 查询广告列表
	public void connAdvertisingData(String city, NetworkCallback callback)
			throws UnsupportedEncodingException {
		// pagesize is fixed at 10; only the city comes from the caller.
		String method = "/openprocedure.do?procedureName=PShops_Sel18&licensekey=&city="
				+ URLEncoder.encode(city, "UTF-8")
				+ "&pagesize=10";
		HttpRequester.connNetworkData(method, callback);
	}

	// 版本校验标签信息
	/**
	 * 页面校验标签版本信息
	 * 
	 * @param callback
	 */
	public void connCityTabs(String city, int tagversion,
			NetworkCallback callback) throws UnsupportedEncodingException {
		String method = "/openprocedure.do?procedureName=PCitySetupTags_Sel4&licensekey=&tagversion="
				+ tagversion
				+ "&city="
				+ URLEncoder.encode(city, "UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}

	/**
	 * 查询城市标签版本
	 * 
	 * @param sqLhelper
	 * @param city
	 */
	public int getCityTabsTagVersion(DataBaseSQLhelper sqLhelper, String city) {
		// Stays 0 when no row matches the city; limit 1 reads one row, and insertCityTag stamps
		// all of a city's rows with a single version.
		int tagVersion = 0;
		String sql = "select tagversion from cityTag where city = ? limit 1";
		SQLiteDatabase database = sqLhelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(city) });
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				tagVersion = cursor.getInt(0);
			}
			cursor.close();
			database.close();
		}
		return tagVersion;
	}

	/**
	 * sqlEscapeString wraps the tag in single quotes and doubles any quote inside it. The
	 * condition names only the tag, so matching rows of every city gain a click; these counts
	 * order the label queries.
	 */
	public void updateCityTabaddClick(DataBaseSQLhelper sqLhelper, String tag) {
		String sql = "update cityTag set clicks = clicks+1 where tag = "
				+ DatabaseUtils.sqlEscapeString(tag);
		sqLhelper.execSQL(sql);
	}

	/**
	 * 全部页面
	 * 
	 * @param callback
	 */
	public void connCityAllTabs(String city, String sort,
			NetworkCallback callback) throws UnsupportedEncodingException {
		String method = "/openprocedure.do?procedureName=PCitySetupTags_Sel2&licensekey=&city="
				+ URLEncoder.encode(city, "UTF-8")
				+ "&sort="
				+ URLEncoder.encode(sort, "UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}

	/**
	 * 店铺通知
	 * 
	 * @param callback
	 */
	public void connMessageCheck(String uuid, NetworkCallback callback) {
		String method = "/openprocedure.do?procedureName=PSysMessageShopQ_Sel&licensekey=&usertoken="
				+ uuid;
		HttpRequester.connNetworkData(method, callback);
	}

	// 确定有无600米范围内的店
	/**
	 * 查询有无当前600米内的店铺
	 * 
	 * @param callback
	 */
	public void connHaveShopsOf600(String city, float lat, float lon,
			NetworkCallback callback) throws UnsupportedEncodingException {
		// The floats go in through their default string form, and longitude comes before latitude
		// in the query.
		String method = "/openprocedure.do?procedureName=PWhetherThereIsData&licensekey=&city="
				+ URLEncoder.encode(city, "UTF-8")
				+ "&longitude="
				+ lon
				+ "&latitude=" + lat;
		HttpRequester.connNetworkData(method, callback);
	}

	public List<String> getIndustry() {
		String[] industrys = { "美食", "娱乐", "丽人", "购物", "生活服务" };
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < industrys.length; i++) {
			list.add(industrys[i]);
		}
		return list;
	}

	/**
	 * Synchronized on the shared instance and run as one transaction; it returns without writing
	 * if the database is closed. Each row is written with its old clicks, then the city's rows of
	 * any other version are deleted. Example: stored A and B at version 3 plus a batch of A and C
	 * at version 4 leaves A, with its old clicks, and C, both at version 4, and removes B.
	 */
	public synchronized void insertCityTag(SQLiteDatabase database,
			String city, JSONArray jsonArray, int tagVersion)
			throws JSONException {
		if (!database.isOpen()) {
			return;
		}
		database.beginTransaction();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String sort = jsonObject.getString("Sort");
				String tag = jsonObject.getString("Tag");
				int serialNumber = jsonObject.getInt("TagNum");
				int shopCnt = jsonObject.getInt("ShopCnt");
				int clicks = 0;
				String state = jsonObject.getString("State");
				// Clicks are read first because the row below is written whole; otherwise every
				// refresh would reset them to 0.
				String sql = "select clicks from cityTag where city = ? and tag = ?";
				Cursor cursor = database.rawQuery(sql,
						new String[] { String.valueOf(city), tag });
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						clicks = cursor.getInt(0);
					}
					cursor.close();
				}
				// Column order matches the positions the read methods use, city at 0 through
				// tagversion at 7.
				database.execSQL("replace into cityTag (city          ,industry      ,tag           ,serialNumber  ,clicks        ,shopCnt       ,state         ,tagversion    ) "
						+ "values (?,?,?,?,?,?,?,?)",
						new Object[] { String.valueOf(city), sort, tag,
								serialNumber, clicks, shopCnt, state, tagVersion });
			}
			// Runs after all rows are written, so only rows left out of this batch still carry
			// another version.
			database.execSQL("delete from cityTag where city=? and tagversion !="
					+ tagVersion, new Object[] { String.valueOf(city) });
			database.setTransactionSuccessful();
		} finally {
			// A row missing a field throws, and the transaction still ends, rolled back.
			database.endTransaction();
		}
	}

	public boolean isHaveCityTag(DataBaseSQLhelper sqLhelper, String city) {
		boolean ishave = false;
		SQLiteDatabase database = sqLhelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from cityTag where city = ?",
				new String[] { String.valueOf(city) });
		if (cursor != null) {
			if (cursor.getCount() > 0)
				ishave = true;
			cursor.close();
		}
		return ishave;
	}

	/**
	 * Returns tags stored under the literal city 默认 for one industry, most clicked first, ties
	 * going to the smaller serialNumber, at most number rows.
	 */
	public List<CityTag> getDefaultCityTag(DataBaseSQLhelper sqLhelper,
			String industry, int number) {
		List<CityTag> list = new ArrayList<CityTag>();
		String sql = "select * from cityTag where city = '默认' and industry = ?"
				+ " order by clicks desc,serialNumber asc limit "
				+ number;
		Cursor cursor = sqLhelper.getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(industry) });
		if (cursor != null) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CityTag cityTag = new CityTag();
				cityTag.setCity(cursor.getString(0));
				cityTag.setIndustry(cursor.getString(1));
				cityTag.setTag(cursor.getString(2));
				cityTag.setSerialNumber(cursor.getInt(3));
				cityTag.setCilicks(cursor.getInt(4));
				cityTag.setShopCnt(cursor.getInt(5));
				cityTag.setState(cursor.getString(6));
				cityTag.setTagVersion(cursor.getInt(7));
				list.add(cityTag);
			}
			cursor.close();
			return list;
		}
		return list;
	}

	/**
	 * For 娱乐, a fixed entry holding only the tag 酒店 comes first and the limit drops by one, so the
	 * total stays within number: with number 6, the list holds 酒店 plus up to 5 stored rows.
	 * industry must be non-null.
	 */
	public List<CityTag> getLabelByIndustryAndCity(DataBaseSQLhelper sqLhelper,
			String industry, String city, int number) {
		List<CityTag> list = new ArrayList<CityTag>();
		String sql;
		if (industry.equals("娱乐")) {
			CityTag singleTag = new CityTag();
			singleTag.setTag("酒店");
			list.add(singleTag);
			sql = "select * from cityTag where city = ?"
					+ " and industry = ?"
					+ " order by clicks desc,serialNumber asc limit "
					+ (number - 1);
		} else {
			sql = "select * from cityTag where city = ?"
					+ " and industry = ?"
					+ " order by clicks desc,serialNumber asc limit " + number;
		}
		Cursor cursor = sqLhelper.getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(city), industry });
		if (cursor != null) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				CityTag cityTag = new CityTag();
				cityTag.setCity(cursor.getString(0));
				cityTag.setIndustry(cursor.getString(1));
				cityTag.setTag(cursor.getString(2));
				cityTag.setSerialNumber(cursor.getInt(3));
				cityTag.setCilicks(cursor.getInt(4));
				cityTag.setShopCnt(cursor.getInt(5));
				cityTag.setState(cursor.getString(6));
				cityTag.setTagVersion(cursor.getInt(7));
				list.add(cityTag);
			}
			cursor.close();
			return list;
		}
		return list;
	}

	/**
	 * Returns a new list for 美食, 娱乐, 丽人 or 生活服务; any other industry, 购物 included, gets an empty
	 * list. industry must be non-null.
	 */
	public List<String> getWhereDialTag(String industry) {
		List<String> list = new ArrayList<String>();
		String meishi[] = { "川菜", "火锅", "湘菜", "海鲜", "西餐", "清真", "面包", "东北菜" };
		String yule[] = { "KTV", "足疗", "咖啡", "茶楼", "按摩", "酒吧", "健身","娱乐城", "台球", "洗浴", "电影" };
		String liren[] = { "美容", "美发", "美体", "美甲", "养生", "瘦身", "SPA", "养发" };
		String shenghuo[] = { "影楼", "婚庆", "花店", "百货" };
		if (industry.equals("美食")) {
			for (int i = 0; i < meishi.length; i++) {
				list.add(meishi[i]);
			}
			return list;
		} else if (industry.equals("娱乐")) {
			for (int i = 0; i < yule.length; i++) {
				list.add(yule[i]);
			}
		} else if (industry.equals("丽人")) {
			for (int i = 0; i < liren.length; i++) {
				list.add(liren[i]);
			}
		} else if (industry.equals("生活服务")) {
			for (int i = 0; i < shenghuo.length; i++) {
				list.add(shenghuo[i]);
			}
		}
		return list;
	}
}
