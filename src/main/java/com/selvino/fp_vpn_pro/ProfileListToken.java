package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * Named subclass so Gson can read the generic ArrayList type despite erasure.
 */
public final class ProfileListToken extends TypeToken<ArrayList<Map<String, ? extends Object>>> {
}
