/*
 * Shows the active profile's name, birthday, gender, email and phone status, with a change button
 * for each field and one for the password. Each button opens a dialog, and the dialog reports the
 * new value back through one of the Callback methods here. That method hides the value, shows a
 * progress view, sends the change request and restores the views when the result arrives.
 * update(Controller) must run before any click, because it stores the controller and wires the
 * dialogs. While attached, the view listens to ProfileManager so onProfileChanged can refresh the
 * texts.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.enums.Gender;
import com.ixdezo.dialogs.ChangeBirthdayDialog;
import com.ixdezo.dialogs.ChangeEmailDialog;
import com.ixdezo.dialogs.ChangeFirstNameDialog;
import com.ixdezo.dialogs.ChangeGenderDialog;
import com.ixdezo.dialogs.ChangeLastNameDialog;
import com.ixdezo.dialogs.ChangePasswordDialog;
import com.ixdezo.dialogs.ChangePhoneNumberDialog;
import com.ixdezo.dialogs.Dialog;
import com.ixdezo.dialogs.VerifySmsComplexDialog;
import com.ixdezo.dialogs.VerifySmsDialog;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.marshal.BirthdayMarshal;
import com.ixdezo.marshal.GenderMarshal;

public class SettingsProfileInfo extends LinearLayout
        implements
            View.OnClickListener,
            ProfileManager.Callback,
            ChangeFirstNameDialog.Callback,
            ChangeLastNameDialog.Callback,
            ChangeBirthdayDialog.Callback,
            ChangeGenderDialog.Callback,
            ChangeEmailDialog.Callback,
            ChangePhoneNumberDialog.Callback,
            ChangePasswordDialog.Callback {

    /**
     * Set only by update(); every toast and dialog goes through it, so it must be set before any
     * change callback or click handler runs.
     */
    private Controller mController;
    /**
     * Each editable field uses three views: the value text, a progress view shown while its
     * request is pending, and the change button, which is disabled meanwhile so the dialog can't
     * be reopened mid-request.
     */
    private TextView mFirstName;
    private View mFirstNameProgress;
    private View mChangeFirstName;
    private TextView mLastName;
    private View mLastNameProgress;
    private View mChangeLastName;
    private TextView mBirthday;
    private View mBirthdayProgress;
    private View mChangeBirthday;
    private TextView mGender;
    private View mGenderProgress;
    private View mChangeGender;
    private TextView mEmail;
    private View mEmailProgress;
    private View mChangeEmail;
    private TextView mPhoneNumber;
    private View mPhoneNumberProgress;
    private View mChangePhoneNumber;
    /**
     * Password has no value text; its change button is hidden while the request runs.
     */
    private View mPasswordProgress;
    private View mChangePassword;

    public SettingsProfileInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        // Attaching to this LinearLayout makes the inflated views its children, so the
        // findViewById calls below can find them straight away.
        LayoutInflater.from(context).inflate(R.layout.view_settings_profile_info, this, true);

        mFirstName = (TextView) findViewById(R.id.first_name);
        mFirstNameProgress = findViewById(R.id.first_name_progress);
        mChangeFirstName = findViewById(R.id.change_first_name);
        mLastName = (TextView) findViewById(R.id.last_name);
        mLastNameProgress = findViewById(R.id.last_name_progress);
        mChangeLastName = findViewById(R.id.change_last_name);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mBirthdayProgress = findViewById(R.id.birthday_progress);
        mChangeBirthday = findViewById(R.id.change_birthday);
        mGender = (TextView) findViewById(R.id.gender);
        mGenderProgress = findViewById(R.id.gender_progress);
        mChangeGender = findViewById(R.id.change_gender);
        mEmail = (TextView) findViewById(R.id.email);
        mEmailProgress = findViewById(R.id.email_progress);
        mChangeEmail = findViewById(R.id.change_email);
        mPhoneNumber = (TextView) findViewById(R.id.phone_number);
        mPhoneNumberProgress = findViewById(R.id.phone_number_progress);
        mChangePhoneNumber = findViewById(R.id.change_phone_number);
        mPasswordProgress = findViewById(R.id.password_progress);
        mChangePassword = findViewById(R.id.change_password);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is registered only while attached and removed again on detach, so
        // ProfileManager never calls into a view that is off screen.
        ProfileManager.self.addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ProfileManager.self.removeCallback(this);
    }

    /**
     * Every view wired to this listener in update() carries a Dialog tag. The phone button has its
     * own listener and no tag.
     */
    @Override
    public void onClick(View v) {
        ((Dialog) v.getTag()).show();
    }

    /**
     * Sends only the first name through changeInfo(). The result callback restores the button and
     * views whether the request failed or not, and only a failure shows a toast. The last name,
     * birthday, gender and email handlers repeat these steps for their own views.
     */
    @Override
    public void onFirstNameChanged(String firstName) {
        mChangeFirstName.setEnabled(false);
        mFirstName.setVisibility(GONE);
        mFirstNameProgress.setVisibility(VISIBLE);

        Profile.active().changeInfo().setFirstName(firstName).change(new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.failure()) {
                    mController.toast().text(result.error).show();
                }
                // The text itself is not rewritten here; only onProfileChanged sets it.
                mChangeFirstName.setEnabled(true);
                mFirstNameProgress.setVisibility(GONE);
                fadeIn(mFirstName);
            }
        });
    }

    @Override
    public void onLastNameChanged(String lastName) {
        mChangeLastName.setEnabled(false);
        mLastName.setVisibility(GONE);
        mLastNameProgress.setVisibility(VISIBLE);

        Profile.active().changeInfo().setLastName(lastName).change(new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.failure()) {
                    mController.toast().text(result.error).show();
                }
                mChangeLastName.setEnabled(true);
                mLastNameProgress.setVisibility(GONE);
                fadeIn(mLastName);
            }
        });
    }

    /**
     * The date is sent as the raw long; BirthdayMarshal formats it only for display in
     * onProfileChanged.
     */
    @Override
    public void onBirthdayChanged(final long date) {
        mChangeBirthday.setEnabled(false);
        mBirthday.setVisibility(GONE);
        mBirthdayProgress.setVisibility(VISIBLE);

        Profile.active().changeInfo().setBirthday(date).change(new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.failure()) {
                    mController.toast().text(result.error).show();
                }
                mChangeBirthday.setEnabled(true);
                mBirthdayProgress.setVisibility(GONE);
                fadeIn(mBirthday);
            }
        });
    }

    @Override
    public void onGenderChanged(Gender gender) {
        mChangeGender.setEnabled(false);
        mGender.setVisibility(GONE);
        mGenderProgress.setVisibility(VISIBLE);

        Profile.active().changeInfo().setGender(gender).change(new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.failure()) {
                    mController.toast().text(result.error).show();
                }
                mChangeGender.setEnabled(true);
                mGenderProgress.setVisibility(GONE);
                fadeIn(mGender);
            }
        });
    }

    @Override
    public void onEmailChanged(String email) {
        mChangeEmail.setEnabled(false);
        mEmail.setVisibility(GONE);
        mEmailProgress.setVisibility(VISIBLE);

        Profile.active().changeInfo().setEmail(email).change(new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.failure()) {
                    mController.toast().text(result.error).show();
                }
                mChangeEmail.setEnabled(true);
                mEmailProgress.setVisibility(GONE);
                fadeIn(mEmail);
            }
        });
    }

    /**
     * Phone changes run as a chain: save the number, then send a validation SMS, then show the
     * verify dialog. Every branch that stops early, and the dialog's own result, ends in
     * verifySms, which restores the views.
     */
    @Override
    public void onPhoneNumberChanged(final String phoneNumber) {
        // Saving the number the profile already has would start no change, so the views are never
        // put into progress state.
        if (Profile.active().getPhoneNumber().equals(phoneNumber)) {
            return;
        }

        mChangePhoneNumber.setEnabled(false);
        mPhoneNumber.setVisibility(GONE);
        mPhoneNumberProgress.setVisibility(VISIBLE);

        // Restores the views on success and on failure alike; the success flag is not used here.
        final VerifySmsDialog.Callback verifySms = new VerifySmsDialog.Callback() {
            @Override
            public void onVerifySmsResult(boolean success) {
                mChangePhoneNumber.setEnabled(true);
                mPhoneNumberProgress.setVisibility(GONE);
                fadeIn(mPhoneNumber);
            }
        };

        // Runs once the SMS request answers. If it failed, the user gets a toast and the views are
        // restored at once, with no dialog shown.
        final ApiCallback sendValidationSms = new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.success()) {
                    new VerifySmsDialog(mController, verifySms).show();
                } else {
                    mController.toast().text(result.error).show();
                    verifySms.onVerifySmsResult(false);
                }
            }
        };

        Profile.active().changeInfo().setPhoneNumber(phoneNumber).change(new ApiCallback() {
            @Override
            public void on(Result result) {
                // An empty number clears the phone and needs no SMS. For example, saving ""
                // succeeds but still goes to the else branch and only restores the views.
                if (result.success() && phoneNumber.length() > 0) {
                    Profile.sendValidationSms(sendValidationSms);
                } else {
                    // A successful save of an empty number reaches this branch without a toast.
                    if (result.failure()) mController.toast().text(result.error).show();
                    verifySms.onVerifySmsResult(false);
                }
            }
        });
    }

    @Override
    public void onPasswordChanged(String oldPassword, String newPassword) {
        // INVISIBLE keeps the button's layout space, so the row doesn't shift while the progress
        // view replaces it.
        mChangePassword.setVisibility(INVISIBLE);
        mPasswordProgress.setVisibility(VISIBLE);

        Profile.active().changePassword(oldPassword, newPassword, new ApiCallback() {
            @Override
            public void on(Result result) {
                // Unlike the field handlers, a success also shows a toast, because there is no
                // changed text to show the result.
                if (result.success()) {
                    mController.toast().text(R.string.settings_change_password_success).show();
                } else {
                    mController.toast().text(result.error).show();
                }
                mPasswordProgress.setVisibility(GONE);
                fadeIn(mChangePassword);
            }
        });
    }

    /**
     * If the current number is unverified, the user is first offered verification. The change
     * dialog opens only if they pick ChangePhoneNumber in that dialog. With no number, or a
     * verified one, the change dialog opens directly.
     */
    private OnClickListener mChangePhoneNumberOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Profile profile = Profile.active();

            if (!profile.isValidated() && !profile.getPhoneNumber().isEmpty()) {
                new VerifySmsComplexDialog(mController, new VerifySmsComplexDialog.Callback() {
                    @Override
                    public void onVerifySmsWithNumberResult(VerifySmsComplexDialog.Result result) {
                        if (result == VerifySmsComplexDialog.Result.ChangePhoneNumber) {
                            new ChangePhoneNumberDialog(mController, SettingsProfileInfo.this).show();
                        }
                    }
                }).show();
            } else {
                new ChangePhoneNumberDialog(mController, SettingsProfileInfo.this).show();
            }
        }
    };

    @Override
    public void onProfileChanged(Profile profile) {
        mFirstName.setText(profile.getFirstName());
        mLastName.setText(profile.getLastName());
        mBirthday.setText(BirthdayMarshal.toString(profile.getBirthday()));
        mGender.setText(GenderMarshal.toString(profile.getGender()));
        // The email row shows getUserId(), not a separate email value.
        mEmail.setText(profile.getUserId());

        // The number itself is never shown: an empty number leaves the row blank, and otherwise it
        // shows a verified or not-verified label.
        if (profile.getPhoneNumber().isEmpty()) {
            mPhoneNumber.setText("");
        } else {
            mPhoneNumber.setText(profile.isValidated()
                    ? R.string.settings_phone_number_verified
                    : R.string.settings_phone_number_not_verified);
        }
    }

    /**
     * Builds a new dialog for each button on every call and stores it as that button's tag for
     * onClick to show, then fills the texts from the active profile.
     */
    public void update(Controller controller) {
        mController = controller;

        mChangeFirstName.setTag(new ChangeFirstNameDialog(controller, this));
        mChangeFirstName.setOnClickListener(this);
        mChangeLastName.setTag(new ChangeLastNameDialog(controller, this));
        mChangeLastName.setOnClickListener(this);
        mChangeBirthday.setTag(new ChangeBirthdayDialog(controller, this));
        mChangeBirthday.setOnClickListener(this);
        mChangeGender.setTag(new ChangeGenderDialog(controller, this));
        mChangeGender.setOnClickListener(this);
        mChangeEmail.setTag(new ChangeEmailDialog(controller, this));
        mChangeEmail.setOnClickListener(this);
        // Phone changes may need an SMS verification step first, so this button gets its own
        // listener instead of a tag dialog.
        mChangePhoneNumber.setOnClickListener(mChangePhoneNumberOnClickListener);
        mChangePassword.setTag(new ChangePasswordDialog(controller, this));
        mChangePassword.setOnClickListener(this);

        onProfileChanged(Profile.active());
    }

    /**
     * Alpha is set to 0 before animating, so the fade always starts from transparent even if the
     * view was opaque when it was hidden.
     */
    private void fadeIn(View v) {
        v.setVisibility(VISIBLE);
        v.setAlpha(0);
        v.animate().alpha(1).start();
    }
}
