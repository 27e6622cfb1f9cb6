/*
 * Persists one address row per record in the AddressUsers table through Sugar ORM, tied to an
 * account by accountId. The six-argument constructor fills the location fields. The ten-argument
 * one chains to it and then adds the company fields. Neither constructor sets income, so it stays
 * null until assigned directly.
 */
package com.taldania.finance.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "AddressUsers")
public class AddressUserRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "addressId")
    public String id;
    @Column(name = "addrarea")
    public String addrarea;
    @Column(name = "addrcity")
    public String addrcity;
    @Column(name = "addrprovince")
    public String addrprovince;
    @Column(name = "fulladdr")
    public String fulladdr;
    @Column(name = "addrtype")
    public int addrtype;
    @Column(name = "companyzone")
    public String companyzone;
    @Column(name = "comptelephone")
    public String comptelephone;
    @Column(name = "compextensionnum")
    public String compextensionnum;
    @Column(name = "companyname")
    public String companyname;
    @Column(name = "income")
    public String income;

    /**
     * The ORM uses this empty constructor to create instances when loading rows; every field
     * starts at null or 0.
     */
    public AddressUserRecord() {
    }

    public AddressUserRecord(String accountId, String addrarea, String addrcity,
                             String addrprovince, String fulladdr, int addrtype) {
        this.accountId = accountId;
        this.addrarea = addrarea;
        this.addrcity = addrcity;
        this.addrprovince = addrprovince;
        this.fulladdr = fulladdr;
        this.addrtype = addrtype;
    }

    public AddressUserRecord(String accountId, String addrarea, String addrcity,
                             String addrprovince, String fulladdr, int addrtype,
                             String companyzone, String comptelephone,
                             String compextensionnum, String companyname) {
        // Delegating first sets the location fields exactly as the shorter constructor does, then
        // the four company fields are added on top.
        this(accountId, addrarea, addrcity, addrprovince, fulladdr, addrtype);
        this.companyzone = companyzone;
        this.comptelephone = comptelephone;
        this.compextensionnum = compextensionnum;
        this.companyname = companyname;
    }

}
