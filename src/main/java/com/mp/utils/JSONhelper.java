/*
 * Maps JSON objects onto new entity instances by key name, and reads lists of them out of a
 * status-wrapped response. parseCollection checks the status, finds the array through the wrapper
 * class's collection field, and hands each element to parseObject. parseObject tries a public
 * one-argument setter first, then a field declared on the class, and convert turns each value into
 * the target's type. A key that fails is skipped and the rest still load.
 */
package com.mp.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按字段名把 json 映射到实体: 先找 setXxx 方法, 没有时直接设同名字段.
 * 支持 String, int, long, double 及其包装类型, 数字和文本互相转换.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class JSONhelper {

	public static <T> T parseObject(JSONObject json, Class<T> clazz) {
		T entity;
		try {
			// Needs a no-argument constructor; without one, or when it throws, the result is null
			// rather than a partly filled object.
			entity = clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// A JSON null leaves the field at the value the constructor gave it.
			if (value == null || value == JSONObject.NULL) {
				continue;
			}
			try {
				// For key "user_id" this looks for setUser_id; getMethods covers public setters,
				// inherited ones included.
				Method setter = findSetter(clazz, key);
				if (setter != null) {
					setter.invoke(entity, convert(value, setter.getParameterTypes()[0]));
				} else {
					// getDeclaredField sees only fields of clazz itself, so an inherited field
					// with no setter is never filled.
					Field field = clazz.getDeclaredField(key);
					field.setAccessible(true);
					field.set(entity, convert(value, field.getType()));
				}
			} catch (NoSuchFieldException e) {
				// 实体中没有这个字段, 跳过
			} catch (Exception e) {
				// Conversion and access failures land here, such as "3.5" for an int field; that
				// key is skipped and the loop goes on.
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * 解析 {"statusCode":"0000","addDatas":{"resultlist":[...]}}: wrapperClass (AddDatas) 决定
	 * json 中的键 ("addDatas"), 它的集合字段名 (resultlist) 决定要读的数组.
	 * statusCode 不是 "0000" 时返回空集合.
	 */
	public static Collection parseCollection(JSONObject json, Class listClass,
			Class wrapperClass, Class elementClass) {
		Collection list;
		try {
			list = (Collection) listClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// A missing statusCode throws JSONException, which is caught below, so the empty list
			// is returned in that case too.
			if (!"0000".equals(json.getString("statusCode"))) {
				return list;
			}
			String name = wrapperClass.getSimpleName();
			String wrapperKey = name.substring(0, 1).toLowerCase(Locale.US)
					+ name.substring(1);
			JSONObject datas = json.getJSONObject(wrapperKey);
			// Every collection-typed field is read, and all their elements go into the one list; a
			// missing array throws JSONException and leaves whatever was already added.
			for (Field field : wrapperClass.getDeclaredFields()) {
				if (Collection.class.isAssignableFrom(field.getType())) {
					JSONArray array = datas.getJSONArray(field.getName());
					for (int i = 0; i < array.length(); i++) {
						list.add(parseObject(array.getJSONObject(i), elementClass));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static Method findSetter(Class clazz, String key) {
		String name = "set" + key.substring(0, 1).toUpperCase(Locale.US)
				+ key.substring(1);
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name)
					&& method.getParameterTypes().length == 1) {
				return method;
			}
		}
		return null;
	}

	private static Object convert(Object value, Class type) {
		// Numbers go through Number, so 12.0 into a long becomes 12; text is trimmed before
		// parsing, so " 42 " gives 42. Any other target type gets the raw JSON value back.
		String text = value.toString();
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue()
					: Integer.parseInt(text.trim());
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue()
					: Long.parseLong(text.trim());
		} else if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue()
					: Double.parseDouble(text.trim());
		}
		return value;
	}
}
