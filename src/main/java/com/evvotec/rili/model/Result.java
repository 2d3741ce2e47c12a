package com.evvotec.rili.model;

/**
 * The server's answer: code 0 is success, otherwise message says why.
 */
public class Result<T> {

    public int code;
    public String message;
    public T data;

    public boolean isSucceed() {
        return code == 0;
    }
}
