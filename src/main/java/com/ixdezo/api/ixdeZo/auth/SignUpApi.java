/*
 * Creates a subscriber account and then signs into it. start first signs in anonymously, and
 * signUp uses that session to post the details to "subscribers/new". On success, signIn logs in
 * with the new email and password, retrying failed attempts one second apart on the app handler. A
 * failure at any earlier step ends the flow and passes that result to the callback.
 */
package com.ixdezo.api.ixdeZo.auth;

import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.App;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.body.JsonObjectBody;
import dev.matrix.networking.callbacks.NetworkCallback;

public class SignUpApi
{
    /**
     * Plain holder for the sign-up form; only phoneNumber is optional.
     */
    public static class Info
    {
        public String firstName;
        public String lastName;
        public String email;
        public String password;
        public String phoneNumber;
    }

    private Info mInfo;
    private ApiCallbackT<Profile> mCallback;

    private SignUpApi(Info info, ApiCallbackT<Profile> callback)
    {
        mInfo = info;
        mCallback = callback;
    }

    private void start()
    {
        SignInApi.start(Credentials.anonymous, new ApiCallbackT<Profile>()
        {
            @Override
            public void on(ResultT<Profile> result)
            {
                if (result.success())
                    signUp(result.object);
                else
                    result.finish(mCallback);
            }
        });
    }

    private void signUp(Profile profile)
    {
        JsonObjectBody body = new JsonObjectBody();
        try
        {
            body.put("emailAddress", mInfo.email)
                .put("firstName", mInfo.firstName)
                .put("lastName", mInfo.lastName)
                .put("password", mInfo.password);

            // The mobile field is sent only when a non-empty number is given.
            if (mInfo.phoneNumber != null && mInfo.phoneNumber.length() > 0)
                body.put("mobile", mInfo.phoneNumber);
        }
        catch (Exception ex)
        {
            // JSON errors are rethrown unchecked inside the anonymous sign-in callback, so they do
            // not reach mCallback.
            throw new RuntimeException(ex);
        }

        // The request uses the anonymous profile's session and a 10000 ms timeout.
        Request request = new VMPostRequest(profile.getSession(), RequestType.SignUp, "subscribers/new").body(body).timeout(10000);
        request.send(new NetworkCallback()
        {
            @Override
            public void onRequestComplete(Response response)
            {
                if (response.success())
                    signIn();
                else
                    ResultT.finish(Profile.Null, response, mCallback);
            }
        });
    }

    private void signIn()
    {
        // Sign in with the new account, retrying up to 10 times one second apart
        final int[] retries = {10};
        // A one-element array lets the anonymous classes decrement a counter that is captured as
        // final.
        final InternalCredentials credentials = new InternalCredentials(mInfo.email, mInfo.password);
        // The first attempt runs immediately on the calling thread; later ones run from the
        // handler.
        new Runnable()
        {
            @Override
            public void run()
            {
                // Kept so the callback can repost this same Runnable for the next attempt.
                final Runnable runnable = this;
                SignInApi.start(credentials, new ApiCallbackT<Profile>()
                {
                    @Override
                    public void on(ResultT<Profile> result)
                    {
                        // Pre-decrement from 10: each failure lowers the count, and the tenth
                        // failed attempt brings it to 0 and is reported, so there are ten attempts
                        // in all with nine one-second waits.
                        if (result.success() || --retries[0] <= 0)
                        {
                            result.finish(mCallback);
                        }
                        else
                        {
                            App.self().handler().postDelayed(runnable, 1000);
                        }
                    }
                });
            }
        }.run();
    }

    public static void start(Info info, ApiCallbackT<Profile> callback)
    {
        new SignUpApi(info, callback).start();
    }
}
