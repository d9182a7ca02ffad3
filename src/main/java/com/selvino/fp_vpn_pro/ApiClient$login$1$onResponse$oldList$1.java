/*
 * Gson type token for the previously cached server tweak list, read only for names.
 */
package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public final class ApiClient$login$1$onResponse$oldList$1 extends TypeToken<List<? extends Map<String, ? extends Object>>> {
}
