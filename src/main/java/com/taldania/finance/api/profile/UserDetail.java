/*
 * Plain holder of a user's identity, contact and postal address fields; the four-argument
 * constructor sets name, ID number, mobile and email and leaves nickname and the address fields
 * null.
 */
package com.taldania.finance.api.profile;

public class UserDetail {
    public String realName;
    public String idCardNo;
    public String mobile;
    public String email;
    public String nickname;
    
    public String province;
    public String city;
    public String address;
    public String zipCode;

    public UserDetail() {
    }
    public UserDetail(String realName, String idCardNo, String mobile, String email) {
        super();
        this.realName = realName;
        this.idCardNo = idCardNo;
        this.mobile = mobile;
        this.email = email;
    }
    
}
