/*
 * Start-up tests against the local server: the preloaded lists are compared with what the server
 * answers, field for field and in any order, and device registration is checked offline, on
 * reconnect, on a deferred token update and for a device the server has forgotten. The Gson
 * instance parses server answers with the same date and interval deserializers the app's network
 * code uses, so both sides serialise alike. setUp resets the process-wide TokenManager, and
 * tearDown repeats it and restores api.host, which the first test points at a closed port. The
 * signIn, sent and storedIndices helpers feed assertSame, which compares sorted JSON strings.
 */
package ru.lorrolix.eyoilandgas.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import hirondelle.date4j.DateTime;
import nl.littlerobots.cupboard.tools.sqlcipher.SQLCipherCupboardDatabase;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.lorrolix.eyoilandgas.AppTestBase;
import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.EventsRepository;
import ru.lorrolix.eyoilandgas.data.repository.FeedbackThemesRepository;
import ru.lorrolix.eyoilandgas.network.DateTimeDeserializer;
import ru.lorrolix.eyoilandgas.network.RestClient;
import ru.lorrolix.eyoilandgas.network.UpdateTokenService;
import ru.lorrolix.eyoilandgas.network.UpdateIntervalDeserializer;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start, against the local server: for a signed-in user SplashActivity preloads every
 * list into the database, where it reads back as the server sent it. A device the server no longer
 * knows is signed out and registered again. A second start with the server out of reach shows the
 * stored lists; a start with no connection registers the device when the connection returns.
 */
public class PreloadAndDeviceTest extends AppTestBase {

