/*
 * Part of the phone (Robolectric's host, not the app's code): Android's InetAddresses tells a
 * literal address from a host name, while Robolectric's answers true for any name it can resolve,
 * which sends the OSS SDK down its literal-IP path for "localhost". This one answers as Android.
 */
package com.obneno.ring.bizzaroplus.host;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InetAddresses.class)
public class ShadowInetAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.matches("\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*]?");
    }
}
