/*
 * Typed text content with an optional remark, held as public fields.
 */
package com.taldania.finance.model;

/**
 * 文本内容
 *
 */

public class ContentInfo {
	public int type;
	public String content;
	public String remark;
}
