/*
 * Maps the HomeConfig table: default, minimum and maximum credit line as doubles, a default period
 * and tips text; only the implicit constructor exists.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "HomeConfig")
public class HomeCfgRecord extends SugarRecord {

    @Column(name = "default_creditline")
    public double defaultCreditline;
    @Column(name = "default_period")
    public int defaultPeriod;
    @Column(name = "max_creditline")
    public double maxCreditline;
    @Column(name = "min_creditline")
    public double minCreditline;
    @Column(name = "tips")
    public String tips;

}
