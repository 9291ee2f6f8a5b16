/*
 * RequestTask is run over real HTTP against a throwaway local server, and OrderStatusCallback and
 * PayResultCallback are fed outcomes directly; every outcome is recorded as text in got. run()
 * serves one fixed status and body, clears got, runs the task, pumps the main looper until an
 * outcome appears, stops the server and returns the first outcome.
 */
package com.tools.iap.request;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.tools.iap.HttpRequest;
import com.tools.iap.request.pay.OrderStatusCallback;
import com.tools.iap.request.pay.PayResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in each test.
     */
    private final List<String> got = new ArrayList<>();

    private class Recorder<T> implements ResponseCallback<T> {
        @Override
        public void onSuccess(T data) {
            got.add("ok:" + data);
        }

        @Override
        public void onFailure(int code, String message, String data) {
            got.add(code + ":" + message);
        }
    }

    /**
     * This named subclass keeps ResponseCallback<Integer> among its declared generic interfaces,
     * where reflection can read it; new Recorder<String>() keeps no type argument at runtime.
     */
    private class IntRecorder extends Recorder<Integer> implements ResponseCallback<Integer> {
    }

    /** Runs a request against a server that answers every POST with this status and body. */
    private String run(int status, String body, ResponseCallback<?> callback) throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        got.clear();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new RequestTask(new RequestDispatcher(), new HttpRequest(url, "{}"), callback).run();
        // Fails with an AssertionError after ten seconds without an outcome.
        Waits.until(() -> !got.isEmpty());
        server.stop(0);
        return got.get(0);
    }

    @Test
    public void requestTaskFailureCodes() throws Exception {
        assertEquals("503:Service Unavailable", run(503, "down", new Recorder<String>()));
        assertEquals("20021:no order", run(200, "{\"code\":20021,\"errMsg\":\"no order\"}", new Recorder<String>()));
        // Only the code is compared, so the message for a body that is not JSON is left unchecked.
        assertEquals("-1", run(200, "not json", new Recorder<String>()).split(":")[0]);
    }

    @Test
    public void dispatcherBuildsTheCallbacksTypeOrFailsWithMinus2() throws Exception {
        assertEquals("ok:42", run(200, "{\"code\":0,\"data\":\"42\"}", new IntRecorder()));
        assertEquals("-2:parse response failed", run(200, "{\"code\":0,\"data\":\"x\"}", new IntRecorder()));
    }

    @Test
    public void orderStatusBetween20And29IsPaid() {
        OrderStatusCallback callback = new OrderStatusCallback(null, new Recorder<String>());
        // 19 and 30 sit just outside 20..29 and expect failure 1015, while 20 and 29 expect
        // success with the order id.
        for (int status : new int[] {19, 20, 29, 30}) {
            callback.onSuccess("{\"order\":{\"id\":\"o" + status + "\",\"status\":" + status + "}}");
        }
        callback.onSuccess("{}");
        callback.onFailure(7, "server", null);
        assertEquals("[1015:订单异常，{\"order\":{\"id\":\"o19\",\"status\":19}}, ok:o20, ok:o29, "
                + "1015:订单异常，{\"order\":{\"id\":\"o30\",\"status\":30}}, -2:数据异常，{}, 7:server]", got.toString());
    }

    @Test
    public void payResultFailsOnlyOnMinus1() {
        PayResultCallback callback = new PayResultCallback(null, new Recorder<String>());
        callback.onSuccess("done");
        // Only -1 stays a failure; 20021 below becomes a success carrying its data, d2.
        callback.onFailure(-1, "network", "d1");
        callback.onFailure(20021, "verify", "d2");
        assertEquals("[ok:done, -1:network, ok:d2]", got.toString());
    }
}
