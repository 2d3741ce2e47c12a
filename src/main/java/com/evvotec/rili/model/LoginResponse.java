/*
 * Plain bean that the login calls decode their Result data into: the user's nickname and objectId,
 * filled through setters.
 */
package com.evvotec.rili.model;

public class LoginResponse {

    private String nickname;
    private String objectId;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
