package com.dalnevel.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Output-only JSON object, the companion of JSONArray2. A bean becomes an object keyed by its
 * public getters' names without "get" (get__api_key gives "__api_key"); getters returning null are
 * left out. Keys are written in sorted order.
 */
public class JSONObject2 {
    private final Map<String, Object> map = new TreeMap<String, Object>();

    private JSONObject2() {
    }

    public JSONObject2(Object bean) {
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || !name.startsWith("get") || name.length() < 4 || name.equals("getClass")) {
                continue;
            }
            try {
                Object value = method.invoke(bean);
                if (value != null) {
                    map.put(name.substring(3), wrap(value));
                }
            } catch (Exception ignore) {
                // An unreadable getter is left out, like a null one.
            }
        }
    }

    /**
     * Turns a value into what JSONArray2 and JSONObject2 hold: collections and arrays become
     * JSONArray2, maps and other beans JSONObject2; JSON types and strings stay as they are.
     */
    public static Object wrap(Object object) {
        if (object == null || object instanceof JSONObject2 || object instanceof JSONArray2
                || object instanceof String || object instanceof Number || object instanceof Boolean
                || object instanceof Character || object instanceof JsonSerializable) {
            return object;
        }
        if (object instanceof Collection) {
            return new JSONArray2((Collection<?>) object);
        }
        if (object.getClass().isArray()) {
            return new JSONArray2(object);
        }
        if (object instanceof Map) {
            JSONObject2 json = new JSONObject2();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (entry.getValue() != null) {
                    json.map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
            }
            return json;
        }
        if (object instanceof Enum) {
            return object.toString();
        }
        return new JSONObject2(object);
    }

    static Writer writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException {
        if (value == null) {
            writer.write("null");
        } else if (value instanceof JSONObject2) {
            ((JSONObject2) value).write(writer, indentFactor, indent);
        } else if (value instanceof JSONArray2) {
            ((JSONArray2) value).write(writer, indentFactor, indent);
        } else if (value instanceof Number || value instanceof Boolean) {
            writer.write(value.toString());
        } else if (value instanceof JsonSerializable) {
            writer.write(((JsonSerializable) value).toJsonString());
        } else if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
            writeValue(writer, wrap(value), indentFactor, indent);
        } else {
            quote(value.toString(), writer);
        }
        return writer;
    }

    static void indent(Writer writer, int indent) throws IOException {
        for (int i = 0; i < indent; i += 1) {
            writer.write(' ');
        }
    }

    private static void quote(String string, Writer w) throws IOException {
        w.write('"');
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                    w.write('\\');
                    w.write(c);
                    break;
                case '\n':
                    w.write("\\n");
                    break;
                case '\r':
                    w.write("\\r");
                    break;
                case '\t':
                    w.write("\\t");
                    break;
                default:
                    if (c < ' ') {
                        w.write(String.format("\\u%04x", (int) c));
                    } else {
                        w.write(c);
                    }
            }
        }
        w.write('"');
    }

    private Writer write(Writer writer, int indentFactor, int indent) throws IOException {
        boolean commanate = false;
        int newindent = indent + indentFactor;
        writer.write('{');
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (commanate) {
                writer.write(',');
            }
            if (indentFactor > 0) {
                writer.write('\n');
            }
            indent(writer, newindent);
            quote(entry.getKey(), writer);
            writer.write(':');
            if (indentFactor > 0) {
                writer.write(' ');
            }
            writeValue(writer, entry.getValue(), indentFactor, newindent);
            commanate = true;
        }
        if (indentFactor > 0 && commanate) {
            writer.write('\n');
            indent(writer, indent);
        }
        writer.write('}');
        return writer;
    }

    /**
     * Compact JSON text of this object.
     */
    @Override
    public String toString() {
        try {
            return write(new StringWriter(), 0, 0).toString();
        } catch (IOException e) {
            return null;
        }
    }
}
