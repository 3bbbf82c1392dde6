/*
 * Runs HttpAsyncTask GETs against an in-process HttpServer on a random local port and checks what
 * reaches the callback. setUp starts the server before each test and tearDown stops it. get()
 * builds a task, waits for its background work, then drains the main looper so the callback has
 * run before the assertions read the Result. The cases cover a 200 reply, a 404 reply and a port
 * with no listener.
 */
package ru.lorrerix.treader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// GET в фоне против сервера на 127.0.0.1; результат приходит в callback на UI-потоке.
@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private HttpServer server;

    // То, что получил callback.
    private static class Result implements HttpAsyncTask.HttpAsyncTaskCallBack {
        boolean timeoutResult;
        /**
         * Starts at -1 so a callback that never ran can be told apart from the 0 the task reports
         * for a refused connection.
         */
        int httpCode = -1;
        String body, tag, request;
        boolean manually;
        long begin, end;
        Looper looper;

        @Override
        public void HttpAsyncResult(boolean timeoutResult, int httpCode, String result, String TAG, String request,
                                    boolean manually, long dtTaskBegin, long dtTaskEnd) {
            this.timeoutResult = timeoutResult;
            this.httpCode = httpCode;
            this.body = result;
            this.tag = TAG;
            this.request = request;
            this.manually = manually;
            this.begin = dtTaskBegin;
            this.end = dtTaskEnd;
            // Records the looper of the thread the callback runs on; the first test requires it to
            // be the main looper.
            this.looper = Looper.myLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress();
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the exact path /ok gets 200 with a two-line body; every other path gets 404.
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? "line1\nline2" : "not found").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Result get(String url, boolean manually) throws Exception {
        Result result = new Result();
        HttpAsyncTask task = new HttpAsyncTask(result, "TAG", "request", 5000, manually);
        task.execute(url);
        // Waits at most 10 seconds for the background part. The callback is posted to the main
        // looper, so idle() must still run it.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private String url(int port, String path) {
        return "http://127.0.0.1:" + port + path;
    }

    @Test
    public void okAnswerReachesCallbackOnMainThread() throws Exception {
        Result result = get(url(server.getAddress().getPort(), "/ok"), true);
        assertSame(Looper.getMainLooper(), result.looper);
        // The newline is gone: the task joins the lines of the reply without separators.
        assertEquals("line1line2", result.body);
        assertEquals(200, result.httpCode);
        assertFalse(result.timeoutResult);
        assertEquals("TAG", result.tag);
        assertEquals("request", result.request);
        assertTrue(result.manually);
        assertTrue(result.end >= result.begin);
    }

    @Test
    public void errorAnswerAndClosedPort() throws Exception {
        Result notFound = get(url(server.getAddress().getPort(), "/missing"), false);
        // A 404 still reaches the callback with its code, but the body is empty and it does not
        // count as a timeout.
        assertEquals("", notFound.body);
        assertEquals(404, notFound.httpCode);
        assertFalse(notFound.timeoutResult);
        assertFalse(notFound.manually);

        int closedPort;
        // Binding to port 0 and closing at once leaves a port with no listener. The request is
        // then refused, which the task reports as code 0 with timeoutResult set.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Result refused = get(url(closedPort, "/ok"), false);
        assertEquals("", refused.body);
        assertEquals(0, refused.httpCode);
        assertTrue(refused.timeoutResult);
    }
}
