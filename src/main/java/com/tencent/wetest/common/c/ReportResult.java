package com.tencent.wetest.common.c;

/** The outcome of a login or person-info request: success, the server's code and message, and the body. */
public class ReportResult {
    private boolean success;
    private int code;
    private String message;
    private String body;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
