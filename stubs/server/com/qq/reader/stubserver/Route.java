package com.qq.reader.stubserver;

/**
 * Answers one path of the backend stand-in. Returns a JSONObject, JSONArray, String or byte[]
 * (sent with status 200), or a {@link StubServer.Reply} for another status or content type.
 */
public interface Route {
    Object answer(StubRequest request) throws Exception;
}
