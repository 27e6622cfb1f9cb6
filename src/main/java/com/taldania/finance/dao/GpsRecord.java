/*
 * Maps a location entry to the GpsInfo table: area code, city, content, latitude, longitude, type
 * and time, all as Strings. Only the implicit constructor exists, so fields are assigned one by
 * one.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "GpsInfo")
public class GpsRecord extends SugarRecord {

    @Column(name = "areacode")
    public String areacode;
    @Column(name = "city")
    public String city;
    @Column(name = "content")
    public String content;
    @Column(name = "latitude")
    public String latitude;
    @Column(name = "locationtime")
    public String locationtime;
    @Column(name = "longitude")
    public String longitude;
    @Column(name = "type")
    public String type;
}
