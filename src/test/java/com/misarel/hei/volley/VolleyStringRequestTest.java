/*
 * Checks VolleyStringRequest against the echo and download endpoints of the game rule's local
 * server, under Robolectric. Each test queues requests on a fresh Volley queue made from the
 * rule's activity, which is stopped after the test. GameRule.await then waits until the shared
 * listeners have collected the expected results. Finally the test checks the parsed echo bodies,
 * the raw NetworkResponse handed beside each one, and the collected errors.
 */
package com.misarel.hei.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.misarel.hei.android.volley.utils.VolleyStringRequest;
import com.misarel.hei.support.GameRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VolleyStringRequestTest {
    @Rule
    public GameRule game = new GameRule();
    private RequestQueue queue;
    private final Map<String, NetworkResponse> responses = new HashMap<>();
    private final Map<String, JSONObject> bodies = new HashMap<>();
    private final List<VolleyError> errors = new CopyOnWriteArrayList<>();
    /**
     * Parses each body as the echo JSON and files it, together with its raw response, under the
     * method the server saw, so a second request with the same method would overwrite the first. A
     * body that is not JSON becomes an AssertionError that carries the body.
     */
    private final VolleyStringRequest.ResponseListener listener = (body, response) -> {
        try {
            JSONObject echo = new JSONObject(body);
            bodies.put(echo.getString("method"), echo);
            responses.put(echo.getString("method"), response);
        } catch (Exception e) {
            throw new AssertionError(body, e);
        }
    };

    @Before
    public void startQueue() {
        queue = Volley.newRequestQueue(game.activity);
    }

    @After
    public void stopQueue() {
        queue.stop();
    }

    @Test
    public void getAndPostGiveTheBodyWithTheRawResponse() throws Exception {
        Map<String, String> headers = Collections.singletonMap("X-He-Token", "token-1");
        Map<String, String> params = new HashMap<>();
        params.put("userId", "u 1");
        params.put("name", "玩家");
        // The test expects this request to arrive as a GET that keeps its query and sends no form,
        // so the params must not travel in a body here.
        queue.add(new VolleyStringRequest(Request.Method.DEPRECATED_GET_OR_POST, game.server.http.url("/echo?page=2"),
                listener, errors::add, params, headers).getRequest());
        queue.add(new VolleyStringRequest(Request.Method.POST, game.server.http.url("/echo"),
                listener, errors::add, params, headers).getRequest());
        // The two answers can come back in either order, which is why the results are keyed by
        // method rather than by arrival.
        GameRule.await(() -> bodies.size() == 2);

        JSONObject get = bodies.get("GET");
        assertEquals("2", get.getJSONObject("query").getString("page"));
        assertEquals("a GET sends no form", 0, get.getJSONObject("form").length());
        // The key is lower case because the echo server lower-cases header names.
        assertEquals("token-1", get.getJSONObject("headers").getString("x-he-token"));
        JSONObject post = bodies.get("POST");
        // The server URL-decodes form fields as UTF-8, so the space and the non-ASCII name must
        // come back unchanged.
        assertEquals("u 1", post.getJSONObject("form").getString("userId"));
        assertEquals("玩家", post.getJSONObject("form").getString("name"));
        assertEquals("token-1", post.getJSONObject("headers").getString("x-he-token"));
        for (String method : new String[]{"GET", "POST"}) {
            assertEquals(200, responses.get(method).statusCode);
            assertEquals(method, responses.get(method).headers.get("X-Echo-Method"));
        }
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aFailedRequestReachesTheErrorListener() {
        // Nothing is published as none.apk, so the download endpoint answers 404.
        queue.add(new VolleyStringRequest(Request.Method.GET, game.server.http.url("/download/none.apk"),
                listener, errors::add, null, Collections.emptyMap()).getRequest());
        GameRule.await(() -> errors.size() == 1);
        assertEquals(404, errors.get(0).networkResponse.statusCode);
        // The success listener is never called for a failed request.
        assertTrue(bodies.isEmpty());
    }
}
