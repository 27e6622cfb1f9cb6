/*
 * Stores coded entries in the JFBorrowInfo table; each row has a dataType, a dataLevel, its own
 * code and name, and a parentCode that can match another row's code. The constructor sets all
 * five.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name="JFBorrowInfo")
public class JFBorrowInfoRecord extends SugarRecord{

    @Column(name="dataType")
    public int dataType;
    @Column(name="dataLevel")
    public int dataLevel;
    @Column(name="code")
    public String code;
    @Column(name="name")
    public String name;
    @Column(name="parentCode")
    public String parentCode;

    /**
     * The ORM needs this to instantiate rows.
     */
    public JFBorrowInfoRecord() {
    }

    public JFBorrowInfoRecord(int dataType, int dataLevel, String code, String name, String parentCode) {
        this.dataType = dataType;
        this.dataLevel = dataLevel;
        this.code = code;
        this.name = name;
        this.parentCode = parentCode;
    }
}
