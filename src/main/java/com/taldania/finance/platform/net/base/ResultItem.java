package com.taldania.finance.platform.net.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One JSON object of a server reply. Nested objects come back as ResultItem, arrays as lists;
 * absent keys and JSON null read as null or the given default. Serializable through its JSON text.
 */
public class ResultItem implements Serializable {
	private transient JSONObject json;
	private String jsonString;

	public ResultItem() {
	}

	public ResultItem(JSONObject json) {
		this.json = json;
	}

	private JSONObject json() {
		if (json == null && jsonString != null) {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				json = new JSONObject();
			}
		}
		return json;
	}

	private Object value(String key) {
		JSONObject object = json();
		if (object == null || key == null) {
			return null;
		}
		Object value = object.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	/** A nested object as ResultItem, an array as a List (of ResultItem for objects), else the raw value. */
	public Object get(String key) {
		return wrap(value(key));
	}

	private static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new ResultItem((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				Object element = array.opt(i);
				list.add(wrap(element == JSONObject.NULL ? null : element));
			}
			return list;
		}
		return value;
	}

	/** The array under key as a list of items; null when absent or not an array. */
	@SuppressWarnings("unchecked")
	public List<ResultItem> getItems(String key) {
		Object value = get(key);
		if (!(value instanceof List)) {
			return null;
		}
		List<ResultItem> items = new ArrayList<ResultItem>();
		for (Object element : (List<Object>) value) {
			if (element instanceof ResultItem) {
				items.add((ResultItem) element);
			}
		}
		return items;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object value = value(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Double number = number(key);
		return number == null ? defaultValue : number.intValue();
	}

	public long getLong(String key) {
		Object value = value(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		Double number = number(key);
		return number == null ? 0 : number.longValue();
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double defaultValue) {
		Double number = number(key);
		return number == null ? defaultValue : number;
	}

	public float getFloat(String key) {
		Double number = number(key);
		return number == null ? 0 : number.floatValue();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/** Boolean, "true"/"false" or a number (non-zero is true); anything else gives the default. */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = value(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
				return Boolean.parseBoolean(text);
			}
		}
		Double number = number(key);
		return number == null ? defaultValue : number != 0;
	}

	/** A number or numeric text as Double; null when absent or unparsable. */
	private Double number(String key) {
		Object value = value(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	public String getJsonString() {
		if (jsonString == null && json != null) {
			jsonString = json.toString();
		}
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
		this.json = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		getJsonString();
		out.defaultWriteObject();
	}
}
