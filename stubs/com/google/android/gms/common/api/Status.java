package com.google.android.gms.common.api;

/** Stand-in for the Play services client class of this name (Play services is a host program, not available here). */
public final class Status implements Result {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (statusMessage != null ? statusMessage : String.valueOf(statusCode)) + "}";
    }
}
