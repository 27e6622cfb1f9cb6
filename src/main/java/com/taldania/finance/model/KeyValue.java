/*
 * Mutable string key and value pair, with empty and full constructors.
 */
package com.taldania.finance.model;

public class KeyValue {

	public String key;

	public String value;

	public KeyValue() {

	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
