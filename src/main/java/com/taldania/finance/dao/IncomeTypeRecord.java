/*
 * Maps income-type choices to the IncomeType table with a sort value, a code and a name; the field
 * orderNo is stored under the column orderno.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "IncomeType")
public class IncomeTypeRecord extends SugarRecord {

    @Column(name = "orderno")
    public int orderNo;
    @Column(name = "code")
    public String code;
    @Column(name = "name")
    public String name;

    /**
     * Used by the ORM when loading rows.
     */
    public IncomeTypeRecord() {
    }

    public IncomeTypeRecord(int orderNo, String code, String name) {
        this.orderNo = orderNo;
        this.code = code;
        this.name = name;
    }

}
