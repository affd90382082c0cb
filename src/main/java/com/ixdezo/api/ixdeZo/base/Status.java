/*
 * Lists result outcomes with their numeric codes. Zero and negative codes include those that
 * Result assigns itself, and positive ones match the code field of server error bodies.
 * byErrorCode maps a server code back to a constant. The finish methods wrap a constant in a
 * Result or ResultT and deliver it to a callback without any network response.
 */
package com.ixdezo.api.ixdeZo.base;

import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;

public enum Status {

    Ok(0),
    Unknown(-1),
    InsufficientPermissions(-2),
    NullObject(-3),
    Timeout(-4),
    ServerUnavailable(-5),

    /**
     * Codes are not in numeric order (333 and 335 sit among lower codes and 330 is last), but each
     * value occurs once, so a lookup finds at most one match.
     */
    SocialNetworkDisabled(301),
    PinNotMatched(302),
    RestrictedContent(303),
    PasswordLength(304),
    PasswordNoDigits(305),
    PasswordNoChars(306),
    PasswordContainsSpace(307),
    PasswordsIdentical(308),
    PasswordInvalid(309),
    SubscriberEmailAlreadyExists(310),
    SubscriberPhoneNumberAlreadyExists(333),
    SubscriberNotActive(311),
    SubscriberNotAdmin(312),
    SubscriberNotPremium(313),
    SubscriberNotChild(314),
    SubscriberCreateError(315),
    EmailIsMissing(316),
    LoginToAssociate(317),
    SocialAssociatedWithDifferentSubscriber(318),
    PasswordIsMissing(319),
    SubscriberNotLoggedIn(320),
    UnknownUserId(321),
    ChildSubscribersLimit(322),
    StreamsLimitReached(323),
    StreamsPerAssetLimitReached(324),
    StreamsPerHouseholdLimitReached(335),
    SmsProviderDisabledOnServer(330);

    public final int errorCode;

    Status(int errorCode) {
        this.errorCode = errorCode;
    }

    /* ******************************************************************************************
    * Static
    */
    public static Status byErrorCode(int errorCode) {
        // Scans every constant in turn; 0 maps back to Ok and any unlisted code gives Unknown.
        for (Status status : values()) if (status.errorCode == errorCode) return status;
        return Unknown;
    }

    /* ******************************************************************************************
    * Finish
    */
    public void finish(final ApiCallback callback) {
        (new Result(this)).finish(callback);
    }

    /**
     * The result has no response, so ResultT.success depends only on this status, even when object
     * is null.
     */
    public <T> void finish(T object, final ApiCallbackT<T> callback) {
        (new ResultT<T>(this, object)).finish(callback);
    }
}
