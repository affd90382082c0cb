/*
 * Recovers from InsufficientPermissions responses by signing in anonymously and then replaying the
 * failed requests. handleRequest marks each eligible request with TRUE user data. When a marked
 * request comes back with insufficient permissions, handleResponse queues it together with its
 * response and callback, and starts a sign-in if none is running. When the sign-in finishes, on()
 * either resends every queued request with the new session or gives each its original response,
 * then clears the queue. The shared queue and the flag are guarded by synchronized methods.
 */
package com.ixdezo.api.ixdeZo.strategies;

import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.IxdeZoApi;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.networking.NetworkStrategy;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

import java.util.ArrayList;
import java.util.List;

public class LogInNetworkStrategy extends NetworkStrategy implements ApiCallbackT<Profile> {

    /**
     * Request types that never trigger a re-login, sign-in itself included, so a failing sign-in
     * cannot start another one.
     */
    private static List<RequestType> sDisabledRequests = new ArrayList<>();

    private boolean mLoggingIn = false;
    private List<Data> mActions = new ArrayList<>();

    static {
        sDisabledRequests.add(RequestType.SignIn);
        sDisabledRequests.add(RequestType.SignUp);
        sDisabledRequests.add(RequestType.Connect);
        sDisabledRequests.add(RequestType.ActivityLogs);
        sDisabledRequests.add(RequestType.ConfigurationGet);
    }

    @Override
    public void handleRequest(Request request) {
        RequestType type = IxdeZoApi.getRequestType(request);

        // A request already marked FALSE has used up its one retry, so it is not marked again.
        if (request.userData(this) != Boolean.FALSE && !sDisabledRequests.contains(type)) {
            request.userData(this, true);
        }
    }

    @Override
    public synchronized boolean handleResponse(Request request, Response response, NetworkCallback callback) {
        // Without a callback there is nothing to replay the result to, so the response passes
        // through.
        if (callback == null) {
            return false;
        }

        Result result = new Result(response);
        boolean insufficient = result.status == Status.InsufficientPermissions;

        if (request.userData(this) == Boolean.TRUE && insufficient) {
            // Marking FALSE before queueing means a replayed request that fails the same way is
            // not retried a second time.
            request.userData(this, false);

            Data data = new Data();

            data.request = request;
            data.response = response;
            data.callback = callback;
            mActions.add(data);

            // Only the first queued failure starts the sign-in; later failures wait in mActions
            // for the same result.
            if (!mLoggingIn) {
                mLoggingIn = true;
                ProfileManager.self.remove(Profile.active());
                SignInApi.start(Credentials.anonymous, this);
            }

            // Returning true holds the response back; its callback is called later from on().
            return true;
        }

        return false;
    }

    @Override
    public synchronized void on(ResultT<Profile> result) {
        if (result.success()) {
            Session session = result.object.getSession();

            // Each queued request is sent again with the session of the newly signed-in profile.
            for (Data data : mActions) {
                data.request.session(session).send(data.callback);
            }
        } else {
            // When sign-in fails, each caller gets the insufficient-permissions response it would
            // have received without this strategy.
            for (Data data : mActions) {
                if (data.callback != null) {
                    data.callback.onRequestComplete(data.response);
                }
            }
        }

        // Clearing the queue and resetting the flag let the next insufficient response start a
        // fresh sign-in.
        mActions.clear();
        mLoggingIn = false;
    }

    private static class Data {

        public Request request;
        public Response response;

        public NetworkCallback callback;

    }

}
