/*
 * Holds a Twitter access token and secret and builds the connect request that carries both. It
 * stores them together with the inherited profile fields.
 */
package com.ixdezo.api.ixdeZo.credentials;

import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.networking.Request;

import org.json.JSONObject;

public class TwitterCredentials extends SocialCredentials {

    private String mToken = "";
    private String mSecret = "";

    /* ******************************************************************************************
    * Shared
    */
    public TwitterCredentials() {
        super();
    }

    /**
     * Token and secret are stored as given, and null is not replaced.
     */
    public TwitterCredentials(String token, String secret) {
        this.mToken = token;
        this.mSecret = secret;
    }

    /* ******************************************************************************************
    * Getters
    */
    public String getToken() {
        return mToken;
    }

    public String getSecret() {
        return mSecret;
    }

    /* ******************************************************************************************
    * Polymorphism
    */
    public CredentialsType getType() {
        return CredentialsType.Twitter;
    }

    public SocialConnection getSocialConnection() {
        return SocialConnection.Twitter;
    }

    public Request getConnectRequest(Session session) {
        // Both values go as query parameters, named accessToken and accessTokenSecret.
        return new VMPostRequest(session, RequestType.Connect, "authentication/social/twitter/connect")
                .query("accessToken", mToken)
                .query("accessTokenSecret", mSecret);
    }

    /* ******************************************************************************************
    * Serialize
    */
    private static final String TOKEN_TAG = "token";
    private static final String SECRET_TAG = "secret";

    protected void serialize(JSONObject json) throws Exception {
        // The profile fields are written first into the same object; their keys do not clash with
        // token and secret.
        super.serialize(json);
        json.put(TOKEN_TAG, mToken);
        json.put(SECRET_TAG, mSecret);
    }

    protected void deserialize(JSONObject json) throws Exception {
        // Reads in the same order as serialize, so a missing profile key throws before token and
        // secret are read, leaving them at their previous values.
        super.deserialize(json);
        this.mToken = json.getString(TOKEN_TAG);
        this.mSecret = json.getString(SECRET_TAG);
    }

}
