/*
 * The user profile of a subscriber, holding personal details, validation state and social network
 * links, plus the calls that change them on the server. Each action sends an asynchronous request
 * and updates local fields only on success. It then calls ProfileManager.self.triggerCallback so
 * listeners see the change, and finally reports the outcome to the caller's callback. Identifier
 * and name fields such as mId, mUserId, mFirstName and mLastName come from Subscriber. Profile
 * changes go through the InfoChanger builder from changeInfo. NullProfile answers every network
 * action with Status.NullObject and sends nothing.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.auth.ConnectApi;
import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.enums.Gender;
import com.ixdezo.api.ixdeZo.types.enums.RegistrationType;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;
import com.ixdezo.api.ixdeZo.types.enums.ValidationState;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.body.JsonObjectBody;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Profile extends Subscriber {
    public static final Profile Null = new NullProfile();

    /**
     * Formats birth dates as year-month-day strings for the profile change request.
     */
    private static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Long.MIN_VALUE marks an unknown birthday. InfoChanger uses the same value to mean "not set".
     */
    private long mBirthday = Long.MIN_VALUE;
    private Gender mGender = Gender.Unknown;
    private Session mSession;
    private String mStatus = "";
    private String mPhoneNumber = "";
    private ValidationState mValidationState = ValidationState.Unknown;
    private RegistrationType mRegistrationType = RegistrationType.Unknown;
    private Set<SocialConnection> mSocialConnections = new HashSet<>();
    private Set<SocialConnection> mPostEnabledConnections = new HashSet<>();

    public Profile(Session session) {
        mSession = session;
    }

    /**
     * Delegates to ProfileManager to fetch the active profile.
     */
    public static Profile active() {
        return ProfileManager.self.getActive();
    }

    /**
     * Falls back to the Null profile instead of returning null when the object is not a Profile.
     */
    public static Profile cast(Object object) {
        return object instanceof Profile ? (Profile) object : Null;
    }

    @Override
    public void set(JsonObjectReader object) {
        // The inherited fields are filled first, so that getType and generateHash see the new ids.
        super.set(object);
        mStatus = object.getString("status", mStatus);
        mBirthday = object.getLong("birthDate", mBirthday);
        mPhoneNumber = object.getString("mobile", mPhoneNumber);
        mGender = ApiEnum.from(object.getString("gender"), mGender);
        mValidationState = ApiEnum.from(object.getString("validationState"), mValidationState);
        mRegistrationType = ApiEnum.from(object.getString("registrationType"), mRegistrationType);
        // Both connection sets are rebuilt from scratch on every set, so links missing from the
        // JSON are dropped. Unrecognised connection names are skipped.
        mSocialConnections.clear();
        for (String connectionText : object.getStringArray("socialConnections")) {
            SocialConnection connection = ApiEnum.from(connectionText, SocialConnection.Unknown);
            if (connection != SocialConnection.Unknown) {
                mSocialConnections.add(connection);
            }
        }
        mPostEnabledConnections.clear();
        // Every known connection is checked under its API name in this nested object. Absent keys
        // count as false.
        JsonObjectReader socialConnectionsPostEnabled = object.getObject("socialConnectionsPostEnabled");
        for (SocialConnection connection : SocialConnection.values()) {
            if (socialConnectionsPostEnabled.getBoolean(connection.nameByApi(), false)) {
                mPostEnabledConnections.add(connection);
            }
        }
        // Listeners are notified after every full refresh of the profile.
        triggerCallback();
    }

    private void triggerCallback() {
        ProfileManager.self.triggerCallback();
    }

    public Session getSession() {
        return mSession;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public Gender getGender() {
        return mGender;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Type getType() {
        // Null if the profile is not valid, Anonymous if the user id equals the anonymous
        // credentials' login, and LoggedIn otherwise.
        return !isValid() ? Type.Null : Credentials.anonymous.login().equals(mUserId) ? Type.Anonymous : Type.LoggedIn;
    }

    public boolean isLoggedIn() {
        return getType() == Type.LoggedIn;
    }

    public boolean isRegistered() {
        return mRegistrationType == RegistrationType.Full;
    }

    public boolean isValidated() {
        return mValidationState == ValidationState.Validated;
    }

    /**
     * Builds the id, a dot, and a bitmask with one bit per social connection ordinal. Example:
     * connections with ordinals 1 and 3 give 2 | 8 = 10, so "id.10". The hash changes whenever the
     * set of linked networks changes.
     */
    public String generateHash() {
        StringBuilder hash = new StringBuilder(mId);
        int connectionHash = 0;
        for (SocialConnection connection : mSocialConnections) {
            connectionHash |= 1 << connection.ordinal();
        }
        hash.append(".").append(connectionHash);
        return hash.toString();
    }

    public Set<SocialConnection> getSocialConnections() {
        // Returns the live set, so changes made by a caller alter this profile directly.
        return mSocialConnections;
    }

    public Set<SocialConnection> getPostEnabledConnections() {
        return mPostEnabledConnections;
    }

    public void toggleSocialPublish(SocialConnection connection, ApiCallback callback) {
        // The current state is captured before sending, and the request asks for the opposite. The
        // same captured flag decides which way the local set flips on success.
        boolean contains = mPostEnabledConnections.contains(connection);
        Request request = new VMPostRequest(RequestType.SocialPostToggle, "social/network/" + connection.name().toUpperCase()).query("postEnabled", !contains);
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                Result result = new Result(response);
                if (result.success()) {
                    if (contains) {
                        mPostEnabledConnections.remove(connection);
                    } else {
                        mPostEnabledConnections.add(connection);
                    }
                    triggerCallback();
                }
                // The caller's callback runs whether the request succeeded or failed.
                result.finish(callback);
            }
        });
    }

    public void connectToSocial(SocialCredentials socialCredentials, ApiCallback callback) {
        ConnectApi.connect(this, socialCredentials, new ApiCallbackT<Profile>() {
            @Override
            public void on(ResultT<Profile> result) {
                if (result.success()) {
                    // The connection is recorded locally only after ConnectApi reports success.
                    mSocialConnections.add(socialCredentials.getSocialConnection());
                    triggerCallback();
                }
                callback.on(result);
            }
        });
    }

    public void disconnectFromSocial(SocialConnection socialConnection, ApiCallback callback) {
        Request request;
        // Only Facebook, Twitter and Vkontakte have disconnect endpoints. Any other connection
        // finishes at once with Status.Unknown and sends no request.
        switch (socialConnection) {
            case Facebook:
                request = new VMPostRequest(RequestType.Disconnect, "authentication/social/facebook/disconnect");
                break;
            case Twitter:
                request = new VMPostRequest(RequestType.Disconnect, "authentication/social/twitter/disconnect");
                break;
            case Vkontakte:
                request = new VMPostRequest(RequestType.Disconnect, "authentication/social/vkontakte/disconnect");
                break;
            default:
                Status.Unknown.finish(callback);
                return;
        }
        request.header("x-ixdezo-device-type", "mobile");
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                Result result = new Result(response);
                if (result.success()) {
                    mSocialConnections.remove(socialConnection);
                    triggerCallback();
                }
                result.finish(callback);
            }
        });
    }

    /**
     * Reloads this profile from the subscribers/me endpoint.
     */
    public void update(ApiCallback callback) {
        Request request = new VMGetRequest(RequestType.SubscriberSelf, "subscribers/me");
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                Result result = new Result(response);
                if (result.success()) {
                    set(result.response.dataAsJsonObject());
                }
                result.finish(callback);
            }
        });
    }

    public void resendValidationEmail() {
        // Sent without a callback, so the caller never learns the outcome.
        new VMPostRequest(RequestType.SendValidationEmail, "subscribers/resendEmail").query("userId", mUserId).send();
    }

    /**
     * Each call returns a new, empty builder tied to this profile.
     */
    public InfoChanger changeInfo() {
        return new InfoChanger();
    }

    public void changePassword(String oldPassword, String newPassword, final ApiCallback callback) {
        JsonObjectBody body = new JsonObjectBody();
        try {
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Request request = new VMPostRequest(RequestType.ChangePassword, "subscribers/passwordChange").body(body);
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                Result.finish(response, callback);
            }
        });
    }


    public static void resetPassword(String email, final ApiCallback callback) {
        // The email is sent as the userId query parameter. The method is static, so it works
        // without a profile.
        Request request = new VMPostRequest(RequestType.ResetPassword, "authentication/passwordReset").query("userId", email);
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                Result.finish(response, callback);
            }
        });
    }

    public static void sendValidationSms(final ApiCallback callback) {
        Request request = new VMPostRequest(RequestType.SendSMS, "subscribers/sms");
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                Result.finish(response, callback);
            }
        });
    }

    public void verifySmsCode(String code, final ApiCallbackT<Profile> callback) {
        Request request = new VMGetRequest(RequestType.VerifySMSCode, "subscribers/sms").query("pincode", code);
        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                // The validation state is taken from the response before the result is reported,
                // with the current state as the fallback. Listeners are notified after the
                // caller's callback has run.
                JsonObjectReader object = response.dataAsJsonObject();
                mValidationState = ApiEnum.from(object.getString("validationState"), mValidationState);
                ResultT.finish(Profile.this, response, callback);
                triggerCallback();
            }
        });
    }

    public enum Type {
        Null, Anonymous, LoggedIn
    }

    /**
     * Collects profile changes and sends them in one request. A field left null, or a birthday
     * left at Long.MIN_VALUE, means "keep the current value".
     */
    public class InfoChanger {
        private long mBirthday = Long.MIN_VALUE;
        private String mFirstName, mLastName, mEmail, mPhoneNumber;
        private Gender mGender;

        public InfoChanger setFirstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public InfoChanger setLastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        public InfoChanger setBirthday(long birthday) {
            mBirthday = birthday;
            return this;
        }

        public InfoChanger setGender(Gender gender) {
            mGender = gender;
            return this;
        }

        public InfoChanger setEmail(String email) {
            // The email is lowercased before it is stored, so the comparison against mUserId in
            // change ignores case.
            mEmail = email;
            if (mEmail != null)
                mEmail = mEmail.toLowerCase();
            return this;
        }

        public InfoChanger setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }

        public void change(ApiCallback callback) {
            // The builder fields are copied into finals so the async callback applies exactly what
            // was sent, even if setters are called again afterwards.
            final String firstName = mFirstName;
            final String lastName = mLastName;
            final long birthDate = mBirthday;
            final Gender gender = mGender;
            final String email = mEmail;
            final String phoneNumber = mPhoneNumber;

            // Only fields that differ from the current profile are sent
            JsonObjectBody body = new JsonObjectBody();
            try {
                if (firstName != null && !firstName.equals(Profile.this.mFirstName)) {
                    body.put("firstName", firstName);
                }
                if (lastName != null && !lastName.equals(Profile.this.mLastName)) {
                    body.put("lastName", lastName);
                }
                if (birthDate != Long.MIN_VALUE && birthDate != Profile.this.mBirthday) {
                    body.put("birthDate", FORMAT.format(new Date(birthDate)));
                }
                if (gender != null && gender != Profile.this.mGender) {
                    body.put("gender", gender.nameByApi());
                }
                // The user id is compared with the email, so the user id serves as the stored
                // email address.
                if (email != null && !email.equals(mUserId)) {
                    body.put("emailAddress", email);
                }
                if (phoneNumber != null && !phoneNumber.equals(Profile.this.mPhoneNumber)) {
                    body.put("mobile", phoneNumber);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // With nothing changed, the method reports Ok at once and sends no request. Example:
            // setting the current first name and an email that matches mUserId after lowercasing
            // leaves the body empty.
            if (body.length() <= 0) {
                Status.Ok.finish(callback);
                return;
            }
            Request request = new VMPostRequest(RequestType.ChangeProfile, "subscribers").body(body);
            request.send(new NetworkCallback() {
                @Override
                public void onRequestComplete(Response response) {
                    Result result = new Result(response);
                    if (result.success()) {
                        // On success every supplied field is applied locally, including ones equal
                        // to the current value, so the result matches what the caller asked for.
                        if (firstName != null) {
                            Profile.this.mFirstName = firstName;
                        }
                        if (lastName != null) {
                            Profile.this.mLastName = lastName;
                        }
                        if (birthDate != Long.MIN_VALUE) {
                            Profile.this.mBirthday = birthDate;
                        }
                        if (gender != null) {
                            Profile.this.mGender = gender;
                        }
                        if (email != null) {
                            mUserId = email;
                        }
                        // Changing the phone number resets validation to NotValid, because the new
                        // number has not been verified.
                        if (phoneNumber != null && !phoneNumber.equals(Profile.this.mPhoneNumber)) {
                            Profile.this.mPhoneNumber = phoneNumber;
                            mValidationState = ValidationState.NotValid;
                        }
                        triggerCallback();
                    }
                    result.finish(callback);
                }
            });
        }
    }

    /**
     * Stands in for "no profile". Its own empty Session keeps getSession non-null. Data and
     * network actions are refused rather than sent.
     */
    private static class NullProfile extends Profile {
        private NullProfile() {
            super(new Session());
        }

        @Override
        public void set(JsonObjectReader object) {
        }

        @Override
        public void toggleSocialPublish(SocialConnection connection, ApiCallback callback) {
            Status.NullObject.finish(callback);
        }

        @Override
        public void connectToSocial(SocialCredentials socialCredentials, ApiCallback callback) {
            Status.NullObject.finish(callback);
        }

        @Override
        public void disconnectFromSocial(SocialConnection socialConnection, ApiCallback callback) {
            Status.NullObject.finish(callback);
        }

        @Override
        public void update(ApiCallback callback) {
            Status.NullObject.finish(callback);
        }

        @Override
        public void resendValidationEmail() {
        }

        @Override
        public void changePassword(String oldPassword, String newPassword, ApiCallback callback) {
            Status.NullObject.finish(callback);
        }
    }
}
