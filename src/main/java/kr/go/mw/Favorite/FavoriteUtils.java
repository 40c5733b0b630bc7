/*
 * Stores the favorites list as a JSON array string kept in the static AppConfig.FAVORITE and
 * persisted through AppConfig's LOAD_FAVORITE and SAVE_FAVORITE. Every public operation loads and
 * parses the whole list, changes it in memory, and writes it back in full. add keeps the list
 * ordered newest first, with one entry per emogcode, capped at AppConfig.FAVORITE_MAX. parseList
 * and toJson convert between the stored string and Hospital_Info objects.
 */
package kr.go.mw.Favorite;

import android.content.Context;

import java.util.ArrayList;

import kr.go.mw.Dto.Hospital_Info;
import kr.go.mw.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteUtils {
	
	/**
	 * A null context returns false without loading anything. Otherwise the stored list is reloaded
	 * on every call and scanned linearly, and emogcode must be non-null because equals is called
	 * on it.
	 */
	public static boolean CheckFavorite(Context context, String emogcode) {
		AppConfig.vlog(2, "FavoriteUtils CheckChoice");
	
		if(context != null){
			ArrayList<Hospital_Info> list = LoadFAVORITE_list(context);
			for(int i = 0; i < list.size(); i ++) {
				if(emogcode.equals(list.get(i).emogcode)) {
					AppConfig.vlog(2, "FavoriteUtils CheckFavorite Find emogcode : " + emogcode);
					return true;
				}
			}
			return false;
		}else {
			return false;
		}
	}
	
	public static ArrayList<Hospital_Info> LoadFAVORITE_list(Context context) {
		
		// LOAD_FAVORITE is called first so that AppConfig.FAVORITE is filled before it is read and
		// parsed.
		AppConfig.LOAD_FAVORITE(context);
		
		String json = AppConfig.FAVORITE;
		AppConfig.vlog(2, "LoadFAVORITE_list Config.FAVORITE : " + AppConfig.FAVORITE);

		return parseList(context, json);
	}
	
	public static void SaveFAVORITE_list(Context context, ArrayList<Hospital_Info> list) {
		// The shared field is set before SAVE_FAVORITE runs, since the save reads the value from
		// AppConfig.FAVORITE.
		AppConfig.FAVORITE = toJson(context, list);

		AppConfig.SAVE_FAVORITE(context);

        AppConfig.vlog(2, "SaveStorelist Config.FAVORITE_STORE : " + AppConfig.FAVORITE);
	}
	 
	private static void trimToMax(ArrayList<Hospital_Info> src) {
		// Removes from the tail, which holds the least recently added entries because add inserts
		// at index 0.
		while (src.size() > AppConfig.FAVORITE_MAX) {
			src.remove(src.size() - 1);
		}
	}
	
	public static void add(Context context, Hospital_Info choicedata) {
		AppConfig.vlog(2, "FavoriteUtils addStore");
		
		ArrayList<Hospital_Info> list = LoadFAVORITE_list(context);
		
		int count = list.size();
		// Stops at the first match, so removing inside the loop never shifts an index that is
		// still to be visited. Since add always clears a match before inserting, at most one match
		// exists.
		for(int i = 0; i < count; i ++) {
			String orgcode = list.get(i).emogcode;
			if(choicedata.emogcode.equals(orgcode)) {
				AppConfig.vlog(2, "FavoriteUtils add Remove Same Hostpital");
				list.remove(i);
				break;
			}
		}

		// Example with FAVORITE_MAX 3: [A,B,C] plus B becomes [A,C], then [B,A,C]. Adding D to
		// that gives [D,B,A,C], trimmed to [D,B,A].
		list.add(0, choicedata);
		trimToMax(list);

		SaveFAVORITE_list(context, list);
	}
	
	private static ArrayList<Hospital_Info> parseList(Context context, String str_localList) {

		ArrayList<Hospital_Info> localList = new ArrayList<Hospital_Info>();
		JSONObject jObject;
		// An empty string yields an empty list. A JSONException stops the loop but keeps the
		// entries already added.
		if (str_localList.length() > 0) {
			try {
				JSONArray jarray = new JSONArray(str_localList);

				AppConfig.vlog(1, " Jarray.length() : " + jarray.length());
				for (int i = 0; i < jarray.length(); i++) {
					jObject = jarray.getJSONObject(i);

					String type = getStringOrEmpty(jObject, "type"); 
					String emogcode = getStringOrEmpty(jObject, "emogcode");
					String emogdesc = getStringOrEmpty(jObject, "emogdesc"); 
					String addrlage = getStringOrEmpty(jObject, "addrlage"); 
					String addrroad = getStringOrEmpty(jObject, "addrroad");
					String tel 		= getStringOrEmpty(jObject, "tel"); 
					String operationYn = getStringOrEmpty(jObject, "operationYn");
					String lat 		= getStringOrEmpty(jObject, "lat"); 
					String lon 		= getStringOrEmpty(jObject, "lon");

					Hospital_Info store = new Hospital_Info();
					// toJson writes type, lat and lon as JSON numbers, and getString returns them
					// as text, so 37.56 comes back as "37.56" and is parsed here.
					store.type = Integer.parseInt(type);
					store.emogcode			= emogcode;
					store.emogdesc			= emogdesc;
					store.addrlage			= addrlage;
					store.addrroad			= addrroad;
					store.tel				= tel; 
					store.operationYn		= operationYn;
					store.lat				= Double.parseDouble(lat);
					store.lon				= Double.parseDouble(lon);
		
					localList.add(store);
				}
			} catch (JSONException e) {
				AppConfig.vlog(2, " JSONException : " + e.getMessage());
			}

		}

		return localList;
	}

	private static String toJson(Context context, ArrayList<Hospital_Info> src) {
		JSONArray list = new JSONArray();

		// A null list serializes as "[]".
		int length = src != null ? src.size() : 0;
		for (int i = 0; i < length; i++) {
			JSONObject jObject = new JSONObject();
			try {

				int     type= src.get(i).type;
				String     emogcode			= src.get(i).emogcode;
				String     emogdesc			= src.get(i).emogdesc;
				String     addrlage			= src.get(i).addrlage;
				String     addrroad			= src.get(i).addrroad;
				String     tel                = src.get(i).tel;
				String     operationYn		= src.get(i).operationYn;
				double     lat 				= src.get(i).lat;
				double     lon 				= src.get(i).lon;

				jObject.put("type", type);	
				jObject.put("emogcode", emogcode);
				jObject.put("emogdesc", emogdesc);
				jObject.put("addrlage", addrlage);
				jObject.put("addrroad", addrroad);
				jObject.put("tel", tel);
				jObject.put("operationYn", operationYn);	
				jObject.put("lat", lat);
				jObject.put("lon", lon);

				list.put(jObject);
			} catch (JSONException e) {
				AppConfig.vlog(2, "오류 : " + e.getMessage());
			}
		}

		return list.toString();
	}
	
	private static String getStringOrEmpty(JSONObject jObject, String name) {
		// A missing key yields "" instead of throwing, so one absent field does not end parsing.
		String result = "";
		try {
			result = jObject.getString(name);
		} catch (JSONException e) {
			AppConfig.vlog(2, " JSONException : " + e.getMessage()); 
		}
		return result;
	}

	public static void del(Context context, Hospital_Info choicedata) {
		AppConfig.vlog(2, "FavoriteUtils delChoice");
		
		ArrayList<Hospital_Info> list = LoadFAVORITE_list(context);

		int count = list.size();
		// Same single-match removal as add. The list is saved even when nothing matched, which
		// rewrites the same content.
		for(int i = 0; i < count; i ++) {
			String orgcode = list.get(i).emogcode;
			if(choicedata.emogcode.equals(orgcode)) {
				AppConfig.vlog(2, "FavoriteUtils addChoice Find Same Remove");
				list.remove(i);
				break;
			}
		}
 
		SaveFAVORITE_list(context, list);
	}
}
