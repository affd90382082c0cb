/*
 * Connects social credentials to a profile and reports the resulting profile to a callback.
 * connect starts from a caller-given profile and signIn from Profile.Null. start uses the profile
 * directly if it is valid; otherwise it first signs in anonymously through SignInApi and uses that
 * profile. The private connect builds the credentials' connect request on the profile's session.
 * On success it fills the profile from the response, makes it active in ProfileManager and reports
 * it; a failed request reports Profile.Null.
 */
package com.ixdezo.api.ixdeZo.auth;

import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

public class ConnectApi
{
    /**
     * Replaced either by the caller's profile before start or by the result of the anonymous
     * sign-in.
     */
    private Profile mProfile = Profile.Null;
    private SocialCredentials mCredentials;
    private ApiCallbackT<Profile> mCallback;

    private ConnectApi(SocialCredentials credentials, ApiCallbackT<Profile> callback)
    {
        mCredentials = credentials;
        mCallback = callback;
    }

    private void start()
    {
        if (mProfile.isValid())
        {
            connect();
        }
        else
        {
            SignInApi.start(Credentials.anonymous, new ApiCallbackT<Profile>()
            {
                @Override
                public void on(ResultT<Profile> result)
                {
                    if (result.success())
                    {
                        mProfile = result.object;
                        connect();
                    }
                    else
                    {
                        // A failed anonymous sign-in goes straight to the caller's callback, and
                        // no connect request is sent.
                        result.finish(mCallback);
                    }
                }
            });
        }
    }

    private void connect()
    {
        Request request = mCredentials.getConnectRequest(mProfile.getSession())
            .header("x-ixdezo-device-type", "mobile")
            .query("passwordMandatory", true)
            .query("notifyUserPassword", false)
            .timeout(60000);

        // Email and password are added only when non-empty, so getEmail and getPassword must not
        // return null.
        if (mCredentials.getEmail().length() > 0)
            request.query("emailAddress", mCredentials.getEmail());

        if (mCredentials.getPassword().length() > 0)
            request.query("password", mCredentials.getPassword());

       request.send(new NetworkCallback()
       {
           @Override
           public void onRequestComplete(Response response)
           {
               if (response.success())
               {
                   // The same profile object whose session signed the request is filled with the
                   // response data and made active.
                   mProfile.set(response.dataAsJsonObject());
                   ProfileManager.self.setActive(mProfile);
                   ResultT.finish(mProfile, response, mCallback);
               }
               else
               {
                   ResultT.finish(Profile.Null, response, mCallback);
               }
           }
       });
    }

    public static void connect(Profile profile, SocialCredentials credentials, ApiCallbackT<Profile> callback)
    {
        ConnectApi connectApi = new ConnectApi(credentials, callback);
        // Set before start so that start's validity check sees the caller's profile.
        connectApi.mProfile = Profile.cast(profile);
        connectApi.start();
    }

    public static void signIn(SocialCredentials credentials, ApiCallbackT<Profile> callback)
    {
        new ConnectApi(credentials, callback).start();
    }
}
