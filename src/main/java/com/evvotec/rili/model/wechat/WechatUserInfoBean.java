/*
 * Plain bean for WeChat's user-info reply; its six fields line up with the form values that
 * HttpRequestUtil.wechatLogin sends.
 */
package com.evvotec.rili.model.wechat;

/**
 * WeChat's sns/userinfo answer, fields named as its JSON names them.
 */
public class WechatUserInfoBean {

    private String openid;
    private String nickname;
    /**
     * An int here, but a String parameter in wechatLogin, so callers convert it before sending.
     */
    private int sex;
    private String language;
    private String province;
    private String city;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
