/*
 * Stand-in server, second part: opinions and corrections (categories, a hospital's hours, name
 * search, photo upload, save), the emergency-room board and its filters, private ambulances,
 * notices, campaigns and their images, the web pages under the web base, the device report and
 * the push address. Answers are computed from board.json, places.json and what was sent; what
 * the app sends is kept in the public lists below for the tests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BoardApis {

    /** One uploaded file of FileUpload.do. */
    public static class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Opinions taken by SaveOpinion.do, each with every field sent, oldest first. */
    public static final List<Map<String, String>> opinions = new ArrayList<>();
    /** Files taken by FileUpload.do, by the fileuuid answered. */
    public static final Map<String, List<Upload>> uploads = new LinkedHashMap<>();
    /** Device reports taken at /apis/v1/device, oldest first. */
    public static final List<Map<String, String>> devices = new ArrayList<>();
    /** Push messages taken at /fcm/send, oldest first. */
    public static final List<JsonObject> pushes = new ArrayList<>();
    /** The campaigns of PolicyList.do; empty it for "0001". */
    public static final List<JsonObject> policies = new ArrayList<>();
    /** The notices of NoticsList.do and the notice pages, fixed ones and the others. */
    public static final List<JsonObject> fixedNotices = new ArrayList<>();
    public static final List<JsonObject> notices = new ArrayList<>();

    private static JsonObject board;

    private static final double HOME_LAT = 37.5665;
    private static final double HOME_LON = 126.9780;
    private static final int BED_VALID_MINUTES = 8 * 60;

    private BoardApis() {
    }

    /** Reloads board.json and forgets everything taken. */
    public static synchronized void reset() {
        board = StandInServer.data("board.json").getAsJsonObject();
        opinions.clear();
        uploads.clear();
        devices.clear();
        pushes.clear();
        fill(policies, "policies");
        fill(fixedNotices, "fixedNotices");
        fill(notices, "notices");
    }

    private static void fill(List<JsonObject> list, String key) {
        list.clear();
        for (JsonElement e : board.getAsJsonArray(key)) list.add(e.getAsJsonObject().deepCopy());
    }

    public static synchronized void register(StandInServer server) {
        if (board == null) reset();
        server.api("InquiryOpinionCategory.do", BoardApis::opinionCategory);
        server.api("InquiryOpinionTarget.do", BoardApis::opinionTarget);
        server.api("InquiryHsptName.do", BoardApis::hospitalName);
        server.api("FileUpload.do", BoardApis::fileUpload);
        server.api("SaveOpinion.do", BoardApis::saveOpinion);
        server.api("SituationSearchFilter2.do", BoardApis::situationFilter);
        server.api("InquirySituation2.do", BoardApis::situation);
        server.api("InquiryEmgCarList.do", BoardApis::emgCarList);
        server.api("NoticsList.do", BoardApis::noticeList);
        server.api("PolicyList.do", BoardApis::policyList);
        server.api("PolicyDetail.do", BoardApis::policyDetail);
        server.raw("/apis/v1/device", BoardApis::device);
        server.raw("/fcm/send", BoardApis::push);
        server.page("/images/policy/", BoardApis::policyImage);
        server.page("/nemc/notice_view_app.do", BoardApis::noticeViewPage);
        server.page("/nemc/notice_app.do", BoardApis::noticeListPage);
        server.page("/app/contents1Basics.do", BoardApis::basicsPage);
        server.page("/app/contents2Basics.do", BoardApis::situationsPage);
        server.page("/app/contents2Detail.do", BoardApis::situationPage);
        server.page("/app/toxic_chemicals.do", BoardApis::poisonPage);
        server.page("/applayer.do", BoardApis::sharePage);
    }

    // ---------------------------------------------------------------- opinions

    private static Object opinionCategory(StandInServer.Request r) {
        JsonObject categories = board.getAsJsonObject("opinionCategories");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hList", categories.getAsJsonArray("hList"));
        data.put("eList", categories.getAsJsonArray("eList"));
        return StandInServer.Reply.ok(data);
    }

    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun", "hol"};
    private static final String[] SUNDAYS = {"sunFrtYon", "sunScdYon", "sunThiYon", "sunFurYon", "sunFifYon"};

    private static Object opinionTarget(StandInServer.Request r) {
        JsonObject place = place(r.get("emogcode", ""));
        if (place == null) {
            return new StandInServer.Reply("0001", "기관 정보가 없습니다.", new LinkedHashMap<>());
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("emogcode", str(place, "emogcode"));
        info.put("emogdesc", placeName(place));
        for (int i = 0; i < DAYS.length; i++) {
            String[] hours = placeHours(place, i);
            info.put(DAYS[i] + "SttTme", hours[0]);
            info.put(DAYS[i] + "EndTme", hours[1]);
        }
        info.put("emogtag", placeTags(place));
        String[] sundays = placeSundays(place);
        for (int i = 0; i < SUNDAYS.length; i++) info.put(SUNDAYS[i], sundays[i]);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("clinicInfo", info);
        return StandInServer.Reply.ok(data);
    }

    private static Object hospitalName(StandInServer.Request r) {
        String key = r.get("emogdesc", "").replace(" ", "");
        double lat = number(r, "lat", HOME_LAT);
        double lon = number(r, "lon", HOME_LON);
        List<JsonObject> found = new ArrayList<>();
        if (!key.isEmpty()) {
            for (JsonObject p : places()) {
                if (!str(p, "type").equals("A") && placeName(p).replace(" ", "").contains(key)) found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> StandInServer.km(lat, lon, placeLat(p), placeLon(p))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject p : found) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("emogcode", str(p, "emogcode"));
            row.put("emogdesc", placeName(p));
            row.put("addrlage", str(p, "addrlage"));
            row.put("addrroad", str(p, "addrroad"));
            row.put("tel", str(p, "tel"));
            row.put("distance", String.format(Locale.ROOT, "%.1f", StandInServer.km(lat, lon, placeLat(p), placeLon(p))));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nameList", rows);
        if (rows.isEmpty()) return new StandInServer.Reply("0001", "검색결과가 없습니다.", data);
        return StandInServer.Reply.ok(data);
    }

    private static Object fileUpload(StandInServer.Request r) {
        List<Upload> files = new ArrayList<>();
        for (Upload part : multipart(r)) {
            if (part.filename != null) files.add(part);
            else r.params.put(part.field, new String(part.bytes, StandardCharsets.UTF_8));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (files.isEmpty()) {
            out.put("retCode", "0001");
            out.put("msg", "업로드된 파일이 없습니다.");
            out.put("fileuuid", "");
            return out;
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        synchronized (BoardApis.class) {
            uploads.put(uuid, files);
        }
        List<Map<String, Object>> names = new ArrayList<>();
        for (Upload f : files) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("fileName", f.filename);
            m.put("size", f.bytes.length);
            names.add(m);
        }
        out.put("retCode", "0000");
        out.put("msg", files.size() + "개의 파일을 올렸습니다.");
        out.put("fileuuid", uuid);
        out.put("data", names);
        return out;
    }

    /** The parts of a multipart/form-data body: a file part has a filename, a field part none. */
    static List<Upload> multipart(StandInServer.Request r) {
        List<Upload> parts = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!b.find()) return parts;
        byte[] dash = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, dash, 0);
        while (at >= 0) {
            int start = at + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            parts.add(new Upload(header(head, "(?:^|[;\\s])name=\"([^\"]*)\""),
                    header(head, "filename=\"([^\"]*)\""),
                    header(head, "(?i)content-type:\\s*([^\\r\\n]+)"),
                    Arrays.copyOfRange(body, headEnd + 4, end)));
            at = end + 2;
        }
        return parts;
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static synchronized Object saveOpinion(StandInServer.Request r) {
        String type = r.get("opinionType", "");
        if (!Arrays.asList("H", "E", "M").contains(type)) {
            return new StandInServer.Reply("0002", "의견 종류가 올바르지 않습니다.", null);
        }
        if (!type.equals("E") && r.get("emogcode", "").isEmpty()) {
            return new StandInServer.Reply("0001", "기관코드가 없습니다.", null);
        }
        String fileuuid = r.get("fileuuid", "");
        if (!fileuuid.isEmpty() && !uploads.containsKey(fileuuid)) {
            return new StandInServer.Reply("0003", "첨부파일을 찾을 수 없습니다.", null);
        }
        opinions.add(new LinkedHashMap<>(r.params));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("opinionNo", String.valueOf(opinions.size()));
        return StandInServer.Reply.ok(data);
    }

    // ---------------------------------------------------------------- emergency-room board

    private static Object situationFilter(StandInServer.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        String sidCod = r.get("sidCod", "");
        if (!sidCod.isEmpty()) {
            JsonObject region = find(board.getAsJsonArray("regions"), "sidCod", sidCod);
            List<Map<String, Object>> gugun = new ArrayList<>();
            data.put("gugunList", gugun);
            if (region == null) return new StandInServer.Reply("0001", "지역 정보가 없습니다.", data);
            for (JsonElement e : region.getAsJsonArray("districts")) {
                gugun.add(row("ditNam", str(e.getAsJsonObject(), "name"), "ditCod", str(e.getAsJsonObject(), "ditCod")));
            }
            return StandInServer.Reply.ok(data);
        }
        data.put("locList", locList());
        List<Map<String, Object>> classes = new ArrayList<>();
        for (JsonElement e : board.getAsJsonArray("hospitalClasses")) {
            classes.add(row("bscddesc", str(e.getAsJsonObject(), "name"), "bscdminr", str(e.getAsJsonObject(), "code")));
        }
        data.put("hsptClassList", classes);
        List<Map<String, Object>> beds = new ArrayList<>();
        for (JsonElement e : board.getAsJsonArray("bedTypes")) {
            beds.add(row("cdNm", str(e.getAsJsonObject(), "name"), "sckbdCd", str(e.getAsJsonObject(), "code")));
        }
        data.put("rtmSickBedInfoList", beds);
        return StandInServer.Reply.ok(data);
    }

    private static Object situation(StandInServer.Request r) {
        String region = r.get("emogloca", "");
        String district = r.get("emogdstr", "");
        String typ = r.get("emogTypCod", "");
        String name = r.get("emogdesc", "").replace(" ", "");
        double lat = number(r, "lat", HOME_LAT);
        double lon = number(r, "lon", HOME_LON);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Seoul"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : board.getAsJsonArray("ers")) {
            JsonObject er = e.getAsJsonObject();
            JsonObject place = place(str(er, "emogcode"));
            if (place == null) continue;
            String desc = placeName(place);
            if (!region.isEmpty() && !region.equals(str(er, "sidCod"))) continue;
            if (!district.isEmpty() && !district.equals(str(er, "ditCod"))) continue;
            if (!typ.isEmpty() && !typ.equals(str(er, "classCode"))) continue;
            if (!name.isEmpty() && !desc.replace(" ", "").contains(name)) continue;
            double erLat = placeLat(place);
            double erLon = placeLon(place);
            int minutes = er.get("minutesAgo").getAsInt();
            boolean live = str(er, "emogrtbd").equals("Y");
            boolean valid = live && minutes < BED_VALID_MINUTES;
            String className = str(find(board.getAsJsonArray("hospitalClasses"), "code", str(er, "classCode")), "name");

            List<Map<String, Object>> beds = new ArrayList<>();
            JsonObject erBeds = er.getAsJsonObject("beds");
            for (JsonElement t : board.getAsJsonArray("bedTypes")) {
                String code = str(t.getAsJsonObject(), "code");
                if (!erBeds.has(code)) continue;
                JsonArray v = erBeds.getAsJsonArray(code);
                Map<String, Object> bed = new LinkedHashMap<>();
                bed.put("code", code);
                bed.put("cdNm", str(t.getAsJsonObject(), "name"));
                bed.put("rtmVal", v.get(0).getAsString());
                bed.put("stdVal", v.get(1).getAsString());
                beds.add(bed);
            }

            Map<String, Object> row = new LinkedHashMap<>();
            row.put("emogcode", str(er, "emogcode"));
            row.put("emogdesc", desc);
            row.put("addr", str(place, "addrroad"));
            row.put("distance", String.format(Locale.ROOT, "%.1f", StandInServer.km(lat, lon, erLat, erLon)));
            row.put("lat", erLat);
            row.put("lon", erLon);
            row.put("sidCod", str(er, "sidCod"));
            row.put("ditCod", str(er, "ditCod"));
            row.put("emogTypCod", str(er, "classCode"));
            row.put("bscddesc", className);
            row.put("hotLine", PlaceApis.given(place, "emogtel"));
            row.put("emogrtbd", live ? "Y" : "N");
            row.put("bedInfoValidYn", valid ? "Y" : "N");
            row.put("rtmSndDtmStr", live ? now.minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) : "");
            row.put("dpTxt", valid && !beds.isEmpty()
                    ? className + " | " + beds.get(0).get("cdNm") + " " + beds.get(0).get("rtmVal") + "/" + beds.get(0).get("stdVal")
                    : className);
            row.put("rltmData", beds);
            rows.add(row);
        }
        rows.sort(Comparator.comparing(m -> (String) m.get("emogdesc")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("realTimeData", rows);
        if (rows.isEmpty()) return new StandInServer.Reply("0001", "검색결과가 없습니다.", data);
        return StandInServer.Reply.ok(data);
    }

    private static Object emgCarList(StandInServer.Request r) {
        String sidCod = r.get("sidCod", "");
        List<Map<String, Object>> cars = new ArrayList<>();
        for (JsonElement e : board.getAsJsonArray("ambulances")) {
            JsonObject car = e.getAsJsonObject();
            if (!sidCod.isEmpty() && !sidCod.equals(str(car, "sidCod"))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"carsequence", "cartypename", "tel", "emogdesc", "sidCod"}) {
                row.put(key, str(car, key));
            }
            cars.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("locList", locList());
        data.put("emgCarList", cars);
        return StandInServer.Reply.ok(data);
    }

    private static List<Map<String, Object>> locList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : board.getAsJsonArray("regions")) {
            list.add(row("bscddesc", str(e.getAsJsonObject(), "name"), "sidCod", str(e.getAsJsonObject(), "sidCod")));
        }
        return list;
    }

    // ---------------------------------------------------------------- notices and campaigns

    private static synchronized Object noticeList(StandInServer.Request r) {
        String key = r.get("searchKeyword", "").trim();
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> fixed = noticeRows(fixedNotices, key);
        List<Map<String, Object>> rest = noticeRows(notices, key);
        data.put("fixedNoticeList", fixed);
        data.put("noticeList", rest);
        if (fixed.isEmpty() && rest.isEmpty()) {
            return new StandInServer.Reply("0001", "'" + key + "'(으)로 검색된 공지사항이 없습니다.", data);
        }
        return StandInServer.Reply.ok(data);
    }

    private static List<Map<String, Object>> noticeRows(List<JsonObject> list, String key) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject n : list) {
            if (!key.isEmpty() && !str(n, "subject").contains(key)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"brdctsno", "brdclsname", "subject", "viewcnt", "fileuuid", "resDte"}) {
                row.put(k, str(n, k));
            }
            rows.add(row);
        }
        return rows;
    }

    private static synchronized Object policyList(StandInServer.Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject p : policies) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"brdctsno", "subject", "contents", "viewcnt", "resDte"}) row.put(k, str(p, k));
            row.put("imgSrc", StandInServer.base() + "/images/policy/" + str(p, "brdctsno") + ".png");
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("policyList", rows);
        if (rows.isEmpty()) return new StandInServer.Reply("0001", "현재 진행중인 캠페인이 없습니다.", data);
        return StandInServer.Reply.ok(data);
    }

    private static synchronized Object policyDetail(StandInServer.Request r) {
        JsonObject p = find(policies, "brdctsno", r.get("brdctsno", ""));
        if (p == null) return new StandInServer.Reply("0001", "캠페인을 찾을 수 없습니다.", new LinkedHashMap<>());
        p.addProperty("viewcnt", p.get("viewcnt").getAsInt() + 1);
        Map<String, Object> detail = new LinkedHashMap<>();
        for (String k : new String[]{"brdctsno", "subject", "contents", "viewcnt", "resDte"}) detail.put(k, str(p, k));
        detail.put("imgSrc", StandInServer.base() + "/images/policy/" + str(p, "brdctsno") + ".png");
        List<Map<String, Object>> files = new ArrayList<>();
        for (JsonElement f : p.getAsJsonArray("files")) files.add(row("fileName", f.getAsString(), "brdctsno", str(p, "brdctsno")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("policyDetail", detail);
        data.put("fileInfo", files);
        return StandInServer.Reply.ok(data);
    }

    /** /images/policy/<brdctsno>.png: a small PNG in the campaign's colour. */
    private static void policyImage(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/images/policy/".length());
        JsonObject p;
        synchronized (BoardApis.class) {
            p = find(policies, "brdctsno", file.replace(".png", ""));
        }
        if (p == null || !file.endsWith(".png")) {
            StandInServer.send(exchange, 404, "text/plain; charset=UTF-8", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(str(p, "color")));
        g.fillRect(0, 0, 320, 160);
        g.setColor(Color.WHITE);
        g.fillOval(120, 40, 80, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- device report and push

    private static synchronized Object device(StandInServer.Request r) {
        String deviceId = r.get("deviceId", "");
        if (deviceId.isEmpty() || r.get("appregId", "").isEmpty()) {
            return new StandInServer.Reply("0001", "단말 정보가 없습니다.", null);
        }
        boolean known = false;
        for (Map<String, String> d : devices) known |= deviceId.equals(d.get("deviceId"));
        devices.add(new LinkedHashMap<>(r.params));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", deviceId);
        data.put("pushYn", r.get("pushYn", "N"));
        data.put("status", known ? "updated" : "registered");
        return StandInServer.Reply.ok(data);
    }

    /**
     * Accepts any sender without checking an Authorization server key. FCM's legacy send endpoint
     * refuses a request without a valid key with HTTP 401.
     */
    private static synchronized Object push(StandInServer.Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        JsonObject message;
        try {
            message = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            // An unparsable body comes back here as a normal result with one InvalidJson error.
            // FCM answers such a body with HTTP 400 instead.
            out.put("success", 0);
            out.put("failure", 1);
            out.put("results", List.of(row("error", "InvalidJson")));
            return out;
        }
        pushes.add(message);
        // A message counts as sent only with a non-empty to and a data object. FCM also takes
        // registration_ids in place of to, and delivers a message that carries only a
        // notification, so MissingData has no counterpart there.
        boolean sent = !str(message, "to").isEmpty() && message.has("data");
        out.put("multicast_id", 7000000000000000000L + pushes.size());
        out.put("success", sent ? 1 : 0);
        out.put("failure", sent ? 0 : 1);
        out.put("canonical_ids", 0);
        out.put("results", List.of(sent ? row("message_id", "0:" + pushes.size() + "%" + Integer.toHexString(str(message, "to").hashCode()))
                : row("error", str(message, "to").isEmpty() ? "MissingRegistration" : "MissingData")));
        return out;
    }

    // ---------------------------------------------------------------- web pages

    private static void noticeViewPage(HttpExchange exchange) throws IOException {
        String no = query(exchange, "brdctsno");
        JsonObject n;
        synchronized (BoardApis.class) {
            n = find(fixedNotices, "brdctsno", no);
            if (n == null) n = find(notices, "brdctsno", no);
            if (n != null) n.addProperty("viewcnt", n.get("viewcnt").getAsInt() + 1);
        }
        if (n == null) {
            html(exchange, 404, "공지사항", "<p>공지사항을 찾을 수 없습니다.</p><p><a href=\"/nemc/notice_app.do\">목록</a></p>");
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("<p>[").append(esc(str(n, "brdclsname"))).append("] ").append(esc(str(n, "resDte")))
                .append(" | 조회 ").append(str(n, "viewcnt")).append("</p>");
        body.append("<div class=\"contents\">").append(esc(str(n, "contents")).replace("\n", "<br>")).append("</div>");
        if (!str(n, "fileName").isEmpty()) {
            body.append("<p>첨부파일: ").append(esc(str(n, "fileName"))).append("</p>");
        }
        body.append("<p><a href=\"/nemc/notice_app.do\">목록</a></p>");
        html(exchange, 200, str(n, "subject"), body.toString());
    }

    private static void noticeListPage(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<ul>");
        synchronized (BoardApis.class) {
            List<JsonObject> all = new ArrayList<>(fixedNotices);
            all.addAll(notices);
            for (JsonObject n : all) {
                body.append("<li><a href=\"/nemc/notice_view_app.do?brdctsno=").append(str(n, "brdctsno")).append("\">[")
                        .append(esc(str(n, "brdclsname"))).append("] ").append(esc(str(n, "subject"))).append("</a> ")
                        .append(esc(str(n, "resDte"))).append("</li>");
            }
        }
        html(exchange, 200, "공지사항", body.append("</ul>").toString());
    }

    private static void basicsPage(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<ol>");
        for (JsonElement e : board.getAsJsonArray("firstAidBasics")) {
            body.append("<li><b>").append(esc(str(e.getAsJsonObject(), "title"))).append("</b><br>")
                    .append(esc(str(e.getAsJsonObject(), "text"))).append("</li>");
        }
        html(exchange, 200, "기본 응급처치요령", body.append("</ol>").toString());
    }

    private static void situationsPage(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonElement e : board.getAsJsonArray("firstAidSituations")) {
            body.append("<li><a href=\"/app/contents2Detail.do?no=").append(str(e.getAsJsonObject(), "no")).append("\">")
                    .append(esc(str(e.getAsJsonObject(), "title"))).append("</a></li>");
        }
        html(exchange, 200, "상황별 응급처치요령", body.append("</ul>").toString());
    }

    private static void situationPage(HttpExchange exchange) throws IOException {
        JsonObject s = find(board.getAsJsonArray("firstAidSituations"), "no", query(exchange, "no"));
        if (s == null) {
            html(exchange, 404, "상황별 응급처치요령", "<p>내용을 찾을 수 없습니다.</p><p><a href=\"/app/contents2Basics.do\">목록</a></p>");
            return;
        }
        html(exchange, 200, str(s, "title"), "<p>" + esc(str(s, "text")) + "</p><p><a href=\"/app/contents2Basics.do\">목록</a></p>");
    }

    private static void poisonPage(HttpExchange exchange) throws IOException {
        String no = query(exchange, "no");
        if (no.isEmpty()) {
            StringBuilder body = new StringBuilder("<ul>");
            for (JsonElement e : board.getAsJsonArray("poisons")) {
                body.append("<li><a href=\"/app/toxic_chemicals.do?no=").append(str(e.getAsJsonObject(), "no")).append("\">")
                        .append(esc(str(e.getAsJsonObject(), "name"))).append("</a></li>");
            }
            html(exchange, 200, "독극물 정보", body.append("</ul>").toString());
            return;
        }
        JsonObject p = find(board.getAsJsonArray("poisons"), "no", no);
        if (p == null) {
            html(exchange, 404, "독극물 정보", "<p>정보를 찾을 수 없습니다.</p><p><a href=\"/app/toxic_chemicals.do\">목록</a></p>");
            return;
        }
        html(exchange, 200, str(p, "name"), "<p><b>증상</b> " + esc(str(p, "symptoms")) + "</p><p><b>응급처치</b> "
                + esc(str(p, "firstAid")) + "</p><p><a href=\"/app/toxic_chemicals.do\">목록</a></p>");
    }

    private static void sharePage(HttpExchange exchange) throws IOException {
        String code = query(exchange, "emogcode");
        JsonObject p = place(code);
        if (p == null) {
            html(exchange, 404, "기관 정보", "<p>기관 정보를 찾을 수 없습니다.</p>");
            return;
        }
        String tel = str(p, "tel");
        html(exchange, 200, placeName(p), "<p>" + esc(str(p, "addrroad")) + "</p><p><a href=\"tel:" + esc(tel) + "\">" + esc(tel) + "</a></p>");
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        StandInServer.send(exchange, status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String query(HttpExchange exchange, String key) {
        StandInServer.Request r = (StandInServer.Request) exchange.getAttribute("request");
        return r.get(key, "");
    }

    // ---------------------------------------------------------------- data helpers

    /** The institutions that the server runs on (PlaceApis' data). */
    private static List<JsonObject> places() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : PlaceApis.data.getAsJsonArray("institutions")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject place(String emogcode) {
        return PlaceApis.institution(emogcode);
    }

    private static String placeName(JsonObject p) {
        return str(p, "title");
    }

    private static double placeLat(JsonObject p) {
        return p.get("lat").getAsDouble();
    }

    private static double placeLon(JsonObject p) {
        return p.get("lon").getAsDouble();
    }

    /**
     * Opening and closing time (hhmm, "" when closed) of day i (mon..sun, then holidays) from the
     * place's hours: "09:00~18:00", "24시간", or a closed word.
     */
    private static String[] placeHours(JsonObject p, int day) {
        JsonArray hours = p.getAsJsonArray("hours");
        String h = hours == null || day >= hours.size() ? "" : hours.get(day).getAsString();
        if (h.equals("24시간")) return new String[]{"0000", "2400"};
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})~(\\d{1,2}):(\\d{2})").matcher(h);
        if (!m.find()) return new String[]{"", ""};
        return new String[]{String.format("%02d%s", Integer.parseInt(m.group(1)), m.group(2)),
                String.format("%02d%s", Integer.parseInt(m.group(3)), m.group(4))};
    }

    private static String placeTags(JsonObject p) {
        return str(p, "tags");
    }

    /** Y or N for the 1st to 5th Sunday, from the place's sundays (the numbers of the open weeks). */
    private static String[] placeSundays(JsonObject p) {
        String[] flags = {"N", "N", "N", "N", "N"};
        JsonArray weeks = p.getAsJsonArray("sundays");
        if (weeks != null) {
            for (JsonElement w : weeks) {
                int week = w.getAsInt();
                if (week >= 1 && week <= flags.length) flags[week - 1] = "Y";
            }
        }
        return flags;
    }

    private static double number(StandInServer.Request r, String key, double fallback) {
        for (String v : r.all.getOrDefault(key, List.of())) {
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                // the next value of the same key may be a number
            }
        }
        return fallback;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement v = o.get(key);
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static Map<String, Object> row(String k1, Object v1, String... rest) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        for (int i = 0; i + 1 < rest.length; i += 2) m.put(rest[i], rest[i + 1]);
        return m;
    }
}
