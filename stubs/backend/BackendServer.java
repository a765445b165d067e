/*
 * Stand-in for the app's own backend (the .aspx pages at HttpURL's addresses): a small HTTP server
 * on loopback, plain JDK only, that keeps users, groups, members, positions, fences, gatherings,
 * feedback and uploaded pictures in memory and answers each request "type" with {"realuts": ...}
 * in the shape the app's code parses. There is no SMS gateway: a type=post code is printed to the
 * log. Start: java -cp target/classes backend.BackendServer PORT
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {

	static class User {
		String id, tel, pwd, petname = "", signatures = "", email, sex, region, face = "", token;
		String getlocation = "1", x, y; // x longitude, y latitude, as Position.aspx gets them
	}

	static class Member {
		User user;
		String alarmOpen = "1", alarmState = "0";
	}

	static class Group {
		String hxid, name, remark, photo = "", ispostion = "1";
		User owner, deputy;
		List<Member> members = new ArrayList<Member>();
		// fence: null until setalarm; centre x longitude, y latitude
		String open, start, end, cx, cy, distance;
		// gathering: zbx latitude, zby longitude, as ClumpActivity sends them
		String gOpen = "1", gTime, gPlace, gx, gy, gAlarm, gRange;
	}

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final Random random = new Random();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BackendServer s = start(Integer.parseInt(args[0]));
		System.out.println("backend listening on http://127.0.0.1:" + s.port() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] file;
		synchronized (this) {
			file = files.get(path.substring(1));
		}
		if (file != null) {
			send(ex, 200, "image/jpeg", file);
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(body, StandardCharsets.UTF_8), p);
		String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
		String type = p.containsKey("type") ? p.get("type") : "";
		Object r;
		try {
			synchronized (this) {
				r = answer(page, type, p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = "9";
		}
		System.out.println(page + " type=" + type + " -> " + (r == null ? "404" : "ok"));
		if (r == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("realuts", r);
			send(ex, 200, "application/json; charset=utf-8", json(new StringBuilder(), m).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String page, String type, Map<String, String> p) {
		User u;
		Group g;
		Member m;
		switch (page + " " + type) {
		case "post.aspx post": {
			String code = String.format("%06d", random.nextInt(1000000));
			System.out.println("SMS code for " + p.get("mobile") + ": " + code);
			return code;
		}
		case "userinfo.aspx login":
			u = byTel(p.get("usertel"));
			if (u == null) return "0";
			if (!u.pwd.equals(p.get("pwd"))) return "-1";
			return obj("AGUID", u.id, "USERNAME", u.tel, "PASSWORD", u.pwd, "PETNAME", u.petname, "SIGNATURES", u.signatures,
					"USERTEL", u.tel, "USERFACE", u.face, "GETLOCATION", u.getlocation);
		case "userinfo.aspx register":
			if (empty(p.get("usertel")) || empty(p.get("pwd"))) return "9";
			if (byTel(p.get("usertel")) != null) return "1";
			u = new User();
			u.id = UUID.randomUUID().toString();
			u.tel = p.get("usertel");
			u.pwd = p.get("pwd");
			users.put(u.id, u);
			return "2";
		case "userinfo.aspx updatepwd":
			u = byTel(p.get("usertel"));
			if (u == null || empty(p.get("pwd"))) return "0";
			u.pwd = p.get("pwd");
			return "1";
		case "userinfo.aspx userinfo":
			u = user(p.get("aguid"));
			if (u == null) return "9";
			return list(obj("AGUID", u.id, "USERNAME", u.tel, "PETNAME", u.petname, "USERTEL", u.tel, "SIGNATURES", u.signatures,
					"USEREMAIL", u.email, "SEX", u.sex, "REGION", u.region, "USERFACE", u.face));
		case "userinfo.aspx editinfo":
			u = user(p.get("aguid"));
			if (u == null) return "1";
			u.petname = p.containsKey("petname") ? p.get("petname") : u.petname;
			u.email = p.containsKey("email") ? p.get("email") : u.email;
			u.sex = p.containsKey("sex") ? p.get("sex") : u.sex;
			u.region = p.containsKey("address") ? p.get("address") : u.region;
			u.signatures = p.containsKey("signatures") ? p.get("signatures") : u.signatures;
			return "2";
		case "userinfo.aspx userface": {
			u = user(p.get("userid"));
			if (u == null || empty(p.get("photourl"))) return "9";
			byte[] b = Base64.getMimeDecoder().decode(p.get("photourl"));
			String path = "upload/face/" + u.id + "-" + files.size() + ".jpg";
			files.put(path, b);
			u.face = path;
			return obj("userface", path);
		}
		case "userinfo.aspx settoken":
			u = user(p.get("userid"));
			if (u == null) return "-1";
			if (p.get("token") == null || p.get("token").equals(u.token)) return "0";
			u.token = p.get("token");
			return "2";
		case "userinfo.aspx getaguid":
			u = byTel(p.get("tel"));
			return u == null ? "1" : u.id;
		case "userinfo.aspx getpetname":
			u = user(p.get("userid"));
			return u == null ? "1" : obj("petname", u.petname);
		case "appfeedback.aspx add":
			if (empty(p.get("remark"))) return "0";
			feedback.add(new String[] { p.get("userid"), p.get("remark") });
			System.out.println("feedback from " + p.get("userid") + ": " + p.get("remark"));
			return "2";
		case "position.aspx add":
			u = user(p.get("userid"));
			if (u == null || empty(p.get("x")) || empty(p.get("y"))) return "0";
			u.x = p.get("x");
			u.y = p.get("y");
			return "2";
		case "myteam.aspx usergroup": {
			List<Object> l = new ArrayList<Object>();
			for (Group t : groupsOf(p.get("userid")))
				l.add(obj("ID", t.hxid, "GROUPNAME", t.name, "GROUPHEAD", t.photo, "GROUPUSERID", t.owner.id));
			return l;
		}
		case "myteam.aspx get": {
			List<Object> l = new ArrayList<Object>();
			for (Group t : groupsOf(p.get("userid"))) {
				boolean on = "1".equals(openState(t)) && "1".equals(member(t, p.get("userid")).alarmOpen);
				l.add(obj("HXGUID", t.hxid, "TEAMNAME", t.name, "STARTTIME", null, "ENDTIME", null, "ISOPEN", on ? "1" : "0",
						"CENTERX", t.cx, "CENTERY", t.cy, "DISTANCE", t.distance, "ALARMSTARTTIME", t.start, "ALARMENDTIME", t.end));
			}
			return l;
		}
		case "myteam.aspx groupdetail":
			g = groups.get(p.get("hxid"));
			if (g == null || g.cx == null) return "9";
			return list(obj("OPENSTATE", openState(g), "ALARMSTARTTIME", g.start, "ALARMENDTIME", g.end, "CENTERX", g.cx,
					"CENTERY", g.cy, "DISTANCE", g.distance, "HXGUID", g.hxid, "GroupUserList", members(g)));
		case "myteam.aspx policetime":
			g = groups.get(p.get("hxid"));
			if (g == null) return "9";
			if (g.cx == null) return "1";
			return obj("CENTERX", g.cx, "CENTERY", g.cy, "DISTANCE", g.distance, "ALARMSTARTTIME", g.start, "ALARMENDTIME", g.end,
					"OPENSTATE", openState(g));
		case "myteam.aspx launched":
			g = groups.get(p.get("hxid"));
			if (g == null || g.cx == null || empty(p.get("isopen"))) return "0";
			g.open = p.get("isopen");
			return "2";
		case "myteam.aspx isopenalarm":
			m = member(groups.get(p.get("hxid")), p.get("userid"));
			if (m == null || empty(p.get("isopen"))) return "0";
			m.alarmOpen = p.get("isopen");
			return "2";
		case "myteam.aspx groupuser":
		case "myteam.aspx teamuser":
			g = groups.get(p.get("hxid"));
			return g == null ? "9" : members(g);
		case "myteam.aspx setup":
			g = groups.get(p.get("hxid"));
			m = member(g, p.get("userid"));
			if (m == null || m.user == g.owner) return "0";
			g.deputy = m.user;
			return "2";
		case "myteam.aspx details":
			g = groups.get(p.get("hxid"));
			if (g == null) return "9";
			return list(obj("HXGUID", g.hxid, "TEAMNAME", g.name, "REMARK", g.remark, "TEAMPHOTO", g.photo, "GROUPUSERID", g.owner.id,
					"PETNAME", g.owner.petname, "ISPOSTION", g.ispostion));
		case "myteam.aspx edit":
			g = groups.get(p.get("hxid"));
			if (g == null || empty(p.get("name")) || named(g.owner, p.get("name"), g)) return "0";
			g.name = p.get("name");
			g.remark = p.containsKey("remark") ? p.get("remark") : g.remark;
			return "2";
		case "myteam.aspx addgroup": {
			u = user(p.get("userid"));
			String hxid = p.containsKey("Hxid") ? p.get("Hxid") : p.get("hxid");
			if (u == null || empty(hxid) || empty(p.get("name")) || groups.containsKey(hxid)) return "9";
			if (named(u, p.get("name"), null)) return "1";
			g = new Group();
			g.hxid = hxid;
			g.name = p.get("name");
			g.remark = p.get("remark");
			g.owner = u;
			groups.put(hxid, g);
			join(g, u);
			for (String id : split(p.get("groupuser")))
				if (user(id) != null) join(g, user(id));
			return "2";
		}
		case "myteam.aspx adduser":
			g = groups.get(p.get("hxid"));
			u = user(p.get("userid"));
			if (g == null || u == null) return "9";
			if (member(g, u.id) != null) return "1";
			join(g, u);
			return "2";
		case "myteam.aspx batchadd": {
			g = groups.get(p.get("hxid"));
			if (g == null) return "9";
			StringBuilder ids = new StringBuilder();
			for (String tel : split(p.get("tellist"))) {
				u = byTel(tel);
				if (u == null) continue;
				if (member(g, u.id) == null) join(g, u);
				ids.append(ids.length() == 0 ? "" : "|").append(u.id);
			}
			return ids.length() == 0 ? "9" : ids.toString();
		}
		case "myteam.aspx setalarm":
			g = groups.get(p.get("hxid"));
			if (g == null || empty(p.get("centerx")) || empty(p.get("centery")) || empty(p.get("distance"))) return "9";
			g.start = p.get("alarmstart");
			g.end = p.get("alarmend");
			g.cx = p.get("centerx");
			g.cy = p.get("centery");
			g.distance = p.get("distance");
			g.open = "1";
			for (Member t : g.members)
				t.alarmState = "0";
			return "2";
		case "myteam.aspx isgather":
			g = groups.get(p.get("hxid"));
			if (g == null || empty(p.get("state"))) return "0";
			g.gOpen = p.get("state");
			return "2";
		case "myteam.aspx adhuge":
			m = member(groups.get(p.get("hxid")), p.get("userid"));
			if (m == null) return "0";
			m.alarmState = "1";
			return "2";
		case "assembled.aspx details":
			g = groups.get(p.get("hxid"));
			if (g == null) return "9";
			if (!"1".equals(g.gOpen)) return "3";
			return g.gTime == null ? new ArrayList<Object>() : list(gathering(g));
		case "assembled.aspx addassembled":
			g = groups.get(p.get("hxid"));
			if (g == null || empty(p.get("zbx")) || empty(p.get("zby"))) return "0";
			g.gPlace = p.get("place");
			g.gTime = p.get("assembdate");
			g.gRange = p.get("confines");
			g.gAlarm = p.get("time");
			g.gx = p.get("zbx");
			g.gy = p.get("zby");
			g.gOpen = "1";
			return "2";
		case "assembled.aspx getassebbled": {
			List<Object> l = new ArrayList<Object>();
			for (Group t : groupsOf(p.get("userid")))
				if (t.gTime != null && "1".equals(t.gOpen))
					l.add(obj("HXGUID", t.hxid, "GROUPNAME", t.name, "AssembledClassList", list(gathering(t))));
			return l;
		}
		default:
			return null;
		}
	}

	private Map<String, Object> gathering(Group g) {
		return obj("CONGREGATEDTIME", g.gTime, "PLACENAME", g.gPlace, "ZBX", g.gx, "ZBY", g.gy, "ALARMTIME", g.gAlarm,
				"CONFINES", g.gRange);
	}

	/** Members with the owner first and the deputy next; DETAILED and DIS come from the fence. */
	private List<Object> members(Group g) {
		List<Object> l = new ArrayList<Object>();
		List<Member> order = new ArrayList<Member>();
		order.add(member(g, g.owner.id));
		if (g.deputy != null && member(g, g.deputy.id) != null) order.add(member(g, g.deputy.id));
		for (Member t : g.members)
			if (!order.contains(t)) order.add(t);
		for (Member t : order) {
			User u = t.user;
			String detailed = null, dis = null;
			if (u.x != null) {
				double d = metres(num(u.y), num(u.x), num(g.cy), num(g.cx));
				if (Double.isNaN(d)) {
					detailed = u.y + "," + u.x;
					dis = "0";
				} else {
					detailed = "距围栏中心" + Math.round(d) + "米";
					dis = d > num(g.distance) ? "1" : "0";
				}
			}
			l.add(obj("AGUID", u.id, "PETNAME", u.petname, "USERFACE", u.face, "SEX", u.sex, "USERTEL", u.tel, "ISFRIEND", "0",
					"ISOPEN", u.getlocation, "IDENTITY", u == g.owner ? "团主" : u == g.deputy ? "副团主" : "成员", "ZBX", u.x,
					"ZBY", u.y, "ALARMSTATE", t.alarmState, "DETAILED", detailed, "DIS", dis));
		}
		return l;
	}

	/** The fence's open state, "2" once its end time has passed. */
	private static String openState(Group g) {
		if (!"1".equals(g.open) || g.end == null) return g.open;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(g.end).before(new Date()) ? "2" : "1";
		} catch (java.text.ParseException e) {
			return g.open;
		}
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private User user(String id) {
		return id == null ? null : users.get(id);
	}

	private User byTel(String tel) {
		for (User u : users.values())
			if (u.tel.equals(tel)) return u;
		return null;
	}

	private static Member member(Group g, String userid) {
		if (g != null)
			for (Member m : g.members)
				if (m.user.id.equals(userid)) return m;
		return null;
	}

	private static void join(Group g, User u) {
		Member m = new Member();
		m.user = u;
		g.members.add(m);
	}

	private List<Group> groupsOf(String userid) {
		List<Group> l = new ArrayList<Group>();
		for (Group g : groups.values())
			if (member(g, userid) != null) l.add(g);
		return l;
	}

	/** Whether owner already has a group of that name other than except. */
	private boolean named(User owner, String name, Group except) {
		for (Group g : groups.values())
			if (g != except && g.owner == owner && g.name.equals(name)) return true;
		return false;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		if (s != null)
			for (String t : s.split("\\|"))
				if (!t.trim().isEmpty()) l.add(t.trim());
		return l;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			if (!p.containsKey(k)) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : items)
			l.add(o);
		return l;
	}

	/** A tiny JSON writer for strings, null, maps and lists. */
	private static StringBuilder json(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				json(b, e.getKey()).append(':');
				json(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			for (Object o : (List<?>) v) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				json(b, o);
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
		return b;
	}
}
