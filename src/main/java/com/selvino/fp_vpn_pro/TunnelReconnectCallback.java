/*
 * Carries one step of VpnTunnelService's profile-by-profile connect: it keeps that step's lists,
 * index and parameters, and when a result arrives it either adds a ProfileConnection and calls
 * connectProfileAt with index + 1, or logs the failure, clears reconnecting and calls
 * handleReconnectFailure. onReconnectResult serves the ConnectCallback path of types 0 and 1;
 * invoke serves the Function1 path of type 2, which also records the resolved host address in
 * collected. paramsRef is read only when a result arrives, so it sees the ConnectionParams stored
 * after construction.
 */
package com.selvino.fp_vpn_pro;

import java.util.List;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The three constructors differ only in argument order and set type 0, 1 or 2. Types 0 and 1 hold
 * a VpnProfile in source and report through onReconnectResult. Type 2 holds a String target in
 * source, which b casts back to String.
 */
public final class TunnelReconnectCallback implements ConnectCallback, Function1 {
    public final int type;
    public final VpnTunnelService service;
    public final List collected;
    public final int localPort;
    public final Ref.ObjectRef paramsRef;
    public final String address;
    public final int index;
    public final Object source;
    public final List nextList;
    public final boolean isReconnect;
    public final List extraList;

    public TunnelReconnectCallback(List collected, int localPort, Ref.ObjectRef paramsRef, String address, int index, VpnProfile profile, VpnTunnelService service, List nextList, boolean isReconnect, List extraList) {
        this.type = 0;
        this.collected = collected;
        this.localPort = localPort;
        this.paramsRef = paramsRef;
        this.address = address;
        this.index = index;
        this.source = profile;
        this.service = service;
        this.nextList = nextList;
        this.isReconnect = isReconnect;
        this.extraList = extraList;
    }

    public TunnelReconnectCallback(VpnTunnelService service, List collected, int localPort, Ref.ObjectRef paramsRef, String address, int index, VpnProfile profile, List nextList, boolean isReconnect, List extraList) {
        this.type = 1;
        this.service = service;
        this.collected = collected;
        this.localPort = localPort;
        this.paramsRef = paramsRef;
        this.address = address;
        this.index = index;
        this.source = profile;
        this.nextList = nextList;
        this.isReconnect = isReconnect;
        this.extraList = extraList;
    }

    public TunnelReconnectCallback(String address, VpnTunnelService service, List collected, List nextList, int localPort, Ref.ObjectRef paramsRef, String target, int index, List extraList, boolean isReconnect) {
        this.type = 2;
        this.address = address;
        this.service = service;
        this.collected = collected;
        this.nextList = nextList;
        this.localPort = localPort;
        this.paramsRef = paramsRef;
        this.source = target;
        this.index = index;
        this.extraList = extraList;
        this.isReconnect = isReconnect;
    }

    @Override
    public void onReconnectResult(String error, boolean success) {
        int type = this.type;
        Object source = this.source;
        int index = this.index;
        String address = this.address;
        Ref.ObjectRef paramsRef = this.paramsRef;
        int localPort = this.localPort;
        // The cast runs before the switch, so this method needs a VpnProfile in source, as types 0
        // and 1 give.
        VpnProfile profile = (VpnProfile) source;
        switch (type) {
            // Type 0 checks neither isRunning nor reconnecting; its result is always acted on.
            case 0: {
                VpnTunnelService service = this.service;
                if (success) {
                    ProfileConnection entry = new ProfileConnection(false, localPort, (ConnectionParams) paramsRef.element, address);
                    List collected = this.collected;
                    collected.add(entry);
                    // Moves to the next profile; e.g. success at index 0 continues with index 1
                    // and the grown collected list.
                    VpnTunnelService.connectProfileAt(service, this.nextList, collected, this.isReconnect, this.extraList, index + 1);
                } else {
                    logs.LogStore.append("[Syst\u00e8me] \u00c9chec reconnexion (SSH " + profile.getName() + ") : " + error);
                    // The flag is cleared before handleReconnectFailure runs, so that call sees
                    // reconnecting as false.
                    service.reconnecting = false;
                    VpnTunnelService.handleReconnectFailure(service);
                }
                break;
            }
            default:
                // Types other than 0 act only while the service is running and still reconnecting.
                // A result that arrives after a stop or an earlier failure is dropped.
                if (VpnTunnelService.isRunning) {
                    VpnTunnelService service = this.service;
                    if (service.reconnecting) {
                        if (success) {
                            ProfileConnection entry = new ProfileConnection(false, localPort, (ConnectionParams) paramsRef.element, address);
                            List collected = this.collected;
                            collected.add(entry);
                            VpnTunnelService.connectProfileAt(service, this.nextList, collected, this.isReconnect, this.extraList, index + 1);
                        } else {
                            logs.LogStore.append("[Syst\u00e8me] \u00c9chec reconnexion (UDP SSH " + profile.getName() + ") : " + error);
                            service.reconnecting = false;
                            VpnTunnelService.handleReconnectFailure(service);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Object invoke(Object activeNs) {
        String target = (String) this.source;
        String[] separators = {":"};
        String host = StringsKt.split(this.address, separators, false, 0).get(0);
        VpnTunnelService service = this.service;
        String resolved = service.resolveHost(host);
        int length = resolved.length();
        List collected = this.collected;
        // Added only when resolveHost gives non-empty text with a dot or colon that is not yet in
        // the list, so repeated steps add no duplicates.
        if (length != 0 && (StringsKt.contains(resolved, ".", false) || StringsKt.contains(resolved, ":", false)) && !collected.contains(resolved)) {
            collected.add(resolved);
        }
        ConnectionParams params = (ConnectionParams) this.paramsRef.element;
        // Unlike onReconnectResult, the entry keeps target rather than address.
        ProfileConnection entry = new ProfileConnection(false, this.localPort, params, target);
        // The lists swap roles compared with onReconnectResult. Here nextList receives the
        // TunnelEntry, extraList goes first to connectProfileAt and collected goes last but one.
        List nextList = this.nextList;
        nextList.add(entry);
        int nextIndex = this.index + 1;
        VpnTunnelService.connectProfileAt(service, this.extraList, nextList, this.isReconnect, collected, nextIndex);
        // Unit is the Function1 result, which carries no value.
        return Unit.INSTANCE;
    }
}
