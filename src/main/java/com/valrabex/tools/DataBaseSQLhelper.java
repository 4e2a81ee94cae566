/*
 * Creates the app's single local SQLite database and seeds it with defaults. onCreate builds five
 * tables and fills one user row, a set of default city tags and a province list. onUpgrade drops
 * all five tables and reruns onCreate, so any version change wipes the stored data.
 * getReadableDatabase hands out an extra reference on each call; execSQL and insert write through
 * the writable database.
 */
package com.valrabex.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * 本地数据库。各DAO按列序号读取，建表时列的顺序不能改。
 */
public class DataBaseSQLhelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "valrabex.db";
	private static final int VERSION = 1;
	/** 未切换城市时的默认城市 */
	private static final String DEFAULT_CITY = "北京";
	/** 首页默认标签(city='默认')：行业，标签... */
	private static final String[][] DEFAULT_TAGS = {
			{ "美食", "川菜", "火锅", "湘菜", "海鲜", "西餐", "粤菜", "自助餐", "东北菜", "清真", "面包", "小吃" },
			{ "娱乐", "酒店", "KTV", "足疗", "咖啡", "茶楼", "酒吧", "电影" },
			{ "丽人", "美容", "美发", "美体", "美甲", "养生", "瘦身", "SPA" } };
	/** 省份列表(切换城市页) */
	private static final String[] PROVINCES = { "浙江", "江苏", "广东", "四川", "湖北", "山东", "福建", "湖南" };

	public DataBaseSQLhelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户信息，只有一行；createTime不被读取
		db.execSQL("create table userInfo (key integer primary key autoincrement, phone text, city text,"
				+ " cutoverCity text, address text, latitude real, longitude real, createTime text, uuid text)");
		// Seeds the only userInfo row: empty phone and address, zero coordinates, the default city
		// as both city and cutoverCity, and a fresh random UUID.
		db.execSQL("insert into userInfo (phone, city, cutoverCity, address, latitude, longitude, createTime, uuid)"
				+ " values ('', ?, ?, '', 0, 0, datetime('now','localtime'), ?)",
				new Object[] { DEFAULT_CITY, DEFAULT_CITY, UUID.randomUUID().toString() });
		// 城市标签，(city, tag)唯一，replace into 按此替换
		db.execSQL("create table cityTag (city text, industry text, tag text, serialNumber integer,"
				+ " clicks integer default 0, shopCnt integer default 0, state text, tagversion integer default 0,"
				+ " unique (city, tag))");
		// Element 0 of each row is the industry and the rest are tags, so a row of 12 gives 11
		// inserts numbered 1 to 11; unique (city, tag) means a tag repeated anywhere in the table
		// would make its insert fail.
		for (String[] tags : DEFAULT_TAGS) {
			for (int i = 1; i < tags.length; i++) {
				db.execSQL("insert into cityTag values ('默认', ?, ?, ?, 0, 0, '开启', 0)",
						new Object[] { tags[0], tags[i], i });
			}
		}
		// 罗盘打开过的商铺
		db.execSQL("create table history (key integer primary key autoincrement, shopData text)");
		// 领取的折扣(优惠包)
		db.execSQL("create table discountBag (key integer primary key autoincrement, shopName text,"
				+ " discountRate text, discountContent text, address text, contact text, mobile text, city text,"
				+ " shopId integer, shopData text, smsContent text, sendDateTime text, shopSort text)");
		db.execSQL("create table province (key integer primary key autoincrement, name text)");
		for (String name : PROVINCES) {
			db.execSQL("insert into province (name) values (?)", new Object[] { name });
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本变化时重建
		for (String table : new String[] { "userInfo", "cityTag", "history", "discountBag", "province" }) {
			// The if exists clause lets the rebuild run even when a table is absent.
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}

	/**
	 * 全应用共用一个库。有的DAO读完就close()，而线程池里可能正在写同一个库：
	 * 这里每次多给调用者一个引用，close()只归还它自己的那个，不会关掉别人正在用的库。
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		// Adds one reference on top of the one the helper holds, so a caller's close() releases
		// only its own and the shared database stays open.
		db.acquireReference();
		return db;
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/**
	 * @return 新行的key，失败为-1
	 */
	public int insert(String table, ContentValues values) {
		// The long row id is narrowed to int; a failed insert gives -1.
		return (int) getWritableDatabase().insert(table, null, values);
	}
}
