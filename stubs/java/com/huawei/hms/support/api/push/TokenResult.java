package com.huawei.hms.support.api.push;

/**
 * Stand-in for the Huawei HMS push token result (outside SDK, not served by a registry): a status
 * and the token reply (return code and token).
 */
public class TokenResult {
    private final Status status;
    private final TokenResp tokenRes;

    public TokenResult(int retCode, String token) {
        this.status = new Status(retCode == 0);
        this.tokenRes = new TokenResp(retCode, token);
    }

    public Status getStatus() {
        return status;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }

    public static class Status {
        private final boolean success;

        Status(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static class TokenResp {
        private final int retCode;
        private final String token;

        TokenResp(int retCode, String token) {
            this.retCode = retCode;
            this.token = token;
        }

        public int getRetCode() {
            return retCode;
        }

        public String getToken() {
            return token;
        }
    }
}
