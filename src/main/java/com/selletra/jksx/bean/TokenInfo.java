package com.selletra.jksx.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The NIM account and token of a signed-in phone number, saved through DButil.add (xUtils DB).
 */
@Table(name = "token_info")
public class TokenInfo {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "account")
    private String account;
    @Column(name = "token")
    private String token;
    @Column(name = "user_phone")
    private String userPhone;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