    /**
     * Gson drops null fields by default, which the index comparison below relies on.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
            .registerTypeAdapter(UpdateInterval.class, new UpdateIntervalDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            .create();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // TokenManager is one per process; each test starts, and leaves, a fresh install.
        TokenManager.getInstance().setToken("");
        TokenManager.getInstance().deleteSession();
    }

    @After
    public void tearDown() {
        // Reusing setUp leaves no token or session for the next test, and api.host is put back on
        // the local server.
        setUp();
        System.setProperty("api.host", server.url());
    }

    @Test
    public void startOfASignedInUserStoresEveryListAsTheServerSentItAndAnOfflineStartShowsIt() throws Exception {
        launchApp();
        // The first launch only registers the device and gets a token; the lists are preloaded on
        // the next launch, once signed in.
        assertTrue(runUntil(() -> !TokenManager.getInstance().getToken().isEmpty(), 15000));
        signIn("user@example.com", "secret123");

        launchApp();
        // Waits until every list, the branch indices and the feedback themes have at least one
        // stored row, or 15 s have passed.
        assertTrue(runUntil(() -> !DatabaseManager.getInFocusArticlesFromDB(context).isEmpty()
                && !DatabaseManager.getPublicationCategoriesFromDB(context).isEmpty()
                && !DatabaseManager.getPublicationsFromDB(context, 0).isEmpty()
                && !DatabaseManager.getEventsFromDB(context).isEmpty()
                && !DatabaseManager.getPollsFromDB(context).isEmpty()
                && !storedIndices().isEmpty()
                && !FeedbackThemesRepository.getInstance().getDataFromDb().isEmpty(), 15000));

        // sent fetches the list again from the server with the same token and session, so both
        // sides should hold the same items.
        assertSame(sent("/v2/api/focus", "focus", InFocusArticle[].class), DatabaseManager.getInFocusArticlesFromDB(context));
        assertSame(sent("/v2/api/publicationcategory", "publicationcategory", PublicationCategory[].class),
                DatabaseManager.getPublicationCategoriesFromDB(context));
        assertSame(sent("/v2/api/publications", "publications", Publication[].class), DatabaseManager.getPublicationsFromDB(context, 0));
        assertSame(sent("/v2/api/events", "events", Event[].class), DatabaseManager.getEventsFromDB(context));
        assertSame(sent("/v2/api/polls", "polls", Poll[].class), DatabaseManager.getPollsFromDB(context));
        assertSame(sent("/v2/feedback/themes", "themes", FeedbackTheme[].class), FeedbackThemesRepository.getInstance().getDataFromDb());
        List<BranchIndex> indices = sent("/v2/branch-indexes/list", "indexes", BranchIndex[].class);
        for (BranchIndex index : indices) {
            // The unit is stored as its two flat columns.
            index.unit_title = index.unit.title;
            index.unit_id = index.unit.id;
            // With unit null, Gson leaves it out, so a server item and its stored row serialise to
            // the same JSON.
            index.unit = null;
        }
        assertSame(indices, storedIndices());

        // Second start with the server out of reach: the list screen shows what was stored.
        int port;
        // Port 0 picks a free port; closing the socket at once leaves nothing listening there, so
        // the app's calls are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("api.host", "http://127.0.0.1:" + port);
        // Drops activities queued by the earlier launches so that follow sees only those of this
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity main = follow(launchApp(), 20000);
        assertEquals(MainActivity.class, main.getClass());
        // sent still reads the local server, since only the app's api.host was moved.
        List<InFocusArticle> focus = sent("/v2/api/focus", "focus", InFocusArticle[].class);
        assertSame(focus, DatabaseManager.getInFocusArticlesFromDB(context));
        // The focus list on screen has as many rows as the server sent, all read from the
        // database.
        assertEquals(focus.size(), ((RecyclerView) main.findViewById(R.id.listRecyclerView)).getAdapter().getItemCount());
        assertEquals(indices.size(), storedIndices().size());
    }

    @Test
    public void aStartWithNoConnectionRegistersTheDeviceWhenTheConnectionReturns() {
        int devices = server.devices().size();
        setConnected(false);
        follow(launchApp(), 5000);
        // Offline, no device was registered.
        assertEquals(devices, server.devices().size());

        // The system announces the returning connection to the receiver the application registered.
        setConnected(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The new token is kept in UserPreferences once the server registers the device.
        assertTrue(runUntil(() -> !UserPreferences.getToken(context).isEmpty(), 15000));
        assertEquals(devices + 1, server.devices().size());
        assertEquals(server.devices().get(devices).get("token"), UserPreferences.getToken(context));
    }

    @Test
    public void aDeferredTokenUpdateKeepsItsServiceRunningUntilTheServerHasIt() {
        launchApp();
        assertTrue(runUntil(() -> !TokenManager.getInstance().getToken().isEmpty(), 15000));
        // Flags the token update as still owed, so the next launch starts UpdateTokenService.
        StateUtils.saveNeedSendRequesUpdateToken(context, true);
        setConnected(false);
        launchApp();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateTokenService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1; the service is driven by hand with the intent the app asked to
        // start.
        ServiceController<UpdateTokenService> service = Robolectric.buildService(UpdateTokenService.class, intent).create().startCommand(0, 1);

        // Offline, the first retry comes after 2 s; the service runs on meanwhile.
        runUntil(() -> false, 1000);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        setConnected(true);
        // Once online, the retry reaches the server and the service stops itself, clearing the
        // flag.
        assertTrue(runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 15000));
        assertFalse(StateUtils.getNeedSendRequestUpdateToken(context));
    }

    @Test
    public void aDeviceTheServerNoLongerKnowsIsSignedOutAndRegisteredAgain() throws Exception {
        // A token the server has no device for, with a session and the authorised flag, as a
        // signed-in install would have.
        TokenManager.getInstance().setToken("forgotten");
        TokenManager.getInstance().setSession("s1", "1234");
        UserPreferences.setIsAuthorized(context, true);
        final boolean[] failed = new boolean[1];

        EventsRepository.getInstance().getData(1, new BaseDataSource.LoadCallback<Event>() {
            @Override
            public void onLoaded(List<Event> data) {
            }

            @Override
            public void onDataNotAvailable() {
                failed[0] = true;
            }
        });
        // Done once the request failed and a new, non-empty token replaced "forgotten".
        assertTrue(runUntil(() -> failed[0] && !UserPreferences.getToken(context).isEmpty()
                && !"forgotten".equals(UserPreferences.getToken(context)), 15000));

        assertFalse(UserPreferences.isAuthorized(context));
        assertFalse(UserPreferences.isSessionExists(context));
        assertNull(TokenManager.getInstance().getSession());
        // The new token belongs to a device the server now knows.
        assertNotNull(serverDevice(TokenManager.getInstance().getToken()));
    }

    /** Logs in through the app's API and unlocks the session as the PIN screen does. */
    private void signIn(String email, String password) throws Exception {
        // A one-element array holds the result, as the callback cannot assign a local variable.
        final Auth[] auth = new Auth[1];
        String token = TokenManager.getInstance().getToken();
        new RestClient("").getApiService().authorise(token, token, email, password, new Callback<Auth>() {
            @Override
            public void success(Auth result, Response response) {
                auth[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // Asserted, as a null result would fail below with a less clear error.
        assertTrue(runUntil(() -> auth[0] != null, 15000));
        TokenManager.getInstance().setSession(auth[0].session, "1234");
        UserPreferences.setIsAuthorized(context, true);
    }

    /** The server's record of the device with this token, or null. */
    private Map<String, String> serverDevice(String token) {
        // Linear search over every device the server recorded; the first match wins.
        for (Map<String, String> device : server.devices())
            if (token.equals(device.get("token")))
                return device;
        return null;
    }

    private List<BranchIndex> storedIndices() {
        // Reads every stored BranchIndex row straight through Cupboard on the app's database
        // helper, with no filter or order.
        return CupboardDBHelper.getDefaultCupboard()
                .withDatabase(new SQLCipherCupboardDatabase(CupboardDBHelper.getInstance(context).getReadableDatabase("")))
                .query(BranchIndex.class).list();
    }

    /** The list the server answers to the given call, read with the app's date and interval rules. */
    private <T> List<T> sent(String path, String wrapper, Class<T[]> type) throws Exception {
        // The same token and session headers as the app sends; the answer is a JSON object whose
        // list sits under wrapper, for example the "focus" key for "/v2/api/focus".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestProperty("token", TokenManager.getInstance().getToken());
        connection.setRequestProperty("session", TokenManager.getInstance().getSession());
        JsonObject body = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Copied into an ArrayList so callers can change the items, as the index flattening does.
        return new ArrayList<>(Arrays.asList(gson.fromJson(body.get(wrapper), type)));
    }

    /** Same items, field for field, whatever the order. */
    private void assertSame(List<?> expected, List<?> actual) {
        assertEquals(json(expected), json(actual));
    }

    private String json(List<?> items) {
        List<String> each = new ArrayList<>();
        for (Object item : items)
            each.add(gson.toJson(item));
        // Sorting the item strings makes order irrelevant: lists [b, a] and [a, b] both give
        // "a\nb".
        each.sort(Comparator.naturalOrder());
        return String.join("\n", each);
    }
}
