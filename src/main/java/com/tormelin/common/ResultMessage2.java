package com.tormelin.common;

/** Outcome of a download: code 0 on success, else an error code with its description. */
public class ResultMessage2 {
    private final int code;
    public String errorInfo;

    public ResultMessage2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
