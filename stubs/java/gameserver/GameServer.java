/*
 * Stand-in for the game's server: it replaces the game's real back end, which can't be had. It
 * answers the REST calls of the retrofit interfaces in com.brivofen.gota.services (*ServiceApi) on
 * 127.0.0.1 at a free port, keeps everything in memory as Gson trees whose keys are the field names
 * of com.brivofen.gota.vo.*, and answers from what it was sent or from what it computes out of that.
 * Operator data (countries, bonus codes, live updates, news, trends, events, army updates, military
 * project names) is read at start from stubs/gameserver-seed.json (or the file named by the system
 * property gota.server.seed); times there are offsets in ms from the server's start.
 * Use: GameServer s = GameServer.start(); s.address(); ...; s.stop();
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class GameServer {

	private static final long DAY = 86400000L;
	private static final String[] NOTIFICATION_TYPES = {"ATTACKED", "PRIVATE_MESSAGE", "CLAN_MESSAGE", "GOLD_STORAGE_FULL", "RESOLUTION", "WAR", "ELECTIONS"};
	private static final String[] UNIT_LISTS = {"productionUnits", "defenceUnits", "attackUnits"};
	/** Attack type -> percent lost, unit list ("*" = all), optional unit name or category; from the attack descriptions. */
	private static final Map<Integer, String[]> LOSSES = new HashMap<>();

	static {
		LOSSES.put(1, new String[]{"10", "attackUnits", "INFANTRY_CORPS"});
		LOSSES.put(2, new String[]{"5", "defenceUnits"});
		LOSSES.put(3, new String[]{"10", "productionUnits", "Power Plant"});
		LOSSES.put(4, new String[]{"5", "productionUnits"});
		LOSSES.put(9, new String[]{"15", "productionUnits", "Gold Mine"});
		LOSSES.put(11, new String[]{"20", "defenceUnits"});
		LOSSES.put(12, new String[]{"10", "*"});
		LOSSES.put(13, new String[]{"10", "productionUnits"});
		LOSSES.put(14, new String[]{"15", "attackUnits"});
		LOSSES.put(15, new String[]{"15", "defenceUnits"});
		LOSSES.put(16, new String[]{"10", "*"});
		LOSSES.put(17, new String[]{"15", "*"});
	}

	private final Gson gson = new Gson();
	private HttpServer http;
	private long seq;

	private final Map<String, JsonObject> armies = new LinkedHashMap<>();
	private final Map<String, JsonObject> clans = new LinkedHashMap<>();
	private final Map<String, JsonObject> countries = new LinkedHashMap<>();
	private final Map<String, JsonObject> events = new LinkedHashMap<>();
	private final Map<String, Map<String, JsonObject>> scores = new HashMap<>();
	private final Map<String, JsonObject> marketItems = new LinkedHashMap<>();
	private final Map<String, JsonObject> marketItemsV2 = new LinkedHashMap<>();
	private final Map<String, JsonObject> analytics = new LinkedHashMap<>();
	private final List<JsonObject> messages = new ArrayList<>();
	private final List<JsonObject> wars = new ArrayList<>();
	private final List<JsonObject> armyUpdates = new ArrayList<>();
	/** Army properties the server gave (medals, war results), by army id. */
	private final Map<String, JsonObject> awards = new HashMap<>();
	private final Map<String, Long> lastPoll = new HashMap<>();
	private final Set<String> settled = new HashSet<>();
	private final Set<String> claims = new HashSet<>();
	private final Map<String, Long> bonusCodes = new HashMap<>();
	private JsonArray liveUpdates = new JsonArray();
	private final JsonArray news = new JsonArray();
	private final JsonArray trends = new JsonArray();
	private final List<String> projects = new ArrayList<>();
	private long upgradeSize = 10;

	public static GameServer start() {
		try {
			GameServer g = new GameServer();
			File seed = new File(System.getProperty("gota.server.seed", "stubs/gameserver-seed.json"));
			if (seed.isFile()) {
				g.seed(JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
			}
			g.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			g.http.createContext("/", g::handle);
			g.http.start();
			return g;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The stored army as the game would receive it, or null. */
	public synchronized JsonObject army(String id) {
		return armies.containsKey(id) ? armyOut(armies.get(id)) : null;
	}

	/** A copy of one store: armies, clans, countries, events, scores, marketItems, marketItemsV2, messages, wars or analytics. */
	public synchronized JsonElement data(String store) {
		Object o = Map.of("armies", armies, "clans", clans, "countries", countries, "events", events, "scores", scores,
				"marketItems", marketItems, "marketItemsV2", marketItemsV2, "messages", messages, "wars", wars, "analytics", analytics).get(store);
		return o == null ? null : gson.toJsonTree(o);
	}

	// ---------------------------------------------------------------- HTTP

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static class Req {
		final String method, token, body;
		final String[] segs;
		final Map<String, List<String>> params = new HashMap<>();
		List<String> w = new ArrayList<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			segs = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
			token = ex.getRequestHeaders().getFirst("Access-Token");
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(body);
			}
		}

		private void parse(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				params.computeIfAbsent(dec(p[0]), k -> new ArrayList<>()).add(p.length > 1 ? dec(p[1]) : "");
			}
		}

		private static String dec(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		boolean is(String route) {
			String[] r = route.split(" ");
			String[] pat = r[1].substring(1).split("/");
			if (!r[0].equals(method) || pat.length != segs.length) return false;
			List<String> found = new ArrayList<>();
			for (int i = 0; i < pat.length; i++) {
				if (pat[i].equals("*")) found.add(segs[i]);
				else if (!pat[i].equals(segs[i])) return false;
			}
			w = found;
			return true;
		}

		String p(String name) {
			List<String> v = params.get(name);
			return v == null ? null : v.get(0);
		}

		long n(String name) {
			String v = p(name);
			if (v == null) throw new Fail(400, "Missing " + name);
			return Long.parseLong(v);
		}

		List<String> all(String name) {
			return params.getOrDefault(name, new ArrayList<>());
		}

		JsonObject json() {
			return JsonParser.parseString(body).getAsJsonObject();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object out;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				out = route(r);
			}
		} catch (Fail f) {
			code = f.code;
			out = f.getMessage();
		} catch (RuntimeException e) {
			code = 400;
			out = String.valueOf(e);
		}
		byte[] b = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private Object route(Req r) {
		for (JsonObject e : events.values()) if (status(e).equals("COMPLETED")) settle(e);
		if (r.is("POST /armies")) return createArmy(r.json());
		if (r.is("PUT /armies/*")) return updateArmy(r.token, r.w.get(0), r.json());
		if (r.is("GET /armies/restore")) return armyOut(byToken(r.p("token")));
		if (r.is("GET /armies/*/update")) return armyUpdate(armyOf(r.w.get(0)));
		if (r.is("GET /armies/*/profile")) return profile(armyOf(r.w.get(0)));
		if (r.is("GET /armies/*/defence")) return arr(armyOf(r.w.get(0)), "defenceUnits");
		if (r.is("GET /ranks")) return ranks(r.n("rank"), r.p("armyId"));
		if (r.is("POST /attacks")) return attack(armyOf(r.p("defenderId")), armies.get(r.p("attackerId")), (int) r.n("type"), r.p("attackResult"));
		if (r.is("POST /bonus")) return claimBonus(byToken(r.token), r.p("code"));
		if (r.is("GET /clans")) return clanItems();
		if (r.is("GET /clan")) return clanOut(clanOf(r.p("id")));
		if (r.is("POST /clans")) return createClan(r.json());
		if (r.is("PUT /clans/*")) return updateClanDetails(clanOf(r.w.get(0)), r.json());
		if (r.is("PUT /clans/*/*")) return updateClan(clanOf(r.w.get(0)), r.w.get(1), r.json());
		if (r.is("GET /countries/ranks")) return countryItems((int) r.n("limit"));
		if (r.is("GET /countries/*")) return countryOut(r.w.get(0));
		if (r.is("GET /v2/countries")) return countriesOut((int) r.n("limit"));
		if (r.is("GET /v2/countries/*")) return countryOut(r.w.get(0));
		if (r.is("PUT /v2/countries")) return updateCountry(r.json());
		if (r.is("POST /v2/countries/*/donate")) return bank(r.w.get(0), r.p("resource"), "crystals".equalsIgnoreCase(r.p("resource")) ? 10 : 10000);
		if (r.is("POST /v2/countries/*/bank")) return bank(r.w.get(0), r.p("resource"), r.n("amount"));
		if (r.is("POST /v2/countries/*/projects/complete")) return completeProject(r.w.get(0), r.p("project"), r.n("tax"), r.p("resource"));
		if (r.is("POST /v2/countries/*/projects/upgrade")) return upgradeProject(r.w.get(0), r.p("project"), r.n("gold"), r.n("crystals"));
		if (r.is("POST /wars")) return createWar(r.p("countryCode"), r.p("enemyCountryCode"), armies.get(r.p("armyId")));
		if (r.is("GET /events")) return eventsOut(r.all("type"), r.p("countryCode"));
		if (r.is("GET /events/active")) return activeEvent(r.all("type"));
		if (r.is("GET /events/*")) return eventOut(eventOf(r.w.get(0)));
		if (r.is("GET /events/*/leaders")) return leaders(eventOf(r.w.get(0)));
		if (r.is("POST /events/*/scores")) return addScore(eventOf(r.w.get(0)), byToken(r.token), r.n("score"));
		if (r.is("POST /events")) return addEvent(r.json());
		if (r.is("POST /events/*/votes")) return vote(eventOf(r.w.get(0)), byToken(r.token), r.token, r.p("vote"));
		if (r.is("GET /time")) return obj("serverTime", now());
		if (r.is("GET /live-updates")) return liveUpdates;
		if (r.is("GET /news")) return newsOut();
		if (r.is("GET /trends")) return trendsOut(r.n("from"), r.n("to"));
		if (r.is("GET /notifications")) return notifications(byToken(r.token), r.n("time"));
		if (r.is("POST /market")) return createMarketItem(r.json());
		if (r.is("PUT /market/*")) return updateMarketItem(r.json(), r.w.get(0));
		if (r.is("GET /market")) return marketItemsOut((int) r.n("limit"));
		if (r.is("GET /v2/market")) return marketItemsV2Out(r.p("clanId"), r.p("countryCode"));
		if (r.is("POST /v2/market")) return createMarketItemV2(r.json());
		if (r.is("PUT /v2/market/*")) return updateMarketItemV2(byToken(r.token), r.w.get(0), r.p("status"));
		if (r.is("GET /messages/private")) return privateMessages(byToken(r.token));
		if (r.is("GET /messages/group")) return filter(messages, m -> !"PRIVATE".equals(s(m, "type")) && Objects.equals(r.p("toId"), s(m, "toId")));
		if (r.is("POST /messages")) return sendMessage(byToken(r.token), r.p("toId"), r.p("message"), r.p("type"));
		if (r.is("GET /messages/count")) return messageCount(r.p("armyId"), r.p("clanId"), r.n("fromTime"), r.n("toTime"));
		if (r.is("POST /analytics")) return addAnalytics(r.json());
		throw new Fail(404, "No such call: " + r.method + " /" + String.join("/", r.segs));
	}

	// ---------------------------------------------------------------- JSON helpers

	private static long now() {
		return System.currentTimeMillis();
	}

	private String id(String prefix) {
		return prefix + (++seq);
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long l(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	private static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonArray arrIn(JsonObject o, String k) {
		if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	private static JsonObject objIn(JsonObject o, String k) {
		if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
		return o.getAsJsonObject(k);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
			else if (v != null) o.addProperty((String) kv[i], v.toString());
		}
		return o;
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			if (from.has(k)) to.add(k, from.get(k));
			else to.remove(k);
		}
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		a.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static JsonArray json(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	private static JsonArray filter(Iterable<JsonObject> all, java.util.function.Predicate<JsonObject> p) {
		JsonArray a = new JsonArray();
		for (JsonObject o : all) if (p.test(o)) a.add(o);
		return a;
	}

	private static Comparator<JsonObject> by(String k) {
		return Comparator.comparingLong(o -> l(o, k));
	}

	private static boolean between(long t, long from, long to) {
		return t > from && t <= to;
	}

	// ---------------------------------------------------------------- armies and ranks

	private JsonObject armyOf(String id) {
		JsonObject a = id == null ? null : armies.get(id);
		if (a == null) throw new Fail(404, "No army " + id);
		return a;
	}

	private JsonObject byToken(String token) {
		for (JsonObject a : armies.values()) {
			if (token != null && token.equals(s(a, "accessToken"))) return a;
		}
		throw new Fail(401, "Unknown access token");
	}

	private JsonObject createArmy(JsonObject a) {
		a.addProperty("id", id("a"));
		a.addProperty("accessToken", UUID.randomUUID().toString());
		a.addProperty("lastUpdate", now());
		armies.put(s(a, "id"), a);
		lastPoll.put(s(a, "id"), now());
		rank();
		return armyOut(a);
	}

	/** The game's army replaces the stored one, except the server's fields: token, clan, rank and attacks. */
	private JsonObject updateArmy(String token, String id, JsonObject a) {
		JsonObject old = armyOf(id);
		if (!Objects.equals(token, s(old, "accessToken"))) throw new Fail(401, "Wrong access token");
		JsonArray seen = arr(a, "attacks");
		a.addProperty("id", id);
		copy(old, a, "accessToken", "clanId", "joinedClanDate", "attacks");
		for (JsonObject attack : list(arr(a, "attacks"))) {
			for (JsonObject x : list(seen)) {
				if (l(x, "time") == l(attack, "time") && Objects.equals(s(x, "attackerId"), s(attack, "attackerId"))
						&& x.has("updated") && x.get("updated").getAsBoolean()) {
					attack.addProperty("updated", true);
				}
			}
		}
		a.addProperty("lastUpdate", now());
		armies.put(id, a);
		rank();
		return armyOut(a);
	}

	private void rank() {
		List<JsonObject> all = new ArrayList<>(armies.values());
		all.sort(by("worth").reversed());
		for (int i = 0; i < all.size(); i++) all.get(i).addProperty("rank", i + 1);
	}

	private JsonObject armyOut(JsonObject a) {
		JsonObject o = a.deepCopy();
		JsonObject given = awards.get(s(a, "id"));
		if (given != null) given.entrySet().forEach(e -> objIn(o, "properties").add(e.getKey(), e.getValue()));
		return o;
	}

	private JsonObject item(JsonObject a) {
		JsonObject i = new JsonObject();
		copy(a, i, "id", "name", "countryCode", "clanId", "rank", "level", "aggressiveRank", "worth");
		if (a.get("latLng") instanceof JsonObject) {
			i.add("latitude", a.getAsJsonObject("latLng").get("latitude"));
			i.add("longtitude", a.getAsJsonObject("latLng").get("longitude"));
		}
		return i;
	}

	/** The first update the operator left for this army (by id, token or name); -1 means "leave unchanged". */
	private JsonObject armyUpdate(JsonObject a) {
		for (JsonObject u : armyUpdates) {
			boolean mine = s(u, "id") != null && s(u, "id").equals(s(a, "id")) || s(u, "accessToken") != null && s(u, "accessToken").equals(s(a, "accessToken"))
					|| s(u, "armyName") != null && s(u, "armyName").equals(s(a, "name"));
			if (mine && !(u.has("isUpdated") && u.get("isUpdated").getAsBoolean())) {
				JsonObject o = u.deepCopy();
				for (String k : new String[]{"setResources", "addResources", "setCrystals", "addCrystals", "setTechLevel"}) {
					if (!o.has(k)) o.addProperty(k, -1);
				}
				u.addProperty("isUpdated", true);
				return o;
			}
		}
		return null;
	}

	private JsonObject profile(JsonObject a) {
		JsonObject p = new JsonObject();
		copy(a, p, "id", "name", "rank", "level", "latLng", "countryCode", "aggressiveRank");
		p.addProperty("trophies", l(a, "totalSuccessfullAttacks"));
		JsonObject props = objIn(armyOut(a), "properties");
		JsonObject medals = new JsonObject();
		props.entrySet().stream().filter(e -> e.getKey().matches("(MEDAL_OF_HONOR|BRAVERY_AWARD|COMBAT_AWARD|CLAN_MEDAL)_[123]"))
				.forEach(e -> medals.add(e.getKey(), e.getValue()));
		p.add("properties", props);
		p.add("awards", medals);
		List<JsonObject> mine = countryArmies(s(a, "countryCode"));
		p.addProperty("chiefCommander", mine.isEmpty() ? "" : s(mine.get(0), "id"));
		return p;
	}

	/** The 50 armies ranked nearest to rank, plus the army armyId, in rank order. */
	private JsonArray ranks(long rank, String armyId) {
		List<JsonObject> all = new ArrayList<>(armies.values());
		all.sort(Comparator.comparingLong(a -> Math.abs(l(a, "rank") - rank)));
		List<JsonObject> near = new ArrayList<>(all.subList(0, Math.min(50, all.size())));
		if (armies.containsKey(armyId) && !near.contains(armies.get(armyId))) near.add(armies.get(armyId));
		near.sort(by("rank"));
		JsonArray out = new JsonArray();
		near.forEach(a -> out.add(item(a)));
		return out;
	}

	// ---------------------------------------------------------------- attacks

	/** Records the attack in the defender's army; a success costs the defender the share its type names. */
	private JsonObject attack(JsonObject d, JsonObject attacker, int type, String result) {
		JsonObject units = new JsonObject();
		if (result != null && result.contains("SUCCESS")) {
			if (type == 10) {
				units.addProperty("Resources", l(d, "resources") * 5 / 100);
			} else if (type == 101) {
				for (JsonObject r : list(arr(d, "naturalResources"))) units.addProperty("natural-resource_" + s(r, "name"), l(r, "amount") * 5 / 100);
			} else if (LOSSES.containsKey(type)) {
				String[] t = LOSSES.get(type);
				for (String kind : t[1].equals("*") ? UNIT_LISTS : new String[]{t[1]}) {
					for (JsonObject u : list(arr(d, kind))) {
						long lost = l(u, "amount") * Integer.parseInt(t[0]) / 100;
						if (lost > 0 && (t.length < 3 || t[2].equals(s(u, "name")) || t[2].equals(s(u, "unitCategory")))) {
							units.addProperty(s(u, "name"), lost);
						}
					}
				}
			}
		}
		JsonObject x = obj("type", type, "units", units, "attackerId", s(attacker, "id"), "attackerName", s(attacker, "name"),
				"time", now(), "updated", false, "attackResult", result);
		arrIn(d, "attacks").add(x);
		return x;
	}

	// ---------------------------------------------------------------- bonus codes

	private String claimBonus(JsonObject a, String code) {
		Long amount = bonusCodes.get(code);
		if (amount == null) throw new Fail(404, "Unknown bonus code");
		if (!claims.add(code + "|" + s(a, "id"))) throw new Fail(409, "Bonus already claimed");
		return String.valueOf(amount);
	}

	// ---------------------------------------------------------------- clans

	private JsonObject clanOf(String id) {
		JsonObject c = id == null ? null : clans.get(id);
		if (c == null) throw new Fail(404, "No clan " + id);
		return c;
	}

	private long clanWorth(JsonObject c) {
		long w = 0;
		for (JsonObject m : list(arr(c, "members"))) w += l(armies.get(s(m, "id")), "worth");
		return w;
	}

	private long clanRank(JsonObject c) {
		long worth = clanWorth(c);
		return 1 + clans.values().stream().filter(o -> clanWorth(o) > worth).count();
	}

	private JsonObject clanOut(JsonObject c) {
		JsonObject o = c.deepCopy();
		for (String k : new String[]{"members", "managers", "joinRequests"}) {
			JsonArray items = new JsonArray();
			for (JsonObject m : list(arr(c, k))) items.add(armies.containsKey(s(m, "id")) ? item(armies.get(s(m, "id"))) : m);
			o.add(k, items);
		}
		o.addProperty("worth", clanWorth(c));
		o.addProperty("rank", clanRank(c));
		Set<String> ids = new HashSet<>();
		for (JsonObject m : list(arr(c, "members"))) ids.add(s(m, "id"));
		long day = 0, week = 0;
		for (JsonObject d : armies.values()) {
			for (JsonObject x : list(arr(d, "attacks"))) {
				long age = now() - l(x, "time");
				if (ids.contains(s(x, "attackerId")) && String.valueOf(s(x, "attackResult")).contains("SUCCESS") && age < 7 * DAY) {
					week++;
					if (age < DAY) day++;
				}
			}
		}
		o.addProperty("successfullAttacks24Hours", day);
		o.addProperty("successfullAttacks7Days", week);
		return o;
	}

	private JsonArray clanItems() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : clans.values()) {
			out.add(obj("id", s(c, "id"), "name", s(c, "name"), "symbolCode", s(c, "symbolCode"), "membersCount", arr(c, "members").size(),
					"rank", clanRank(c), "worth", clanWorth(c)));
		}
		out.sort(by("rank"));
		return json(out);
	}

	private JsonObject createClan(JsonObject c) {
		String id = id("c");
		c.addProperty("id", id);
		JsonArray members = new JsonArray();
		members.add(obj("id", s(c, "founderId")));
		c.add("members", members);
		c.add("managers", new JsonArray());
		c.add("joinRequests", new JsonArray());
		clans.put(id, c);
		join(armies.get(s(c, "founderId")), id);
		return clanOut(c);
	}

	private void join(JsonObject a, String clanId) {
		if (a == null) return;
		a.addProperty("clanId", clanId);
		a.addProperty("joinedClanDate", now());
	}

	private static boolean has(JsonObject c, String k, String armyId) {
		return list(arr(c, k)).stream().anyMatch(m -> Objects.equals(armyId, s(m, "id")));
	}

	private static void drop(JsonObject c, String k, String armyId) {
		for (Iterator<JsonElement> i = arrIn(c, k).iterator(); i.hasNext(); ) {
			if (Objects.equals(armyId, s(i.next().getAsJsonObject(), "id"))) i.remove();
		}
	}

	private JsonObject updateClan(JsonObject c, String action, JsonObject request) {
		String clanId = s(c, "id");
		String target = s(list(arr(request, "members")).stream().findFirst().orElse(null), "id");
		JsonObject t = armies.get(target);
		switch (action) {
			case "JOIN":
				if (!has(c, "members", target) && !has(c, "joinRequests", target)) arrIn(c, "joinRequests").add(obj("id", target));
				break;
			case "APPROVE":
				drop(c, "joinRequests", target);
				if (t == null || s(t, "clanId") != null) throw new Fail(409, "Member joined another clan");
				arrIn(c, "members").add(obj("id", target));
				join(t, clanId);
				break;
			case "DECLINE":
				drop(c, "joinRequests", target);
				break;
			case "PROMOTE":
				if (!has(c, "managers", target)) arrIn(c, "managers").add(obj("id", target));
				break;
			case "DEMOTE":
				drop(c, "managers", target);
				break;
			case "KICK":
			case "LEAVE":
				drop(c, "members", target);
				drop(c, "managers", target);
				if (t != null && clanId.equals(s(t, "clanId"))) t.remove("clanId");
				break;
			default:
				throw new Fail(400, "Unknown clan action " + action);
		}
		return clanOut(c);
	}

	private JsonObject updateClanDetails(JsonObject c, JsonObject request) {
		copy(request, c, "name", "about", "symbolCode", "minLevel", "minArmyPower", "welcomeText", "countryConstraint");
		return clanOut(c);
	}

	// ---------------------------------------------------------------- countries

	private JsonObject country(String code) {
		JsonObject c = countries.get(code);
		if (c == null) {
			c = obj("id", code, "countryCode", code, "name", code, "bankGold", 0, "bankCrystals", 0);
			for (String p : projects) objIn(c, "militaryProjectsInfo").add(p, obj("capacity", 0, "completed", 0));
			countries.put(code, c);
		}
		return c;
	}

	private List<JsonObject> countryArmies(String code) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : armies.values()) if (code != null && code.equals(s(a, "countryCode"))) l.add(a);
		l.sort(by("worth").reversed());
		return l;
	}

	private long countryWorth(String code) {
		return countryArmies(code).stream().mapToLong(a -> l(a, "worth")).sum();
	}

	private List<String> countryRanking() {
		for (JsonObject a : armies.values()) if (s(a, "countryCode") != null) country(s(a, "countryCode"));
		List<String> codes = new ArrayList<>(countries.keySet());
		codes.sort(Comparator.comparingLong(this::countryWorth).reversed());
		return codes;
	}

	/** Stored country plus what is computed from the armies and events: one object serves both Country and CountryV2. */
	private JsonObject countryOut(String code) {
		JsonObject c = country(code).deepCopy();
		List<JsonObject> as = countryArmies(code);
		JsonArray top = new JsonArray();
		as.stream().limit(10).forEach(a -> top.add(item(a)));
		c.addProperty("rank", countryRanking().indexOf(code) + 1);
		c.addProperty("worth", countryWorth(code));
		c.addProperty("totalArmies", as.size());
		c.addProperty("totalColonies", as.size());
		c.add("topArmies", top);
		c.add("electionsNominees", top);
		if (!as.isEmpty()) {
			c.add("chiefCommander", item(as.get(0)));
			c.addProperty("chiefCommanderId", s(as.get(0), "id"));
		}
		long[] t = new long[6];
		for (JsonObject a : as) {
			for (JsonObject u : list(arr(a, "productionUnits"))) {
				long n = l(u, "amount");
				int i = "Power Plant".equals(s(u, "name")) ? 0 : "Gold Mine".equals(s(u, "name")) ? 2 : 4;
				t[i] += n;
				t[i + 1] += n * l(u, i == 0 ? "power" : i == 2 ? "productionPower" : "workers");
			}
		}
		String[] names = {"totalPowerPlants", "totalPowerPlantsPower", "totalGoldMines", "totalGoldMinesProduce", "totalAttackBuildings", "totalAttackBuildingsWorkers"};
		for (int i = 0; i < 6; i++) c.addProperty(names[i], t[i]);
		long next = 0, won = 0, lost = 0, tie = 0, initiated = 0;
		JsonObject president = null;
		for (JsonObject e : events.values()) {
			String type = s(e, "eventType"), st = status(e);
			if ("ELECTIONS".equals(type) && about(e, code)) {
				if (st.equals("SCHEDULED") && (next == 0 || l(e, "startTime") < next)) next = l(e, "startTime");
				List<JsonObject> ls = scoreList(e);
				if (st.equals("COMPLETED") && !ls.isEmpty() && armies.containsKey(s(ls.get(0), "armyId"))
						&& (president == null || l(e, "startTime") > l(president, "startTime"))) president = e;
			}
			if ("WAR".equals(type) && !st.equals("FAILED") && about(e, code)) {
				if (code.equals(prop(e, "attackerCountryCode"))) initiated++;
				long d = warBalance(e, code);
				if (st.equals("COMPLETED") && !peace(e)) {
					if (d > 0) won++;
					else if (d < 0) lost++;
					else tie++;
				}
			}
		}
		if (president != null) c.add("president", item(armies.get(s(scoreList(president).get(0), "armyId"))));
		c.addProperty("nextElectionsTime", next);
		c.addProperty("initiatedWars", initiated);
		c.addProperty("warsWon", won);
		c.addProperty("warsLost", lost);
		c.addProperty("warsTie", tie);
		long unlocked = 0, completed = 0;
		for (Map.Entry<String, JsonElement> e : objIn(c, "militaryProjectsInfo").entrySet()) {
			if (l(e.getValue().getAsJsonObject(), "capacity") > 0) unlocked++;
			completed += l(e.getValue().getAsJsonObject(), "completed");
		}
		c.addProperty("militaryProjectsLevel", unlocked);
		c.addProperty("militaryProjects", completed);
		JsonArray ws = new JsonArray();
		for (JsonObject w : wars) if (code.equals(s(w, "countryCode")) || code.equals(s(w, "enemyCountryCode"))) ws.add(warOut(w, code));
		c.add("wars", ws);
		c.addProperty("hasActiveWar", activeWar(code) != null);
		return c;
	}

	private JsonArray countryItems(int limit) {
		JsonArray out = new JsonArray();
		countryRanking().stream().limit(limit).forEach(code -> {
			JsonObject c = country(code);
			out.add(obj("id", s(c, "id"), "countryCode", code, "name", s(c, "name"), "rank", out.size() + 1, "worth", countryWorth(code)));
		});
		return out;
	}

	private JsonArray countriesOut(int limit) {
		JsonArray out = new JsonArray();
		countryRanking().stream().limit(limit).forEach(code -> out.add(countryOut(code)));
		return out;
	}

	private JsonObject updateCountry(JsonObject request) {
		String code = s(request, "countryCode");
		JsonObject c = country(code);
		for (String k : new String[]{"politicalSystem", "taxAuctionsForeiginer", "taxAuctionsResidence", "taxMilitaryProjectsForeiginer", "taxMilitaryProjectsResidence"}) {
			if (request.has(k)) c.add(k, request.get(k));
		}
		return countryOut(code);
	}

	/** Adds amount (may be negative) to the bank and answers the new balance, or FAIL when it would go below 0. */
	private String bank(String code, String resource, long amount) {
		JsonObject c = country(code);
		String k = "crystals".equalsIgnoreCase(resource) ? "bankCrystals" : "bankGold";
		long v = l(c, k) + amount;
		if (v < 0) return "FAIL";
		c.addProperty(k, v);
		return String.valueOf(v);
	}

	private JsonObject project(String code, String name) {
		return objIn(objIn(country(code), "militaryProjectsInfo"), name);
	}

	private String completeProject(String code, String name, long tax, String resource) {
		JsonObject p = project(code, name);
		p.addProperty("completed", l(p, "completed") + 1);
		return bank(code, resource, tax);
	}

	private JsonObject upgradeProject(String code, String name, long gold, long crystals) {
		JsonObject c = country(code);
		if (l(c, "bankGold") < gold || l(c, "bankCrystals") < crystals) throw new Fail(409, "Not enough in the country bank");
		bank(code, "gold", -gold);
		bank(code, "crystals", -crystals);
		JsonObject p = project(code, name);
		p.addProperty("capacity", l(p, "capacity") + upgradeSize);
		return countryOut(code);
	}

	// ---------------------------------------------------------------- wars (v1)

	private JsonObject activeWar(String code) {
		for (JsonObject w : wars) {
			if ((code.equals(s(w, "countryCode")) || code.equals(s(w, "enemyCountryCode"))) && l(w, "startDate") + DAY > now()) return w;
		}
		return null;
	}

	private JsonObject createWar(String code, String enemy, JsonObject initiator) {
		String error = code == null || enemy == null || code.equals(enemy) ? "Choose another country"
				: activeWar(code) != null ? "Your country is already at war" : activeWar(enemy) != null ? "That country is already at war" : null;
		if (error != null) return obj("status", "FAILED", "error", error);
		JsonObject w = obj("status", "ACTIVE", "countryCode", code, "enemyCountryCode", enemy, "startDate", now(),
				"initiator", initiator == null ? null : item(initiator));
		wars.add(w);
		return warOut(w, code);
	}

	/** Successful attacks by armies of one country on armies of the other during the war, seen from code's side. */
	private JsonObject warOut(JsonObject w, String code) {
		JsonObject o = w.deepCopy();
		String other = code.equals(s(w, "countryCode")) ? s(w, "enemyCountryCode") : s(w, "countryCode");
		long start = l(w, "startDate");
		long mine = hits(code, other, start), theirs = hits(other, code, start);
		o.remove("countryCode");
		o.addProperty("enemyCountryCode", other);
		o.addProperty("yourScore", mine);
		o.addProperty("enemyScore", theirs);
		if (start + DAY <= now()) o.addProperty("result", mine > theirs ? "WON" : mine < theirs ? "LOST" : "TIE");
		return o;
	}

	private long hits(String from, String to, long start) {
		long n = 0;
		for (JsonObject d : countryArmies(to)) {
			for (JsonObject x : list(arr(d, "attacks"))) {
				JsonObject a = armies.get(s(x, "attackerId"));
				if (a != null && from.equals(s(a, "countryCode")) && String.valueOf(s(x, "attackResult")).contains("SUCCESS")
						&& l(x, "time") >= start && l(x, "time") < start + DAY) n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- events

	private JsonObject eventOf(String id) {
		JsonObject e = events.get(id);
		if (e == null) throw new Fail(404, "No event " + id);
		return e;
	}

	private static String prop(JsonObject e, String k) {
		return s(e.get("properties") instanceof JsonObject ? e.getAsJsonObject("properties") : null, k);
	}

	/** True when the event names the country, or names none. */
	private static boolean about(JsonObject e, String code) {
		boolean named = false;
		for (String k : new String[]{"country_code", "countryCode", "attackerCountryCode", "enemyCountryCode"}) {
			String v = prop(e, k);
			if (v != null && v.equals(code)) return true;
			named |= v != null;
		}
		return !named;
	}

	private static String status(JsonObject e) {
		if ("FAILED".equals(s(e, "eventStatus"))) return "FAILED";
		long start = l(e, "startTime"), t = now();
		return t < start ? "SCHEDULED" : t < start + l(e, "duration") ? "RUNNING" : "COMPLETED";
	}

	private static boolean peace(JsonObject e) {
		JsonObject v = e.get("eventVote") instanceof JsonObject ? e.getAsJsonObject("eventVote") : null;
		return l(v, "noVotes") > l(v, "yesVotes");
	}

	private List<JsonObject> scoreList(JsonObject e) {
		List<JsonObject> l = new ArrayList<>(scores.getOrDefault(s(e, "id"), new HashMap<>()).values());
		l.sort(by("score").reversed());
		return l;
	}

	private JsonArray leaders(JsonObject e) {
		JsonArray a = new JsonArray();
		scoreList(e).forEach(x -> a.add(x.deepCopy()));
		return a;
	}

	private long warBalance(JsonObject e, String code) {
		String other = code.equals(prop(e, "attackerCountryCode")) ? prop(e, "enemyCountryCode") : prop(e, "attackerCountryCode");
		Map<String, JsonObject> m = scores.getOrDefault(s(e, "id"), new HashMap<>());
		return l(m.get(code), "score") - l(m.get(other), "score");
	}

	private JsonObject eventOut(JsonObject e) {
		String st = status(e);
		if (st.equals("COMPLETED")) settle(e);
		JsonObject o = e.deepCopy();
		o.addProperty("eventStatus", st);
		o.addProperty("serverTime", now());
		List<JsonObject> ls = scoreList(e);
		if (!ls.isEmpty()) o.add("leader", ls.get(0).deepCopy());
		JsonObject prev = null;
		for (JsonObject x : events.values()) {
			if (x != e && Objects.equals(s(x, "eventType"), s(e, "eventType")) && status(x).equals("COMPLETED")
					&& l(x, "startTime") < l(e, "startTime") && (prev == null || l(x, "startTime") > l(prev, "startTime"))) prev = x;
		}
		if (prev != null) {
			o.addProperty("previousEventId", s(prev, "id"));
			if (prev.has("awardType")) o.add("previousAwardType", prev.get("awardType"));
		}
		return o;
	}

	private JsonArray eventsOut(List<String> types, String code) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject e : events.values()) {
			if (types.contains(s(e, "eventType")) && (code == null || about(e, code))) l.add(e);
		}
		l.sort(by("startTime").reversed());
		JsonArray out = new JsonArray();
		l.forEach(e -> out.add(eventOut(e)));
		return out;
	}

	/** The running event of these types that started first, else the next scheduled one, else null. */
	private JsonObject activeEvent(List<String> types) {
		JsonObject best = null;
		for (String wanted : new String[]{"RUNNING", "SCHEDULED"}) {
			for (JsonObject e : events.values()) {
				if (types.contains(s(e, "eventType")) && status(e).equals(wanted) && (best == null || l(e, "startTime") < l(best, "startTime"))) best = e;
			}
			if (best != null) return eventOut(best);
		}
		return null;
	}

	/** A war between two countries fails while another one between them is not over. */
	private JsonObject addEvent(JsonObject e) {
		if ("WAR".equals(s(e, "eventType"))) {
			String a = prop(e, "attackerCountryCode"), b = prop(e, "enemyCountryCode");
			boolean clash = a == null || b == null || a.equals(b);
			for (JsonObject x : events.values()) {
				String st = status(x);
				clash |= "WAR".equals(s(x, "eventType")) && (st.equals("RUNNING") || st.equals("SCHEDULED"))
						&& new HashSet<>(Arrays.asList(a, b)).equals(new HashSet<>(Arrays.asList(prop(x, "attackerCountryCode"), prop(x, "enemyCountryCode"))));
			}
			if (clash) {
				e.addProperty("eventStatus", "FAILED");
				e.addProperty("serverTime", now());
				return e;
			}
		}
		e.addProperty("id", id("e"));
		if (l(e, "startTime") == 0) e.addProperty("startTime", now());
		e.remove("eventStatus");
		events.put(s(e, "id"), e);
		return eventOut(e);
	}

	/**
	 * Wars and country events are scored per country, clan events per clan, others per army. An
	 * auction keeps the army's latest bid; other events add up.
	 */
	private JsonArray addScore(JsonObject e, JsonObject a, long score) {
		if (!status(e).equals("RUNNING")) throw new Fail(409, "The event is not running");
		String type = s(e, "eventType");
		String clanId = s(a, "clanId");
		String clanName = clans.containsKey(clanId) ? s(clans.get(clanId), "name") : null;
		JsonObject entry = "WAR".equals(type) || "EVENT_COUNTRY".equals(type) ? obj("countryCode", s(a, "countryCode"))
				: "EVENT_CLAN".equals(type) && clanId != null ? obj("clanId", clanId, "clanName", clanName, "countryCode", s(a, "countryCode"))
				: obj("armyId", s(a, "id"), "armyName", s(a, "name"), "clanId", clanId, "clanName", clanName, "countryCode", s(a, "countryCode"));
		String key = String.valueOf(entry.has("armyId") ? s(entry, "armyId") : entry.has("clanId") ? s(entry, "clanId") : s(entry, "countryCode"));
		JsonObject old = scores.computeIfAbsent(s(e, "id"), k -> new LinkedHashMap<>()).put(key, entry);
		entry.addProperty("score", "AUCTION".equals(type) ? score : l(old, "score") + score);
		return leaders(e);
	}

	/** Elections count one vote for the nominee army and record the voter's id; YES/NO votes record the voter's token. */
	private JsonObject vote(JsonObject e, JsonObject a, String token, String vote) {
		boolean elections = "ELECTIONS".equals(s(e, "eventType"));
		JsonObject v = objIn(e, "eventVote");
		JsonPrimitive voter = new JsonPrimitive(elections ? s(a, "id") : token);
		if (arrIn(v, "voters").contains(voter)) throw new Fail(409, "Already voted");
		if (elections) {
			JsonObject n = armyOf(vote);
			JsonObject entry = scores.computeIfAbsent(s(e, "id"), k -> new LinkedHashMap<>())
					.computeIfAbsent(s(n, "id"), k -> obj("armyId", s(n, "id"), "armyName", s(n, "name"), "clanId", s(n, "clanId"), "countryCode", s(n, "countryCode")));
			entry.addProperty("score", l(entry, "score") + 1);
		} else if ("YES".equalsIgnoreCase(vote) || "NO".equalsIgnoreCase(vote)) {
			String k = "YES".equalsIgnoreCase(vote) ? "yesVotes" : "noVotes";
			v.addProperty(k, l(v, k) + 1);
		} else {
			throw new Fail(400, "Vote YES or NO");
		}
		arrIn(v, "voters").add(voter);
		return eventOut(e);
	}

	/**
	 * Once an event is over: a war (unless voted to peace) writes each army of both countries its
	 * country's score lead under the event id; a clan, colony or country event gives its award
	 * (type + _1/_2/_3 by place, as the game draws them) to the armies each leading entry stands for.
	 */
	private void settle(JsonObject e) {
		String id = s(e, "id"), type = s(e, "eventType"), award = s(e, "awardType");
		if (!settled.add(id)) return;
		if ("WAR".equals(type)) {
			if (peace(e)) return;
			for (JsonObject a : armies.values()) {
				String code = s(a, "countryCode");
				if (code != null && (code.equals(prop(e, "attackerCountryCode")) || code.equals(prop(e, "enemyCountryCode")))) {
					awards.computeIfAbsent(s(a, "id"), k -> new JsonObject()).addProperty(id, String.valueOf(warBalance(e, code)));
				}
			}
		} else if (type != null && type.startsWith("EVENT_") && award != null) {
			boolean clan = "CLAN_MEDAL".equals(award);
			List<JsonObject> ls = scoreList(e);
			for (int i = 0; i < ls.size(); i++) {
				int tier = clan ? (i < 3 ? 1 : i < 6 ? 2 : i < 10 ? 3 : 0) : (i < 10 ? 1 : i < 20 ? 2 : i < 30 ? 3 : 0);
				if (tier == 0) break;
				String key = award + "_" + tier;
				JsonObject x = ls.get(i);
				for (JsonObject a : armies.values()) {
					boolean stands = x.has("armyId") ? Objects.equals(s(x, "armyId"), s(a, "id"))
							: x.has("clanId") ? Objects.equals(s(x, "clanId"), s(a, "clanId")) : Objects.equals(s(x, "countryCode"), s(a, "countryCode"));
					if (stands) {
						JsonObject given = awards.computeIfAbsent(s(a, "id"), k -> new JsonObject());
						given.addProperty(key, String.valueOf(given.has(key) ? Long.parseLong(s(given, key)) + 1 : 1));
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- notifications, news, trends

	/** What happened to the army since its previous poll (or its creation), up to time. */
	private JsonObject notifications(JsonObject a, long time) {
		String id = s(a, "id"), clanId = s(a, "clanId"), code = s(a, "countryCode");
		long from = lastPoll.get(id);
		lastPoll.put(id, time);
		JsonObject n = new JsonObject();
		List<JsonObject> hits = list(filter(list(arr(a, "attacks")), x -> between(l(x, "time"), from, time)));
		if (!hits.isEmpty()) note(n, "ATTACKED", "Your colony was attacked!", hits.size() == 1 ? s(hits.get(0), "attackerName") + " attacked your colony" : hits.size() + " attacks on your colony");
		for (String kind : new String[]{"PRIVATE_MESSAGE", "CLAN_MESSAGE"}) {
			String to = kind.equals("PRIVATE_MESSAGE") ? id : clanId;
			List<JsonObject> ms = list(filter(messages, m -> to != null && to.equals(s(m, "toId")) && !id.equals(s(m, "fromId")) && between(l(m, "date"), from, time)));
			if (!ms.isEmpty()) note(n, kind, ms.size() + " new message" + (ms.size() > 1 ? "s" : ""), s(ms.get(ms.size() - 1), "from") + ": " + s(ms.get(ms.size() - 1), "message"));
		}
		for (JsonObject e : events.values()) {
			String type = s(e, "eventType");
			if (("WAR".equals(type) || "ELECTIONS".equals(type)) && !status(e).equals("FAILED") && about(e, code) && between(l(e, "startTime"), from, time)) {
				note(n, type, "WAR".equals(type) ? "Your country votes on a war" : "Elections have started", String.valueOf(s(e, "name")));
			}
		}
		return obj("notifications", n);
	}

	private static void note(JsonObject n, String type, String title, String text) {
		n.add(type, obj("requestCode", Arrays.asList(NOTIFICATION_TYPES).indexOf(type) + 1, "title", title, "text", text));
	}

	private JsonArray newsOut() {
		List<JsonObject> l = list(news);
		l.sort(by("time").reversed());
		return json(l);
	}

	private JsonArray trendsOut(long from, long to) {
		return filter(list(trends), t -> l(t, "date") >= from && l(t, "date") <= to);
	}

	// ---------------------------------------------------------------- market

	/** v1 items carry no id in the game, so an item is known by its date and initiator. */
	private JsonObject marketItemOf(JsonObject item) {
		for (JsonObject m : marketItems.values()) {
			if (l(m, "date") == l(item, "date") && Objects.equals(s(objIn(m, "initiator"), "id"), s(objIn(item, "initiator"), "id"))) return m;
		}
		throw new Fail(404, "No such market item");
	}

	private JsonObject createMarketItem(JsonObject item) {
		item.addProperty("status", "CREATED");
		marketItems.put(id("m"), item);
		return item;
	}

	/** IN_PROGRESS is another player taking the trade, which completes it; CANCELED and DELETED are stored as sent. */
	private String updateMarketItem(JsonObject item, String status) {
		JsonObject m = marketItemOf(item);
		if (status.equals("IN_PROGRESS")) {
			if (!"CREATED".equals(s(m, "status"))) throw new Fail(409, "The trade is already taken");
			status = "COMPLETED";
		}
		m.addProperty("status", status);
		return status;
	}

	private JsonArray marketItemsOut(int limit) {
		List<JsonObject> l = list(filter(marketItems.values(), m -> "CREATED".equals(s(m, "status")) || "COMPLETED".equals(s(m, "status"))));
		l.sort(by("date").reversed());
		return json(l.subList(0, Math.min(limit, l.size())));
	}

	private JsonArray marketItemsV2Out(String clanId, String code) {
		return filter(marketItemsV2.values(), m -> !"CANCELED".equals(s(m, "status")) && !"COMPLETED".equals(s(m, "status"))
				&& (clanId == null || clanId.equals(s(m, "clanId"))) && (code == null || code.equals(s(m, "countryCode"))));
	}

	private String createMarketItemV2(JsonObject item) {
		String id = id("v");
		item.addProperty("id", id);
		item.addProperty("status", "CREATED");
		if (l(item, "creationDate") == 0) item.addProperty("creationDate", now());
		marketItemsV2.put(id, item);
		return id;
	}

	/** BOUGHT makes the caller the buyer, SOLD the seller; CANCELED and COMPLETED close the item. */
	private String updateMarketItemV2(JsonObject a, String id, String status) {
		JsonObject m = marketItemsV2.get(id);
		if (m == null) throw new Fail(404, "No market item " + id);
		String side = "BOUGHT".equals(status) ? "buyer" : "SOLD".equals(status) ? "seller" : null;
		if (side != null) {
			if (!"CREATED".equals(s(m, "status"))) throw new Fail(409, "The item is already taken");
			m.addProperty(side + "Id", s(a, "id"));
			m.addProperty(side + "Name", s(a, "name"));
		}
		m.addProperty("status", status);
		return status;
	}

	// ---------------------------------------------------------------- messages and analytics

	private JsonObject sendMessage(JsonObject a, String toId, String text, String type) {
		JsonObject to = armies.containsKey(toId) ? armies.get(toId) : clans.containsKey(toId) ? clans.get(toId) : countries.get(toId);
		JsonObject m = obj("from", s(a, "name"), "fromId", s(a, "id"), "to", to == null ? toId : s(to, "name"), "toId", toId,
				"message", text, "date", now(), "type", type == null ? "GROUP" : type);
		messages.add(m);
		return m;
	}

	private JsonArray privateMessages(JsonObject a) {
		String id = s(a, "id");
		return filter(messages, m -> "PRIVATE".equals(s(m, "type")) && (id.equals(s(m, "toId")) || id.equals(s(m, "fromId"))));
	}

	private JsonObject messageCount(String armyId, String clanId, long from, long to) {
		long n = messages.stream().filter(m -> (Objects.equals(armyId, s(m, "toId")) || clanId != null && clanId.equals(s(m, "toId")))
				&& !Objects.equals(armyId, s(m, "fromId")) && l(m, "date") >= from && l(m, "date") <= to).count();
		return obj("count", n, "time", to);
	}

	private String addAnalytics(JsonObject event) {
		String id = id("an");
		analytics.put(id, event);
		return id;
	}

	// ---------------------------------------------------------------- seed

	private void seed(JsonObject s) {
		long t0 = now();
		arr(s, "militaryProjects").forEach(p -> projects.add(p.getAsString()));
		if (s.has("militaryProjectUpgradeSize")) upgradeSize = l(s, "militaryProjectUpgradeSize");
		for (JsonObject c : list(arr(s, "countries"))) c.entrySet().forEach(e -> country(s(c, "countryCode")).add(e.getKey(), e.getValue()));
		if (s.get("bonusCodes") instanceof JsonObject) s.getAsJsonObject("bonusCodes").entrySet().forEach(e -> bonusCodes.put(e.getKey(), e.getValue().getAsLong()));
		liveUpdates = arr(s, "liveUpdates");
		for (JsonObject n : list(arr(s, "news"))) {
			n.addProperty("time", t0 + l(n, "time"));
			news.add(n);
		}
		if (s.get("trends") instanceof JsonObject) {
			for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("trends").entrySet()) {
				JsonArray values = e.getValue().getAsJsonArray();
				for (int i = 0; i < values.size(); i++) {
					trends.add(obj("name", e.getKey(), "date", t0 - (values.size() - 1 - i) * DAY, "value", values.get(i).getAsFloat()));
				}
			}
		}
		for (JsonObject e : list(arr(s, "events"))) {
			e.addProperty("startTime", t0 + l(e, "startTime"));
			if (!e.has("id")) e.addProperty("id", id("e"));
			events.put(s(e, "id"), e);
		}
		armyUpdates.addAll(list(arr(s, "armyUpdates")));
	}
}
