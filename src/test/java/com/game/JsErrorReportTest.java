/*
 * Checks that a JavaScript error from the page is sent as an HTTP GET report, and that a failed
 * send is only logged. A loopback server, started once for the class, records each request line in
 * a shared queue. A URL handler sends every https address to that server's port.
 */
package com.game;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsErrorReportTest {
    /**
     * Filled by the server thread and polled by the tests; each connection adds exactly one line.
     */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static int port;

    /** Opens every https address's path on a server on this machine, so no test reaches the real host. */
    @BeforeClass
    public static void serveReportsLocally() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        Thread serving = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    // Only the request line, such as GET /path?data=... HTTP/1.1, is read; headers
                    // are ignored.
                    received.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (IOException e) {
                    // Any I/O failure, including a failing accept, ends the serving thread for the
                    // rest of the run.
                    return;
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        // The factory can be set only once per JVM, hence class-level setup; null leaves other
        // protocols to the default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // getFile keeps path and query; port is read when each connection opens, so
                // changing it redirects later reports.
                return new URL("http", "localhost", port, url.getFile()).openConnection();
            }
        });
    }

    @Test
    public void engineErrorIsReportedToTheServer() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        activity.nativeAndroid.callFromPage("@onJSError", "Uncaught TypeError: x is 1+1 & 100% #3 错\n at main.js:3");
        String request = received.poll(10, SECONDS);
        String sent = "GET /index.php/AWY/Report/error_report/?data=";
        assertTrue(request, request.startsWith(sent) && request.endsWith(" HTTP/1.1"));
        // Cutting 9 characters drops the trailing " HTTP/1.1", leaving the encoded data value,
        // decoded so &, %, # and 错 are checked after escaping.
        assertEquals("Native||get||onJSError||message:||Uncaught||TypeError:||x||is||1+1||&||100%||#3||错|||||at||main.js:3",
                URLDecoder.decode(request.substring(sent.length(), request.length() - 9), "UTF-8"));
    }

    @Test
    public void networkFailureIsOnlyLogged() throws Exception {
        int serving = port;
        // Binding and then closing a socket yields a port nothing listens on, so the report's
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        MainActivityTest.start().get().sendJsErrorMessage("lost");
        port = serving;
        assertTrue(MainActivityTest.log("onJSError").contains("java.net.ConnectException"));
    }
}
