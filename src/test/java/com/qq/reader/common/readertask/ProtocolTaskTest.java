/*
 * Runs protocol tasks through TaskScheduler against a stub server started once for the class.
 * Outcome records whichever listener callback fires and sets done last. Tests wait on done, then
 * read the JSON or error and check the stub's stored data and request log. They cover a signed-out
 * commit, a signed-in commit read back by a second task, and a 404 with one retry.
 */
package com.qq.reader.common.readertask;

import static com.qq.reader.SignIn.signIn;
import static com.qq.reader.WaitFor.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.CommitContactInfoTask;
import com.qq.reader.common.readertask.protocol.ContactInfoValidationTask;
import com.qq.reader.stubserver.StubRequest;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Protocol tasks run through the TaskScheduler against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTaskTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** What the task's listener heard. */
    static class Outcome implements ProtocolTaskListener {
        /**
         * Volatile and written after json or error, so a thread that sees done as true also sees
         * the value set before it.
         */
        volatile boolean done;
        String json;
        Exception error;

        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
            this.json = json;
            done = true;
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, Exception e) {
            this.error = e;
            done = true;
        }
    }

    @Test
    public void aContactPostedSignedInToNoOneIsRefusedAndKeptForNobody() throws Exception {
        signIn(null);
        Outcome commit = new Outcome();
        TaskScheduler.getInstance().addTask(new CommitContactInfoTask("act2", "card", "李雷", "13900000002", "杭州", "1", commit));
        waitFor(() -> commit.done);
        // The refusal comes as a normal answer with code -1, not through onConnectionError.
        assertEquals(-1, new JSONObject(commit.json).getInt("code"));
        assertTrue(server.data().find("addresses", a -> "13900000002".equals(a.optString("tel"))).isEmpty());
    }

    @Test
    public void postedContactShowsInTheNextAnswerAndWentUpGzipped() throws Exception {
        signIn("2144");
        // A tel made from nanoTime keeps this record apart from others posted to the same stub,
        // which lives for the whole class.
        String tel = "139" + (System.nanoTime() % 100000000L);
        Outcome commit = new Outcome();
        TaskScheduler.getInstance().addTask(new CommitContactInfoTask("act1", "card", "王芳", tel, "杭州西湖路1号", "12345", commit));
        waitFor(() -> commit.done);
        assertNull(commit.error);
        assertEquals(0, new JSONObject(commit.json).getInt("code"));

        StubRequest posted = server.lastRequest("/activity/commitContactInfo");
        assertEquals("POST", posted.method);
        // gzipped must be true; the message is shown only when it is not.
        assertTrue("the body went up plain", posted.gzipped);
        JSONObject body = posted.json();
        assertEquals("王芳", body.getString("username"));
        assertEquals(tel, body.getString("tel"));
        assertEquals("act1", body.getString("activityId"));

        Outcome read = new Outcome();
        // The read goes through execute rather than addTask. Its answer's userAddress must echo
        // the posted fields.
        TaskScheduler.getInstance().execute(new ContactInfoValidationTask("act1", "card", read));
        waitFor(() -> read.done);
        JSONObject address = new JSONObject(read.json).getJSONObject("userAddress");
        assertEquals(tel, address.getString("tel"));
        assertEquals("杭州西湖路1号", address.getString("address"));
        assertEquals("12345", address.getString("userqq"));
    }

    @Test
    public void nonOkStatusReachesOnConnectionErrorAfterTheRetry() throws Exception {
        Outcome outcome = new Outcome();
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(outcome);
        // An unknown path on the stub, answered with 404. The nanoTime query varies the URL, while
        // count matches the path alone.
        task.setUrl(AppConfig2.BASE_URL + "no/such/path?n=" + System.nanoTime());
        task.setFailedType(1, 1);
        int before = count("/no/such/path");
        TaskScheduler.getInstance().addTask(task);
        waitFor(() -> outcome.done);
        assertNull(outcome.json);
        assertNotNull(outcome.error);
        assertEquals("HTTP Response Code: 404", outcome.error.getMessage());
        // Counting from before shows this task made exactly two requests.
        assertEquals("one try and one retry", before + 2, count("/no/such/path"));
    }

    private static int count(String path) {
        int n = 0;
        for (StubRequest r : server.requests()) {
            // Compares the recorded path whole; the query is not part of it, as the count for the
            // query-bearing URL above shows.
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
