/*
 * Stand-in for the app server's map, detail and holiday APIs (AppVerChk, ArroundLocationInfo,
 * ArroundLocationHolidayInfo, MedicalDeparts, InquiryDetail, InquiryHolidayDetail,
 * InquiryAedDetail, InquiryEmgRoomMsg, Liked, Favorites, Share), the Kakao local-search paths
 * (/v2/local/search/keyword.json and address.json) and the institutions' banner images
 * (/standin/img/<emogcode>/<n>.png). Every answer is computed from places.json and the request.
 *
 * places.json (stubs/resources/standin):
 *   app           the AppVerChk.do answer: retCode, msg, emrChk, holidayChk, osType, version,
 *                 sdkVersion (strings)
 *   holidayDays   the day labels of the holiday period (emcDay1Str.. of InquiryHolidayDetail.do)
 *   departments   [{code, name}]: department codes (bscdminr) and names (bscddesc)
 *   institutions  one object each:
 *     emogcode, type (E emergency room, H hospital, P pharmacy, A AED, M moonlight children's
 *     hospital), title, lat, lon (numbers), addrroad, addrlage, tel;
 *     app keys passed on as they are when present: category1, category2, emogdetl, emogtel (else
 *     tel), subTitle (else category2), mngOrgNam, istMthTyp, istEtc, aedState, opnBigo, emogsorc,
 *     emogbaby, emoggdyn, emogeryn, emogerMsg, emogpryn, emogprMsg, nightcareyn, nightcareMsg,
 *     emogplnp (public night pharmacy), isNight (night pharmacy); the Y/N ones are "N" when absent;
 *     open          true when open now (operationyn "Y")
 *     holidayOpen   true when open in the holiday period; holidayTime its hours, holidayNote
 *     likes         likes before this run (Liked.do adds to it)
 *     tags          comma-separated tags (emogtag)
 *     departments   department codes; equipment: names
 *     hours         8 strings: Monday..Sunday, then public holidays
 *     sundays       the Sundays of the month (1-5) it opens
 *     images        how many banner images it has
 *     beds          real-time beds [{name, free, total}] (total 0: no information)
 *     messages      the emergency room's messages
 *   places        plain places for the local search only: [{name, addrroad, addrlage, lat, lon}]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class PlaceApis {

    /** The whole of places.json; tests may change it (institutions, departments, places). */
    public static JsonObject data;
    /** data.app: set sdkVersion, emrChk, holidayChk or retCode to simulate the server's state. */
    public static JsonObject app;
    /** Likes taken in this run, per emogcode. */
    public static final Map<String, Integer> likes = new ConcurrentHashMap<>();
    public static final AtomicInteger favorites = new AtomicInteger();
    public static final AtomicInteger shares = new AtomicInteger();

    private static final String[] DAY_KEYS = {"monDay", "tuesDay", "wednesDay", "thursDay", "friDay", "saturDay", "sunDay", "holiDay"};
    private static final String[] SUNDAY_KEYS = {"sunFrtYon", "sunScdYon", "sunThiYon", "sunFurYon", "sunFifYon"};
    private static final String[] LIST_KEYS = {"E", "emgList", "H", "hospitalList", "P", "pharmacyList", "A", "AEDList", "M", "moonList"};
    private static final String IMAGE_PATH = "/standin/img/";

    static {
        reset();
    }

    /** Reloads places.json and forgets the likes and counts of this run. */
    public static synchronized void reset() {
        data = StandInServer.data("places.json").getAsJsonObject();
        app = data.getAsJsonObject("app");
        likes.clear();
        favorites.set(0);
        shares.set(0);
    }

    public static void register(StandInServer server) {
        server.api("AppVerChk.do", r -> appVersion());
        server.api("ArroundLocationInfo.do", r -> around(r, false));
        server.api("ArroundLocationHolidayInfo.do", r -> around(r, true));
        server.api("MedicalDeparts.do", r -> departs());
        server.api("InquiryDetail.do", r -> detail(r, false));
        server.api("InquiryHolidayDetail.do", r -> detail(r, true));
        server.api("InquiryAedDetail.do", PlaceApis::aedDetail);
        server.api("InquiryEmgRoomMsg.do", PlaceApis::emgRoomMsg);
        server.api("Liked.do", PlaceApis::like);
        server.api("Favorites.do", r -> counted(favorites.incrementAndGet()));
        server.api("Share.do", r -> counted(shares.incrementAndGet()));
        server.raw("/v2/local/search/keyword.json", r -> localSearch(r, false));
        server.raw("/v2/local/search/address.json", r -> localSearch(r, true));
        server.page(IMAGE_PATH, PlaceApis::image);
    }

    /** The institution with this emogcode, or null. */
    public static JsonObject institution(String emogcode) {
        for (JsonElement e : data.getAsJsonArray("institutions")) {
            if (e.getAsJsonObject().get("emogcode").getAsString().equals(emogcode)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object appVersion() {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"emrChk", "holidayChk", "osType", "version", "sdkVersion"}) {
            out.add(key, app.get(key));
        }
        return new Reply(text(app, "retCode", "0000"), text(app, "msg", "정상 처리되었습니다."), out);
    }

    private static Object around(Request r, boolean holiday) {
        double lat = Double.parseDouble(r.get("lat"));
        double lon = Double.parseDouble(r.get("lon"));
        double radius = Double.parseDouble(r.get("radius", "10"));
        String type = r.get("searchType", "");
        String tag = r.get("emogTag", "").trim();
        boolean openOnly = "Y".equals(r.get("operationYn"));

        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("institutions")) {
            JsonObject inst = e.getAsJsonObject();
            if (!type.isEmpty() && !type.equals(text(inst, "type", ""))) continue;
            if (holiday && !flag(inst, "holidayOpen")) continue;
            if (openOnly && !flag(inst, "open")) continue;
            if (!tag.isEmpty() && !text(inst, "tags", "").contains(tag)) continue;
            double km = StandInServer.km(lat, lon, num(inst, "lat"), num(inst, "lon"));
            if (km <= radius) hits.add(listItem(inst, km));
        }
        hits.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));

        JsonObject out = new JsonObject();
        for (int i = 0; i < LIST_KEYS.length; i += 2) {
            JsonArray list = new JsonArray();
            for (JsonObject item : hits) {
                if (item.get("type").getAsString().equals(LIST_KEYS[i])) list.add(item);
            }
            out.add(LIST_KEYS[i + 1], list);
        }
        return Reply.ok(out);
    }

    private static JsonObject listItem(JsonObject inst, double km) {
        JsonObject item = new JsonObject();
        item.addProperty("type", text(inst, "type", ""));
        item.addProperty("emogcode", text(inst, "emogcode", ""));
        item.addProperty("title", text(inst, "title", ""));
        item.addProperty("lat", String.valueOf(num(inst, "lat")));
        item.addProperty("lon", String.valueOf(num(inst, "lon")));
        item.addProperty("addrroad", text(inst, "addrroad", ""));
        item.addProperty("addrlage", text(inst, "addrlage", ""));
        item.addProperty("distance", String.format(Locale.ROOT, "%.3f", km));
        item.addProperty("operationyn", yn(flag(inst, "open")));
        item.addProperty("operationMsg", operationMsg(inst));
        item.addProperty("bscdminrList", join(inst.getAsJsonArray("departments")));
        for (String key : new String[]{"subTitle", "emoggdyn", "emogeryn", "emogpryn", "emogprMsg", "nightcareyn",
                "nightcareMsg", "emogplnp", "isNight", "istMthTyp", "aedState"}) {
            item.addProperty(key, given(inst, key));
        }
        addSundays(item, inst);
        return item;
    }

    private static Object departs() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("departments")) {
            JsonObject d = new JsonObject();
            d.addProperty("bscddesc", e.getAsJsonObject().get("name").getAsString());
            d.addProperty("bscdminr", e.getAsJsonObject().get("code").getAsString());
            list.add(d);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("retCode", "0000");
        out.put("msg", "정상 처리되었습니다.");
        out.put("bscddescList", list);
        return out;
    }

    private static Object detail(Request r, boolean holiday) {
        JsonObject inst = institution(r.get("emogcode", ""));
        if (inst == null) return unknown();

        JsonObject info = new JsonObject();
        info.addProperty("emogcode", text(inst, "emogcode", ""));
        info.addProperty("emogdesc", text(inst, "title", ""));
        info.addProperty("title", text(inst, "title", ""));
        info.addProperty("addrroad", text(inst, "addrroad", ""));
        info.addProperty("addrlage", text(inst, "addrlage", ""));
        info.addProperty("tel", text(inst, "tel", ""));
        info.addProperty("lat", num(inst, "lat"));
        info.addProperty("lon", num(inst, "lon"));
        for (String key : new String[]{"category1", "category2", "emogdetl", "emogtel", "emogsorc", "emogeryn", "emogerMsg",
                "emogpryn", "emogprMsg", "nightcareyn", "nightcareMsg", "opnBigo", "emogplnp", "isNight", "emoggdyn", "emogbaby"}) {
            info.addProperty(key, given(inst, key));
        }
        String open = yn(flag(inst, "open"));
        info.addProperty("operationYn", open);
        info.addProperty("operationyn", open);
        info.addProperty("operationMsg", operationMsg(inst));
        boolean holidayOpen = flag(inst, "holidayOpen");
        info.addProperty("holidayYn", yn(holidayOpen));
        info.addProperty("holidayMsg", holidayOpen ? "휴일 진료 " + text(inst, "holidayTime", "") : "휴일 휴진");
        addHours(info, inst);
        addSundays(info, inst);
        info.addProperty("bscdminrList", join(inst.getAsJsonArray("departments")));
        info.addProperty("liststr", departmentNames(inst.getAsJsonArray("departments")));
        info.addProperty("bscddesc", join(inst.getAsJsonArray("equipment")));
        info.addProperty("emogtag", text(inst, "tags", ""));
        info.addProperty("emoglike", likeCount(inst));

        JsonArray files = new JsonArray();
        int images = inst.has("images") ? inst.get("images").getAsInt() : 0;
        for (int i = 1; i <= images; i++) {
            JsonObject file = new JsonObject();
            file.addProperty("imgSrc", StandInServer.base() + IMAGE_PATH + info.get("emogcode").getAsString() + "/" + i + ".png");
            files.add(file);
        }
        info.add("fileList", files);

        if (holiday) {
            JsonArray days = data.getAsJsonArray("holidayDays");
            for (int i = 1; i <= 14; i++) {
                boolean shown = holidayOpen && i <= days.size();
                info.addProperty("emcDay" + i + "Str", shown ? days.get(i - 1).getAsString() : "");
                info.addProperty("emcTme" + i, shown ? text(inst, "holidayTime", "") : "");
            }
            info.addProperty("emcEtc", text(inst, "holidayNote", ""));
        }

        JsonArray beds = new JsonArray();
        if (inst.has("beds")) {
            for (JsonElement e : inst.getAsJsonArray("beds")) {
                JsonObject b = e.getAsJsonObject();
                int free = b.get("free").getAsInt();
                int total = b.get("total").getAsInt();
                JsonObject bed = new JsonObject();
                bed.addProperty("name", b.get("name").getAsString());
                bed.addProperty("cnt", total == 0 ? "null 병원 이용불가" : free + "/" + total);
                bed.addProperty("holdyn", "N");
                bed.addProperty("state", yn(free > 0));
                bed.addProperty("bedyn", yn(total > 0));
                beds.add(bed);
            }
        }

        JsonObject out = new JsonObject();
        out.add("detailInfo", info);
        out.add("realTimeInfo", beds);
        return Reply.ok(out);
    }

    private static Object aedDetail(Request r) {
        JsonObject inst = institution(r.get("emogcode", ""));
        if (inst == null || !"A".equals(text(inst, "type", ""))) return unknown();

        JsonObject out = new JsonObject();
        for (String key : new String[]{"emogcode", "title", "addrroad", "addrlage", "tel"}) {
            out.addProperty(key, text(inst, key, ""));
        }
        for (String key : new String[]{"subTitle", "mngOrgNam", "istMthTyp", "istEtc", "aedState"}) {
            out.addProperty(key, given(inst, key));
        }
        out.addProperty("operationyn", yn(flag(inst, "open")));
        out.addProperty("lat", num(inst, "lat"));
        out.addProperty("lon", num(inst, "lon"));
        addHours(out, inst);
        return Reply.ok(out);
    }

    private static Object emgRoomMsg(Request r) {
        JsonObject inst = institution(r.get("emcOrgCod", ""));
        if (inst == null) return unknown();

        JsonArray list = new JsonArray();
        if (inst.has("messages")) {
            for (JsonElement e : inst.getAsJsonArray("messages")) {
                JsonObject msg = new JsonObject();
                msg.addProperty("msg", e.getAsString());
                list.add(msg);
            }
        }
        JsonObject out = new JsonObject();
        out.add("symBlkMsgList", list);
        return Reply.ok(out);
    }

    private static Object like(Request r) {
        JsonObject inst = institution(r.get("emogcode", ""));
        if (inst == null) return unknown();

        likes.merge(inst.get("emogcode").getAsString(), 1, Integer::sum);
        JsonObject out = new JsonObject();
        out.addProperty("emogcode", inst.get("emogcode").getAsString());
        out.addProperty("emoglike", likeCount(inst));
        return Reply.ok(out);
    }

    private static Object counted(int count) {
        JsonObject out = new JsonObject();
        out.addProperty("count", count);
        return Reply.ok(out);
    }

    /** Kakao's answer shape: {documents:[{place_name, address_name, road_address_name, x, y, ...}], meta}. */
    private static Object localSearch(Request r, boolean addressOnly) {
        String query = squeeze(r.get("query", ""));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("institutions")) all.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("places")) all.add(e.getAsJsonObject());

        JsonArray documents = new JsonArray();
        Set<String> addresses = new HashSet<>();
        for (JsonObject p : all) {
            // An empty or whitespace-only query gives an empty document list here, whereas Kakao's
            // search API answers a missing query with an error response.
            if (query.isEmpty()) break;
            String name = p.has("title") ? text(p, "title", "") : text(p, "name", "");
            String road = text(p, "addrroad", "");
            String lot = text(p, "addrlage", "");
            String matched = squeeze(road).contains(query) ? road : squeeze(lot).contains(query) ? lot : null;
            if (addressOnly ? matched == null || !addresses.add(matched) : matched == null && !squeeze(name).contains(query)) continue;

            // For address.json this builds one document per distinct matched address string,
            // shaped like a keyword result with place_name and flat address fields, unlike Kakao's
            // address search, whose documents carry address_type and nested address and
            // road_address objects rather than place names.
            JsonObject doc = new JsonObject();
            doc.addProperty("id", p.has("emogcode") ? text(p, "emogcode", "") : name);
            doc.addProperty("place_name", name);
            doc.addProperty("address_name", addressOnly ? matched : lot);
            doc.addProperty("road_address_name", road);
            doc.addProperty("category_name", text(p, "category1", ""));
            doc.addProperty("phone", text(p, "tel", ""));
            doc.addProperty("x", String.valueOf(num(p, "lon")));
            doc.addProperty("y", String.valueOf(num(p, "lat")));
            documents.add(doc);
        }
        // Every match comes back in one response, with is_end true and both total_count and
        // pageable_count equal to the returned count; page, size, sort and the x, y and radius
        // parameters are never read, unlike Kakao, which returns at most size documents per page
        // (15 by default) and can filter and sort by distance from a point.
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", documents.size());
        meta.addProperty("pageable_count", documents.size());
        meta.addProperty("is_end", true);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("documents", documents);
        out.put("meta", meta);
        return out;
    }

    /** A banner image drawn here: /standin/img/<emogcode>/<n>.png for n up to the institution's images. */
    private static void image(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length()).split("/");
        JsonObject inst = parts.length == 2 && parts[1].matches("\\d+\\.png") ? institution(parts[0]) : null;
        int n = inst == null ? 0 : Integer.parseInt(parts[1].substring(0, parts[1].length() - 4));
        if (inst == null || n < 1 || !inst.has("images") || n > inst.get("images").getAsInt()) {
            StandInServer.send(exchange, 404, "text/plain; charset=UTF-8", new byte[0]);
            return;
        }
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(((parts[0].hashCode() & 0xff) + n * 40) / 255f, 0.4f, 0.9f));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.fillRect(20 * n, 60, 120, 60);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    private static Reply unknown() {
        return new Reply("9001", "해당 기관 정보가 없습니다.", null);
    }

    private static String operationMsg(JsonObject inst) {
        boolean open = flag(inst, "open");
        switch (text(inst, "type", "")) {
            case "P": return open ? "영업중" : "영업종료";
            case "A": return open ? "사용가능" : "사용불가";
            default: return open ? "진료중" : "진료종료";
        }
    }

    private static int likeCount(JsonObject inst) {
        int base = inst.has("likes") ? inst.get("likes").getAsInt() : 0;
        return base + likes.getOrDefault(inst.get("emogcode").getAsString(), 0);
    }

    private static void addHours(JsonObject out, JsonObject inst) {
        JsonArray hours = inst.getAsJsonArray("hours");
        for (int i = 0; i < DAY_KEYS.length; i++) {
            out.addProperty(DAY_KEYS[i], hours != null && i < hours.size() ? hours.get(i).getAsString() : "-");
        }
    }

    private static void addSundays(JsonObject out, JsonObject inst) {
        Set<Integer> open = new HashSet<>();
        if (inst.has("sundays")) {
            for (JsonElement e : inst.getAsJsonArray("sundays")) open.add(e.getAsInt());
        }
        for (int i = 0; i < SUNDAY_KEYS.length; i++) {
            out.addProperty(SUNDAY_KEYS[i], yn(open.contains(i + 1)));
        }
    }

    private static String departmentNames(JsonArray codes) {
        List<String> names = new ArrayList<>();
        if (codes != null) {
            for (JsonElement code : codes) {
                for (JsonElement d : data.getAsJsonArray("departments")) {
                    if (d.getAsJsonObject().get("code").getAsString().equals(code.getAsString())) {
                        names.add(d.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
        }
        return String.join(",", names);
    }

    /** An app key passed on from the institution, with the default the app expects when absent. */
    static String given(JsonObject inst, String key) {
        if (inst.has(key)) return inst.get(key).getAsString();
        switch (key) {
            case "emogtel": return text(inst, "tel", "");
            case "subTitle": return text(inst, "category2", "");
            case "emoggdyn": case "emogeryn": case "emogpryn": case "nightcareyn": case "emogplnp": case "isNight": return "N";
            default: return "";
        }
    }

    private static String join(JsonArray values) {
        List<String> out = new ArrayList<>();
        if (values != null) {
            for (JsonElement e : values) out.add(e.getAsString());
        }
        return String.join(",", out);
    }

    private static String text(JsonObject o, String key, String fallback) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? fallback : v.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    private static String squeeze(String s) {
        return s.replaceAll("\\s+", "");
    }
}
