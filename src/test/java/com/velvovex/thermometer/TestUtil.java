package com.velvovex.thermometer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.velvovex.thermometer.util.TinyDB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the tests: the account server replacement, waiting for AsyncTasks, dialogs.
 */
final class TestUtil {

    static final String SERVER = "http://127.0.0.1:9001/api/TService.ashx?";

    private static Process server;

    /**
     * Starts stubs/server/TService.java once for the whole run, unless one already listens.
     */
    static synchronized void startServer() throws Exception {
        if (server != null || isListening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/TService.java")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/tservice.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!isListening()) {
            assertTrue("the account server did not start", server.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * Stops the server this run started and waits until the port is free.
     */
    static synchronized void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
        while (isListening()) {
            Thread.sleep(100);
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket("127.0.0.1", 9001)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts form fields (name, value, name, value, …) to the server and returns its reply.
     */
    static String post(String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A new account on the server, with a login id no other test uses.
     */
    static String register(String password, String name, String phone) throws IOException {
        String loginId = "user" + System.nanoTime();
        post("cmd", "TServerHandler.RegUser", "loginid", loginId, "password", password,
                "username", name, "mobile", phone);
        return loginId;
    }

    /**
     * Runs the main looper until the condition holds; AsyncTasks work on real threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The latest dialog that is not a progress dialog, or null.
     */
    static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    static String latestDialogMessage() {
        AlertDialog dialog = latestDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static TinyDB tinyDB() {
        return new TinyDB(RuntimeEnvironment.getApplication());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
