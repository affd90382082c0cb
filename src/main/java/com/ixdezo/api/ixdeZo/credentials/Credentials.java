/*
 * Base for login credentials that can be stored as a JSON string. serialize writes a type tag plus
 * the subclass fields, and deserialize reads the tag, builds the matching subclass and lets it
 * read its own fields. A shared anonymous instance, built from app string resources when the class
 * loads, is returned whenever the tag or type cannot be read.
 */
package com.ixdezo.api.ixdeZo.credentials;

import android.content.Context;

import com.ixdezo.api.R;

import dev.matrix.App;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Credentials implements Serializable {
    private boolean mIsAnonymous = false;

    /* ******************************************************************************************
    * Instances
    */
    public static final InternalCredentials anonymous;

    static {
        Context context = App.self();
        anonymous = new InternalCredentials(context.getString(R.string.api_ixdezo_login), context.getString(R.string.api_ixdezo_password));
        ((Credentials) anonymous).mIsAnonymous = true;
    }

    /* ******************************************************************************************
    * Getters
    */
    public boolean isAnonymous() {
        // The static block sets this flag only on the anonymous instance, and serialize does not
        // write it, so rebuilt credentials report false unless the anonymous fallback itself is
        // returned.
        return mIsAnonymous;
    }

    /* ******************************************************************************************
    * Abstract
    */
    public abstract CredentialsType getType();

    /* ******************************************************************************************
    * Serialization
    */
    private static final String TYPE_TAG = "type";

    public String serialize() {
        String result = null;
        try {
            // Create JSON
            JSONObject json = new JSONObject();
            // The tag is the constant's name, which deserialize reads back with Enum.valueOf, so
            // renaming a CredentialsType constant breaks stored strings.
            json.put(TYPE_TAG, getType().toString());
            serialize(json);
            result = json.toString();
        } catch (Exception e) {
            // Any failure leaves the result null.
            e.printStackTrace();
        }
        return result;
    }

    public static Credentials deserialize(String data) {
        // Returned unchanged when the string, the tag or the type name cannot be read.
        Credentials credentials = anonymous;
        try {
            JSONObject json = new JSONObject(data);
            String type = json.getString(TYPE_TAG);
            switch (Enum.valueOf(CredentialsType.class, type)) {
                case Internal:
                    credentials = new InternalCredentials();
                    break;
                case Facebook:
                    credentials = new FacebookCredentials();
                    break;
                case Twitter:
                    credentials = new TwitterCredentials();
                    break;
                case Vkontakte:
                    credentials = new VkontakteCredentials();
                    break;
            }
            // If this step throws, the new subclass instance is returned, possibly half filled,
            // rather than anonymous.
            credentials.deserialize(json);
        } catch (Exception ignored) {
        }
        return credentials;
    }

    protected abstract void serialize(JSONObject json) throws Exception;
    protected abstract void deserialize(JSONObject json) throws Exception;

}
