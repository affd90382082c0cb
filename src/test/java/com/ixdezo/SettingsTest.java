/*
 * Drives the settings screen end to end under Robolectric. Each test signs in against a backend
 * that freshBackend starts anew, reaches settings through the comment screen, and clicks views and
 * dialogs it finds by title. It then polls with TestSupport.idleUntil until the backend's stored
 * JSON profile or the rows on screen reflect the change. The helpers settings, edit and
 * changePassword wrap the click sequences, while backend and birthday read fields back from the
 * server. The shared state is static, namely AccountsTest.server and ProfileManager.self, and
 * signOut stops and clears it after every test so the next test starts with no signed-in profile.
 */
package com.ixdezo;

import static com.ixdezo.AccountsTest.connections;
import static com.ixdezo.AccountsTest.dialog;
import static com.ixdezo.AccountsTest.shows;
import static com.ixdezo.AccountsTest.toast;
import static com.ixdezo.AccountsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.controls.SettingsSocialGroup;
import com.ixdezo.controls.SettingsSocialItem;
import com.ixdezo.fragments.PostCommentModel;
import com.ixdezo.fragments.SettingsModel;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.VodModel;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.gallery.groups.GalleryHomeModel;

import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen (from the comment screen's settings link) against the stand-ins: profile
 * fields, password, phone with SMS, social networks, sign out; and the validation dialog's resend.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runs before each test, so every test gets its own backend with its seeded accounts; the
     * static field is shared with the AccountsTest helpers, which read it under the same name.
     */
    @Before
    public void freshBackend() throws Exception {
        AccountsTest.server = AccountsTest.startBackend();
    }

    /**
     * Stops the server, then clears the cached profile and the remembered titles, so a sign-in or
     * dialog from one test cannot carry over into the next.
     */
    @After
    public void signOut() {
        AccountsTest.server.stop();
        ProfileManager.self.clear();
        TestSupport.forgetTitles();
    }

    @Test
    public void settingsChangeNamesEmailBirthdayAndGender() {
        MainActivity activity = settings("anna@example.com", "anna2014");
        edit(activity, R.id.change_first_name, "Dialog ChangeFirstName", R.id.edit, "Annie");
        // Each save is awaited on the backend before the next dialog opens, since the request runs
        // asynchronously and a following edit could otherwise overlap it.
        TestSupport.idleUntil("first name", () -> "Annie".equals(backend("anna@example.com", "firstName")));
        edit(activity, R.id.change_last_name, "Dialog ChangeLastName", R.id.edit, "Lindqvist");
        TestSupport.idleUntil("last name", () -> "Lindqvist".equals(backend("anna@example.com", "lastName")));
        edit(activity, R.id.change_email, "Dialog ChangeEmail", R.id.email_new, "annie@example.com");
        TestSupport.idleUntil("e-mail", () -> AccountsTest.server.profile("annie@example.com") != null);

        view(activity, R.id.change_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog("Dialog ChangeBirthday");
        // Months are zero-based in updateDate, so (1990, 0, 2) is 2 January 1990, which birthday
        // turns back into "1990-01-02" from the stored epoch milliseconds in UTC.
        date.updateDate(1990, 0, 2);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("birthday", () -> "1990-01-02".equals(birthday("annie@example.com")));

        view(activity, R.id.change_gender).performClick();
        // Clicks list item 0 of the gender dialog, which the check below expects the backend to
        // store as MALE.
        shadowOf(dialog("Dialog ChangeGender")).clickOnItem(0);
        TestSupport.idleUntil("gender", () -> "MALE".equals(backend("annie@example.com", "gender")));

        // The rows refresh only after the saves come back, so the screen is polled rather than
        // read once; the active profile's name joins the first and last names with a space.
        TestSupport.idleUntil("rows", () -> text(activity, R.id.first_name).equals("Annie") && text(activity, R.id.email).equals("annie@example.com"));
        assertEquals("Lindqvist", text(activity, R.id.last_name));
        assertEquals("Annie Lindqvist", Profile.active().getName());
    }

    @Test
    public void passwordChangeThenSignOutAndBackIn() {
        MainActivity activity = settings("anna@example.com", "anna2014");
        // The first three attempts are rejected locally with a toast and no request: an empty old
        // password, a new password that is too short, then a new password equal to the old one.
        // The fourth passes those checks, and the server's own error text appears as the toast.
        changePassword(activity, "", "anna2015");
        AccountsTest.assertToast(R.string.validator_error_empty);
        changePassword(activity, "anna2014", "short");
        AccountsTest.assertToast(R.string.validator_password_error_length);
        changePassword(activity, "anna2014", "anna2014");
        AccountsTest.assertToast(R.string.validator_password_error_not_changed);
        changePassword(activity, "wrong2014", "anna2015");
        TestSupport.idleUntil("server error", () -> "The current password is wrong".equals(toast()));
        changePassword(activity, "anna2014", "anna2015");
        AccountsTest.assertToast(R.string.settings_change_password_success);

        // Signing out returns to the sign-in screen with the login field still filled in, and the
        // new password must now be accepted.
        view(activity, R.id.signout).performClick();
        TestSupport.idleUntil("sign-in screen", () -> shows(activity, SignInModel.class));
        assertFalse(Profile.active().isLoggedIn());
        assertEquals("anna@example.com", ((EditText) view(activity, R.id.login)).getText().toString());
        AccountsTest.signIn(activity, "anna@example.com", "anna2015");
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertTrue(Profile.active().isLoggedIn());
    }

    @Test
    public void phoneNumberIsVerifiedBySmsWithResendThenCleared() {
        MainActivity activity = settings("anna@example.com", "anna2014");
        // The seeded account starts with a verified phone, so the row shows the verified label
        // rather than the number.
        assertEquals(activity.getString(R.string.settings_phone_number_verified), text(activity, R.id.phone_number));
        view(activity, R.id.change_phone_number).performClick();
        AlertDialog change = dialog("Dialog ChangePhoneNumber");
        // The dialog prefills the stored number without its country prefix; the backend stores the
        // typed "9995550022" as "+79995550022".
        assertEquals("9991234567", ((EditText) change.findViewById(R.id.new_value)).getText().toString());
        ((EditText) change.findViewById(R.id.new_value)).setText("9995550022");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the SMS is put off: the number stays unverified
        dialog("Dialog VerifySms").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("+79995550022", backend("anna@example.com", "mobile"));
        TestSupport.idleUntil("not verified", () -> text(activity, R.id.phone_number).equals(activity.getString(R.string.settings_phone_number_not_verified)));

        view(activity, R.id.change_phone_number).performClick();
        // With an unverified number, the same button now opens the complex verify dialog; its
        // neutral button resends the SMS, and the test waits for the progress dialog to close.
        AlertDialog verify = dialog("Dialog VerifySms (Complex)");
        verify.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idleUntil("resent", () -> AccountsTest.find("Dialog Progress") == null);
        ((EditText) verify.findViewById(R.id.edit)).setText(AccountsTest.server.lastSmsPin("anna@example.com"));
        // The pin is the last one the backend sent for this account, so it matches the resent
        // code.
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("verified", () -> "VALIDATED".equals(backend("anna@example.com", "validationState")));
        TestSupport.idleUntil("verified row", () -> text(activity, R.id.phone_number).equals(activity.getString(R.string.settings_phone_number_verified)));

        view(activity, R.id.change_phone_number).performClick();
        change = dialog("Dialog ChangePhoneNumber");
        ((EditText) change.findViewById(R.id.new_value)).setText("");
        // Toasts are reset here so that the final assertNull proves that saving an empty number
        // shows no error.
        ShadowToast.reset();
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving an empty value clears the mobile field to "" on the backend and leaves the row
        // with empty text.
        TestSupport.idleUntil("cleared", () -> "".equals(backend("anna@example.com", "mobile")) && text(activity, R.id.phone_number).isEmpty());
        assertNull(toast());
    }

    @Test
    public void socialNetworksConnectPublishAndDisconnect() throws Exception {
        MainActivity activity = settings("boris@example.com", "boris2014");
        // Facebook's connect control turning enabled marks the network list as loaded; this
        // account starts with Vkontakte already connected, so that toggle is checked.
        TestSupport.idleUntil("networks", () -> item(activity, "Facebook").findViewById(R.id.connect).isEnabled());
        assertTrue(((Checkable) item(activity, "Vkontakte").findViewById(R.id.connect)).isChecked());

        item(activity, "Facebook").findViewById(R.id.connect).performClick();
        TestSupport.idleUntil("facebook", () -> connections("boris@example.com").contains("FACEBOOK"));
        // Publish turns enabled only once the Facebook connection is in place, so it is awaited
        // before clicking.
        TestSupport.idleUntil("publish on", () -> item(activity, "Facebook").findViewById(R.id.publish).isEnabled());
        item(activity, "Facebook").findViewById(R.id.publish).performClick();
        // The backend keeps the publish flags in a map keyed by the upper-case network name.
        TestSupport.idleUntil("post enabled", () -> AccountsTest.server.profile("boris@example.com").getAsJsonObject("socialConnectionsPostEnabled").get("FACEBOOK").getAsBoolean());

        item(activity, "Twitter").findViewById(R.id.connect).performClick();
        // Twitter connects through a web sign-in flow, which completeWebSignIn finishes before the
        // connection is awaited.
        AccountsTest.completeWebSignIn();
        TestSupport.idleUntil("twitter", () -> connections("boris@example.com").contains("TWITTER"));

        // Clicking connect on a network that is already connected disconnects it.
        item(activity, "Vkontakte").findViewById(R.id.connect).performClick();
        TestSupport.idleUntil("vkontakte off", () -> !connections("boris@example.com").contains("VKONTAKTE"));
        item(activity, "Facebook").findViewById(R.id.connect).performClick();
        TestSupport.idleUntil("facebook off", () -> !connections("boris@example.com").contains("FACEBOOK"));
    }

    @Test
    public void sortedNetworksPutTheConnectedOneFirst() {
        MainActivity activity = settings("boris@example.com", "boris2014");
        TestSupport.idleUntil("networks", () -> item(activity, "Facebook").findViewById(R.id.connect).isEnabled());
        SettingsSocialGroup group = (SettingsSocialGroup) view(activity, R.id.social_group);
        // Calls the sort directly; the expected order has the connected Vkontakte ahead of
        // Facebook and Twitter, read from each type's string form.
        group.sortSocialButtons(Profile.active());
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) order.append(((SettingsSocialItem) group.getChildAt(i)).getApi().getType()).append(' ');
        assertEquals("Vkontakte Facebook Twitter ", order.toString());
    }

    @Test
    public void validationDialogResendsTheEmail() {
        // For this account, liking a movie raises the Validate dialog; confirming it makes the
        // backend record a mail token, which the test waits for.
        MainActivity activity = AccountsTest.main();
        AccountsTest.signIn(activity, "vera@example.com", "vera2014");
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        // Opens the movie page directly by asset reference and waits until its title has loaded.
        activity.show(new VodModel().set(new AssetRef("m1", AssetType.Movie)), History.Forward);
        TestSupport.idleUntil("movie", () -> shows(activity, VodModel.class) && text(activity, R.id.name).equals("The Quiet Harbour"));
        view(activity, R.id.like).performClick();
        dialog("Dialog Validate").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("mail", () -> !AccountsTest.server.lastMailToken("vera@example.com").isEmpty());
    }

    /** Signs in, then opens Settings from the comment screen's settings link. */
    private static MainActivity settings(String login, String password) {
        MainActivity activity = AccountsTest.main();
        AccountsTest.signIn(activity, login, password);
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        // The comment screen is given an asset before it is shown, and its settings link is the
        // route by which every settings test reaches SettingsModel.
        PostCommentModel comment = new PostCommentModel();
        comment.asset = new AssetRef("m1", AssetType.Movie);
        activity.show(comment, History.Forward);
        TestSupport.idleUntil("comment screen", () -> shows(activity, PostCommentModel.class));
        view(activity, R.id.settings).performClick();
        TestSupport.idleUntil("settings", () -> shows(activity, SettingsModel.class));
        return activity;
    }

    /**
     * Opens the dialog, types into the field by id and confirms it, without waiting; callers poll
     * the backend afterwards.
     */
    private static void edit(MainActivity activity, int button, String dialog, int field, String value) {
        view(activity, button).performClick();
        AlertDialog d = dialog(dialog);
        ((EditText) d.findViewById(field)).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void changePassword(MainActivity activity, String old, String next) {
        // Clears earlier toasts so that assertToast sees only the toast from this attempt.
        ShadowToast.reset();
        view(activity, R.id.change_password).performClick();
        AlertDialog d = dialog("Dialog ChangePassword");
        ((EditText) d.findViewById(R.id.password_old)).setText(old);
        ((EditText) d.findViewById(R.id.password_new)).setText(next);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A rejected attempt leaves the dialog open; dismissing it lets the next call find a fresh
        // dialog by title.
        if (d.isShowing()) d.dismiss();
    }

    /**
     * Returns null when no row's network type matches the given name; callers dereference the
     * result at once.
     */
    private static View item(MainActivity activity, String network) {
        ViewGroup group = (ViewGroup) view(activity, R.id.social_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            SettingsSocialItem item = (SettingsSocialItem) group.getChildAt(i);
            if (item.getApi().getType().toString().equals(network)) return item;
        }
        return null;
    }

    private static String backend(String user, String field) {
        JsonObject profile = AccountsTest.server.profile(user);
        // Returns null when either the user or the field is missing, so idleUntil predicates that
        // compare a literal with equals stay false instead of throwing.
        return profile == null || !profile.has(field) ? null : profile.get(field).getAsString();
    }

    private static String birthday(String user) {
        JsonObject profile = AccountsTest.server.profile(user);
        // The stored birthDate is epoch milliseconds, converted as a UTC date, so a value at
        // midnight UTC on 1990-01-02 reads "1990-01-02".
        return profile == null || !profile.has("birthDate") ? null
            : Instant.ofEpochMilli(profile.get("birthDate").getAsLong()).atZone(ZoneOffset.UTC).toLocalDate().toString();
    }

    private static String text(MainActivity activity, int id) {
        // Casts the found view to TextView, so an id that names some other kind of view throws
        // ClassCastException.
        return ((TextView) view(activity, id)).getText().toString();
    }
}
