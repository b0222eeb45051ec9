/*
 * Wraps a list of CloudDeleteItem and serializes it again on each getRequest call, so changes made
 * to the list before sending show up in the body.
 */
package com.qq.reader.cservice.cloud.action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Takes several books off the user's cloud shelf at once: {"books":[{"bid":..,"bookType":..},..]}. */
public class CloudBatchDeleteAction extends CloudAction {
    private final List<CloudDeleteItem> items;

    public CloudBatchDeleteAction(List<CloudDeleteItem> items) {
        this.items = items;
    }

    @Override
    public String getActionName() {
        return "batdel";
    }

    @Override
    public String getRequest() {
        // An empty list gives {"books":[]}; a null list throws NullPointerException when iterated.
        JSONArray books = new JSONArray();
        try {
            for (CloudDeleteItem item : items) {
                books.put(new JSONObject().put("bid", item.getBookId()).put("bookType", item.getBookType()));
            }
            return new JSONObject().put("books", books).toString();
        } catch (JSONException e) {
            // JSONException is a checked exception; it is rethrown unchecked because getRequest
            // declares none.
            throw new IllegalStateException(e);
        }
    }
}
