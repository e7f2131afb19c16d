package com.obneno.ring.bizzaroplus.model;

/**
 * The server's answer: error "0000" on success, a message in information, the payload in datas.
 */
public class ResponseObject<T> {
    private String error;
    private String information;
    private T datas;

    public String getError() {
        return error;
    }

    public String getInformation() {
        return information;
    }

    public T getDatas() {
        return datas;
    }
}
