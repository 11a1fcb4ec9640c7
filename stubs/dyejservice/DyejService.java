/*
 * Working replacement for the learning web service (DyejService.asmx), which can't be had here.
 * It listens on loopback, reads the SOAP 1.1 calls that GydyejWebServiceHelpor makes, and answers
 * each method with the JSON text {"Code","Error","Data"} in the method's result element, computed
 * from the data file dyej-data.json beside it and from what earlier calls changed (passwords,
 * learning records). It also serves the update package, the course files and the live address.
 * Text values go out through JavaScript's escape(), which the app undoes.
 */
package dyejservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DyejService {
	public static final String DATA_FILE = "stubs/dyejservice/dyej-data.json";
	private static final String NS = "http://api.example/";

	private final String dataFile;
	private JSONObject data;
	private final HttpServer server;
	private final String base;

	public DyejService(String dataFile) throws IOException, JSONException {
		this.dataFile = dataFile;
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Reads the data file again, dropping what earlier calls changed. */
	public synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	/** The address to give GydyejWebServiceHelpor. */
	public String getServiceUrl() {
		return base + "/DyejService.asmx";
	}

	public String getBaseUrl() {
		return base;
	}

	public JSONObject getData() {
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".asmx")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String answer;
				synchronized (this) {
					answer = soapCall(body);
				}
				send(ex, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/media/") || path.startsWith("/apk/")) {
				sendFile(ex, data.getInt("mediaBytes"));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A file of the given size, whose bytes follow from their offset; a Range header is honoured. */
	private void sendFile(HttpExchange ex, int size) throws IOException {
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// Only the start of the Range is read. The end is ignored, and the rest of the file
			// always follows, whereas an HTTP server answers with just the requested range.
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		byte[] bytes = new byte[Math.max(0, size - from)];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((from + i) % 251);
		}
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		send(ex, from > 0 ? 206 : 200, "application/octet-stream", bytes);
	}

	private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private String soapCall(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		// The method is taken from the first element in the Body, and the SOAPAction header is
		// never read. An ASP.NET .asmx service routes SOAP 1.1 calls by that header by default.
		Element call = firstChild(firstChild(envelope, "Body"), null);
		Map<String, String> params = new HashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				params.put(n.getLocalName(), n.getTextContent());
			}
		}
		String method = call.getLocalName();
		JSONObject result = answer(method, params);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
				+ xml(result.toString()) + "</" + method + "Result></" + method + "Response>"
				+ "</soap:Body></soap:Envelope>";
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
	}

	private JSONObject answer(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "GetVersion": {
			JSONObject v = new JSONObject(data.getJSONObject("version").toString());
			v.put("ApkUrl", base + v.getString("ApkUrl"));
			return ok(v);
		}
		case "GetcntvLivePlayer":
			return ok(new JSONObject().put("Url", base + data.getJSONObject("live").getString("Url")));
		case "PmLogin": {
			JSONObject m = find("members", "login", p.get("PmName"));
			if (m == null || !m.getString("password").equals(p.get("PmPwd"))) {
				return error("300", "账号或密码错误！");
			}
			return ok(pick(m, "PmId", "PmName", "OrgId", "OrgFullName"));
		}
		case "PmUpPwd": {
			JSONObject m = find("members", "PmId", p.get("PmId"));
			if (m == null || !m.getString("password").equals(p.get("OldPwd"))) {
				return error("300", "原密码错误！");
			}
			m.put("password", p.get("NewPwd"));
			return ok();
		}
		case "GetNewsList":
			return page(filter(data.getJSONArray("news"), p, "title"), p, "newid", "title", "publisheddate", "ncolor");
		case "GetVideoInfoList":
			return page(filter(data.getJSONArray("info"), p, "title"), p, "newid", "title", "PublishedDate");
		case "GetVideoList": {
			List<JSONObject> list = filter(data.getJSONArray("courses"), p, "SeriesName");
			for (JSONObject c : list) {
				c.put("coun", String.valueOf(c.has("episodes") ? c.getJSONArray("episodes").length() : 1));
			}
			return page(list, p, "newid", "SeriesName", "PublishedDate", "imgurl", "coun");
		}
		case "GetVideoLXJList": {
			JSONObject series = find("courses", "newid", p.get("NewId"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (series != null && series.has("episodes")) {
				JSONArray eps = series.getJSONArray("episodes");
				for (int i = 0; i < eps.length(); i++) {
					if (eps.getJSONObject(i).getString("title").contains(where(p))) {
						list.add(eps.getJSONObject(i));
					}
				}
			}
			return page(list, p, "newid", "title", "PublishedDate", "imgurl");
		}
		case "GetNewsDetail": {
			JSONObject n = find("news", "newid", p.get("NewId"));
			if (n == null) {
				return error("300", "该信息不存在！");
			}
			JSONObject item = pick(n, "newid", "title", "PartId", "contents", "infoSource", "ncolor");
			return ok(item.put("PublishedDate", n.getString("publisheddate")));
		}
		case "GetVideoInfoDetail": {
			JSONObject n = find("info", "newid", p.get("NewId"));
			return n == null ? error("300", "该信息不存在！") : ok(pick(n, "newid", "title", "PartId", "contents", "infoSource", "PublishedDate"));
		}
		case "GetVideoDetail": {
			JSONObject v = findVideo(p.get("NewId"));
			if (v == null) {
				return error("300", "该课件不存在！");
			}
			JSONObject item = new JSONObject().put("newid", v.getString("newid")).put("PartId", v.getString("PartId"));
			item.put("title", v.has("title") ? v.getString("title") : v.getString("SeriesName"));
			return ok(item.put("contents", v.getString("contents")).put("phoneurl", base + v.getString("media")));
		}
		case "AddLearningTime":
			return addLearningTime(p);
		case "UpdateLearningTime": {
			JSONObject r = find("records", "ltId", p.get("LtId"));
			if (r == null) {
				return error("300", "学习记录不存在！");
			}
			r.put("StuTime", Integer.parseInt(p.get("StuTime")));
			return ok();
		}
		case "PmLearningtime":
			return learningTime(p);
		case "PmRecodTJ":
			return recodTJ(p);
		default:
			return error("500", "未知的方法 " + method);
		}
	}

	private JSONObject addLearningTime(Map<String, String> p) throws JSONException {
		if (find("members", "PmId", p.get("PmId")) == null) {
			return error("300", "请先登录！");
		}
		String newId = p.get("NewId");
		if (!"-1".equals(newId)) {
			JSONObject item = "NW_News".equals(p.get("NewType")) ? find("news", "newid", newId) : findVideo(newId);
			if (item == null) {
				return error("300", "该学习内容不存在！");
			}
			if (item.optBoolean("untimed")) {
				return error("201", data.getString("untimedMessage"));
			}
		}
		JSONArray records = data.getJSONArray("records");
		String ltId = String.valueOf(records.length() + 1);
		JSONObject r = new JSONObject().put("ltId", ltId).put("PmId", p.get("PmId")).put("NewId", newId)
				.put("PartId", p.get("PartId")).put("NewType", p.get("NewType")).put("StuTime", 0)
				.put("DTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		if ("-1".equals(newId)) {
			r.put("Title", data.getString("liveTitle"));
		}
		records.put(r);
		return ok(new JSONObject().put("ltId", ltId));
	}

	/** The member's records of type Typ from BeginTime to the end of EndTime, newest first. */
	private List<JSONObject> records(String pmId, String typ, Date from, Date to) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray records = data.getJSONArray("records");
		for (int i = records.length() - 1; i >= 0; i--) {
			JSONObject r = records.getJSONObject(i);
			Date time = date(r.getString("DTime"));
			boolean inNet = r.getString("NewType").startsWith("NW_");
			if (r.getString("PmId").equals(pmId) && (typ == null || inNet == "0".equals(typ))
					&& !time.before(from) && time.before(to)) {
				list.add(r);
			}
		}
		list.sort((a, b) -> b.optString("DTime").compareTo(a.optString("DTime")));
		return list;
	}

	private JSONObject learningTime(Map<String, String> p) throws JSONException {
		Calendar end = Calendar.getInstance();
		end.setTime(date(p.get("EndTime")));
		end.add(Calendar.DAY_OF_MONTH, 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		SimpleDateFormat shown = new SimpleDateFormat("yyyy年M月d日 HH:mm");
		for (JSONObject r : records(p.get("PmId"), p.get("Typ"), date(p.get("BeginTime")), end.getTime())) {
			JSONObject row = new JSONObject();
			JSONObject item = r.has("Title") ? null : findAny(r.getString("NewId"));
			row.put("NewsTitle", item == null ? r.optString("Title") : item.optString("title", item.optString("SeriesName")));
			row.put("PartName", data.getJSONObject("parts").optString(r.getString("PartId"), ""));
			row.put("LongTime", String.valueOf(r.getInt("StuTime")));
			row.put("ltType", data.getJSONObject("typeNames").optString(r.getString("NewType"), r.getString("NewType")));
			row.put("DTime", shown.format(date(r.getString("DTime"))));
			rows.add(row);
		}
		return page(rows, p);
	}

	private JSONObject recodTJ(Map<String, String> p) throws JSONException {
		int year = Integer.parseInt(p.get("Year"));
		double perHour = data.getDouble("pointsPerHour");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int month = 1; month <= 12; month++) {
			Calendar from = Calendar.getInstance();
			from.clear();
			from.set(year, month - 1, 1);
			Calendar to = (Calendar) from.clone();
			to.add(Calendar.MONTH, 1);
			int in = 0, out = 0;
			for (JSONObject r : records(p.get("PmId"), null, from.getTime(), to.getTime())) {
				if (r.getString("NewType").startsWith("NW_")) {
					in += r.getInt("StuTime");
				} else {
					out += r.getInt("StuTime");
				}
			}
			if (in + out > 0) {
				double inHours = Math.round(in / 6.0) / 10.0, outHours = Math.round(out / 6.0) / 10.0;
				rows.add(new JSONObject().put("TJMonth", String.format("%d-%02d-01 0:00:00", year, month))
						.put("LineInCount", String.valueOf(inHours)).put("LineInPoint", String.valueOf(Math.round(inHours * perHour * 10) / 10.0))
						.put("LineOutCount", String.valueOf(outHours)).put("LineOutPoint", String.valueOf(Math.round(outHours * perHour * 10) / 10.0)));
			}
		}
		return page(rows, p);
	}

	private static Date date(String text) {
		for (String pattern : new String[] { "yyyy-M-d HH:mm", "yyyy-M-d" }) {
			try {
				return new SimpleDateFormat(pattern).parse(text);
			} catch (java.text.ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("bad date " + text);
	}

	private JSONObject find(String listName, String key, String value) throws JSONException {
		JSONArray list = data.getJSONArray(listName);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** A single course, a series, or an episode of a series. */
	private JSONObject findVideo(String newId) throws JSONException {
		JSONObject c = find("courses", "newid", newId);
		JSONArray courses = data.getJSONArray("courses");
		for (int i = 0; c == null && i < courses.length(); i++) {
			JSONArray eps = courses.getJSONObject(i).optJSONArray("episodes");
			for (int j = 0; eps != null && j < eps.length(); j++) {
				if (eps.getJSONObject(j).getString("newid").equals(newId)) {
					c = new JSONObject(eps.getJSONObject(j).toString()).put("PartId", courses.getJSONObject(i).getString("PartId"));
				}
			}
		}
		return c;
	}

	private JSONObject findAny(String newId) throws JSONException {
		JSONObject item = find("news", "newid", newId);
		item = item != null ? item : find("info", "newid", newId);
		return item != null ? item : findVideo(newId);
	}

	private static String where(Map<String, String> p) {
		return p.get("Where") == null ? "" : p.get("Where");
	}

	/** Items of OrgId and PartId whose title field holds Where, newest first. */
	private List<JSONObject> filter(JSONArray all, Map<String, String> p, String titleField) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getString("OrgId").equals(p.get("OrgId")) && o.getString("PartId").equals(p.get("PartId"))
					&& o.getString(titleField).contains(where(p))) {
				list.add(o);
			}
		}
		list.sort((a, b) -> b.optString("PublishedDate", b.optString("publisheddate"))
				.compareTo(a.optString("PublishedDate", a.optString("publisheddate"))));
		return list;
	}

	/** Page PageIndex (from 1) of PageSize rows, each cut to the given fields (all where none). */
	private JSONObject page(List<JSONObject> list, Map<String, String> p, String... fields) throws JSONException {
		int size = Integer.parseInt(p.get("PageSize"));
		int from = (Integer.parseInt(p.get("PageIndex")) - 1) * size;
		JSONArray rows = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(list.size(), from + size); i++) {
			rows.put(fields.length == 0 ? list.get(i) : pick(list.get(i), fields));
		}
		return answer("200", "", rows);
	}

	private static JSONObject pick(JSONObject o, String... fields) throws JSONException {
		JSONObject r = new JSONObject();
		for (String f : fields) {
			r.put(f, o.opt(f) == null ? "" : o.get(f));
		}
		return r;
	}

	private JSONObject ok(JSONObject... rows) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows) {
			array.put(row);
		}
		return answer("200", "", array);
	}

	private JSONObject error(String code, String message) throws JSONException {
		return answer(code, message, new JSONArray());
	}

	private static JSONObject answer(String code, String error, JSONArray rows) throws JSONException {
		JSONArray escaped = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = new JSONObject();
			for (Iterator<String> keys = rows.getJSONObject(i).keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(key, escape(String.valueOf(rows.getJSONObject(i).get(key))));
			}
			escaped.put(row);
		}
		return new JSONObject().put("Code", code).put("Error", escape(error)).put("Data", escaped.toString());
	}

	/** JavaScript's escape(): the service's texts travel this way. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) && c < 128 || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
