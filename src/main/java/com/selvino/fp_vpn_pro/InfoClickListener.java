package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.Toast;

/**
 * Info button of a server row: shows the server's name and address.
 */
public final class InfoClickListener implements View.OnClickListener {
    public final int kind;
    public final View anchor;
    public final ServerItem server;

    public InfoClickListener(int kind, View anchor, ServerItem server) {
        this.kind = kind;
        this.anchor = anchor;
        this.server = server;
    }

    @Override
    public final void onClick(View v) {
        ServerItem server = this.server;
        // The built-in server (index 0) keeps its address to itself.
        String text = server.index == 0 || server.address.length() == 0 ? server.name : server.name + "\n" + server.address;
        Toast.makeText(this.anchor.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
