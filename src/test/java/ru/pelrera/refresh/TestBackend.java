package ru.pelrera.refresh;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * The replacement backend for the tests: one server per test sandbox, with the app's host settings
 * pointed at it before the first client is built, and a signed-in user where a test needs one.
 */
public final class TestBackend {
    /** The seeded customer (saved card, balance, favourite store 1) and the seeded courier. */
    public static final String CUSTOMER = "79990000001";
    public static final String COURIER = "79990000002";

    private static BackendServer server;

    private TestBackend() {
    }

    /** This sandbox's server, back at its seed. */
    public static synchronized BackendServer fresh() throws Exception {
        if (server == null) {
            // Retrofit delivers callbacks on the main thread only on Android's VM.
            System.setProperty("java.vm.name", "Dalvik");
            server = BackendServer.start(0);
        } else {
            server.reset();
        }
        // Each Robolectric sandbox has its own server; the settings are the JVM's, so they point
        // at this one again before this test builds a client.
        server.applySettings();
        // ButterKnife turns clicks back on by a post to the main looper, which a test that ends
        // right after a click leaves unrun; the next test's clicks would then be ignored.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        return server;
    }

    /** Signs a phone in as check-number/ does: token in App and the preferences, profile in Room. */
    public static User signIn(String phone) throws Exception {
        String token = server.tokenFor(phone);
        Context context = RuntimeEnvironment.getApplication();
        App.setToken(token);
        SPrefUtil.setToken(context, token);
        User user = Rest.getInstance().getApi().getUser().execute().body();
        User.updateUserDB(user);
        return user;
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int waited = 0; waited < 10000 && !done; waited += 20) {
            Launcher.idle(20);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, done);
    }
}
