/*
 * Plain holder of the signed-in user's data. update fills it from a user info response, and
 * toUserInfo copies it back into one. Fields without a modifier are read from outside the package
 * only through the getters and setters, while the public fields are read and written directly.
 * Several getters return one field under different names.
 */
package com.tormelin.zone.sessionmanage;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The signed-in user: account, server session id, profile, balance, VIP and level. SessionBuilder
 * keeps it in the preferences.
 */
public class UserSession {
    /**
     * userId is held as a long, but toUserInfo narrows it to an int.
     */
    long userId;
    public String account;
    String password;
    String nickName;
    String sessionId;
    String token;
    String headUrl;
    String email;
    boolean emailBound;
    String phone;
    int gender;
    String birthday;
    String country;
    String province;
    String city;
    String introduce;
    int money;
    int giftMoney;
    int expLevel;
    String expImg;
    String infoUrl;
    String vipUrl;
    int vipIndex;
    int vipScore;
    int statusCode;
    boolean autoAccount;
    /**
     * update sets both isVip and vip from the response's isVip, while toUserInfo writes back only
     * isVip.
     */
    public boolean isVip;
    public boolean vip;
    public String vipEndTime;
    public String vipIcon;
    public int vipLevel;
    public String headFrameUrl;
    public int logonDeviceNum;
    public boolean signedToday;
    public int unreadComment;
    public int deviceTipType;
    public int activeDeviceCount;
    public int vipPoints;
    public String deviceId;
    public String userKey;
    public boolean skipPreload;
    public String facebookAccount;
    public String twitterAccount;

    /** Returns session with the user info of response copied in (a new session when null). */
    public UserSession build(UserSession session, ProtocolData.GetUserInfoResponse response) {
        // With a null session, this instance is filled and returned; a given session is changed in
        // place and returned.
        return update(session == null ? this : session, response);
    }

    /** Copies the user info of response into session (a new session when null) and returns it. */
    public UserSession update(UserSession session, ProtocolData.GetUserInfoResponse r) {
        // The target is changed in place, so anyone holding the same object sees the new values.
        UserSession s = session == null ? this : session;
        // A null response leaves every field untouched and still returns the target.
        if (r != null) {
            // Only profile, balance, VIP flag, level, contact and counter fields are copied.
            // sessionId, token, password, autoAccount and the public VIP details such as vipLevel
            // keep their old values.
            s.userId = r.userId;
            s.account = r.account;
            s.nickName = r.nickName;
            s.headUrl = r.userHeadImg;
            s.money = r.money;
            s.giftMoney = r.giftMoney;
            s.isVip = r.isVip;
            s.vip = r.isVip;
            s.headFrameUrl = r.headFrameUrl;
            s.expLevel = r.expLv;
            s.expImg = r.expImg;
            s.phone = r.phone;
            s.email = r.eMail;
            s.emailBound = r.emailBoundStatus;
            s.unreadComment = r.unReadComment;
            s.logonDeviceNum = r.LogonDeviceNum;
        }
        return s;
    }

    /** Fills response from session and returns it. */
    public ProtocolData.GetUserInfoResponse toUserInfo(ProtocolData.GetUserInfoResponse r, UserSession s) {
        // Nothing is written when either argument is null, and the response passed in is returned
        // as it was, even if null.
        if (r != null && s != null) {
            // The cast keeps only the low 32 bits, so a userId of 4294967297 is written as 1.
            r.userId = (int) s.userId;
            r.account = s.account;
            r.nickName = s.nickName;
            r.userHeadImg = s.headUrl;
            r.money = s.money;
            r.giftMoney = s.giftMoney;
            r.isVip = s.isVip;
            r.headFrameUrl = s.headFrameUrl;
            r.expLv = s.expLevel;
            r.expImg = s.expImg;
            r.phone = s.phone;
            r.eMail = s.email;
            r.emailBoundStatus = s.emailBound;
            r.unReadComment = s.unreadComment;
            r.LogonDeviceNum = s.logonDeviceNum;
        }
        return r;
    }

    /**
     * The session after a successful login response: the given one, or this one when none is
     * given. The profile itself is refreshed by the next user info request.
     */
    public UserSession applyResponse(UserSession session, BaseNdData response) {
        // response is not read; the result is session when one is given, otherwise this instance.
        return session == null ? this : session;
    }

    /**
     * The primitive field is boxed on return, so the result is never null.
     */
    public Long getUserId() {
        return userId;
    }

    public Long getUid() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    /**
     * getAccount, getAccountName and getUserName all return account.
     */
    public String getAccountName() {
        return account;
    }

    public String getUserName() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Nothing in this class assigns sessionId, and update leaves it as it was.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    /**
     * getHeadUrl, getUserImage and getIconResUrl all return headUrl.
     */
    public String getHeadUrl() {
        return headUrl;
    }

    public String getUserImage() {
        return headUrl;
    }

    public String getIconResUrl() {
        return headUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailBound() {
        return emailBound;
    }

    public String getPhone() {
        return phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * getMoney, getBalance and getCoin all return money, and setCoin writes it.
     */
    public int getMoney() {
        return money;
    }

    public int getBalance() {
        return money;
    }

    public int getCoin() {
        return money;
    }

    public void setCoin(int coin) {
        money = coin;
    }

    /**
     * getGiftMoney and getGiftCoin return giftMoney, and setGiftCoin writes it.
     */
    public int getGiftMoney() {
        return giftMoney;
    }

    public int getGiftCoin() {
        return giftMoney;
    }

    public void setGiftCoin(int giftCoin) {
        giftMoney = giftCoin;
    }

    public int getExpLevel() {
        return expLevel;
    }

    /**
     * getExpImg, getExpImage and getExpImageUrl all return expImg.
     */
    public String getExpImg() {
        return expImg;
    }

    public String getExpImage() {
        return expImg;
    }

    public String getExpImageUrl() {
        return expImg;
    }

    public String getFacebook() {
        return facebookAccount;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    public int getVipIndex() {
        return vipIndex;
    }

    /**
     * update does not touch vipLevel, so it keeps whatever value was assigned directly to the
     * public field.
     */
    public int getVipLevel() {
        return vipLevel;
    }

    public int getVipScore() {
        return vipScore;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isAutoAccount() {
        return autoAccount;
    }

    public void setAutoAccount(boolean autoAccount) {
        this.autoAccount = autoAccount;
    }
}
