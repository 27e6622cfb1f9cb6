/*
 * Stores area entries in the Areas table; each row carries its own code and a parentcode that can
 * match another row's areacode, plus datalevel and orderno.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Areas")
public class AreaRecord extends SugarRecord {

    @Column(name = "areacode")
    public String areacode;
    @Column(name = "areaname")
    public String areaname;
    @Column(name = "datalevel")
    public int datalevel;
    @Column(name = "orderno")
    public int orderno;
    @Column(name = "parentcode")
    public String parentcode;

    /**
     * The ORM uses this to build records from rows.
     */
    public AreaRecord() {
    }

    public AreaRecord(String areacode, String areaname, int datalevel, int orderno, String parentcode) {
        this.areacode = areacode;
        this.areaname = areaname;
        this.datalevel = datalevel;
        this.orderno = orderno;
        this.parentcode = parentcode;
    }

}
