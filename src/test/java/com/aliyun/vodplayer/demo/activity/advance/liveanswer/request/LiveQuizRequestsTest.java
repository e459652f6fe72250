/*
 * Drives the live-quiz request classes against a fresh server for each test, whose base URL is
 * handed over through HttpClientUtil.BASE_URL_PROPERTY. Each helper builds a request's param
 * object, runs it through run(), and reads the one result an Outcome captured. The tests cover a
 * full round of enter, question, answer, report, count and status, and a refusal after a wrong
 * answer. They also cover server error messages, replies that are not the expected envelope, no
 * server at all, and single delivery plus silence after stop.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.AnswerInfo;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.OptionInfo;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.QuestionInfo;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.UserCountInfo;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.UserStatusInfo;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveQuizRequestsTest {

    /**
     * Every helper but enter uses this live id; enter takes one as a parameter so a test can pass
     * an unknown id.
     */
    private static final String LIVE = "live-1";
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** What the listener heard, each on the main thread: data on success, or code and message. */
    private static class Outcome implements BaseRequest.OnRequestListener {
        /**
         * Every callback appends here, either the success data or the failure code, so the list's
         * size counts results and run() can assert exactly one.
         */
        final List<Object> calls = new ArrayList<>();
        Object data;
        Integer code;
        String msg;

        @Override
        public void onSuccess(Object data, String requestId) {
            // Both callbacks check the calling thread, so any result delivered off the main thread
            // breaks the test.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(data);
            this.data = data;
        }

        @Override
        public void onFail(int code, String msg, String requestId) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(code);
            this.code = code;
            this.msg = msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps each test's quiz state, such as entered users and answers,
        // separate; the property is cleared again in tearDown.
        server = StandInServer.start(0);
        System.setProperty(HttpClientUtil.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpClientUtil.BASE_URL_PROPERTY);
    }

    /** Runs the request as a caller does and waits for its one result on the main looper. */
    private static Outcome run(BaseRequest request, Outcome outcome) throws InterruptedException {
        // getAsync returns at once; the loop then sleeps 10 ms and drains the main looper, up to
        // 1000 times or about ten seconds, until a callback has been recorded.
        request.getAsync();
        for (int i = 0; i < 1000 && outcome.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked after the loop, so a timeout fails here with size 0, and a second delivery
        // within the last drain would show as 2.
        assertEquals(1, outcome.calls.size());
        return outcome;
    }

    private Outcome enter(String liveId, String userId) throws InterruptedException {
        AppEnterRequest.EnterParam p = new AppEnterRequest.EnterParam();
        p.liveId = liveId;
        p.userId = userId;
        Outcome o = new Outcome();
        return run(new AppEnterRequest(context, p, o), o);
    }

    private QuestionInfo question(String questionId) throws InterruptedException {
        GetQuestionRequest.GetQuestionParam p = new GetQuestionRequest.GetQuestionParam();
        p.liveId = LIVE;
        p.questionId = questionId;
        Outcome o = new Outcome();
        // The cast assumes success; on failure data is null, the cast yields null, and the test
        // fails later at the field access.
        return (QuestionInfo) run(new GetQuestionRequest(context, p, o), o).data;
    }

    private Outcome answer(String userId, String questionId, String answerId) throws InterruptedException {
        AnswerRequest.AnswerParam p = new AnswerRequest.AnswerParam();
        p.liveId = LIVE;
        p.userId = userId;
        p.questionId = questionId;
        p.answerId = answerId;
        Outcome o = new Outcome();
        return run(new AnswerRequest(context, p, o), o);
    }

    private boolean isSurvivor(String userId) throws InterruptedException {
        GetUserStatusRequest.UserStatusParam p = new GetUserStatusRequest.UserStatusParam();
        p.liveId = LIVE;
        p.userId = userId;
        Outcome o = new Outcome();
        return ((UserStatusInfo) run(new GetUserStatusRequest(context, p, o), o).data).isSurvivor;
    }

    private Outcome userCount() throws InterruptedException {
        GetUserCountRequest.UserCountParam p = new GetUserCountRequest.UserCountParam();
        p.liveId = LIVE;
        p.userId = "ann";
        Outcome o = new Outcome();
        return run(new GetUserCountRequest(context, p, o), o);
    }

    @Test
    public void quizRound_enterQuestionAnswerReportCountStatus() throws Exception {
        assertEquals("", enter(LIVE, "ann").data);
        enter(LIVE, "bob");

        QuestionInfo q = question("q1");
        assertEquals("q1", q.questionId);
        assertEquals(3, q.options.length);
        assertTrue(q.remainSeconds > 0 && q.remainSeconds <= 10);

        assertTrue(((AnswerInfo) answer("ann", "q1", "q1-a").data).isCorrect);
        assertFalse(((AnswerInfo) answer("bob", "q1", "q1-b").data).isCorrect);

        GetQuestionReportRequest.GetQuestionReportParam p = new GetQuestionReportRequest.GetQuestionReportParam();
        p.liveId = LIVE;
        p.questionId = "q1";
        Outcome o = new Outcome();
        // The report comes back as a QuestionInfo whose options carry per-answer counts: ann
        // picked q1-a and bob picked q1-b, so the counts are 1, 1 and 0 in option order.
        OptionInfo[] report = ((QuestionInfo) run(new GetQuestionReportRequest(context, p, o), o).data).options;
        assertEquals("q1-a", report[0].answerId);
        assertTrue(report[0].isCorrect);
        assertFalse(report[1].isCorrect);
        assertEquals(1, report[0].userNumber);
        assertEquals(1, report[1].userNumber);
        assertEquals(0, report[2].userNumber);

        assertEquals(2, ((UserCountInfo) userCount().data).userCount);
        assertTrue(isSurvivor("ann"));
        assertFalse(isSurvivor("bob"));
    }

    @Test
    public void answerAfterUserIsOut_isRefused() throws Exception {
        enter(LIVE, "ann");
        question("q1");
        // Answering q1 with q1-c is what leaves ann out, so her q2 answer below is refused.
        answer("ann", "q1", "q1-c");
        question("q2");

        Outcome o = answer("ann", "q2", "q2-b");
        // A refusal from the server maps to ALIVC_ERR_REQUEST_ERROR, with the server's own message
        // passed through as msg.
        assertEquals(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), (int) o.code);
        assertEquals("you are out of this game", o.msg);
        assertFalse(isSurvivor("ann"));
    }

    @Test
    public void serverRefusal_isRequestErrorWithServerMessage() throws Exception {
        Outcome o = enter("no-such-live", "ann");
        assertEquals(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), (int) o.code);
        assertEquals("no such live quiz", o.msg);
    }

    @Test
    public void replyThatIsNotTheEnvelope_isDataError() throws Exception {
        // route replaces the handler for this path; an HTML page and then JSON missing the
        // expected fields must both count as a data error, not a request error.
        server.route("/app/getUserCount", r -> StandInServer.Reply.bytes("text/html",
                "<html>busy</html>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), (int) userCount().code);

        server.route("/app/getUserCount", r -> StandInServer.Reply.bytes("application/json",
                "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), (int) userCount().code);
    }

    @Test
    public void noServer_isNoNetwork() throws Exception {
        // Stopping the server first makes the connection fail, which the request must report as no
        // network with the code's default description.
        server.stop();
        Outcome o = userCount();
        assertEquals(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(), (int) o.code);
        assertEquals(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(null), o.msg);
    }

    @Test
    public void listenerHearsOneResult_andNoneAfterStop() throws Exception {
        GetUserCountRequest.UserCountParam p = new GetUserCountRequest.UserCountParam();
        p.liveId = LIVE;
        Outcome once = new Outcome();
        GetUserCountRequest request = new GetUserCountRequest(context, p, once);
        // Two runInBackground calls on one request must still yield a single callback.
        request.runInBackground();
        request.runInBackground();
        // There is no wait loop here: the test expects the result to be posted to the main looper
        // before the calls return.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, once.calls.size());

        Outcome stopped = new Outcome();
        request = new GetUserCountRequest(context, p, stopped);
        request.runInBackground();
        // Calling stop after runInBackground must keep the listener from hearing anything, even if
        // a result may already be on its way.
        request.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stopped.calls.isEmpty());
    }
}
