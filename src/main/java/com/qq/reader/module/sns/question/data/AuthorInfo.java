/*
 * Holds the author shown at the head of the audio question list. parseData reads every field at
 * once from the server object, and the getters only read them back.
 */
package com.qq.reader.module.sns.question.data;

import org.json.JSONObject;

/** An author who answers audio questions, as the author header shows them. */
public class AuthorInfo {
    private String name;
    private String avatarUrl;
    private int level;
    private int answerCount;
    private int listenCount;
    private String infoText;
    private String intro;

    /** Reads {name, icon, level, answerCount, listenCount, infoText, intro}. */
    public void parseData(JSONObject json) {
        // Missing keys give "" for strings and 0 for numbers, so a partial object leaves no nulls;
        // before parseData runs, all strings are null. The avatar is read from the "icon" key.
        name = json.optString("name");
        avatarUrl = json.optString("icon");
        level = json.optInt("level");
        answerCount = json.optInt("answerCount");
        listenCount = json.optInt("listenCount");
        infoText = json.optString("infoText");
        intro = json.optString("intro");
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    /** A line the server gives in place of the counts. */
    public String getInfoText() {
        return infoText;
    }

    public String getIntro() {
        return intro;
    }
}
