package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.constant.StatisConstant;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server stand-in on a free port, loads the SDK's settings and points every address in
 * them (base URLs and pages) at the stand-in; a new stand-in knows no statistics token, so the one
 * an earlier test got is dropped. Stop it with {@link StubServer#stop()}.
 */
public final class TestBackend {

    public static StubServer start(Context context) throws IOException, IllegalAccessException {
        StubServer server = StubServer.start(0);
        StatisConstant.INSTANCE.setStsToken("");
        HttpConstant.init(context);
        for (Field field : HttpConstant.class.getFields()) {
            if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())
                    && field.get(null) instanceof String && ((String) field.get(null)).startsWith("http")) {
                field.set(null, ((String) field.get(null)).replaceFirst("^https?://[^/]*/", server.baseUrl()));
            }
        }
        return server;
    }

    /** Runs the main looper's posted work (the SDK's answers) until done holds, 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
