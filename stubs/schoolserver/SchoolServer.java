// Stand-in for the school server: its SOAP web service (XFire style, in0..inN, answer "out"), the
// JSON/HTTP paths under data/phone/, the version check and APK, uploads, photos and the weather
// service. A JDK HttpServer on 127.0.0.1 that answers from school-data.xml and keeps what is posted
// (in memory). Runs reach the code's fixed host names through it as their HTTP proxy; it answers by path.
// By hand, from the repo root: java stubs/schoolserver/SchoolServer.java 8084
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchoolServer implements HttpHandler {
	static final String DATA = "stubs/schoolserver/school-data.xml";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private HttpServer server;
	private Document data;
	private String self;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();

	public static void main(String[] args) throws Exception {
		int port = new SchoolServer().start(Integer.parseInt(args[0]));
		System.out.println("school server stand-in on http://127.0.0.1:" + port);
	}

	/** Starts on 127.0.0.1 (port 0: a free one) and returns the bound port. */
	public int start(int port) throws IOException {
		try {
			data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA));
		} catch (Exception e) {
			throw new IOException("cannot read " + DATA, e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		port = server.getAddress().getPort();
		self = "http://127.0.0.1:" + port + "/isschool";
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code sendSmsCode made for this phone number (null if none is pending). */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded") || type == null && body.length > 0)
				p.putAll(form(new String(body, "UTF-8")));
			if (path.equals("/isschool/webservice/monitor.view") || path.equals("/isschool/webservice/ws.view"))
				soap(ex, body);
			else if (path.equals("/isschool/data/phone/webip.json"))
				send(ex, 200, "application/json", json("IP", school(p.get("sl_id")) == null ? "" : self));
			else if (path.equals("/isschool/phone/getVersion.view"))
				version(ex, p.get("devicetype"));
			else if (path.startsWith("/isschool/download/"))
				apk(ex, path.substring("/isschool/download/".length()));
			else if (path.equals("/isschool/data/phone/bindinginfo.json"))
				binding(ex, p.get("sl_id"), p.get("userID"));
			else if (path.equals("/isschool/data/phone/uploadOpenfireImage.json"))
				upload(ex, type, body);
			else if (path.startsWith("/isschool/data/phone/upload/") && uploads.containsKey(path.substring(9)))
				send(ex, 200, "image/jpeg", uploads.get(path.substring(9)));
			else if (path.equals("/isschool/data/phone/teinfo.json"))
				teacher(ex, p.get("schoolid"), p.get("teno"));
			else if (path.equals("/isschool/data/phone/collectfinger.json"))
				finger(ex, p);
			else if (path.startsWith("/isschool/data/") && path.contains("/photo/"))
				photo(ex, path.substring(15, path.indexOf("/photo/")), path.substring(path.indexOf("/photo/") + 7));
			else if (path.equals("/weather_mini"))
				weather(ex, p.get("citykey"));
			else
				send(ex, 404, "text/plain", "not found");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- SOAP ----

	private void soap(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element call = first((Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getElementsByTagNameNS(ENV, "Body").item(0));
		String method = call.getLocalName();
		List<String> in = new ArrayList<String>();
		for (Element e : kids(call, null))
			in.add(e.getTextContent());
		while (in.size() < 7)
			in.add("");
		String out;
		try {
			out = answer(method, in);
		} catch (NoSuchMethodException e) {
			send(ex, 500, "text/xml;charset=utf-8", "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Client</faultcode><faultstring>Invalid operation: " + esc(method)
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		send(ex, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body><ns1:" + method + "Response xmlns:ns1=\"" + esc(ns) + "\">"
				+ (out == null ? "<ns1:out/>" : "<ns1:out>" + esc(out) + "</ns1:out>") + "</ns1:" + method
				+ "Response></soap:Body></soap:Envelope>");
	}

	/** The out text of a SOAP method; null is an empty answer (the client reads anyType{}). */
	private String answer(String method, List<String> in) throws NoSuchMethodException {
		String a = in.get(0), b = in.get(1), c = in.get(2);
		Element s = school(a);
		Element u = s == null ? null : user(s, b);
		switch (method) {
		case "login":
			return s == null ? "错误:学校不存在" : loginInfos(Collections.singletonList(s), b, c);
		case "xflogin":
			return loginInfos(kids(data.getDocumentElement(), "school"), a, b);
		case "getEduSchoolList": {
			StringBuilder sb = new StringBuilder();
			for (Element e : kids(data.getDocumentElement(), "school"))
				if (e.getAttribute("region").equals(a))
					rec(sb, "School", "schoolID", e.getAttribute("id"), "schoolName", e.getAttribute("name"));
			return root("Schools", sb);
		}
		case "isfamilyPhoneVal":
			u = school(b) == null ? null : user(school(b), a);
			return u != null && u.getAttribute("type").equals("家长") && u.getAttribute("phonechecked").equals("0") ? "yes" : "no";
		case "insertLocation":
			u = school(in.get(5)) == null ? null : user(school(in.get(5)), in.get(6));
			if (u == null)
				return "false";
			add(u, "location", "device", a, "lon", b, "lat", c, "addr", in.get(3), "mac", in.get(4), "time", now());
			return "true";
		case "isVipParent":
			return u == null ? "错误:用户不存在" : or(u.getAttribute("vip"), "1");
		case "sendZhifuState":
			if (u == null || find(kids(s, "plan"), "name", c) == null)
				return "false";
			u.setAttribute("vip", "0");
			add(u, "payment", "plan", c, "paytype", in.get(3), "time", now());
			return "true";
		case "getZhifuContent": {
			StringBuilder sb = new StringBuilder();
			for (Element e : s == null ? new ArrayList<Element>() : kids(s, "plan"))
				rec(sb, "Payinfo", "payName", e.getAttribute("name"), "cash", e.getAttribute("cash"),
						"startTime", e.getAttribute("start"), "endTime", e.getAttribute("end"));
			return root("Payinfos", sb);
		}
		case "getKefuPhone": {
			StringBuilder sb = new StringBuilder();
			for (Element e : s == null ? new ArrayList<Element>() : kids(s, "phone"))
				rec(sb, "Phone_info", "phone_name", e.getAttribute("name"), "phone_num", e.getAttribute("num"));
			return root("Phone_infos", sb);
		}
		case "getMonitorVideo": {
			StringBuilder sb = new StringBuilder();
			if (anyUser(a) != null)
				for (Element e : kids(data.getDocumentElement(), "school"))
					if (e.getAttribute("area").equals(b) && !kids(e, "folder").isEmpty())
						rec(sb, "School", "schoolID", e.getAttribute("id"), "schoolName", e.getAttribute("name"));
			return root("Schools", sb);
		}
		case "getFMVideoDevice":
			if (u == null)
				return null;
			if (!u.getAttribute("vip").equals("0") && or(u.getAttribute("trytimes"), "0").equals("0")) {
				StringBuilder sb = new StringBuilder();
				rec(sb, "VideoMonitor", "VMID", "0", "VMNM", "error您还不是VIP会员,开通后即可观看", "DirID", "0",
						"URL", "", "Stream_url", "", "Show", "0");
				return root("VideoMonitors", sb);
			}
			return cameras(s, u.getAttribute("right"), "all");
		case "getVideoDevice1":
			return u == null ? null : cameras(s, u.getAttribute("right"), "all");
		case "getVideoDevice2":
			u = anyUser(c);
			return u == null || s == null ? null : cameras(s, u.getAttribute("right"), b);
		case "getParentMonitorRightNew": {
			if (u == null)
				return "错误:用户不存在";
			StringBuilder sb = new StringBuilder();
			rec(sb, "MemInfo", "right", u.getAttribute("vip").equals("0") ? "0" : "1", "times", or(u.getAttribute("trytimes"), "0"));
			return root("MemInfos", sb);
		}
		case "insertChatLogin": {
			if (s == null || user(s, c) == null)
				return "错误:用户不存在";
			Element room = room(s, b);
			if (find(kids(room, "member"), "user", c) == null)
				add(room, "member", "user", c);
			return "true";
		}
		case "insertChatRecord":
			if (s == null)
				return "false";
			add(room(s, c), "record", "sender", b, "sendernick", in.get(3), "sendtime", now()).setTextContent(in.get(4));
			return "true";
		case "getChatRecord":
			return s == null ? "错误:学校不存在" : chat(s, b, 0, num(c) > 0 ? num(c) : 10);
		case "getChatRecordByStart":
			return s == null ? "错误:学校不存在" : chat(s, b, num(c), 10);
		case "bindBaiduPushID": {
			if (u == null)
				return "false";
			Element old = school(c) == null ? null : user(school(c), in.get(3));
			if (old != null)
				old.removeAttribute("pushchannel");
			u.setAttribute("pushchannel", in.get(4));
			return "true";
		}
		case "updateUserNeedPush":
			if (u == null)
				return "false";
			u.setAttribute("needpush", "0");
			return "true";
		case "sendSmsCode":
			smsCodes.put(a, String.format("%06d", random.nextInt(1000000)));
			return "true";
		case "checkSmsCode":
			if (a.isEmpty() || !b.equals(smsCodes.get(a)))
				return "false";
			smsCodes.remove(a);
			for (Element e : all("user"))
				if (e.getAttribute("phone").equals(a))
					e.setAttribute("phonechecked", "1");
			return "true";
		default:
			throw new NoSuchMethodException(method);
		}
	}

	private String loginInfos(List<Element> schools, String who, String password) {
		StringBuilder sb = new StringBuilder();
		for (Element s : schools)
			for (Element u : kids(s, "user"))
				if ((u.getAttribute("id").equals(who) || u.getAttribute("phone").equals(who)) && !who.isEmpty()
						&& u.getAttribute("password").equals(password))
					rec(sb, "LoginInfo", "dataname", s.getAttribute("dataname"), "navicolor", s.getAttribute("navicolor"),
							"settingview", s.getAttribute("settingview"), "isbinding", u.getAttribute("isbinding"),
							"userID", u.getAttribute("id"), "userName", u.getAttribute("name"), "userType", u.getAttribute("type"),
							"userRight", u.getAttribute("right"), "schoolid", s.getAttribute("id"), "schoolip", self);
		return sb.length() == 0 ? "用户名或密码错误" : root("LoginInfos", sb);
	}

	/** Folders (DirID 00), then their cameras, that the right sees, of a monitor type ("all" or the folder's type). */
	private String cameras(Element s, String right, String type) {
		StringBuilder sb = new StringBuilder();
		List<Element> folders = new ArrayList<Element>();
		for (Element f : kids(s, "folder")) {
			if (!right.equals("0") && !Arrays.asList(f.getAttribute("rights").split(",")).contains(right)
					|| !type.equals("all") && !type.equals(f.getAttribute("type")))
				continue;
			folders.add(f);
			rec(sb, "VideoMonitor", "VMID", f.getAttribute("id"), "VMNM", f.getAttribute("name"), "DirID", "00",
					"URL", "dir", "Stream_url", "", "Show", "0");
		}
		for (Element f : folders) {
			for (Element c : kids(f, "camera"))
				rec(sb, "VideoMonitor", "VMID", c.getAttribute("id"), "VMNM", c.getAttribute("name"), "DirID", f.getAttribute("id"),
						"URL", "ip=" + c.getAttribute("ip") + "&port=" + c.getAttribute("port") + "&username="
								+ c.getAttribute("username") + "&password=" + c.getAttribute("password") + "&channel="
								+ c.getAttribute("channel"),
						"Stream_url", c.getAttribute("stream"), "Show", c.getAttribute("show"));
		}
		return root("VideoMonitors", sb);
	}

	/** count records of a room from start, newest first. */
	private String chat(Element s, String roomId, int start, int count) {
		Element room = find(kids(s, "room"), "id", roomId);
		List<Element> records = room == null ? new ArrayList<Element>() : kids(room, "record");
		Collections.reverse(records);
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < records.size() && i < start + count; i++) {
			Element r = records.get(i);
			rec(sb, "ChatInfo", "sender", r.getAttribute("sender"), "sendernick", r.getAttribute("sendernick"),
					"message", r.getTextContent(), "sendtime", r.getAttribute("sendtime"));
		}
		return root("ChatInfos", sb);
	}

	private Element room(Element s, String id) {
		Element room = find(kids(s, "room"), "id", id);
		return room != null ? room : add(s, "room", "id", id);
	}

	// ---- HTTP / JSON ----

	private void version(HttpExchange ex, String devicetype) throws IOException {
		Element app = find(all("app"), "devicetype", devicetype);
		if (app == null)
			send(ex, 404, "text/plain", "");
		else
			send(ex, 200, "text/plain;charset=utf-8", app.getAttribute("version") + "\n");
	}

	private void apk(HttpExchange ex, String name) throws IOException {
		Element app = find(all("app"), "apk", name);
		if (app == null) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		byte[] apk = new byte[Integer.parseInt(app.getAttribute("size"))];
		apk[0] = 'P';
		apk[1] = 'K';
		send(ex, 200, "application/vnd.android.package-archive", apk);
	}

	private void binding(HttpExchange ex, String schoolId, String userId) throws IOException {
		Element s = school(schoolId);
		Element u = s == null ? null : user(s, userId);
		if (u != null && u.getAttribute("isbinding").equals("1"))
			send(ex, 200, "application/json", json("result", "已绑定", "userimg",
					self + "/data/" + s.getAttribute("dataname") + "/photo/" + u.getAttribute("wechatimg")));
		else
			send(ex, 200, "application/json", json("result", "未绑定", "userimg", ""));
	}

	private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
		String all = new String(body, "ISO-8859-1");
		int part = all.indexOf("name=\"file\"");
		if (type == null || !type.contains("boundary=") || part < 0) {
			send(ex, 400, "application/json", json("url", ""));
			return;
		}
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		int begin = all.indexOf("\r\n\r\n", part) + 4;
		String head = all.substring(part, begin);
		String ext = head.contains("filename=\"") && head.split("filename=\"")[1].split("\"")[0].contains(".")
				? head.split("filename=\"")[1].split("\"")[0].replaceAll(".*\\.", ".") : ".jpg";
		String url = "/data/phone/upload/" + (uploads.size() + 1) + ext;
		uploads.put(url, all.substring(begin, all.indexOf(boundary, begin)).getBytes("ISO-8859-1"));
		send(ex, 200, "application/json", json("url", url));
	}

	private void teacher(HttpExchange ex, String schoolId, String teno) throws IOException {
		Element s = school(schoolId);
		Element t = s == null || teno == null || teno.isEmpty() ? null : find(kids(s, "user"), "teno", teno);
		if (t == null) {
			send(ex, 200, "application/json", json("userID", "", "userName", "", "userImg", ""));
			return;
		}
		String img = "teacher/" + t.getAttribute("id") + ".jpg";
		send(ex, 200, "application/json", json("userID", t.getAttribute("id"), "userName", t.getAttribute("name"), "userImg",
				find(kids(s, "photo"), "path", img) == null ? "" : self + "/data/" + s.getAttribute("dataname") + "/photo/" + img));
	}

	private void finger(HttpExchange ex, Map<String, String> p) throws IOException {
		Element s = school(p.get("schoolid"));
		Element t = s == null ? null : user(s, p.get("teno"));
		String finger = or(p.get("finger"), "");
		String no = or(p.get("fingerno"), "0");
		if (t == null)
			send(ex, 200, "application/json", json("result", "采集对象不存在"));
		else if (finger.isEmpty())
			send(ex, 200, "application/json", json("result", "指纹数据为空"));
		else {
			add(t, "finger", "no", no, "by", or(p.get("userid"), ""), "time", now()).setTextContent(finger);
			send(ex, 200, "application/json", json("result", "第" + (num(no) + 1) + "枚指纹上传成功"));
		}
	}

	private void photo(HttpExchange ex, String dataname, String path) throws IOException {
		Element s = find(kids(data.getDocumentElement(), "school"), "dataname", dataname);
		Element photo = s == null ? null : find(kids(s, "photo"), "path", path);
		if (photo == null) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(photo.getAttribute("color"), 16)));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		send(ex, 200, "image/jpeg", out.toByteArray());
	}

	private void weather(HttpExchange ex, String citykey) throws IOException {
		Element w = find(all("weather"), "citykey", citykey);
		if (w == null) {
			send(ex, 200, "application/json", "{\"desc\":\"invalid-citykey\",\"status\":1002}");
			return;
		}
		StringBuilder days = new StringBuilder();
		for (Element d : kids(w, "forecast"))
			days.append(days.length() == 0 ? "" : ",").append(json("date", d.getAttribute("date"), "type", d.getAttribute("type"),
					"fengli", d.getAttribute("fengli"), "high", d.getAttribute("high"), "low", d.getAttribute("low")));
		send(ex, 200, "application/json", "{\"data\":{\"city\":\"" + jsonEsc(w.getAttribute("city")) + "\",\"forecast\":["
				+ days + "]},\"status\":1000,\"desc\":\"OK\"}");
	}

	// ---- data and text helpers ----

	private Element school(String id) {
		return id == null ? null : find(kids(data.getDocumentElement(), "school"), "id", id);
	}

	/** A user of the school by id or phone number. */
	private Element user(Element s, String who) {
		if (who == null || who.isEmpty())
			return null;
		Element u = find(kids(s, "user"), "id", who);
		return u != null ? u : find(kids(s, "user"), "phone", who);
	}

	private Element anyUser(String id) {
		return find(all("user"), "id", id);
	}

	private List<Element> all(String tag) {
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < data.getElementsByTagName(tag).getLength(); i++)
			list.add((Element) data.getElementsByTagName(tag).item(i));
		return list;
	}

	private static List<Element> kids(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				list.add((Element) n);
		return list;
	}

	private static Element first(Element parent) {
		return kids(parent, null).get(0);
	}

	private static Element find(List<Element> list, String attr, String value) {
		for (Element e : list)
			if (value != null && e.getAttribute(attr).equals(value))
				return e;
		return null;
	}

	private Element add(Element parent, String tag, String... attrs) {
		Element e = data.createElement(tag);
		for (int i = 0; i < attrs.length; i += 2)
			e.setAttribute(attrs[i], attrs[i + 1]);
		parent.appendChild(e);
		return e;
	}

	private static void rec(StringBuilder sb, String name, String... fields) {
		sb.append("<").append(name).append(">");
		for (int i = 0; i < fields.length; i += 2)
			sb.append("<").append(fields[i]).append(">").append(esc(fields[i + 1])).append("</").append(fields[i]).append(">");
		sb.append("</").append(name).append(">");
	}

	private static String root(String name, StringBuilder records) {
		return records.length() == 0 ? null : "<" + name + ">" + records + "</" + name + ">";
	}

	private static String or(String s, String def) {
		return s == null || s.isEmpty() ? def : s;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return f.format(new Date());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String jsonEsc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : ",").append("\"").append(kv[i]).append("\":\"").append(jsonEsc(kv[i + 1])).append("\"");
		return sb.append("}").toString();
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty())
					map.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"),
							kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type.contains("charset") || type.startsWith("image") ? type : type + ";charset=utf-8", text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
		ex.close();
	}
}
