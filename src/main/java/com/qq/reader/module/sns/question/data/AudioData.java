package com.qq.reader.module.sns.question.data;

/** An audio question and its answer: who asked what, and the answer's audio. */
public class AudioData {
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

    /** The question's side. */
    public static class AskerData {
        private String id;
        private String content;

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
        private String[] audioUrls;
        private String qid;
        private String title;
        private int answerType;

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

        public int getAnswerType() {
            return answerType;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }
    }
}
