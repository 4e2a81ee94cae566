// The project's stand-in for the servers that can't be had here: the hotel API that HotelDAO calls
// (open.zhuna.cn search and hotel.info, www.api.zhuna.cn rooms, w.api.zhuna.cn bookings).
package standin;

import static standin.Json.list;
import static standin.Json.map;
import static standin.Json.num;
import static standin.Json.obj;
import static standin.Json.str;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Hotels {
	static final String PICTURES = "http://tp1.znimg.com/";
	private static final int PAGE = 5;
	/** cid -> city name, from the app's asset */
	private final Map<String, String> cityOf = new LinkedHashMap<String, String>();
	private final Map<String, Object> byCity;
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

	Hotels() {
		byCity = map(StandInServer.load("hotels.json"));
		Path asset = Paths.get("src/main/assets/hotelCityID.json");
		try {
			for (Object o : list(map(Json.parse(new String(Files.readAllBytes(asset), StandardCharsets.UTF_8))).get("reqdata"))) {
				cityOf.put(str(map(o), "cid"), str(map(o), "cName"));
			}
		} catch (Exception e) {
			System.err.println("standin: no hotel cities, " + asset.toAbsolutePath() + ": " + e);
		}
	}

	Object handle(String path, Map<String, String> q) {
		if (path.endsWith("/gateway.php")) {
			String method = q.getOrDefault("method", "");
			if (method.equals("search")) return search(q);
			if (method.equals("hotel.info")) return info(Discount.i(q.get("hid"), 0));
			return obj("error", "unknown method " + method);
		}
		if (path.endsWith("/json.php")) return rooms(q);
		if (path.endsWith("/postBook.php")) return book(q);
		return null;
	}

	/** One page of a city's hotels, filtered by name (hn) and by lowest price (minprice..maxprice). */
	private Map<String, Object> search(Map<String, String> q) {
		List<Object> hits = new ArrayList<Object>();
		String hn = q.getOrDefault("hn", "").trim();
		int min = Discount.i(q.get("minprice"), 0), max = Discount.i(q.get("maxprice"), Integer.MAX_VALUE);
		for (Object o : list(byCity.get(cityOf.get(q.get("cid"))))) {
			Map<String, Object> h = map(o);
			int price = price(h, true);
			if (str(h, "HotelName").contains(hn) && price >= min && price <= max) {
				hits.add(obj("ID", num(h, "ID"), "HotelName", str(h, "HotelName"), "Address", str(h, "Address"),
						"min_jiage", price, "max_jiangjin", price(h, false), "Picture", PICTURES + "hotel/" + num(h, "ID") + "/main.jpg"));
			}
		}
		int pg = Math.max(1, Discount.i(q.get("pg"), 1)), from = Math.min(hits.size(), (pg - 1) * PAGE);
		return obj("count", hits.size(), "pg", pg, "pagecount", (hits.size() + PAGE - 1) / PAGE,
				"reqdata", new ArrayList<Object>(hits.subList(from, Math.min(hits.size(), from + PAGE))));
	}

	/** The lowest price a night, or the highest cash back a night. */
	private static int price(Map<String, Object> h, boolean lowest) {
		int v = lowest ? Integer.MAX_VALUE : 0;
		for (Object r : list(h.get("rooms"))) {
			for (Object p : list(list(r).get(1))) {
				int n = ((Number) list(p).get(lowest ? 1 : 2)).intValue();
				v = lowest ? Math.min(v, n) : Math.max(v, n);
			}
		}
		return v;
	}

	private Map<String, Object> hotel(int hid) {
		for (Object c : byCity.values()) {
			for (Object o : list(c)) if (num(map(o), "ID") == hid) return map(o);
		}
		return null;
	}

	private Map<String, Object> info(int hid) {
		Map<String, Object> h = hotel(hid);
		if (h == null) return obj("error", "酒店不存在");
		String city = "";
		for (Map.Entry<String, Object> e : byCity.entrySet()) if (list(e.getValue()).contains(h)) city = e.getKey();
		String cid = "";
		for (Map.Entry<String, String> e : cityOf.entrySet()) if (e.getValue().equals(city)) cid = e.getKey();
		return obj("hid", hid, "hotelname", str(h, "HotelName"), "address", str(h, "Address"), "cityid", cid, "cityname", city,
				"telphone", str(h, "tel"), "star", str(h, "star"), "content", str(h, "content"),
				"min_jiage", price(h, true), "fanxian", price(h, false), "picture", PICTURES + "hotel/" + hid + "/main.jpg");
	}

	/** The rooms and plans with the prices of the nights from tm1 to tm2. */
	private List<Object> rooms(Map<String, String> q) {
		int hid = Discount.i(q.get("hid"), 0);
		Map<String, Object> h = hotel(hid);
		List<Object> res = new ArrayList<Object>();
		if (h == null) return res;
		long nights = Math.max(1, nights(q.get("tm1"), q.get("tm2")));
		List<Object> rooms = new ArrayList<Object>(), rs = list(h.get("rooms"));
		for (int k = 0; k < rs.size(); k++) {
			int rid = hid * 10 + k + 1;
			List<Object> plans = new ArrayList<Object>(), ps = list(list(rs.get(k)).get(1));
			for (int j = 0; j < ps.size(); j++) {
				List<Object> p = list(ps.get(j));
				plans.add(obj("planid", rid * 10 + j + 1, "planname", p.get(0), "price", p.get(1),
						"totalprice", String.valueOf(nights * ((Number) p.get(1)).intValue()),
						"jiangjin", String.valueOf(nights * ((Number) p.get(2)).intValue())));
			}
			rooms.add(obj("rid", rid, "title", list(rs.get(k)).get(0), "plans", plans,
					"img", java.util.Collections.singletonList(obj("imgurl", "hotel/" + hid + "/room" + rid + ".jpg"))));
		}
		res.add(obj("hid", hid, "hotelname", str(h, "HotelName"), "nights", nights, "rooms", rooms));
		return res;
	}

	/** Nights between two dates (MM-dd, a year-crossing stay allowed, or yyyy-MM-dd); -1 when unreadable. */
	static long nights(String tm1, String tm2) {
		LocalDate a = day(tm1, null), b = day(tm2, a);
		return a == null || b == null ? -1 : ChronoUnit.DAYS.between(a, b);
	}

	private static LocalDate day(String t, LocalDate after) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-M-d");
		try {
			if (t != null && t.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return LocalDate.parse(t.trim(), f);
			if (t != null && t.trim().matches("\\d{1,2}-\\d{1,2}")) {
				LocalDate d = LocalDate.parse(LocalDate.now().getYear() + "-" + t.trim(), f);
				return after != null && d.isBefore(after) ? d.plusYears(1) : d;
			}
		} catch (DateTimeException e) {
			// unreadable date
		}
		return null;
	}

	/** Takes an order when the hotel, room and plan exist and the form is complete; post_info is its number. */
	private Map<String, Object> book(Map<String, String> q) {
		int hid = Discount.i(q.get("hid"), 0), rid = Discount.i(q.get("rid"), 0), pid = Discount.i(q.get("pid"), 0);
		Map<String, Object> h = hotel(hid);
		String why = null;
		int k = rid - hid * 10 - 1, j = pid - rid * 10 - 1;
		if (h == null || k < 0 || k >= list(h.get("rooms")).size()) why = "房间不存在";
		else if (j < 0 || j >= list(list(list(h.get("rooms")).get(k)).get(1)).size()) why = "价格计划不存在";
		else if (nights(q.get("tm1"), q.get("tm2")) < 1) why = "入住和离店日期不正确";
		else if (q.getOrDefault("guest", "").replace(",", "").trim().isEmpty()) why = "请填写入住人";
		else if (!q.getOrDefault("mobile", "").matches("1\\d{10}")) why = "手机号码不正确";
		else if (Discount.i(q.get("rm"), 0) < 1) why = "房间数不正确";
		if (why != null) return obj("post_info", "", "msg", why);
		String no = "ZN" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", orders.size() + 1);
		Map<String, String> order = new LinkedHashMap<String, String>(q);
		order.put("order", no);
		orders.add(order);
		return obj("post_info", no, "msg", "预订成功");
	}
}
