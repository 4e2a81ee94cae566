// The project's stand-in for the servers that can't be had here: the discount server's procedures
// (/openprocedure.do), receipts (/receivediscount.do) and pages, computed from the data set in
// resources/standin and from what the calls wrote while it runs.
package standin;

import static standin.Json.dbl;
import static standin.Json.list;
import static standin.Json.map;
import static standin.Json.num;
import static standin.Json.obj;
import static standin.Json.str;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Discount {
	static final String BASE = "http://newserver.example";
	/** The keys of a shop row copied from the data as they are. */
	private static final String[] KEYS = { "shopID", "City", "shopName", "shopSort", "discountRate",
			"discountContent", "takeCount", "address", "telephone", "mobilePhone", "contacts", "avgprice",
			"shopHours", "feature", "atmosphere", "transit", "service", "introduce", "tags", "heatIndex" };
	private static final String[][] NEAR = { { "WhetherAreFoodData", "美食" }, { "WhetherAreEntData", "娱乐" },
			{ "WhetherAreBeautyData", "丽人" }, { "WhetherAreLifeData", "生活服务" } };

	private final List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
	private final Map<Integer, Map<String, Object>> byId = new HashMap<Integer, Map<String, Object>>();
	/** shopID -> receipts [mobile, time], oldest first */
	private final Map<Integer, List<String[]>> receipts = new HashMap<Integer, List<String[]>>();
	private final Map<String, Map<String, Object>> cities = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Object> provinces;
	private final List<Object> versions, messages;
	/** usertoken -> ids of the messages it has read */
	private final Map<String, Set<Object>> read = new HashMap<String, Set<Object>>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> newShops = new ArrayList<Map<String, String>>();
	private final Random random = new Random();

	Discount() {
		Map<String, Object> data = map(StandInServer.load("shops.json"));
		List<Object> fields = list(data.get("fields")), couponFields = list(data.get("couponFields"));
		for (Object o : list(data.get("rows"))) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			for (int k = 0; k < list(o).size(); k++) s.put(fields.get(k).toString(), list(o).get(k));
			List<Object> coupons = new ArrayList<Object>();
			for (Object c : list(s.get("coupons"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (int k = 0; k < couponFields.size(); k++) m.put(couponFields.get(k).toString(), list(c).get(k));
				coupons.add(m);
			}
			s.put("coupons", coupons);
			int id = num(s, "shopID");
			shops.add(s);
			byId.put(id, s);
			List<String[]> r = new ArrayList<String[]>();
			for (Object e : list(s.get("receivers"))) {
				r.add(new String[] { list(e).get(0).toString(), list(e).get(1).toString() });
			}
			receipts.put(id, r);
		}
		Map<String, Object> c = map(StandInServer.load("cities.json"));
		for (Object o : list(c.get("cities"))) {
			cities.put(str(map(o), "City"), map(o));
		}
		provinces = map(c.get("provinces"));
		Map<String, Object> m = map(StandInServer.load("misc.json"));
		versions = list(m.get("versions"));
		messages = list(m.get("messages"));
	}

	/** /openprocedure.do */
	Map<String, Object> procedure(Map<String, String> q) {
		String name = q.getOrDefault("procedureName", "");
		String city = q.getOrDefault("city", "");
		double lat = d(q.get("latitude")), lon = d(q.get("longitude"));
		Map<String, Object> shop = byId.get(i(q.get("shopid"), -1));
		switch (name) {
		case "PShops_Sel21": {
			List<Map<String, Object>> rows = rows(city, q.get("industry"), q.get("keywords"), q.get("tag"), lat, lon);
			String sort = q.getOrDefault("sorttype", "distance");
			Comparator<Map<String, Object>> by = Comparator.comparingInt(r -> i((String) r.get("Distance"), 0));
			if (sort.equals("hot")) {
				by = Comparator.<Map<String, Object>>comparingInt(r -> -num(r, "heatIndex")).thenComparingInt(r -> -num(r, "takeCount"));
			} else if (sort.equals("discount")) {
				by = Comparator.<Map<String, Object>>comparingDouble(r -> d(str(r, "discountRate"))).thenComparing(by);
			}
			rows.sort(by);
			return page(rows, q);
		}
		case "PShops_Wheel": {
			List<Map<String, Object>> rows = rows(city, q.get("industry"), q.get("keywords"), q.get("tag"), lat, lon);
			Collections.shuffle(rows, random);
			int n = "一条".equals(q.get("showmodel")) ? 1 : 6;
			return ok("result", rows.subList(0, Math.min(n, rows.size())));
		}
		case "PShops_Sel18": {
			List<Map<String, Object>> rows = rows(city, null, null, null, lat, lon);
			rows.sort(Comparator.comparingInt(r -> -num(r, "heatIndex")));
			return ok("result", rows.subList(0, Math.min(i(q.get("pagesize"), 10), rows.size())));
		}
		case "PShops_Sel28": {
			// 推送：附近1000米内最近的一家
			List<Map<String, Object>> rows = rows(city, null, null, null, lat, lon), near = new ArrayList<Map<String, Object>>();
			rows.sort(Comparator.comparingInt(r -> i((String) r.get("Distance"), 0)));
			if (!rows.isEmpty() && i((String) rows.get(0).get("Distance"), 0) <= 1000) near.add(rows.get(0));
			return ok("result", near);
		}
		case "PWhetherThereIsData": {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (String[] n : NEAR) {
				boolean has = false;
				for (Map<String, Object> s : shops) {
					has |= str(s, "City").equals(city) && str(s, "industry").equals(n[1]) && metres(s, lat, lon) <= 600;
				}
				r.put(n[0], has ? "有" : "无");
			}
			return ok("result", Collections.singletonList(r));
		}
		case "PCitySetupTags_Sel4": {
			Map<String, Object> c = cities.get(city);
			int v = c == null ? 0 : num(c, "tagversion");
			List<Object> res = new ArrayList<Object>();
			if (c != null && i(q.get("tagversion"), 0) < v) {
				for (Map.Entry<String, Object> e : map(c.get("tags")).entrySet()) {
					List<Object> tags = list(e.getValue());
					for (int k = 0; k < tags.size(); k++) {
						res.add(obj("Sort", e.getKey(), "Tag", tags.get(k), "TagNum", k + 1,
								"ShopCnt", count(city, e.getKey(), tags.get(k).toString()), "State", "开启"));
					}
				}
			}
			return ok("ptagversion", v, "result", res);
		}
		case "PCitySetupTags_Sel2": {
			Map<String, Object> c = cities.get(city);
			String sort = q.getOrDefault("sort", "全部");
			List<Object> res = new ArrayList<Object>();
			if (c != null) {
				if (sort.equals("全部") || sort.equals("娱乐")) res.add(obj("Sort", "娱乐", "Tag", "酒店"));
				for (Map.Entry<String, Object> e : map(c.get("tags")).entrySet()) {
					if (sort.equals("全部") || sort.equals(e.getKey())) {
						for (Object t : list(e.getValue())) res.add(obj("Sort", e.getKey(), "Tag", t));
					}
				}
			}
			return ok("result", res);
		}
		case "PShopsAtlas_Sel": {
			List<Object> res = new ArrayList<Object>();
			for (int k = 1; shop != null && k <= num(shop, "photos"); k++) {
				res.add(obj("ImageName", BASE + "/images/shop/" + num(shop, "shopID") + "/photo" + k + ".png"));
			}
			return ok("result", res);
		}
		case "PDiscountSMRecord_Sel2": {
			List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
			if (shop != null) {
				for (String[] r : receipts.get(num(shop, "shopID"))) {
					res.add(0, obj("Mobile", r[0].substring(0, 3) + "****" + r[0].substring(7), "SendDateTime", r[1]));
				}
			}
			return page(res, q);
		}
		case "PGetVerificationCode":
			return shop == null ? error("商家不存在") : ok("pmsg", "验证码：" + str(shop, "code"));
		case "PSM_Edit3": {
			String no = refusal(shop, q.get("couponid"));
			if (no != null) return error(no);
			return ok("pcontentforclient", "我在优惠折扣领取了【" + str(shop, "shopName") + "】" + offer(shop, q.get("couponid"))
					+ "，地址：" + str(shop, "address") + "，电话：" + str(shop, "telephone") + "。");
		}
		case "PShopCoupons_Sel": {
			if (shop == null) return error("商家不存在");
			List<Object> res = new ArrayList<Object>();
			for (Object o : list(shop.get("coupons"))) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(map(o));
				c.put("CouponImgURL", str(c, "CouponSort").equals("文字") ? "" : BASE + "/images/coupon/" + num(c, "CouponID") + ".png");
				res.add(c);
			}
			return ok("result", res);
		}
		case "PCityCount_Sel": {
			Set<String> open = new HashSet<String>();
			for (Map<String, Object> s : shops) open.add(str(s, "City"));
			return ok("pcount", open.size());
		}
		case "PCity_Sel2": {
			String p = q.getOrDefault("province", "").replaceAll("[省市]$", "");
			List<Object> res = new ArrayList<Object>();
			for (Object c : list(provinces.get(p))) res.add(obj("City", c));
			return ok("result", res);
		}
		case "PVersionMNG_Sel": {
			Map<String, Object> best = null;
			for (Object o : versions) {
				Map<String, Object> v = map(o);
				if (str(v, "appname").equals(q.get("appname")) && num(v, "vernumber") > i(q.get("vernumber"), 0)
						&& ("调试".equals(q.get("state")) || str(v, "state").equals(q.get("state")))
						&& (best == null || num(v, "vernumber") > num(best, "vernumber"))) {
					best = v;
				}
			}
			if (best == null) return ok("pcount", 0, "perrormsg", "当前已是最新版本");
			return ok("pcount", 1, "perrormsg", "", "pvername", str(best, "vername"), "pprompt", str(best, "prompt"),
					"pfileurl", BASE + "/download/" + str(best, "file"));
		}
		case "PSysMessageShopQ_Sel": {
			Set<Object> seen = read.getOrDefault(q.getOrDefault("usertoken", ""), Collections.emptySet());
			int unread = 0;
			for (Object o : messages) if (!seen.contains(map(o).get("id"))) unread++;
			return ok("pcount", messages.size(), "pcountq", unread);
		}
		case "pShopErrorInfoSubmit_Ins": {
			if (shop == null) return error("商家不存在");
			reports.add(keep(q, "city", "shopid", "informationerror", "remark", "submitter", "contactphone", "contactqq", "contactmail"));
			int n = 0;
			for (Map<String, String> r : reports) if (r.get("shopid").equals(q.get("shopid"))) n++;
			return ok("preportcount", n);
		}
		case "PTempShops_Ins2": {
			String shopName = q.getOrDefault("shopname", "").trim(), tel = q.getOrDefault("telephone", "").trim();
			if (shopName.isEmpty() || tel.isEmpty()) return error("商家名称和电话不能为空");
			for (Map<String, String> s : newShops) {
				if (s.get("shopname").equals(shopName) && s.get("telephone").equals(tel)) return error("该商家已提交，正在审核");
			}
			newShops.add(keep(q, "shopname", "address", "telephone", "mobilephone", "contacts", "feature", "source", "releaser", "releasermobile"));
			return ok("ptempshopid", 90000 + newShops.size());
		}
		default:
			return error("未知的过程：" + name);
		}
	}

	/** /receivediscount.do：记下领取，返回凭证短信 */
	Map<String, Object> receive(Map<String, String> q) {
		Map<String, Object> shop = byId.get(i(q.get("shopid"), -1));
		String mobile = q.getOrDefault("mobile", "");
		if (shop == null) return error("商家不存在");
		if (!mobile.matches("\\d{11}")) return error("手机号码不正确");
		String no = refusal(shop, q.get("couponid"));
		if (no != null) return error(no);
		int id = num(shop, "shopID");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		receipts.get(id).add(new String[] { mobile, now });
		shop.put("takeCount", num(shop, "takeCount") + 1);
		Map<String, Object> c = coupon(shop, q.get("couponid"));
		String code = c == null ? str(shop, "code") : str(c, "VerificationCode");
		return ok("result", "【" + str(shop, "shopName") + "】" + offer(shop, q.get("couponid")) + "，验证码：" + code + "，手机" + mobile.substring(0, 3)
				+ "****" + mobile.substring(7) + (c == null ? "" : "，有效期至" + str(c, "EndDate")) + "，地址："
				+ str(shop, "address") + "。");
	}

	/** Why the shop's discount or coupon can't be had, or null. */
	private String refusal(Map<String, Object> shop, String couponId) {
		if (shop == null) return "商家不存在";
		if (!str(shop, "shopSort").equals("优惠券")) return null;
		Map<String, Object> c = coupon(shop, couponId);
		if (c == null) return "优惠券不存在";
		return expired(c) ? "优惠券已过期" : null;
	}

	private static boolean expired(Map<String, Object> coupon) {
		return LocalDate.parse(str(coupon, "EndDate")).isBefore(LocalDate.now());
	}

	/** The offer text of a shop's discount or of one of its coupons. */
	private String offer(Map<String, Object> shop, String couponId) {
		Map<String, Object> c = str(shop, "shopSort").equals("优惠券") ? coupon(shop, couponId) : null;
		if (c != null) return str(c, "CouponTitle") + "：" + str(c, "CouponContent").replaceAll("。$", "");
		String d = str(shop, "discountContent");
		return d.isEmpty() ? str(shop, "discountRate") + "折" : d;
	}

	/**
	 * A coupon shop's coupon by id; id 0 names its first coupon that has not expired, or its first
	 * coupon when all have.
	 */
	private Map<String, Object> coupon(Map<String, Object> shop, String couponId) {
		List<Object> cs = list(shop.get("coupons"));
		int id = i(couponId, 0);
		if (id == 0) {
			for (Object o : cs) if (!expired(map(o))) return map(o);
			return cs.isEmpty() ? null : map(cs.get(0));
		}
		for (Object o : cs) if (num(map(o), "CouponID") == id) return map(o);
		return null;
	}

	/** Rows of the matching shops with Distance, block and Reason for the caller's position. */
	private List<Map<String, Object>> rows(String city, String industry, String keywords, String tag, double lat, double lon) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : shops) {
			boolean any = blank(keywords) && blank(tag);
			for (String w : new String[] { keywords, tag }) {
				any |= !blank(w) && (str(s, "shopName").contains(w.trim()) || str(s, "tags").contains(w.trim()) || str(s, "industry").equals(w.trim()));
			}
			if ((city.isEmpty() || city.equals(str(s, "City"))) && any
					&& (blank(industry) || industry.equals("全部") || industry.equals(str(s, "industry")))) {
				res.add(row(s, lat, lon));
			}
		}
		return res;
	}

	Map<String, Object> row(Map<String, Object> s, double lat, double lon) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : KEYS) r.put(k, s.get(k));
		int id = num(s, "shopID"), d = (int) Math.round(metres(s, lat, lon));
		boolean coupons = str(s, "shopSort").equals("优惠券");
		r.put("CouponAmount", coupons ? list(s.get("coupons")).size() : 1);
		r.put("latitude_baidu", s.get("lat"));
		r.put("longitude_baidu", s.get("lon"));
		r.put("smallShopImage", BASE + "/images/shop/" + id + "/small.png");
		r.put("middleShopImage", BASE + "/images/shop/" + id + "/middle.png");
		r.put("Distance", String.valueOf(d));
		r.put("block", d <= 1500 ? 1500 : d <= 2000 ? 2000 : d <= 2500 ? 2500 : d <= 3000 ? 3000 : 3500);
		String reason;
		if (d <= 500) reason = "恭喜您，离您只有" + d + "米哦";
		else if (num(s, "heatIndex") >= 85) reason = "这可是非常火哦";
		else if (coupons) reason = "恭喜您，有" + list(s.get("coupons")).size() + "张优惠券可领哦";
		else if (d(str(s, "discountRate")) <= 8) reason = "这可是" + str(s, "discountRate") + "折哦";
		else reason = "这可是" + num(s, "takeCount") + "人领过的优惠哦";
		r.put("Reason", reason);
		return r;
	}

	private int count(String city, String industry, String tag) {
		int n = 0;
		for (Map<String, Object> s : shops) {
			if (str(s, "City").equals(city) && str(s, "industry").equals(industry)
					&& ("," + str(s, "tags") + ",").contains("," + tag + ",")) n++;
		}
		return n;
	}

	private static double metres(Map<String, Object> s, double lat, double lon) {
		double la1 = Math.toRadians(dbl(s, "lat")), la2 = Math.toRadians(lat);
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(lon - dbl(s, "lon")) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, Object> page(List<? extends Object> rows, Map<String, String> q) {
		int size = Math.max(1, i(q.get("pagesize"), 15)), number = Math.max(1, i(q.get("pagenumber"), 1));
		int from = Math.min(rows.size(), (number - 1) * size);
		return ok("ppagecount", Math.max(1, (rows.size() + size - 1) / size),
				"result", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("state", "success");
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> error(String prompt) {
		return obj("state", "error", "errorPrompt", prompt);
	}

	private static Map<String, String> keep(Map<String, String> q, String... keys) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : keys) m.put(k, q.getOrDefault(k, ""));
		return m;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int i(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static double d(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** An image the data uses: a shop's small/middle/photoN picture or a picture coupon. */
	boolean hasImage(String path) {
		Matcher m = Pattern.compile("/images/shop/(\\d+)/(small|middle|photo(\\d+))\\.png").matcher(path);
		if (m.matches()) {
			Map<String, Object> s = byId.get(i(m.group(1), -1));
			return s != null && (m.group(3) == null || i(m.group(3), 0) >= 1 && i(m.group(3), 0) <= num(s, "photos"));
		}
		m = Pattern.compile("/images/coupon/(\\d+)\\.png").matcher(path);
		for (Map<String, Object> s : shops) {
			for (Object c : list(s.get("coupons"))) {
				if (m.matches() && num(map(c), "CouponID") == i(m.group(1), -1) && !str(map(c), "CouponSort").equals("文字")) return true;
			}
		}
		return false;
	}

	/** The version whose update file has this name, or null. */
	Map<String, Object> versionFile(String name) {
		for (Object o : versions) if (str(map(o), "file").equals(name)) return map(o);
		return null;
	}

	/** messagetip.do: the messages, unread ones marked; they count as read for the token afterwards. */
	String messagePage(String token) {
		Set<Object> seen = read.computeIfAbsent(token == null ? "" : token, k -> new HashSet<Object>());
		StringBuilder b = new StringBuilder("<h3>消息</h3>");
		for (int k = messages.size() - 1; k >= 0; k--) {
			Map<String, Object> m = map(messages.get(k));
			b.append("<div class='msg'><b>").append(esc(str(m, "title"))).append(seen.contains(m.get("id")) ? "" : " <i>新</i>")
					.append("</b> <small>").append(esc(str(m, "date"))).append("</small><p>").append(esc(str(m, "content"))).append("</p></div>");
			seen.add(m.get("id"));
		}
		return StandInServer.page("消息", b.toString());
	}

	/** advisory.do: the shop's details, offers and the reports on record; null for an unknown shop. */
	String advisoryPage(Map<String, String> q) {
		Map<String, Object> s = byId.get(i(q.get("shopid"), -1));
		if (s == null) return null;
		StringBuilder b = new StringBuilder("<h3>" + esc(str(s, "shopName")) + "</h3><p>" + esc(str(s, "City")) + " "
				+ esc(str(s, "address")) + "</p><p>电话：" + esc(str(s, "telephone")) + "　营业时间：" + esc(str(s, "shopHours"))
				+ "</p><p>" + esc(str(s, "introduce")) + "</p><p>已有" + num(s, "takeCount") + "人领取</p><ul>");
		if (str(s, "shopSort").equals("优惠券")) {
			for (Object c : list(s.get("coupons"))) {
				b.append("<li>").append(esc(str(map(c), "CouponTitle"))).append("（到").append(esc(str(map(c), "EndDate"))).append("）</li>");
			}
		} else {
			b.append("<li>").append(esc(offer(s, "0"))).append("</li>");
		}
		int n = 0;
		for (Map<String, String> r : reports) if (r.get("shopid").equals(String.valueOf(num(s, "shopID")))) n++;
		return StandInServer.page(str(s, "shopName"), b.append("</ul><p>咨询电话：").append(esc(str(s, "mobilePhone")))
				.append(n > 0 ? "　（信息纠错" + n + "条待处理）" : "").append("</p>").toString());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
