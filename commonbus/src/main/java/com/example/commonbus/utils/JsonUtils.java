/*
 * Wraps Gson and org.json parsing so that syntax errors are printed and come back as null or 0
 * instead of being thrown: Gson maps a whole string to a class, while the JSONObject helpers read
 * one key.
 */
package com.example.commonbus.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * @param jsonStr
	 * @param className
	 *            (xxxxInfo.class,Info.class)
	 * @return class的实体类,空字符串时为null
	 */
	public static <T> T fromJson(String jsonStr, Class<T> className) {
		// Null or empty input returns null before any Gson instance is built.
		if (isEmpty(jsonStr))
			return null;
		Gson gson = new Gson();
		T result = null;
		try {
			result = gson.fromJson(jsonStr, className);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A caller-supplied fallback is returned when Gson throws JsonSyntaxException; empty input
	 * still returns null, not the fallback.
	 */
	public static <T> T fromJson(String jsonStr, Class<T> className, T result) {
		if (isEmpty(jsonStr))
			return null;
		Gson gson = new Gson();
		try {
			result = gson.fromJson(jsonStr, className);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isEmpty(String str) {
		boolean isEmpty = false;
		if (null == str || "".equals(str)) {
			isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * 获取json中对应的key
	 * 
	 * @param JsonStr
	 *            json
	 * @param name
	 *            key
	 * @return
	 */
	public static String getJsonString(String JsonStr, String name) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(JsonStr);
			// A missing key and malformed JSON both end in null.
			if (jsonObject.has(name)) {
				return jsonObject.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getStrFromObject(JSONObject object, String key) {
		String resultString = null;
		// Checking isNull too makes a JSON null value give Java null.
		if (object.has(key) && !object.isNull(key)) {
			try {
				resultString = object.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}

	public static int getFlag(String JsonStr, String name) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(JsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			// optInt gives 0 for a missing or non-numeric key, so 0 also stands for unparseable
			// input.
			return jsonObject.optInt(name);
		} else {
			return 0;
		}
	}
}
