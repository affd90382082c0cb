/*
 * Holds a VKontakte access token and builds the request that connects the account with it. The
 * token is stored under the key token.
 */
package com.ixdezo.api.ixdeZo.credentials;

import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.networking.Request;

import org.json.JSONObject;

public class VkontakteCredentials extends SocialCredentials {

    private String mToken = "";

    /* ******************************************************************************************
    * Shared
    */
    public VkontakteCredentials() {
        super();
    }

    /**
     * The token is stored as given, with no null check.
     */
    public VkontakteCredentials(String token) {
        this.mToken = token;
    }

    /* ******************************************************************************************
    * Getters
    */
    public String getToken() {
        return mToken;
    }

    /* ******************************************************************************************
    * Polymorphism
    */
    public CredentialsType getType() {
        return CredentialsType.Vkontakte;
    }

    public SocialConnection getSocialConnection() {
        return SocialConnection.Vkontakte;
    }

    public Request getConnectRequest(Session session) {
        // The token is the only parameter, sent as accessToken on the Connect request type.
        return new VMPostRequest(session, RequestType.Connect, "authentication/social/vkontakte/connect")
                .query("accessToken", mToken);
    }

    /* ******************************************************************************************
    * Serialize
    */
    private static final String TOKEN_TAG = "token";

    protected void serialize(JSONObject json) throws Exception {
        // Writes only the token beside the type tag from Credentials.serialize.
        json.put(TOKEN_TAG, mToken);
    }

    protected void deserialize(JSONObject json) throws Exception {
        // A missing token key throws JSONException, which Credentials.deserialize catches.
        this.mToken = json.getString(TOKEN_TAG);
    }
}
