package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Named subclass so Gson can read the generic Map type despite erasure.
 */
public final class ResponseMapToken extends TypeToken<Map<String, ? extends Object>> {
}
