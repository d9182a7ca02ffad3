/*
 * Gson type token for reading a failed login body as a map.
 */
package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class ApiClient$login$1$onResponse$errorMap$1 extends TypeToken<Map<String, ? extends Object>> {
}
