/*
 * Starts a JDK HttpServer before each test, on a free loopback port, serving a fixed GPX body at
 * /track.gpx, and stops it after the test. run() executes TrackDownloadTask and polls until the
 * task finishes. The first download must end with a DOWNLOAD_FINISHED broadcast that names a file
 * holding exactly the served text, and it must show no toast. A path with no handler must then
 * show the download_failed toast.
 */
package com.garlenix.android.tmt.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A track downloaded from a URL (a local HTTP server here). */
@RunWith(RobolectricTestRunner.class)
public class TrackDownloadTaskTest {
    private static final String GPX = "<gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"47\" lon=\"8\"/></trkseg></trk></gpx>";
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base. A backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /track.gpx has a context, so /missing.gpx gets the server's 404 reply.
        server.createContext("/track.gpx", exchange -> {
            byte[] body = GPX.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, matching exactly what is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void run(Activity activity, String url) throws InterruptedException {
        TrackDownloadTask task = new TrackDownloadTask(activity);
        task.execute(url);
        // Runs up to 250 rounds of a 20 ms sleep plus an idle, about five seconds. The idle runs
        // the task's main-thread completion. If the task never finishes, the asserts run anyway.
        for (int i = 0; i < 250 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void downloadWritesTheFileAndAnnouncesItAndA404ShowsTheFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        run(activity, base + "/track.gpx");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Takes the last broadcast, since the application may have sent others before it.
        Intent finished = sent.get(sent.size() - 1);
        assertEquals(TrackDownloadTask.DOWNLOAD_FINISHED, finished.getAction());
        assertEquals(GPX, new String(Files.readAllBytes(
                new File(finished.getStringExtra(TrackDownloadTask.INTENT_PATH_TO_TRACK)).toPath()), StandardCharsets.UTF_8));
        // A successful download shows no toast, so the toast checked later can only come from the
        // failed one.
        assertNull(ShadowToast.getLatestToast());

        run(activity, base + "/missing.gpx");
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }
}
