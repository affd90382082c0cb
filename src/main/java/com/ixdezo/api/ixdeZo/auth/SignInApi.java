/*
 * Signs in with internal credentials. It posts a form with username and password to
 * "authentication/login" on a new Session. On success it builds a Profile on that session, makes
 * it active and refreshes Configuration; only after that refresh does the callback receive the
 * profile. A failed login reports Profile.Null with the response.
 */
package com.ixdezo.api.ixdeZo.auth;

import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.body.EncodedFormBody;
import dev.matrix.networking.callbacks.NetworkCallback;

public class SignInApi
{
    private InternalCredentials mCredentials;
    private ApiCallbackT<Profile> mCallback;

    private SignInApi(InternalCredentials credentials, ApiCallbackT<Profile> callback)
    {
        mCredentials = credentials;
        mCallback = callback;
    }

    private void start()
    {
        // A fresh session for each attempt; the request and the resulting Profile share it.
        Session session = new Session();
        // The username is the service provider id, a backslash, then the lowercased login:
        // provider id "42" and login "Bob" give "42\bob". The password is sent unchanged.
        EncodedFormBody body = new EncodedFormBody().add("username", Preferences.self.getServerInfo().getServiceProviderId() + "\\" + mCredentials.login().toLowerCase()).add("password", mCredentials.password());
        Request request = new VMPostRequest(session, RequestType.SignIn, "authentication/login").header("x-ixdezo-device-type", "mobile").body(body);
        request.send(new NetworkCallback()
        {
            @Override
            public void onRequestComplete(Response response)
            {
                if (response.success())
                {
                    Profile profile = new Profile(session);
                    profile.set(response.dataAsJsonObject());
                    ProfileManager.self.setActive(profile);
                    // The profile is already active when the configuration update starts; the
                    // callback waits for that update.
                    updateConfiguration(response, profile);
                }
                else
                {
                    ResultT.finish(Profile.Null, response, mCallback);
                }
            }
        });
    }

    private void updateConfiguration(Response response, Profile profile)
    {
        Configuration.self.update(new ApiCallback()
        {
            @Override
            public void on(Result result)
            {
                // The configuration result is ignored: sign-in is reported as finished with the
                // login response whether or not the update succeeded.
                ResultT.finish(profile, response, mCallback);
            }
        });
    }

    public static void start(InternalCredentials credentials, ApiCallbackT<Profile> callback)
    {
        new SignInApi(credentials, callback).start();
    }
}
