/*
 * Reads a page's tab sections out of a server reply and holds the channel and the selected type,
 * which the owning page sets itself. parse rebuilds the section list on every call, while sexId
 * and selectedTypeId are only changed through their setters and never by parse.
 */
package com.qq.reader.module.bookstore.qnative.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab configuration of a page: its sections ({"sections": [{"tag", "title", ...}]}) and which
 * one is selected.
 */
public class NativePageData {
    private final List<NativeSection> sections = new ArrayList<>();

    public void parse(JSONObject json) {
        // Cleared first so a second reply replaces the sections instead of adding to them; a null
        // reply or one without "sections" leaves the list empty.
        sections.clear();
        JSONArray array = json == null ? null : json.optJSONArray("sections");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that aren't JSON objects are skipped, so the list can be shorter than the
            // array.
            if (obj != null) {
                NativeSection section = new NativeSection();
                section.tag = obj.optString("tag");
                // sectionId and actionTag fall back to the tag when the entry lacks them:
                // {"tag":"a"} gives sectionId "a" and actionTag "a", while typeId and title become
                // empty strings.
                section.sectionId = obj.optString("sectionId", section.tag);
                section.actionTag = obj.optString("actionTag", section.tag);
                section.typeId = obj.optString("typeId");
                section.title = obj.optString("title");
                section.selected = obj.optBoolean("selected");
                sections.add(section);
            }
        }
    }

    public List<NativeSection> getSections() {
        // The live list, not a copy: a caller that changes it changes this page data, and the next
        // parse clears it.
        return sections;
    }

    private String sexId;
    private String selectedTypeId;

    /** The tab (channel: 1 男生, 2 女生, 3 出版, 4 漫画) the sections belong to. */
    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    /** The typeId of the section the page shows. */
    public String getSelectedTypeId() {
        return selectedTypeId;
    }

    public void setSelectedTypeId(String selectedTypeId) {
        this.selectedTypeId = selectedTypeId;
    }

    public static class NativeSection {
        public String tag;
        public String sectionId;
        public String actionTag;
        public String typeId;
        public String title;
        public boolean selected;
    }
}
