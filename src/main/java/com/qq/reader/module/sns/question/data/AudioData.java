/*
 * Models an audio Q&A entry as two optional halves: the question (AskerData) and the answer
 * (AnswerData). Both are filled by parseData from a server node or set through the setters.
 * parseData makes the entry's id follow the question's id. It also takes the answer's qid from the
 * question when one is present, which keeps the three ids consistent.
 */
package com.qq.reader.module.sns.question.data;

import org.json.JSONObject;

/** An audio question and its answer: who asked what, and the answer's audio. */
public class AudioData {
    /**
     * Follows the question's id after parseData; it is null when no question has been set.
     */
    private String id;
    private AskerData askerData;
    private AnswerData answerData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AskerData getAskerData() {
        return askerData;
    }

    public void setAskerData(AskerData askerData) {
        this.askerData = askerData;
    }

    public AnswerData getAnswerData() {
        return answerData;
    }

    public void setAnswerData(AnswerData answerData) {
        this.answerData = answerData;
    }

    /** Reads a server Q&A node: {"question": {qid, content, ...}, "answer": {...}}. */
    public void parseData(JSONObject json) {
        // Each half is replaced only when present in the node; an absent half keeps what an
        // earlier parse or setter put there.
        JSONObject question = json.optJSONObject("question");
        if (question != null) {
            askerData = new AskerData();
            askerData.setId(question.optString("qid"));
            askerData.setContent(question.optString("content"));
            // optString gives "" for missing keys, so after parsing the question's id, content and
            // nickname are never null.
            askerData.setNickName(question.optString("nickName"));
        }
        JSONObject answer = json.optJSONObject("answer");
        if (answer != null) {
            answerData = new AnswerData();
            answerData.setId(answer.optString("aid"));
            // For example, a question qid "7" with an answer qid "9" gives the answer qid "7".
            // With no question data, it gives "9".
            answerData.setQid(askerData == null ? answer.optString("qid") : askerData.getId());
            answerData.setAvatarUrl(answer.optString("avatar"));
            // A null fallback keeps a missing audio address null, unlike the other strings here,
            // which become "".
            answerData.setAudioUrl(answer.optString("audioUrl", null));
            answerData.setTitle(answer.optString("title"));
            answerData.setAnswerType(answer.optInt("answerType"));
            // Missing numeric fields become 0.
            answerData.setListenCount(answer.optInt("listenCount"));
            answerData.setPurchased(answer.optInt("purchased"));
            answerData.setOrigin(answer.optInt("origin"));
            answerData.setAudioTime(answer.optInt("audioTime"));
        }
        // Set last, so it reflects the question data that holds after both halves are read.
        id = askerData == null ? null : askerData.getId();
    }

    /** The question's side. */
    public static class AskerData {
        private String id;
        private String content;
        private String nickName;

        /** The asker's name. */
        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /** The answer: its audio (one address or several parts), title and kind. */
    public static class AnswerData {
        private String id;
        private String avatarUrl;
        private String audioUrl;
        /**
         * parseData never fills this; only setAudioUrls does.
         */
        private String[] audioUrls;
        private String qid;
        private String title;
        private int answerType;
        /**
         * The count that AudioComItemView shows under each answer.
         */
        private int listenCount;
        private int purchased;
        private int origin;
        private int audioTime;

        public int getListenCount() {
            return listenCount;
        }

        public void setListenCount(int listenCount) {
            this.listenCount = listenCount;
        }

        /** 1 when the user has bought the answer. */
        public int getPurchased() {
            return purchased;
        }

        public void setPurchased(int purchased) {
            this.purchased = purchased;
        }

        /** Where the answer comes from (2: the author's own "say"). */
        public int getOrigin() {
            return origin;
        }

        public void setOrigin(int origin) {
            this.origin = origin;
        }

        public void setAudioTime(int audioTime) {
            this.audioTime = audioTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /** The answerer's picture. */
        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String[] getAudioUrls() {
            return audioUrls;
        }

        public void setAudioUrls(String[] audioUrls) {
            this.audioUrls = audioUrls;
        }

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }
    }
}
