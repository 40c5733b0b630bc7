/*
 * Keeps the favourite hospitals as one JSON array string: toJsonString and parseLikeList convert
 * between the list and that string, and SaveLike_list and LoadLike_list pass the string through
 * the shared AppConfig.LIKE field and AppConfig's save and load calls. CheckLike, add and del each
 * reload the whole list and match entries by emogcode. add and del then write the whole list back.
 * add puts a hospital at index 0 and trimToMax cuts from the end, so the list runs newest first
 * and holds at most AppConfig.LIKE_MAX entries.
 */
package kr.go.mw.Map;

import android.content.Context;

import java.util.ArrayList;

import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeUtils {

    /**
     * Each save replaces the whole stored string, so callers must pass the complete list, not just
     * the changed entry.
     */
    public static void SaveLike_list(Context context, ArrayList<Hospital_Info> like_list) {
        String store_string = toJsonString(context, like_list);

        AppConfig.LIKE = store_string;
        AppConfig.SAVE_LIKE(context);

        AppConfig.vlog(2, "SaveLike_list Config.Like_STORE : " + AppConfig.LIKE);
    }

    public static ArrayList<Hospital_Info> LoadLike_list(Context context) {

        // LOAD_LIKE is called before AppConfig.LIKE is read, so the string parsed is the one the
        // load call left in that field.
        AppConfig.LOAD_LIKE(context);

        String LIKE_STORE = AppConfig.LIKE;

        AppConfig.vlog(2, "LoadLike_list Config.Like : " + AppConfig.LIKE);

        ArrayList<Hospital_Info> Like_list = parseLikeList(context, LIKE_STORE);

        return Like_list;
    }

    // 즐겨찾기 목록을 JSON 배열 문자열로 변환
    private static String toJsonString(Context context, ArrayList<Hospital_Info> list){

        JSONArray JArray = new JSONArray();

        for(int idx = 0; idx < list.size(); idx++){

            JSONObject json = new JSONObject();
            // The catch is inside the loop, so a JSONException drops only this hospital; for
            // example JSONObject.put throws for a NaN or infinite lat or lon, and that entry is
            // left out while the others are still saved.
            try {

                int type =  list.get(idx).type;
                String emogcode =  list.get(idx).emogcode;
                String emogdesc =  list.get(idx).emogdesc;
                String addrlage =  list.get(idx).addrlage;
                String addrroad =  list.get(idx).addrroad;
                String tel =  list.get(idx).tel;
                String operationYn =  list.get(idx).operationYn;
                double lat =  list.get(idx).lat;
                double lon =  list.get(idx).lon;

                json.put("type", type);
                json.put("emogcode", emogcode);

                json.put("emogdesc", emogdesc);
                json.put("addrlage", addrlage);
                json.put("addrroad", addrroad);
                json.put("tel", tel);
                json.put("operationYn", operationYn);
                json.put("lat", lat);
                json.put("lon", lon);

                JArray.put(json);

            } catch (JSONException e) {
                AppConfig.vlog(2, "오류 : " + e.getMessage());
            }

        }
        return JArray.toString();
    }

    /**
     * A missing key gives an empty string instead of an exception; Android's org.json getString
     * also turns numbers into text, which is how the int type and double lat and lon written by
     * toJsonString come back as strings.
     */
    private static String getStringOrEmpty(JSONObject jObject, String name){

        String strTemp = "";
        try {
            strTemp = jObject.getString(name);
        } catch (JSONException e) {
            AppConfig.vlog(2, " JSONException : " + e.getMessage());
        }
        return strTemp;
    }

    // 저장된 JSON 문자열을 즐겨찾기 목록으로 변환
    private static ArrayList<Hospital_Info> parseLikeList(Context context, String str) {

        ArrayList<Hospital_Info> thisLike_list = new ArrayList<>();
        // An empty stored string returns an empty list without any parsing.
        if (str.length() > 0) {
            try {

                // One catch covers the whole array, so a malformed string or a non-object element
                // ends the loop and returns only the hospitals read before it.
                JSONArray Jarray = new JSONArray(str);

                AppConfig.vlog(1, " Jarray.length() : " + Jarray.length());

                for (int idx = 0; idx < Jarray.length() ; idx++) {

                    JSONObject itemObject = Jarray.getJSONObject(idx);

                    String strtype = getStringOrEmpty(itemObject, "type");
                    String stremogcode = getStringOrEmpty(itemObject, "emogcode");
                    String stremogdesc = getStringOrEmpty(itemObject, "emogdesc");
                    String straddrlage = getStringOrEmpty(itemObject, "addrlage");
                    String straddrroad = getStringOrEmpty(itemObject, "addrroad");
                    String strtel = getStringOrEmpty(itemObject, "tel");
                    String stroperationYn = getStringOrEmpty(itemObject, "operationYn");
                    String strlat = getStringOrEmpty(itemObject, "lat");
                    String strlon = getStringOrEmpty(itemObject, "lon");

                    Hospital_Info hospital = new Hospital_Info();
                    hospital.type = Integer.parseInt(strtype);
                    hospital.emogcode = stremogcode;
                    hospital.emogdesc = stremogdesc;
                    hospital.addrlage = straddrlage;
                    hospital.addrroad = straddrroad;
                    hospital.tel = strtel;
                    hospital.operationYn = stroperationYn;
                    hospital.lat = Double.parseDouble(strlat);
                    hospital.lon = Double.parseDouble(strlon);

                    thisLike_list.add(hospital);
                }
            }
            catch (JSONException e) {
                AppConfig.vlog(2, " JSONException : " + e.getMessage());

            }
        }
        return thisLike_list;
    }

    // 최대 개수를 넘는 항목을 목록 끝에서부터 제거
    private static void trimToMax(ArrayList<Hospital_Info> items) {
        // add inserts at index 0, so the entries at the end are the oldest; with a limit of 3 and
        // four entries after an add, the entry at index 3 is removed.
        while (items.size() > AppConfig.LIKE_MAX) {
            items.remove(items.size()-1);
        }
    }

    public static boolean CheckLike(Context context, String find){

        AppConfig.vlog(2, "LikeUtils CheckChoice");

        ArrayList<Hospital_Info> Like_list = LoadLike_list(context);

        int cnt = Like_list.size();

        boolean find_OK = false;

        for (int idx = 0 ; idx < Like_list.size(); idx++){

            String code = Like_list.get(idx).emogcode;

            // An entry with a null emogcode never matches, and the loop stops at the first match.
            if (find.equals(code)) {

                AppConfig.vlog(2, "LikeUtils CheckLike Find emogcode : " + find );
                find_OK = true;
                break;
            }
        }
        return find_OK;
    }

    // 같은 병원은 지우고 목록 맨 앞에 추가
    public static void add(Context context, Hospital_Info data){

        AppConfig.vlog(2, "LikeUtils addStore");

        ArrayList<Hospital_Info> Like_list = LoadLike_list(context);

        int cnt = Like_list.size();

        for (int idx = 0 ; idx < Like_list.size(); idx++){

            String code = Like_list.get(idx).emogcode;

            // Only the first entry with the same emogcode is removed before the loop breaks, so a
            // hospital that is added again moves to the front: [A, B, C] plus B gives [B, A, C].
            if (data.emogcode.equals(code)) {

                AppConfig.vlog(2, "LikeUtils add Remove Same Hostpital");
                Like_list.remove(idx);

                break;
            }
        }
        Like_list.add(0, data);
        // Trimming runs after the insert and removes from the end, so the new entry at index 0
        // survives whenever LIKE_MAX is at least 1.
        trimToMax(Like_list);
        SaveLike_list(context, Like_list);
    }

    public static void del(Context context, Hospital_Info data){
        AppConfig.vlog(2, "LikeUtils delChoice");

        ArrayList<Hospital_Info> Like_list = LoadLike_list(context);

        int cnt = Like_list.size();

        for (int idx = 0 ; idx < Like_list.size(); idx++){

            String code = Like_list.get(idx).emogcode;

            if (data.emogcode.equals(code)) {

                AppConfig.vlog(2, "LikeUtils addChoice Find Same Remove");
                Like_list.remove(idx);

                break;
            }
        }
        // The list is saved even when nothing matched, which writes the same contents back.
        SaveLike_list(context, Like_list);
    }
}
