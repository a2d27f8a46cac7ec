package com.dalvira.zhdd.parse;

import com.alibaba.fastjson.JSON;

/**
 * Turns the server's JSON into the model classes and back. Both deserialize forms answer null
 * when the text can't be read.
 */
public class JsonSerializer {
	private static JsonSerializer instance;

	public static JsonSerializer getInstance() {
		if (instance == null) {
			instance = new JsonSerializer();
		}
		return instance;
	}

	public <T> T deserialize(String json, Class<T> cls) {
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a JSON array into a list of elemCls; listCls is the list type that the caller
	 * assigns the result to.
	 */
	@SuppressWarnings("unchecked")
	public <T> T deserialize(String json, Class<?> listCls, Class<?> elemCls) {
		try {
			java.util.List<?> list = JSON.parseArray(json, elemCls);
			if (list == null || listCls.isInstance(list)) {
				return (T) list;
			}
			java.util.Collection<Object> result = (java.util.Collection<Object>) listCls.newInstance();
			result.addAll(list);
			return (T) result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String serialize(Object obj) {
		return JSON.toJSONString(obj);
	}
}
