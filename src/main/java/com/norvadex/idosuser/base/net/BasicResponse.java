/*
 * Generic wrapper around a data payload. getData returns null when no payload was filled in.
 */
package com.norvadex.idosuser.base.net;

/**
 * Response envelope: {"data": {...}}.
 */
public class BasicResponse<T> {

    private T data;

    public T getData() {
        return data;
    }
}
