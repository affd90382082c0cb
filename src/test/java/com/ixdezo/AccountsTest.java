/*
 * Runs the account flows end to end under Robolectric. Each test starts MainActivity, drives its
 * screens and dialogs by view id, tag and content description, and checks the app's profile, its
 * toasts and the accounts the backend has stored. A new BackendServer per test, with the app's
 * preferences pointed at it, keeps accounts made in one test out of the next. The Twitter and
 * VKontakte servers start once per JVM. Every wait goes through TestSupport.idleUntil, which the
 * helpers call after each action whose result arrives later.
 */
package com.ixdezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.ServerInfo;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;
import com.ixdezo.fragments.ForgotPasswordModel;
import com.ixdezo.fragments.PostCommentModel;
import com.ixdezo.fragments.ProfileModel;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.SignUpModel;
import com.ixdezo.fragments.SubscriberModel;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ModelFragment;
import com.ixdezo.fragments.gallery.groups.GalleryHomeModel;
import com.ixdezo.views.MenuView;

import dev.matrix.networking.readers.JsonObjectReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.backend.BackendServer;
import stubs.social.TwitterServer;
import stubs.social.VkontakteServer;

/**
 * Accounts through MainActivity against the stand-ins: sign in, sign up with SMS, forgot password,
 * social sign-in (Facebook, Twitter, VKontakte), the first-connect dialog, the profile screen. Each
 * test gets a fresh backend (a network account signs up once per backend) and ends signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Package-visible and static, so the shared helpers, which SettingsTest also uses, read the
     * current test's backend.
     */
    static BackendServer server;
    /**
     * Kept across tests: each is started once and then reused.
     */
    private static TwitterServer twitter;
    private static VkontakteServer vkontakte;

    @Before
    public void freshBackend() throws Exception {
        server = startBackend();
    }

    @After
    public void signOut() {
        // Runs after each test, even a failing one, so the next freshBackend starts from a cleared
        // ProfileManager.
        server.stop();
        ProfileManager.self.clear();
        TestSupport.forgetTitles();
    }

    @Test
    public void signInFromTheMenu() {
        MainActivity activity = main();
        signIn(activity, "anna@example.com", "anna2014");
        // The sign-in answer arrives later; the home screen replaces the sign-in screen only once
        // it has.
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertEquals("anna@example.com", Profile.active().getUserId());
        // Menu items are found by their MenuView.Id tag. Signing in hides the Sign in item and
        // shows Profile, labelled with the account's full name.
        assertEquals(View.GONE, menuItem(activity, MenuView.Id.SignIn).getVisibility());
        assertEquals(View.VISIBLE, menuItem(activity, MenuView.Id.Profile).getVisibility());
        assertEquals("Anna Lind", ((TextView) menuItem(activity, MenuView.Id.Profile)).getText().toString());
    }

    @Test
    public void signInChecksTheFields() {
        MainActivity activity = main();
        // Each call reopens the same screen and resets the toast shadow, so each assertToast waits
        // only for that attempt's message. The attempts are an empty login, then an empty
        // password, then a wrong password.
        signIn(activity, "", "");
        assertToast(R.string.signin_view_error1);
        signIn(activity, "anna@example.com", "");
        assertToast(R.string.signin_view_error2);
        signIn(activity, "anna@example.com", "wrong2014");
        assertToast(R.string.signin_view_error3);
        assertTrue(shows(activity, SignInModel.class));
        assertFalse(Profile.active().isLoggedIn());
    }

    @Test
    public void signUpWithAPhoneNumberChecksTheSmsPin() {
        MainActivity activity = main();
        // The phone is typed without a country code. The assertion below shows the backend storing
        // it with +7 in front.
        signUp(activity, "nina@example.com", "Nina", "Berg", "nina2014", "9995550011");
        AlertDialog sms = dialog("Dialog VerifySms");
        JsonObject account = server.profile("nina@example.com");
        assertEquals("Nina", account.get("firstName").getAsString());
        assertEquals("+79995550011", account.get("mobile").getAsString());
        // The real PIN is read from the backend, and a different code is typed first: 1111 if the
        // PIN is 0000, otherwise 0000. This way the first attempt always fails.
        String pin = server.lastSmsPin("nina@example.com");
        ((EditText) sms.findViewById(R.id.edit)).setText(pin.equals("0000") ? "1111" : "0000");
        sms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong PIN shows the dialog's error view and leaves the dialog open.
        TestSupport.idleUntil("wrong pin", () -> sms.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertTrue(sms.isShowing());
        ((EditText) sms.findViewById(R.id.edit)).setText(pin);
        sms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertToast(R.string.verifySms_success);
        assertEquals("VALIDATED", server.profile("nina@example.com").get("validationState").getAsString());
        assertEquals("nina@example.com", Profile.active().getUserId());
        // After a first sign-up, the first-connect dialog opens so the user can link a social
        // network.
        assertTrue(dialog("Dialog FirstConnect").isShowing());
    }

    @Test
    public void signUpChecksTheFormInOrderThenATakenEmail() {
        MainActivity activity = main();
        // Every field starts invalid, and each later call fixes one more. The toasts therefore
        // show the checks running in the order email, first name, last name, password, phone.
        signUp(activity, "nina", "N", "B", "12", "12");
        assertToast(R.string.validator_email_error);
        signUp(activity, "nina@example.com", "N", "B", "12", "12");
        assertToast(R.string.validator_first_name_error_length);
        signUp(activity, "nina@example.com", "Nina", "B", "12", "12");
        assertToast(R.string.validator_last_name_error_length);
        signUp(activity, "nina@example.com", "Nina", "Berg", "12", "12");
        assertToast(R.string.validator_password_error_length);
        signUp(activity, "nina@example.com", "Nina", "Berg", "nina2014", "12");
        assertToast(R.string.validator_phone_number_error);
        // No failed form reached the server, so the backend holds no such account.
        assertNull(server.profile("nina@example.com"));

        // An email the backend already has, with an empty phone, passes validation and reaches the
        // server. The Sign Up dialog it causes leads, through its negative button, to sign-in with
        // the login filled in.
        signUp(activity, "anna@example.com", "Anna", "Lind", "other2014", "");
        dialog("Dialog Sign Up").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil("sign-in screen", () -> shows(activity, SignInModel.class));
        assertEquals("anna@example.com", ((EditText) view(activity, R.id.login)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetThenGoesBack() {
        MainActivity activity = main();
        openSignIn(activity);
        view(activity, R.id.forgot_password).performClick();
        TestSupport.idleUntil("forgot password", () -> shows(activity, ForgotPasswordModel.class));
        type(activity, R.id.email, "anna@example.com");
        view(activity, R.id.submit).performClick();
        TestSupport.idleUntil("back", () -> shows(activity, SignInModel.class));
        // The success text is formatted with the address, so the toast is compared with the
        // formatted string.
        assertEquals(activity.getString(R.string.forgot_password_success, "anna@example.com"), toast());
    }

    @Test
    public void forgotPasswordOfAnUnknownEmail() {
        MainActivity activity = main();
        openSignIn(activity);
        view(activity, R.id.forgot_password).performClick();
        TestSupport.idleUntil("forgot password", () -> shows(activity, ForgotPasswordModel.class));
        type(activity, R.id.email, "nobody");
        view(activity, R.id.submit).performClick();
        assertToast(R.string.validator_email_error);
        type(activity, R.id.email, "nobody@example.com");
        view(activity, R.id.submit).performClick();
        assertToast(R.string.forgot_password_email_unknown);
        // An unknown address clears the field, and the forgot-password screen stays on top.
        assertEquals("", ((EditText) view(activity, R.id.email)).getText().toString());
        assertTrue(shows(activity, ForgotPasswordModel.class));
    }

    @Test
    public void facebookSignUpAsksForThePassword() {
        MainActivity activity = main();
        openSignIn(activity);
        // Unlike Twitter and VKontakte, no web page has to be completed before the dialog appears.
        socialButton(activity, "Facebook");
        // 319: Facebook gives the e-mail; the dialog offers a generated password
        AlertDialog ask = dialog("Dialog SocialSignUp");
        assertEquals("Hello, Sam Parker!", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        assertEquals("sam.parker@facebook.example", ((EditText) ask.findViewById(R.id.email)).getText().toString());
        ((EditText) ask.findViewById(R.id.password)).setText("sam");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A password that is too short shows its error inside the dialog, not as a toast.
        assertEquals(text(R.string.validator_password_error_length), ((TextView) ask.findViewById(R.id.password_error)).getText().toString());
        ((EditText) ask.findViewById(R.id.password)).setText("sam2014");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertEquals("sam.parker@facebook.example", Profile.active().getUserId());
        // connections() gives the socialConnections JSON as text, for example ["FACEBOOK"], so
        // contains matches the network's upper-cased name.
        assertTrue(connections("sam.parker@facebook.example").contains("FACEBOOK"));
    }

    @Test
    public void twitterSignUpAsksForTheEmail() throws Exception {
        MainActivity activity = main();
        openSignIn(activity);
        socialButton(activity, "Twitter");
        // completeWebSignIn feeds the sign-in page's redirect to the app's web client, which
        // carries the network's answer into the app.
        completeWebSignIn();
        // 316: Twitter gives no e-mail
        AlertDialog ask = dialog("Dialog SocialSignUp");
        assertEquals("Hello, Tess Walker!", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        ((EditText) ask.findViewById(R.id.email)).setText("tess@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertEquals("tess@example.com", Profile.active().getUserId());
        assertTrue(connections("tess@example.com").contains("TWITTER"));
    }

    @Test
    public void vkontakteSignInFindsTheAccountItSignedUp() throws Exception {
        MainActivity activity = main();
        openSignIn(activity);
        socialButton(activity, "Vkontakte");
        completeWebSignIn();
        AlertDialog ask = dialog("Dialog SocialSignUp");
        ((EditText) ask.findViewById(R.id.email)).setText("ivan@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertTrue(connections("ivan@example.com").contains("VKONTAKTE"));

        // signed out, the same VKontakte account signs in with no questions
        SignInApi.start(Credentials.anonymous, result -> { });
        // An anonymous sign-in replaces the profile, which then counts as signed out.
        TestSupport.idleUntil("signed out", () -> !Profile.active().isLoggedIn());
        openSignIn(activity);
        socialButton(activity, "Vkontakte");
        completeWebSignIn();
        // The second VKontakte sign-in finds the stored connection, so no SocialSignUp dialog
        // appears and the home screen follows directly.
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        assertEquals("ivan@example.com", Profile.active().getUserId());
    }

    @Test
    public void noActiveNetworkHidesTheSocialButtons() {
        MainActivity activity = main();
        openSignIn(activity);
        assertEquals(View.VISIBLE, view(activity, R.id.socials).getVisibility());
        // the configuration marks every network inactive (and active again at the end)
        SocialConnection[] networks = {SocialConnection.Facebook, SocialConnection.Twitter, SocialConnection.Vkontakte};
        for (SocialConnection network : networks) Configuration.self.getSocialNetworks().get(network).set(JsonObjectReader.from("{\"active\":false}"));
        // Going to forgot password and back builds the sign-in view again, and the rebuilt view
        // reflects the changed configuration.
        view(activity, R.id.forgot_password).performClick();
        TestSupport.idleUntil("forgot password", () -> shows(activity, ForgotPasswordModel.class));
        activity.onBackPressed();
        TestSupport.idleUntil("sign-in screen", () -> shows(activity, SignInModel.class));
        assertEquals(View.GONE, view(activity, R.id.socials).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.separator).getVisibility());
        for (SocialConnection network : networks) Configuration.self.getSocialNetworks().get(network).set(JsonObjectReader.from("{}"));
    }

    @Test
    public void firstConnectDialogConnectsANetwork() {
        MainActivity activity = main();
        signIn(activity, "vera@example.com", "vera2014");
        AlertDialog connect = dialog("Dialog FirstConnect");
        assertEquals("Vera Holm", Profile.active().getName());
        // The connect buttons are found by content description inside the dialog's decor view.
        findByDescription(connect.getWindow().getDecorView(), "Connect Facebook").performClick();
        // The dialog closes once the connection has been made.
        TestSupport.idleUntil("connected", () -> !connect.isShowing());
        assertTrue(connections("vera@example.com").contains("FACEBOOK"));
    }

    @Test
    public void profileShowsActivityAndFriends() {
        MainActivity activity = main();
        signIn(activity, "anna@example.com", "anna2014");
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        menuItem(activity, MenuView.Id.Profile).performClick();
        TestSupport.idleUntil("profile", () -> shows(activity, ProfileModel.class));
        assertEquals("Anna Lind", ((TextView) view(activity, R.id.name)).getText().toString());
        assertEquals("anna@example.com", ((TextView) view(activity, R.id.user_id)).getText().toString());
        View list = view(activity, R.id.list);
        // ProfileModel's fields are read directly. The test waits for myActivityPagesLoaded to
        // reach -1 before checking that myActivity holds entries.
        TestSupport.idleUntil("my activity", () -> ((ProfileModel) model(activity)).myActivityPagesLoaded == -1);
        assertTrue(((ProfileModel) model(activity)).myActivity.size() > 0);

        view(activity, R.id.friends_activity).performClick();
        TestSupport.idleUntil("friends", () -> ((ProfileModel) model(activity)).friendsActivityPagesLoaded == -1);
        assertEquals("Boris", ((ProfileModel) model(activity)).friendsActivity.get(0).getFirstName());
        // Rows are bound after the data arrives, so the row is waited for separately from the
        // model. The click then goes to the row's parent, which opens the friend's SubscriberModel
        // screen.
        TestSupport.idleUntil("friend rows", () -> findByText(list, "Boris Orlov") != null);
        ((View) findByText(list, "Boris Orlov").getParent()).performClick();
        TestSupport.idleUntil("friend's timeline", () -> shows(activity, SubscriberModel.class));
    }

    @Test
    public void aSecondSignInIsPrefilledAndKeptForTheNextStart() {
        MainActivity activity = main();
        signIn(activity, "anna@example.com", "anna2014");
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        // the session ends (the app signs in anonymously), then Anna signs in again
        SignInApi.start(Credentials.anonymous, result -> { });
        TestSupport.idleUntil("anonymous", () -> !Profile.active().isLoggedIn());
        openSignIn(activity);
        assertEquals("anna@example.com", ((EditText) view(activity, R.id.login)).getText().toString());
        signIn(activity, "anna@example.com", "anna2014");
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        // The session id is kept, then ProfileManager's private load is called by reflection to
        // read the stored profile. Getting the same id back shows the signed-in session was saved.
        String session = Profile.active().getSession().getJSessionId();
        ReflectionHelpers.callInstanceMethod(ProfileManager.self, "load");
        assertEquals(session, Profile.active().getSession().getJSessionId());
    }

    @Test
    public void aScreenThatNeedsSignInShowsAfterSwitchingBetweenTheForms() {
        MainActivity activity = main();
        PostCommentModel comment = new PostCommentModel();
        // PostCommentModel needs sign-in, so show() opens the Sign In dialog instead of the
        // screen.
        comment.asset = new AssetRef("m1", AssetType.Movie);
        activity.show(comment, History.Forward);
        dialog("Dialog Sign In").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil("sign-in screen", () -> shows(activity, SignInModel.class));
        view(activity, R.id.sign_up).performClick();
        TestSupport.idleUntil("sign-up screen", () -> shows(activity, SignUpModel.class));
        view(activity, R.id.sign_in).performClick();
        TestSupport.idleUntil("sign-in screen again", () -> shows(activity, SignInModel.class));
        signIn(activity, "anna@example.com", "anna2014");
        // After the forms were switched twice, the pending comment screen still opens once sign-in
        // succeeds.
        TestSupport.idleUntil("the comment screen", () -> shows(activity, PostCommentModel.class));
    }

    // ---- shared with SettingsTest ----

    /** A fresh backend stand-in, the app pointed at it and signed in anonymously as after the splash; the social stand-ins. */
    static BackendServer startBackend() throws Exception {
        // The social stand-ins sit on the ports the app's settings name; while another run holds them, its own serve.
        if (twitter == null) twitter = TwitterServer.start(TwitterServer.DEFAULT_PORT);
        if (vkontakte == null) vkontakte = VkontakteServer.start(VkontakteServer.DEFAULT_PORT);
        // Started with 0 as the port, unlike the social servers' fixed ports. The app is pointed
        // at whatever url() reports.
        BackendServer backend = BackendServer.start(0);
        ServerInfo info = new ServerInfo();
        info.setServer(backend.url());
        info.setServiceProviderId(backend.spId());
        // setServerInfo is private, so reflection is used to replace the app's server settings for
        // this test.
        ReflectionHelpers.callInstanceMethod(Preferences.self, "setServerInfo", ClassParameter.from(ServerInfo.class, info));
        AtomicBoolean done = new AtomicBoolean();
        // The callback only flags completion; the wait ends on the flag whatever the result.
        SignInApi.start(Credentials.anonymous, result -> done.set(true));
        TestSupport.idleUntil("anonymous sign-in", done::get);
        return backend;
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume before the wait for the home
        // screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil("home", () -> shows(activity, GalleryHomeModel.class));
        return activity;
    }

    static void openSignIn(MainActivity activity) {
        // Opens sign-in from the menu only when another screen is on top, so repeated calls fill
        // the same screen.
        if (!shows(activity, SignInModel.class)) menuItem(activity, MenuView.Id.SignIn).performClick();
        TestSupport.idleUntil("sign-in screen", () -> shows(activity, SignInModel.class));
    }

    /** Fills the sign-in screen (opened from the menu's Sign in item) and submits it. */
    static void signIn(MainActivity activity, String login, String password) {
        openSignIn(activity);
        type(activity, R.id.login, login);
        type(activity, R.id.password, password);
        // Resetting just before submit means assertToast sees only the answer to this submit.
        ShadowToast.reset();
        view(activity, R.id.submit).performClick();
    }

    /** Fills the sign-up screen (the sign-in screen's link) and submits it. */
    static void signUp(MainActivity activity, String email, String first, String last, String password, String phone) {
        openSignIn(activity);
        // From the sign-in screen, the sign_up link switches to the other form.
        if (!shows(activity, SignUpModel.class)) view(activity, R.id.sign_up).performClick();
        TestSupport.idleUntil("sign-up screen", () -> shows(activity, SignUpModel.class));
        type(activity, R.id.email, email);
        type(activity, R.id.first_name, first);
        type(activity, R.id.last_name, last);
        type(activity, R.id.password, password);
        type(activity, R.id.phone_number, phone);
        ShadowToast.reset();
        view(activity, R.id.submit).performClick();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    static Object model(MainActivity activity) {
        // The cast fails if the container holds a fragment of another kind.
        return ((ModelFragment<?>) screen(activity)).getModel();
    }

    /** Whether the top screen, with its view, is the given model's. */
    static boolean shows(MainActivity activity, Class<?> model) {
        Fragment screen = screen(activity);
        // Requiring a view makes waits end only once the screen's view exists, so view() can then
        // find its widgets.
        return screen instanceof ModelFragment && model.isInstance(model(activity)) && screen.getView() != null;
    }

    static View menuItem(MainActivity activity, MenuView.Id id) {
        return activity.findViewById(R.id.menu).findViewWithTag(id);
    }

    static View view(MainActivity activity, int id) {
        // Searches only the top screen's view, so the same id in the menu or in a dialog does not
        // match.
        return screen(activity).getView().findViewById(id);
    }

    static void type(MainActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    static View findByDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Returns the first match in tree order, or null when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    static View findByText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps a social network's button on the sign-in screen. */
    static void socialButton(MainActivity activity, String network) {
        ((ViewGroup) findByDescription(view(activity, R.id.socials), "Social " + network)).getChildAt(0).performClick();
    }

    /** The showing dialog the app named so (dialogs.Dialog names its window), once it shows. */
    static AlertDialog dialog(String name) {
        // Waits first, because dialogs appear only after a reply arrives.
        TestSupport.idleUntil(name, () -> find(name) != null);
        return (AlertDialog) find(name);
    }

    static Dialog find(String name) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ShadowDialog also lists dismissed dialogs, so only a showing one whose decor view
            // has this content description matches.
            if (d.isShowing() && name.equals(d.getWindow().getDecorView().getContentDescription())) return d;
        }
        return null;
    }

    /** Completes the web sign-in the dialog loaded, as the page does: it hands the dialog the stand-in's redirect. */
    static void completeWebSignIn() throws Exception {
        TestSupport.idleUntil("sign-in page", () -> webView() != null);
        WebView web = webView();
        // The WebView shadow only records the URL. The test fetches that URL itself, without
        // following redirects, to read the 302's Location header.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Passing Location to the installed WebViewClient's onPageStarted acts as if the page had
        // navigated there.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
    }

    private static WebView webView() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A WebDialog's WebView is the first child of android.R.id.content.
            View content = d.isShowing() ? ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) : null;
            if (content instanceof WebView) return (WebView) content;
        }
        return null;
    }

    static String connections(String user) {
        return server.profile(user).get("socialConnections").toString();
    }

    static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void assertToast(int id) {
        // Waits until the latest toast carries the expected text, so an earlier toast is never
        // taken for it.
        TestSupport.idleUntil(text(id), () -> text(id).equals(toast()));
    }
}
