package com.selvino.fp_vpn_pro;

/**
 * A callback of three arguments with no result (a Kotlin Function3 whose implementers return
 * early without a value): the API's toggle and portal-token replies (success, data, error
 * message) and the profile editor's protocol choice.
 */
public interface TriConsumer {
    void accept(Object first, Object second, Object third);
}
