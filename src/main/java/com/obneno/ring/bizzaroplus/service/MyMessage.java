/*
 * Callback contract with two no-argument methods, comeWxMessage and comeQQmessage.
 */
package com.obneno.ring.bizzaroplus.service;

public interface MyMessage {
    void comeWxMessage();

    void comeQQmessage();
}
