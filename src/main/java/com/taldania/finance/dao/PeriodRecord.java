package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 期数配置 (status 1 = selected)
 */
@Table(name = "Periods")
public class PeriodRecord extends SugarRecord {

    @Column(name = "name")
    public String name;
    @Column(name = "number")
    public int number;
    @Column(name = "rate")
    public double rate;
    @Column(name = "status")
    public int status;

    public PeriodRecord() {
    }
}
