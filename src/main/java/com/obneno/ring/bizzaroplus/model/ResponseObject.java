package com.obneno.ring.bizzaroplus.model;

/**
 * The server's answer: error "0000" on success, the payload in datas.
 */
public class ResponseObject<T> {
    private String error;
    private T datas;

    public String getError() {
        return error;
    }

    public T getDatas() {
        return datas;
    }
}
