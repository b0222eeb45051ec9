package com.qq.reader.stubserver;

/**
 * Part of the backend stand-in: one class per area of the app (BookStoreHandler, CommentHandler, ...)
 * that registers the paths its screens call. Any class of this package whose name ends in
 * "Handler" and that implements Area is found and registered when the server starts, so an
 * area adds its paths by adding its own file here.
 */
public interface Area {
    void register(StubServer server);
}
