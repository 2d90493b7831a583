/*
 * Converts between JSON text and objects with one shared Gson. json2bean and jsonArray2List log
 * bad input and return null, while json2Obj lets JsonSyntaxException reach the caller.
 */
package cn.sytalor.dc.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson的简单封装：服务器应答整段文本与实体类之间的转换
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * 解析失败时返回null
	 */
	public static <T> T json2bean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			MyLog.error("GsonUtil", "json2bean: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 解析失败时抛出JsonSyntaxException，由调用者处理
	 */
	public static Object json2Obj(String json, Class<?> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String bean2json(Object bean) {
		return gson.toJson(bean);
	}

	/**
	 * json可以是数组本身，也可以是应答对象：此时取其中的数组字段（如list）
	 */
	public static <T> List<T> jsonArray2List(String json, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			// A bare array is used as is. For an object, the first field holding an array is
			// taken, e.g. {"code":0,"list":[...]} yields the items of "list".
			JsonElement element = JsonParser.parseString(json);
			if (element.isJsonObject()) {
				JsonElement array = null;
				for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
					if (entry.getValue().isJsonArray()) {
						array = entry.getValue();
						break;
					}
				}
				element = array;
			}
			// An object with no array field, or a plain value, gives an empty list; a parse or
			// mapping failure gives null instead.
			if (element != null && element.isJsonArray()) {
				for (JsonElement item : element.getAsJsonArray()) {
					list.add(gson.fromJson(item, clazz));
				}
			}
		} catch (RuntimeException e) {
			MyLog.error("GsonUtil", "jsonArray2List: " + e.getMessage());
			return null;
		}
		return list;
	}
}
