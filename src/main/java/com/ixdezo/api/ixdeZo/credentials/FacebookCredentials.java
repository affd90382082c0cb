/*
 * Holds a Facebook access token and an expiry value, and builds the request that connects the
 * account. It writes both values into the JSON used by Credentials serialization.
 */
package com.ixdezo.api.ixdeZo.credentials;

import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.networking.Request;

import org.json.JSONObject;

public class FacebookCredentials extends SocialCredentials {

    private String mToken = "";
    /**
     * Kept as a plain long, and 0 when the instance is built without values.
     */
    private long mValidTo = 0;

    /* ******************************************************************************************
    * Shared
    */
    public FacebookCredentials() {
        super();
    }

    /**
     * Values are stored as given; null is not turned into "" the way the inherited setters do it.
     */
    public FacebookCredentials(String token, long validTo) {
        this.mToken = token;
        this.mValidTo = validTo;
    }

    /* ******************************************************************************************
    * Getters
    */
    public String getToken() {
        return mToken;
    }

    public long getValidTo() {
        return mValidTo;
    }

    /* ******************************************************************************************
    * Polymorphism
    */
    public CredentialsType getType() {
        return CredentialsType.Facebook;
    }

    public SocialConnection getSocialConnection() {
        return SocialConnection.Facebook;
    }

    public Request getConnectRequest(Session session) {
        // Sends the token as the accessToken query parameter on the Connect request type; mValidTo
        // is not sent.
        return new VMPostRequest(session, RequestType.Connect, "authentication/social/facebook/connect")
                .query("accessToken", mToken);
    }

    /* ******************************************************************************************
    * Serialize
    */
    private static final String TOKEN_TAG = "token";
    private static final String VALID_TAG = "validTo";

    protected void serialize(JSONObject json) throws Exception {
        // The keys token and validTo sit in the same object as the type tag written by
        // Credentials.serialize.
        json.put(TOKEN_TAG, mToken);
        json.put(VALID_TAG, mValidTo);
    }

    protected void deserialize(JSONObject json) throws Exception {
        // A missing key throws JSONException, which Credentials.deserialize catches.
        this.mToken = json.getString(TOKEN_TAG);
        this.mValidTo = json.getLong(VALID_TAG);
    }

}
