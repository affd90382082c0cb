/*
 * Checks rules the API layer depends on: enum and JSON parsing, status mapping, server URLs,
 * session persistence, object pooling, equality and callback dispatch. Several tests use a
 * com.sun.net.httpserver server on a free loopback port, created and stopped for every test. Its
 * single handler records each request's query and Cookie header in mSeen, keyed by path, and
 * answers by path: the login sets a JSESSIONID cookie and returns a profile, a few paths return
 * fixed error codes, and all others get 200 with an empty JSON object. Tests send through the
 * app's request classes, wait with TestSupport.idleUntil, then check both the parsed result and
 * what mSeen shows was sent.
 */
package com.ixdezo.api.ixdeZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdezo.TestSupport;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.AdProvider;
import com.ixdezo.api.ixdeZo.types.Ads;
import com.ixdezo.api.ixdeZo.types.Image;
import com.ixdezo.api.ixdeZo.types.ImageSize;
import com.ixdezo.api.ixdeZo.types.ImageSizes;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.ServerInfo;
import com.ixdezo.api.ixdeZo.types.SocialNetwork;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.AspectRatio;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;
import com.ixdezo.api.support.CsvWriter;
import com.sun.net.httpserver.HttpServer;

import dev.matrix.networking.NetworkStrategies;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.networking.strategies.RetriesNetworkStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the API layer's jobs rest on, through the app's own request classes against a small
 * HTTP server of the test's own on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {
    /**
     * A new server per test, so mSeen and the port never carry over between tests.
     */
    private HttpServer mServer;
    /**
     * The value is the raw query and the Cookie header joined by a space. Java writes an absent
     * part as "null", giving for example "null null". A later request to the same path overwrites
     * the entry. The map is concurrent because the handler writes on the server's thread while the
     * test reads on its own.
     */
    private final Map<String, String> mSeen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 asks for the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // The prefix is removed only where present. A path outside it, such as /vast.xml,
            // keeps its leading slash, and so does its mSeen key.
            String path = exchange.getRequestURI().getPath().replace("/ixdezo-stb-ws/", "");
            // Recorded before the response is written, so a test that sees its response can also
            // see the entry.
            mSeen.put(path, exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            int code = 200;
            String body = "{}";
            switch (path) {
                case "authentication/login":
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s42; Path=/");
                    body = "{\"id\":\"7\",\"userId\":\"ann@example.com\",\"firstName\":\"Ann\"}";
                    break;
                case "sp":
                    body = "{\"id\":\"1\"}";
                    break;
                case "forbidden":
                    code = 403;
                    body = "{\"error\":\"sign in first\"}";
                    break;
                case "taken":
                    code = 409;
                    body = "{\"code\":310,\"error\":\"e-mail exists\"}";
                    break;
                case "broken":
                    code = 500;
                    body = "oops";
                    break;
                case "empty":
                    code = 204;
                    body = "";
                    break;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange there is no body, which the 204 case needs;
            // writing the empty array afterwards sends nothing.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        ServerInfo info = new ServerInfo();
        info.setServer("http://127.0.0.1:" + mServer.getAddress().getPort());
        info.setServiceProviderId("1");
        // Called directly because this test shares the package with Preferences.
        Preferences.self.setServerInfo(info);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void enumsAreReadFromJsonCaseInsensitivelyAndFallBack() throws Exception {
        Image image = new Image();
        // The type is read from a nested object's value field, and lowercase poster still maps to
        // Poster.
        image.set(JsonObjectReader.from("{\"url\":\"u\",\"type\":{\"value\":\"poster\"}}"));
        assertEquals(ImageType.Poster, image.getType());
        // a missing or unknown value keeps the current type
        image.set(JsonObjectReader.from("{\"url\":\"u\"}"));
        assertEquals(ImageType.Poster, image.getType());
        image.set(JsonObjectReader.from("{\"url\":\"u\",\"type\":{\"value\":\"HOLOGRAM\"}}"));
        assertEquals(ImageType.Poster, image.getType());

        // ApiEnum.from ignores case, and both an empty string and null give back the supplied
        // default.
        assertEquals(AssetType.TvEpisode, ApiEnum.from("TVEPISODE", AssetType.Unknown));
        assertEquals(AssetType.Unknown, ApiEnum.from("", AssetType.Unknown));
        assertEquals(AssetType.Unknown, ApiEnum.from(null, AssetType.Unknown));
        // the social network keys are also looked up case-sensitively by this name
        assertEquals("VKONTAKTE", SocialConnection.Vkontakte.nameByApi());
    }

    @Test
    public void responsesMapToStatuses() throws Exception {
        // A 204 with no body still counts as Ok.
        assertEquals(Status.Ok, resultOf("empty").status);
        Result forbidden = resultOf("forbidden");
        // The 403 maps to InsufficientPermissions, and the error text is taken from the body's
        // error field.
        assertEquals(Status.InsufficientPermissions, forbidden.status);
        assertEquals("sign in first", forbidden.error);
        Result taken = resultOf("taken");
        // The 409 with a code field gives SubscriberEmailAlreadyExists, again with the error field
        // as text.
        assertEquals(Status.SubscriberEmailAlreadyExists, taken.status);
        assertEquals("e-mail exists", taken.error);
        // A 500 whose body is not JSON gives Unknown rather than a parse failure.
        assertEquals(Status.Unknown, resultOf("broken").status);
    }

    @Test
    public void serverUrlGetsExactlyOneSuffix() {
        ServerInfo info = new ServerInfo();
        // The server url and service provider id are read from the wildfire_url and sp_id keys.
        info.set(JsonObjectReader.from("{\"wildfire_url\":\"http://h:1\",\"sp_id\":\"5\"}"));
        assertTrue(info.isValid());
        assertEquals("http://h:1/ixdezo-stb-ws/", info.getServerWithSuffix());
        // A trailing slash on the server is not doubled when the suffix is added.
        info.setServer("http://h:1/");
        assertEquals("http://h:1/ixdezo-stb-ws/", info.getServerWithSuffix());
        // An empty server gives an empty suffixed url and makes the info invalid.
        info.setServer("");
        assertEquals("", info.getServerWithSuffix());
        assertFalse(info.isValid());
    }

    @Test
    public void profileTypeFollowsTheAnonymousLogin() {
        // A profile that was never set has type Null.
        Profile profile = new Profile(new Session());
        assertEquals(Profile.Type.Null, profile.getType());
        profile.set(JsonObjectReader.from("{\"id\":\"1\",\"userId\":\"" + Credentials.anonymous.login() + "\"}"));
        assertEquals(Profile.Type.Anonymous, profile.getType());
        // The upper-cased anonymous login counts as a logged-in user, so Anonymous requires an
        // exact, case-sensitive match.
        profile.set(JsonObjectReader.from("{\"id\":\"1\",\"userId\":\"" + Credentials.anonymous.login().toUpperCase() + "\"}"));
        assertEquals(Profile.Type.LoggedIn, profile.getType());
    }

    @Test
    public void signedInSessionAndQueryOutliveSaveAndLoad() throws Exception {
        AtomicReference<Result> signIn = new AtomicReference<>();
        // The login reply sets JSESSIONID=s42, which the session must keep and later send back.
        SignInApi.start(new InternalCredentials("ann@example.com", "secret"), signIn::set);
        TestSupport.idleUntil("sign-in", () -> signIn.get() != null);
        assertEquals(Status.Ok, signIn.get().status);
        Profile before = ProfileManager.self.getActive();
        assertTrue(before.isLoggedIn());

        // the app's next start reads the profiles back from the preferences
        Method load = ProfileManager.class.getDeclaredMethod("load");
        // setAccessible is needed because load is not public.
        load.setAccessible(true);
        load.invoke(ProfileManager.self);
        Profile after = ProfileManager.self.getActive();
        // A new instance shows the active profile was rebuilt from stored preferences, not taken
        // from memory.
        assertNotSame(before, after);
        assertEquals("7", after.getId());

        // The request uses the reloaded profile's session, so the cookie it sends must have
        // survived the save and load. The space is encoded as %20, the int 1 becomes "1", and
        // parameters keep the order they were added.
        resultOf(new VMGetRequest(after.getSession(), RequestType.Unknown, "echo").query("q", "a b").query("n", 1));
        assertEquals("q=a%20b&n=1 JSESSIONID=s42", mSeen.get("echo"));
    }

    @Test
    public void aStringArrayMissingOrOfAnotherTypeGivesTheDefault() {
        JsonObjectReader reader = JsonObjectReader.from("{\"a\":[\"x\"],\"s\":\"y\"}");
        assertEquals(List.of("x"), reader.getStringArray("a", List.of("d")));
        // A string where an array is expected returns the default, just as a missing key does.
        assertEquals(List.of("d"), reader.getStringArray("s", List.of("d")));
        assertEquals(List.of("d"), reader.getStringArray("missing", List.of("d")));
        // without a default, as a profile's social connections are read
        assertTrue(reader.getStringArray("missing").isEmpty());
    }

    @Test
    public void strategiesWorkAfterSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            // An empty NetworkStrategies is serialized, then add and iterator are called only on
            // the deserialized copy. Anything they need must therefore be restored by
            // deserialization, not only by the constructor.
            output.writeObject(new NetworkStrategies());
        }
        NetworkStrategies strategies = (NetworkStrategies) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        strategies.add(new RetriesNetworkStrategy());
        assertTrue(strategies.iterator().next() instanceof RetriesNetworkStrategy);
    }

    @Test
    public void aTitleObtainedAgainBeforeItsReclaimedReferenceIsQueuedStaysPooled() {
        Asset first = Asset.pool.obtain("m-reclaimed", AssetType.Movie);
        // The pool's mObjects map holds a Reference per id, read by reflection so the test can
        // clear it as the collector would.
        Reference<?> reference = (Reference<?>) ReflectionHelpers.<Map<String, ?>>getField(Asset.pool, "mObjects").get("m-reclaimed");
        // the collector clears the reference, which reaches the queue only later
        reference.clear();
        // With the reference cleared but not yet queued, obtain cannot return the first asset and
        // creates a new one.
        Asset second = Asset.pool.obtain("m-reclaimed", AssetType.Movie);
        assertNotSame(first, second);
        // Queuing the stale reference afterwards must not evict the newer entry, so the third
        // obtain still returns the second asset.
        reference.enqueue();
        assertSame(second, Asset.pool.obtain("m-reclaimed", AssetType.Movie));
    }

    @Test
    public void theAdProviderIsAskedWithoutTheSession() throws Exception {
        AtomicReference<Result> signIn = new AtomicReference<>();
        SignInApi.start(new InternalCredentials("ann@example.com", "secret"), signIn::set);
        TestSupport.idleUntil("sign-in", () -> signIn.get() != null);
        AdProvider provider = new AdProvider();
        // The ad provider url points at this server outside the web-service prefix, so mSeen
        // records it under /vast.xml.
        provider.set(JsonObjectReader.from("{\"adProviderUrl\":\"http://127.0.0.1:" + mServer.getAddress().getPort() + "/vast.xml\"}"));
        AtomicReference<ResultT<Ads>> ads = new AtomicReference<>();
        // fetch calls both the provider url and the backend's ads/provider/response path, as the
        // two mSeen entries checked below show.
        provider.fetch(ads::set);
        TestSupport.idleUntil("the ads", () -> ads.get() != null);
        // the third party gets no cookie; our backend still gets the user's session
        assertEquals("null null", mSeen.get("/vast.xml"));
        assertEquals("null JSESSIONID=s42", mSeen.get("ads/provider/response"));
    }

    @Test
    public void aThreeToOneImageIsThreeToOne() {
        // Asking for 300 by 100 at Aspect_3_1 must give a size whose width divided by height is 3,
        // within 0.01.
        ImageSize medium = ImageSizes.self.select(AspectRatio.Aspect_3_1, 300, 100);
        assertEquals(3f, (float) medium.getWidth() / medium.getHeight(), 0.01f);
    }

    @Test
    public void anUnchangedPhoneKeepsTheProfileValidated() {
        Profile profile = new Profile(new Session());
        profile.set(JsonObjectReader.from("{\"id\":\"1\",\"userId\":\"ann@example.com\",\"mobile\":\"79990000001\",\"validationState\":\"VALIDATED\"}"));
        AtomicReference<Result> changed = new AtomicReference<>();
        // The phone number equals the stored mobile and only the first name changes. The server
        // answers this path with 200 and {} by default, and the profile stays validated.
        profile.changeInfo().setFirstName("Annie").setPhoneNumber("79990000001").change(changed::set);
        TestSupport.idleUntil("the change", () -> changed.get() != null);
        assertEquals(Status.Ok, changed.get().status);
        assertTrue(profile.isValidated());
    }

    @Test
    public void socialNetworksOfOneTypeAreOneKey() {
        // Equality uses only the type; the differing clientId is ignored, so a HashSet keeps a
        // single entry.
        SocialNetwork first = new SocialNetwork(), second = new SocialNetwork();
        first.set(JsonObjectReader.from("{\"type\":\"FACEBOOK\",\"clientId\":\"1\"}"));
        second.set(JsonObjectReader.from("{\"type\":\"FACEBOOK\",\"clientId\":\"2\"}"));
        assertEquals(first, second);
        assertEquals(1, new HashSet<>(List.of(first, second)).size());
    }

    @Test
    public void aProfileCallbackMayRemoveItselfWhenCalled() {
        List<Profile> told = new ArrayList<>();
        // A one-element array lets the lambda refer to itself, which a local variable could not.
        ProfileManager.Callback[] once = new ProfileManager.Callback[1];
        // It removes itself only after the other callback has been told, so removal happens during
        // dispatch. The assert then checks that the other callback is not skipped.
        once[0] = profile -> {
            if (!told.isEmpty()) ProfileManager.self.removeCallback(once[0]);
        };
        ProfileManager.Callback other = told::add;
        ProfileManager.self.addCallback(once[0]);
        ProfileManager.self.addCallback(other);
        try {
            ProfileManager.self.triggerCallback();
            // Callbacks are delivered through the main looper and run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, told.size());
        } finally {
            // ProfileManager.self is process-wide, so without this the callback would keep being
            // called in later tests.
            ProfileManager.self.removeCallback(other);
        }
    }

    @Test
    public void aNullCsvFieldStillEndsItsRow() throws Exception {
        // Written to the app's private files, where openFileInput reads it back below.
        CsvWriter writer = new CsvWriter(RuntimeEnvironment.getApplication(), "rows.csv");
        // Each field is quoted and comma-separated. A null is written as an empty quoted field,
        // and the row still ends with a newline, so the next row starts on its own line.
        writer.write("a", null);
        writer.write("b");
        writer.close();
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("rows.csv")) {
            assertEquals("\"a\",\"\"\n\"b\"\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private Result resultOf(String path) throws Exception {
        // No session is passed, unlike the VMGetRequest built in the save-and-load test.
        return resultOf(new VMGetRequest(RequestType.Unknown, path));
    }

    private Result resultOf(Request request) throws Exception {
        AtomicReference<Response> response = new AtomicReference<>();
        // send delivers the Response asynchronously; new Result then maps its HTTP code and body
        // to a status and error text.
        request.send(response::set);
        // a strategy (re-login on 403) may finish its work through the main looper
        TestSupport.idleUntil(request.url(), () -> response.get() != null);
        return new Result(response.get());
    }
}
