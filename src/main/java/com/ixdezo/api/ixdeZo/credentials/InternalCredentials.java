/*
 * Holds a login and password for direct sign-in; the shared anonymous credentials are an instance
 * of this class built from app resources.
 */
package com.ixdezo.api.ixdeZo.credentials;

import org.json.JSONObject;

public class InternalCredentials extends Credentials {
    protected String mLogin = "";
    protected String mPassword = "";

    /* ******************************************************************************************
    * Shared
    */
    public InternalCredentials() {

    }

    /**
     * Both values are stored as given, without null checks.
     */
    public InternalCredentials(String login, String password) {
        this.mLogin = login;
        this.mPassword = password;
    }

    /* ******************************************************************************************
    * Getter
    */
    public String login() {
        return mLogin;
    }

    public String password() {
        return mPassword;
    }

    /* ******************************************************************************************
    * Polymorphism
    */
    public CredentialsType getType() {
        return CredentialsType.Internal;
    }

    /* ******************************************************************************************
    * Serialize
    */
    private static final String LOGIN_TAG = "login";
    private static final String PASSWORD_TAG = "password";

    protected void serialize(JSONObject json) throws Exception {
        // The keys login and password are stored next to the type tag from Credentials.serialize.
        json.put(LOGIN_TAG, mLogin);
        json.put(PASSWORD_TAG, mPassword);
    }

    protected void deserialize(JSONObject json) throws Exception {
        // Both keys must be present; if one is missing, JSONException is thrown and
        // Credentials.deserialize returns this instance with only the fields read before the
        // failure.
        this.mLogin = json.getString(LOGIN_TAG);
        this.mPassword = json.getString(PASSWORD_TAG);
    }
}
