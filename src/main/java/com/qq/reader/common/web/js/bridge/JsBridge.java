/*
 * Keeps every interface in a name map and, once a WebView is bound, also registers each new one
 * with the view. handleUrl serves bridge urls: it looks the host up in that map, takes the path as
 * the method name and the "p" query as one optional string argument, then calls the first matching
 * JavascriptInterface method by reflection.
 */
package com.qq.reader.common.web.js.bridge;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds the app's JavaScript interfaces to a WebView. A page reaches them as window objects, or by
 * loading "jsbridge://&lt;name&gt;/&lt;method&gt;?p=&lt;argument&gt;" (handleUrl runs the method).
 */
public class JsBridge {
    public static final String SCHEME = "jsbridge";

    /**
     * Interfaces added before bind go only into this map; bind does not register them with the
     * view, though handleUrl still reaches them.
     */
    private final Map<String, Object> interfaces = new HashMap<>();
    private WebView webView;

    public void bind(WebView view) {
        webView = view;
    }

    /** Gets the view ready for the interfaces: JavaScript on. */
    @SuppressLint("SetJavaScriptEnabled")
    public void prepare(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object obj, String name) {
        interfaces.put(name, obj);
        if (webView != null) {
            webView.addJavascriptInterface(obj, name);
        }
    }

    /** Runs a bridge url; false when url is not one. */
    public boolean handleUrl(WebView view, String url) throws Exception {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        Object target = interfaces.get(uri.getHost());
        // All slashes are removed, so "/toLogin" gives "toLogin".
        String method = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
        if (target != null) {
            String arg = uri.getQueryParameter("p");
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                        && m.getParameterTypes().length == (arg == null ? 0 : 1)) {
                    if (arg == null) {
                        m.invoke(target);
                    } else {
                        m.invoke(target, arg);
                    }
                    break;
                }
            }
        }
        // Any bridge url counts as handled, even when nothing matched; errors from invoke
        // propagate to the caller.
        return true;
    }
}
