package com.qq.reader.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The public comments of one paragraph (the reader's paragraph comment popup): the notes posted on
 * that chapter and paragraph (table "notes", as /note/paraCreate stores them), newest first, a page
 * at a time (pagestamp counts from 1); private notes (pub 0) are shown to their writer only.
 */
public class ParaCommentHandler implements Area {
    @Override
    public void register(StubServer server) {
        StubData data = server.data();
        server.route("/paraComment/list", r -> {
            long bid = r.longParam("bid", 0);
            long cid = r.longParam("cid", 0);
            long offset = r.longParam("paragraphOffset", -1);
            int size = (int) r.longParam("pagesize", 5);
            int page = (int) Math.max(1, r.longParam("pagestamp", 1));
            String uid = ChapterHandler.signedIn(r);
            List<JSONObject> notes = new ArrayList<>(data.find("notes", n -> n.optLong("bid") == bid
                    && n.optLong("startCid") == cid && n.optLong("paragraphOffset") == offset
                    && (n.optInt("pub", 1) == 1 || n.optString("uid").equals(uid))));
            notes.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(notes.size(), page * size); i++) {
                list.put(NoteHandler.shown(data, notes.get(i), uid));
            }
            boolean more = notes.size() > page * size;
            return StubServer.ok().put("notelist", list).put("pagestamp", more ? page + 1 : -1)
                    .put("cmr", uid == null ? 0 : 1);
        });
    }
}
