/*
 * Holds a message with a title, content and a promptrate int in the ForceMsg table; the
 * constructor sets all three columns.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "ForceMsg")
public class ForceMsg extends SugarRecord {

    @Column(name = "content")
    public String content;
    @Column(name = "promptrate")
    public int promptrate;
    @Column(name = "title")
    public String title;

    /**
     * Used for ORM loading.
     */
    public ForceMsg() {
    }

    public ForceMsg(String content, int promptrate, String title) {
        this.content = content;
        this.promptrate = promptrate;
        this.title = title;
    }

}
