/*
 * Serializable bank-card record holding the card number, start and end times, front and back image
 * ids and URLs, and how the number was entered.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:银行卡
 */

public class CardInfo implements Serializable{
	public String id;
	public String cardname;
	public String cardno;
	public String starttime;
	public String endtime;
	public String posimageid;
	public String oppimageid;
	public String posimageurl;
	public String oppimageurl;
	public String posimagethumurl;
	public String oppimagethumurl;
	public int entertype;//银行卡输入类型 0:手动输入，1:OCR
	public int bindCardType;

	public CardInfo() {
	}

	/**
	 * Sets only the name, number, image ids and entry type; id, times, URLs and bindCardType keep
	 * null or 0.
	 */
	public CardInfo(String cardname, String cardno, String posimageid, String oppimageid ,int entertype) {
		super();
		this.cardname = cardname;
		this.cardno = cardno;
		this.posimageid = posimageid;
		this.oppimageid = oppimageid;
		this.entertype = entertype;

	}
}
