/*
 * Stores an account's media entries in the Medias table: media id, type, URL and thumbnail URL.
 * The constructor leaves mediathumurl null, and also the field id, which is stored in the
 * primaryId column.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Medias")
public class MediaRecord extends SugarRecord {

	@Column(name = "accountId")
	public String accountId;
	@Column(name = "primaryId")
	public String id;
	@Column(name = "mediaid")
	public String mediaid;//  媒体id
	@Column(name = "mediatype")
	public int mediatype; // 媒体类型
	@Column(name = "mediaurl")
	public String mediaurl;
	@Column(name = "mediathumurl")
	public String mediathumurl;

	/**
	 * Used by the ORM when loading rows.
	 */
	public MediaRecord() {
	}
	
	public MediaRecord(String accountId, String mediaid, int mediatype, String mediaurl) {
		this.accountId = accountId;
		this.mediaid = mediaid;
		this.mediatype = mediatype;
		this.mediaurl = mediaurl;
	}

}
