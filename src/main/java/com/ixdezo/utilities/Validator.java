/*
 * Checks sign-up and account form fields, returning 0 for valid input or the string resource id of
 * the first rule that failed. The Action passed in decides whether that error is also shown as a
 * toast through the Controller before it is returned. Inputs must be non-null, because each is
 * matched or measured directly.
 */
package com.ixdezo.utilities;

import android.util.Patterns;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.fragments.base.Controller;

import java.util.regex.Pattern;

public class Validator {
    /**
     * Requires at least two characters; names are trimmed before matching, so "  a " fails.
     */
    private static final Pattern IsNameAllowed                  = Pattern.compile("^.{2,}$");
    /**
     * Allows six to twelve characters of any kind. Whitespace is rejected by a separate pattern so
     * each rule gets its own message.
     */
    private static final Pattern IsPasswordLengthAllowed        = Pattern.compile("^.{6,12}$");
    private static final Pattern IsPasswordCharactersAllowed    = Pattern.compile("^\\S*$");

    public static final Validator self = new Validator();

    private Validator() {}

    /**
     * None returns the error id silently, while Toast first shows it through the controller; both
     * return the same id.
     */
    public enum Action {
        None {
            @Override
            int processError(Controller controller, int errorId) {
                return errorId;
            }
        },

        Toast {
            @Override
            int processError(Controller controller, int errorId) {
                controller.toast().text(errorId).show();
                return errorId;
            }
        };

        abstract int processError(Controller controller, int errorId);
    }

    public int validateEmail(Controller controller, String email, Action action) {
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches() ?
                action.processError(controller, R.string.validator_email_error) : 0;
    }

    public int validateFirstName(Controller controller, String firstName, Action action) {
        return !IsNameAllowed.matcher(firstName.trim()).matches() ?
                action.processError(controller, R.string.validator_first_name_error_length) : 0;
    }

    public int validateLastName(Controller controller, String lastName, Action action) {
        return !IsNameAllowed.matcher(lastName.trim()).matches() ?
                action.processError(controller, R.string.validator_last_name_error_length) : 0;
    }

    public int validatePassword(Controller controller, String password, Action action) {
        // Length is checked first, so "ab c" reports the length error and "abc def" (seven
        // characters) reports the characters error. Only one error is ever returned.
        return
                !IsPasswordLengthAllowed.matcher( password ).matches() ? action.processError( controller, R.string.validator_password_error_length ) :
                !IsPasswordCharactersAllowed.matcher( password ).matches() ? action.processError( controller, R.string.validator_password_error_characters ) :
                0;
    }

    public int validatePhoneNumber(Controller controller, String phoneNumber, Action action) {
        // An empty number passes when the configuration does not require one; otherwise the
        // configuration's validatePhone decides.
        return (Configuration.self.isPhoneNumberMandatory() || !phoneNumber.isEmpty()) &&
                (!Configuration.self.validatePhone(phoneNumber)) ?
                action.processError(controller, R.string.validator_phone_number_error) : 0;
    }

    public int validatePassword(Controller controller, String oldPassword, String newPassword, Action action) {
        // Checks run in order: empty old password, then the new password's own rules, then
        // unchanged. For example, old "secret1" with new "secret1" passes the rules and then fails
        // as not changed.
        if (oldPassword.length() == 0) return action.processError(controller, R.string.validator_error_empty);

        int result = validatePassword( controller, newPassword, action);
        if (result != 0) return result;

        return oldPassword.equals( newPassword ) ? action.processError( controller, R.string.validator_password_error_not_changed ) : 0;
    }
}
