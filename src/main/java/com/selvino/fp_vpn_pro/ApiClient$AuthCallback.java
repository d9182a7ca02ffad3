/*
 * Contract for login results: a result map on success, or an error message.
 */
package com.selvino.fp_vpn_pro;

import java.util.Map;

public interface ApiClient$AuthCallback {
    void onSuccess(Map<String, ? extends Object> result);

    void onFailure(String error);
}
