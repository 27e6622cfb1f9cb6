/*
 * Stores tab definitions in the Tabs table: a position, icons for the selected and unselected
 * states, and a name. Field names match the column names icon_select and icon_unselect, and the
 * constructor sets all four.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Tabs")
public class TabRecord extends SugarRecord {

    @Column(name = "position")
    public int position; // 顺序
    @Column(name = "icon_select")
    public String icon_select; // 选中图标
    @Column(name = "icon_unselect")
    public String icon_unselect;
    @Column(name = "name")
    public String name;

    /**
     * Used by the ORM for loading.
     */
    public TabRecord() {

    }

    public TabRecord(int position, String icon_select, String icon_unselect, String name) {
        this.position = position;
        this.icon_select = icon_select;
        this.icon_unselect = icon_unselect;
        this.name = name;
    }

}
