package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.AdapterView;

/**
 * SlowDNS transport spinner ("Over SSH", "Over SSL", "Over SOCKS", "Over WSS") of
 * dialog_protocol_settings_modern: SSL shows the SNI container, SOCKS the payload container, WSS
 * both and SSH neither, as the profile dialog does for SlowDNS.
 */
public final class SlowDnsTransportListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final View payloadContainer;
    public final View sniContainer;

    public SlowDnsTransportListener(int mode, View payloadContainer, View sniContainer) {
        this.mode = mode;
        this.payloadContainer = payloadContainer;
        this.sniContainer = sniContainer;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.sniContainer.setVisibility(position == 1 || position == 3 ? View.VISIBLE : View.GONE);
        this.payloadContainer.setVisibility(position == 2 || position == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
