/*
 * Adds the profile data (email, password, name, avatar) shared by the social login types. Each
 * subtype must name its social connection and build the request that connects it. The setters turn
 * null into "", so values set through them are never null. serialize and deserialize cover these
 * four fields for subclasses that call them.
 */
package com.ixdezo.api.ixdeZo.credentials;

import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.networking.Request;

import org.json.JSONObject;

public abstract class SocialCredentials extends Credentials {

    private String mEmail = "";
    private String mPassword = "";
    private String mName = "";
    private String mAvatar = "";

    /* ******************************************************************************************
    * Getter
    */
    public String getEmail() {
        return mEmail;
    }

    /* ******************************************************************************************
    * Setter
    */
    public void setEmail(String email) {
        // For example, setEmail(null) stores "", so getEmail then returns "".
        this.mEmail = email == null ? "" : email;
    }

    /* ******************************************************************************************
    * Getter
    */
    public String getPassword() {
        return mPassword;
    }


    /* ******************************************************************************************
    * Setter
    */
    public void setPassword(String password) {
        this.mPassword = password == null ? "" : password;
    }

    /* ******************************************************************************************
    * Getter
    */
    public String getName() {
        return mName;
    }

    /* ******************************************************************************************
    * Setter
    */
    public void setName(String name) {
        this.mName = name == null ? "" : name;
    }

    /* ******************************************************************************************
    * Getter
    */
    public String getAvatar() {
        return mAvatar;
    }

    /* ******************************************************************************************
    * Setter
    */
    public void setAvatar(String avatar) {
        this.mAvatar = avatar == null ? "" : avatar;
    }

    /* ******************************************************************************************
    * Serialize
    */
    protected void serialize(JSONObject json) throws Exception {
        // Subclasses must not reuse the keys email, password, name and avatar, because all fields
        // share one JSON object with the type tag.
        json.put("email", mEmail);
        json.put("password", mPassword);
        json.put("name", mName);
        json.put("avatar", mAvatar);
    }

    protected void deserialize(JSONObject json) throws Exception {
        // All four keys are required; a missing one throws JSONException before the later fields
        // are read.
        this.mEmail = json.getString("email");
        this.mPassword = json.getString("password");
        this.mName = json.getString("name");
        this.mAvatar = json.getString("avatar");
    }

    /* ******************************************************************************************
    * Abstract
    */
    public abstract SocialConnection getSocialConnection();

    /**
     * The Facebook, Twitter and Vkontakte credentials build a VMPostRequest on the Connect type
     * with their tokens as query parameters.
     */
    public abstract Request getConnectRequest(Session session);
}
