/*
 * Pairs raw bytes with a flag telling whether they were obtained successfully.
 */
package com.taldania.finance.model;

/**
 * 二进制数据
 */

public class BinaryResult {
	public boolean success; 	//是否已成功获取数据
	public byte[] data;
	
	public BinaryResult() {
		
	}
	
	public BinaryResult(boolean success, byte[] data) {
		this.success = success;
		this.data = data;
	}
}
