/*
 * The replacement backend's state, part of the stand-in: couriers, distribution centres (pots),
 * waybills with their running records, network orders, pickup tasks and grab orders, seeded from
 * seed.json, and the work each endpoint does on them. Answers are JSON objects with result_code
 * 0 (success) or 1 and a message (none / not found / refused); the e8Service's RobExpress answers
 * bare text.
 */
package wuxi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class State {
	/** A file that came with a multipart request, kept under its waybill number. */
	static final class Upload {
		final String filename;
		final byte[] data;
		String express;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** gainExpressDetail's field names, each followed by the waybill field it shows. */
	private static final String[] DETAIL = { "express", "express", "sender", "sender", "sendphone", "sendphone",
			"sendprovince", "province", "sendcity", "city", "sendtown", "town", "sendvillage", "address",
			"receiver", "rename", "receivephone", "rephone", "receivetown", "retown", "receivevillage", "readdress",
			"actual", "huopin", "remark", "note" };
	private final String pictureLink;
	private final List<Upload> pictures = new ArrayList<Upload>();
	private JsonObject data;

	State(String pictureLink) {
		this.pictureLink = pictureLink;
		reset();
	}

	synchronized void reset() {
		try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("/wuxi/backend/seed.json"),
				StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pictures.clear();
	}

	synchronized Upload picture(String index) {
		return index.matches("\\d+") && Integer.parseInt(index) < pictures.size()
				? pictures.get(Integer.parseInt(index)) : null;
	}

	/** The delivery server's answer to a path under /StandardBluetooth, or null for none. */
	synchronized JsonObject answer(String path, Map<String, String> p, List<Upload> files) {
		String express = arg(p, "express");
		String courier = arg(p, "courier");
		JsonObject waybill = waybill(express);
		switch (path) {
		case "/wuxi/login.do":
			JsonObject found = row("couriers", "username", arg(p, "username"), "password", arg(p, "pwd"));
			return found == null ? refuse("用户名或密码不正确") : ok("data", withoutPassword(found));
		case "/wuxi/updatePwd.do":
			found = row("couriers", "username", arg(p, "username"), "password", arg(p, "pwd_old"));
			if (found == null || arg(p, "pwd_new").isEmpty()) {
				return refuse("原密码不正确");
			}
			found.addProperty("password", arg(p, "pwd_new"));
			return ok();
		case "/wuxi/FileUpload.do":
			if (express.isEmpty()) {
				return refuse("单号不能为空");
			}
			keep(express, files);
			return ok();
		case "/wuxi/queryRecieve.do":
			return list(rows("orders", "wangdian", arg(p, "wangdian"), "courier", ""));
		case "/wuxi/checkExpressExist.do":
			JsonObject answer = ok();
			answer.addProperty("exist", waybill != null);
			return answer;
		case "/wuxi/insertRecieve.do":
			if (express.isEmpty() || waybill != null) {
				return refuse("该单号已使用");
			}
			JsonObject created = new JsonObject();
			for (Map.Entry<String, String> entry : p.entrySet()) {
				created.addProperty(entry.getKey(), entry.getValue());
			}
			return receive(created, courier, arg(p, "couphone"), arg(p, "wangdian"));
		case "/wuxi/updateRecieve.do":
			JsonObject order = row("orders", "ID", arg(p, "ID"));
			if (order == null || !get(order, "courier").isEmpty()) {
				return refuse("订单不存在或已收件");
			}
			if (express.isEmpty() || waybill != null) {
				return refuse("该单号已使用");
			}
			for (String key : new String[] { "express", "courier", "couphone", "weight", "frightfee", "receivepot" }) {
				order.addProperty(key, arg(p, key));
			}
			created = order.deepCopy();
			created.remove("ID");
			return receive(created, courier, arg(p, "couphone"), get(order, "wangdian"));
		case "/wuxi/gainExpressDetail.do":
			if (waybill == null) {
				return refuse("该单号信息不存在");
			}
			JsonObject detail = new JsonObject();
			for (int i = 0; i < DETAIL.length; i += 2) {
				detail.addProperty(DETAIL[i], get(waybill, DETAIL[i + 1]));
			}
			return ok("data", detail);
		case "/wuxi/searchDeliver.do":
			if (waybill == null) {
				return refuse("找不到单号信息");
			}
			JsonArray newestFirst = new JsonArray();
			JsonArray records = waybill.getAsJsonArray("records");
			for (int i = records.size() - 1; i >= 0; i--) {
				newestFirst.add(records.get(i));
			}
			JsonObject timeline = ok("data", newestFirst);
			timeline.add("places", last(waybill));
			return timeline;
		case "/wuxi/sendDeliverForDetail.do":
			if (waybill == null) {
				return refuse("找不到单号记录");
			}
			detail = new JsonObject();
			detail.addProperty("express", express);
			detail.addProperty("time", get(last(waybill), "time"));
			detail.addProperty("lastpot", get(last(waybill), "lastpot"));
			detail.addProperty("newpot", arg(p, "wangdian"));
			return ok("data", detail);
		case "/wuxi/sendDeliver.do":
			return step(waybill, "1", courier, arg(p, "phonenumber"), arg(p, "wangdian"));
		case "/wuxi/queryPot.do":
			return ok("data", data.get("pots"));
		case "/wuxi/gainLastRunningRecord.do":
			if (waybill == null) {
				return refuse("该单号信息不存在");
			}
			detail = last(waybill).deepCopy();
			detail.addProperty("express", express);
			return ok("data", detail);
		case "/wuxi/insertRunningRecord.do":
			return step(waybill, "3", courier, arg(p, "phone"), arg(p, "newpot"));
		case "/wuxi/distributeDeliver.do":
			if (waybill != null && !arrived(waybill, arg(p, "wangdian"))) {
				return refuse("未做到件扫描，不能派件");
			}
			return step(waybill, "2", courier, arg(p, "phonenumber"), arg(p, "wangdian"));
		case "/wuxi/signDeliver.do":
			answer = step(waybill, "4", courier, arg(p, "phone"), arg(p, "wangdian"));
			if (answer.get("result_code").getAsInt() == 0) {
				keep(express, files);
			}
			return answer;
		case "/wuxi/problemDeliver.do":
			if (waybill == null) {
				return refuse("该单号信息不存在");
			}
			JsonObject problem = new JsonObject();
			problem.addProperty("time", now());
			problem.addProperty("wangdian", arg(p, "wangdian"));
			problem.addProperty("content", arg(p, "content"));
			if (!waybill.has("problems")) {
				waybill.add("problems", new JsonArray());
			}
			waybill.getAsJsonArray("problems").add(problem);
			return ok();
		case "/mantu2/ReceiveList.do":
			// no tasks is an empty list, which the screens take to clear their rows
			return ok("data", array(rows("tasks", "courier", courier, "state", arg(p, "state"))));
		case "/mantu2/unReceiveInfo.do":
			JsonObject task = row("tasks", "originexpress", arg(p, "expressNo"));
			return task == null ? refuse("单号不存在") : ok("data", task);
		case "/mantu2/confirmReceive.do":
			return move(p, "0", "1", "该单不在待收件中");
		case "/mantu2/sign.do":
			return move(p, "1", "2", "该单不在已收件中");
		case "/mantu2/allCouriers.do":
			JsonArray couriers = new JsonArray();
			for (JsonObject each : rows("couriers")) {
				couriers.add(withoutPassword(each));
			}
			return ok("data", couriers);
		case "/mantu2/changeOrder.do":
			task = row("tasks", "originexpress", arg(p, "expressNo"));
			found = row("couriers", "courier", courier);
			if (task == null || found == null || get(task, "state").equals("2")) {
				return refuse("转件失败：单号或司机不存在，或该单已完成");
			}
			task.addProperty("courier", get(found, "courier"));
			task.addProperty("plate", get(found, "plate"));
			return ok();
		case "/mantu2/FinishList.do":
			List<JsonObject> done = rows("tasks", "courier", courier, "state", "2");
			done.sort(Comparator.comparing((JsonObject each) -> get(each, "time")).reversed());
			int page = arg(p, "page").matches("\\d{1,5}") ? Integer.parseInt(arg(p, "page")) : 0;
			// a page past the end is an empty page, not a refusal
			return ok("data", array(done.subList(Math.min(page * 8, done.size()), Math.min(page * 8 + 8, done.size()))));
		case "/mantu2/FinishInfo.do":
			task = row("tasks", "originexpress", arg(p, "expressNo"));
			if (task == null) {
				return refuse("单号不存在");
			}
			answer = ok("data", array(List.of(task)));
			JsonArray links = new JsonArray();
			for (int i = 0; i < pictures.size(); i++) {
				if (get(task, "originexpress").equals(pictures.get(i).express)) {
					JsonObject link = new JsonObject();
					link.addProperty("picturelink", pictureLink + i);
					links.add(link);
				}
			}
			answer.add("pictures", links);
			return answer;
		case "/upwuxi/receivedDetails.do":
			return list(rows("orders", "courier", courier));
		case "/upwuxi/workdetails.do":
			String type = arg(p, "type");
			List<JsonObject> worked = new ArrayList<JsonObject>();
			for (JsonObject each : rows("waybills")) {
				for (JsonElement record : each.getAsJsonArray("records")) {
					String way = get(record.getAsJsonObject(), "way");
					if (get(record.getAsJsonObject(), "courier").equals(courier) && (type.equals("shou") ? way.equals("0")
							: type.equals("pai") ? way.equals("2") : way.equals("0") || way.equals("2"))) {
						worked.add(each);
						break;
					}
				}
			}
			return list(worked);
		case "/upwuxi/uploadlbs.do":
			found = row("couriers", "id", arg(p, "courierId"));
			if (found == null) {
				return refuse("没有该司机");
			}
			found.addProperty("lng", arg(p, "lng"));
			found.addProperty("lat", arg(p, "lat"));
			return ok();
		default:
			return null;
		}
	}

	/** The e8Service's answer to a method name, or null for none. */
	synchronized Object e8(String name, Map<String, String> p) {
		JsonObject order = row("tasks", "rob", "true", "originexpress", arg(p, "express"));
		switch (name) {
		case "GetRobExpress":
			JsonArray mine = new JsonArray();
			JsonArray others = new JsonArray();
			for (JsonObject each : rows("tasks", "rob", "true", "wangdian", arg(p, "branch"))) {
				if (!get(each, "courier").isEmpty()) {
					(get(each, "courier").equals(arg(p, "courier")) ? mine : others).add(each);
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("table1", array(rows("tasks", "rob", "true", "wangdian", arg(p, "branch"), "courier", "")));
			answer.add("table2", mine);
			answer.add("table3", others);
			return answer;
		case "GetExpressMsg":
			answer = new JsonObject();
			answer.add("table", array(order == null ? List.of() : List.of(order)));
			return answer;
		case "RobExpress":
			if (order == null) {
				return "-1";
			}
			JsonObject courier = row("couriers", "courier", arg(p, "courier"), "phonenumber", arg(p, "tel"),
					"wangdian", get(order, "wangdian"));
			if (courier == null) {
				return "2";
			}
			if (!get(order, "courier").isEmpty()) {
				return "0";
			}
			order.addProperty("courier", get(courier, "courier"));
			order.addProperty("plate", get(courier, "plate"));
			order.addProperty("state", "0");
			order.addProperty("time", now());
			return "1";
		default:
			return null;
		}
	}

	/** Makes a waybill of what was received, with its first running record (way 0). */
	private JsonObject receive(JsonObject waybill, String courier, String phone, String pot) {
		waybill.add("records", new JsonArray());
		record(waybill, "0", courier, phone, pot);
		data.getAsJsonArray("waybills").add(waybill);
		return ok();
	}

	/** Adds a running record to a waybill that is not delivered yet. */
	private JsonObject step(JsonObject waybill, String way, String courier, String phone, String pot) {
		if (waybill == null) {
			return refuse("该单号信息不存在");
		}
		if (get(last(waybill), "way").equals("4")) {
			return refuse("该快件已签收");
		}
		record(waybill, way, courier, phone, pot);
		return ok();
	}

	private static void record(JsonObject waybill, String way, String courier, String phone, String pot) {
		JsonObject record = new JsonObject();
		record.addProperty("time", now());
		record.addProperty("way", way);
		record.addProperty("courier", courier);
		record.addProperty("phonenumber", phone);
		record.addProperty("lastpot", pot);
		waybill.getAsJsonArray("records").add(record);
	}

	/** Whether an arrival scan (way 3) at the branch was made. */
	private static boolean arrived(JsonObject waybill, String pot) {
		for (JsonElement record : waybill.getAsJsonArray("records")) {
			if (get(record.getAsJsonObject(), "way").equals("3") && get(record.getAsJsonObject(), "lastpot").equals(pot)) {
				return true;
			}
		}
		return false;
	}

	/** Moves a pickup task of the courier from one state to the next. */
	private JsonObject move(Map<String, String> p, String from, String to, String refusal) {
		JsonObject task = row("tasks", "originexpress", arg(p, "expressNo"), "courier", arg(p, "courier"));
		if (task == null || !get(task, "state").equals(from)) {
			return refuse(refusal);
		}
		task.addProperty("state", to);
		task.addProperty("time", now());
		return ok();
	}

	private void keep(String express, List<Upload> files) {
		for (Upload file : files) {
			file.express = express;
			pictures.add(file);
		}
	}

	private JsonObject waybill(String express) {
		return express.isEmpty() ? null : row("waybills", "express", express);
	}

	private static JsonObject last(JsonObject waybill) {
		JsonArray records = waybill.getAsJsonArray("records");
		return records.get(records.size() - 1).getAsJsonObject();
	}

	/** The rows of a table whose fields hold the given values, given as key, value, key, value. */
	private List<JsonObject> rows(String table, String... pairs) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement element : data.getAsJsonArray(table)) {
			boolean match = true;
			for (int i = 0; i < pairs.length; i += 2) {
				match &= get(element.getAsJsonObject(), pairs[i]).equals(pairs[i + 1]);
			}
			if (match) {
				rows.add(element.getAsJsonObject());
			}
		}
		return rows;
	}

	private JsonObject row(String table, String... pairs) {
		List<JsonObject> rows = rows(table, pairs);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JsonObject withoutPassword(JsonObject courier) {
		JsonObject copy = courier.deepCopy();
		copy.remove("password");
		return copy;
	}

	private static String get(JsonObject row, String key) {
		JsonElement value = row.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String arg(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	private static JsonObject list(List<JsonObject> rows) {
		return rows.isEmpty() ? refuse("没有记录") : ok("data", array(rows));
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("result_code", 0);
		return answer;
	}

	private static JsonObject ok(String key, JsonElement value) {
		JsonObject answer = ok();
		answer.add(key, value);
		return answer;
	}

	private static JsonObject refuse(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result_code", 1);
		answer.addProperty("message", message);
		return answer;
	}
}
