package com.dalnevel.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JSONArray2 implements Iterable<Object> {
    private final ArrayList<Object> myArrayList;

    /**
     * Construct an empty JSONArray.
     */
    public JSONArray2() {
        this.myArrayList = new ArrayList<Object>();
    }
    /**
     * Construct a JSONArray from an array
     *
     * @throws JSONException
     *             If not an array.
     */
    public JSONArray2(Object array) {
        // A null argument throws NullPointerException at getClass.
        this();
        if (array.getClass().isArray()) {
            // Reflection also reads primitive arrays: an int[] {1, 2} yields two boxed Integer
            // elements.
            int length = Array.getLength(array);
            for (int i = 0; i < length; i += 1) {
                this.put(JSONObject2.wrap(Array.get(array, i)));
            }
        } else {
            throw new JSONException(
                    "JSONArray initial value should be a string or collection or array.");
        }
    }
    /**
     * Construct a JSONArray from a Collection.
     *
     * @param collection
     *            A Collection.
     */
    public JSONArray2(Collection<?> collection) {
        this.myArrayList = new ArrayList<Object>();
        // A null collection gives an empty array rather than an error.
        if (collection != null) {
            Iterator<?> iter = collection.iterator();
            while (iter.hasNext()) {
                this.myArrayList.add(JSONObject2.wrap(iter.next()));
            }
        }
    }

    public int length() {
        return this.myArrayList.size();
    }

    /**
     * Append an object value. This increases the array's length by one.
     *
     * @param value
     *            An object value.
     * @return this.
     */
    public JSONArray2 put(Object value) {
        // Stored as given, without the wrapping the constructors apply. Null is accepted.
        this.myArrayList.add(value);
        return this;
    }

    /**
     * Write the contents of the JSONArray as JSON text to a writer, indenting
     * each element when indentFactor is positive.
     *
     * @return The writer.
     * @throws JSONException
     *             If writing fails.
     */
    public Writer write(Writer writer, int indentFactor, int indent) {
        try {
            boolean commanate = false;
            final int length = this.length();
            writer.write('[');

            // A single element is written inline at the caller's indent with no newline, so [5]
            // stays on one line at any indentFactor.
            if (length == 1) {
                JSONObject2.writeValue(writer, this.myArrayList.get(0),
                        indentFactor, indent);
            } else if (length != 0) {
                // With indent 4 and indentFactor 2, elements go at 6 and the closing bracket at 4.
                final int newindent = indent + indentFactor;

                for (int i = 0; i < length; i += 1) {
                    // Commas go only between elements, never after the last one.
                    if (commanate) {
                        writer.write(',');
                    }
                    if (indentFactor > 0) {
                        writer.write('\n');
                    }
                    JSONObject2.indent(writer, newindent);
                    JSONObject2.writeValue(writer, this.myArrayList.get(i),
                            indentFactor, newindent);
                    commanate = true;
                }
                if (indentFactor > 0) {
                    writer.write('\n');
                }
                JSONObject2.indent(writer, indent);
            }
            writer.write(']');
            return writer;
        } catch (IOException e) {
            // The IOException is rethrown unchecked and kept as the cause.
            throw new JSONException(e);
        }
    }

    /**
     * Make a prettyprinted JSON text of this JSONArray.
     *
     * @param indentFactor
     *            The number of spaces to add to each level of indentation.
     * @return the JSON text, beginning with <code>[</code> and ending with
     *         <code>]</code>.
     */
    public String toIndentedString(int indentFactor) {
        StringWriter sw = new StringWriter();
        synchronized (sw.getBuffer()) {
            return this.write(sw, indentFactor, 0).toString();
        }
    }

    @Override
    public Iterator<Object> iterator() {
        // This is the backing list's iterator, so its remove() deletes from this array.
        return this.myArrayList.iterator();
    }

    /**
     * Make a JSON text of this JSONArray without added whitespace. Returns
     * null if writing fails.
     *
     * @return the JSON text of the array.
     */
    @Override
    public String toString() {
        String result = null;
        try {
            // Every Exception is caught here, not only JSONException.
            result = this.toIndentedString(0);
        } catch (Exception e) {
        }
        return result;
    }
}
