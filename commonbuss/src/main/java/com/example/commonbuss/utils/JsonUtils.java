/*
 * Turns JSON text into Gson-mapped objects or string maps, and reads single fields with org.json.
 * Parse errors are printed and become null, or 0 in getFlag, so callers check the result instead
 * of catching exceptions.
 */
package com.example.commonbuss.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 将json解析成相应的实体
     */
    public static <T> T fromJson(String jsonStr, Class<T> className) {

        // Null or empty input returns null before Gson is created.
        if (JsonUtils.isEmpty(jsonStr))
            return null;

        T t = null;

        Gson g = new Gson();

        try {
            t = g.fromJson(jsonStr, className);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * The t argument is never read before being overwritten: empty input returns null, but a
     * syntax error returns the passed t unchanged.
     */
    public static <T> T fromJson(String jsonStr, Class<T> className, T t) {

        if (JsonUtils.isEmpty(jsonStr))
            return null;

        Gson g = new Gson();

        try {
            t = g.fromJson(jsonStr, className);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 将json解析成键值对
     */
    public static Map<String, String> fromJsonToMap(String jsonStr) {
        // Unlike fromJson, there is no empty check or catch here, so malformed text throws
        // JsonSyntaxException to the caller.
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {}.getType());
    }

    public static boolean isEmpty(String str) {

        boolean flag = false;

        if (str == null || "".equals(str)) {
            flag = true;
        }

        return flag;
    }

    public static String getJsonString(String JsonStr, String name) {

        String str = null;

        try {
            JSONObject jsonObject = new JSONObject(JsonStr);
            // A missing key or invalid JSON both give null.
            if (jsonObject.has(name)) {
                str = jsonObject.getString(name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;

    }
    
    public static String getStrFromObject(JSONObject object, String name){
    	// A key holding JSON null counts as absent, so the result is null rather than text.
    	if(object.has(name) && !object.isNull(name))
    		try {
    			return object.getString(name);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	return null;
    }

    public static int getFlag(String JsonStr, String name) {

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(JsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optInt gives 0 for a missing or non-numeric value, so 0 is also what unparseable input
        // returns.
        return jsonObject == null ? 0 : jsonObject.optInt(name);

    }

}
