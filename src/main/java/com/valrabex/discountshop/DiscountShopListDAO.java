/*
 * Builds the shop-list query path and hands it to HttpRequester with a callback, and clears the
 * local history table. The single instance is created lazily on the first getInstance call and
 * then reused.
 */
package com.valrabex.discountshop;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DiscountShopListDAO {
	private static DiscountShopListDAO listDAO;

	public static DiscountShopListDAO getInstance(){
		if(listDAO == null){
			listDAO = new DiscountShopListDAO();
		}
		return listDAO;
	}
	
	/**
	 * 请求数据
	 * @param callback
	 * @param sortType 排序
	 * @param city 城市
	 * @param industry 业类
	 * @param keywords 商家
	 * @param pageSize 分页大小
	 * @param pageNumber 第几页
	 * @throws UnsupportedEncodingException
	 */
	public void connListData(NetworkCallback callback, String sortType ,String city, String industry, float lon, float lat, String keywords,int pageSize, int pageNumber) throws UnsupportedEncodingException{
		// city, industry and keywords are URL-encoded as UTF-8 (for example "a b" becomes "a+b"),
		// while sortType and the numbers are appended as they are; the keywords value fills both
		// the keywords and tag parameters.
		String method = "/openprocedure.do?procedureName=PShops_Sel21&licensekey=&city="+ URLEncoder.encode(city,"UTF-8")
								+ "&sorttype="+sortType
								+ "&industry="+URLEncoder.encode(industry, "UTF-8")
								+ "&longitude="+lon
								+ "&latitude="+lat
								+ "&keywords="+URLEncoder.encode(keywords, "UTF-8")
								+ "&tag="+URLEncoder.encode(keywords, "UTF-8")
								+ "&pagesize="+ pageSize
								+ "&pagenumber="+ pageNumber;
		System.out.println("method:"+ method);
		// The result arrives through the given callback, not as a return value.
		HttpRequester.connNetworkData(method, callback);
	}
	
	/**
	 * 删除所有记录
	 */
	public void deleteHistory(DataBaseSQLhelper sqLhelper){
		// No WHERE clause, so every row of history is removed.
		String sql = "delete from history";
		sqLhelper.execSQL(sql);
	}
}
