/*
 * The two constructors differ only in argument order, and that order sets the kind: (activity,
 * queue) gives 1 and (queue, activity) gives 0. In kind 0, run appends each incoming map to the
 * activity's own pendingAnnouncementsQueue, changing that list in place. A map is skipped when a
 * pending entry already has the same uuid string. run then calls showNextAnnouncement, even if
 * nothing was added.
 */
package com.selvino.fp_vpn_pro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable posted by MainActivity for a list of announcement maps.
 * Kind 0 queues the ones not pending yet; any other kind passes the list
 * to {@link MainActivity#notifyNewTweaks}.
 */
public final class AnnouncementTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public final ArrayList queue;

    public AnnouncementTask(MainActivity activity, ArrayList queue) {
        kind = 1;
        this.activity = activity;
        this.queue = queue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 0: {
                List<Map<String, Object>> queue = this.queue;

                // Only announcements whose uuid is not already pending are queued
                for (Map<String, Object> announcement : queue) {
                    Object uuid = announcement.get("uuid");
                    String uuidStr = uuid instanceof String ? (String) uuid : null;
                    if (uuidStr == null) uuidStr = "";
                    boolean dup = false;

                    List pending = activity.pendingAnnouncementsQueue;
                    if (!pending.isEmpty()) {
                        // scan for duplicate
                        boolean found = false;
                        for (Object pendingItem : pending) {
                            Map pendingEntry = (Map) pendingItem;
                            Object pendingUuid = pendingEntry.get("uuid");
                            // A pending uuid that is not a String is compared as null, which never
                            // equals the non-null uuidStr, so such entries never block a new
                            // announcement.
                            if (Intrinsics.areEqual(pendingUuid instanceof String ? (String) pendingUuid : null, uuidStr)) {
                                found = true;
                                break;
                            }
                        }
                        dup = found;
                    }
                    if (dup) continue;

                    // Because this adds to the same list the scan reads, a later map in this batch
                    // with the same uuid is skipped as a duplicate.
                    pending.add(announcement);
                }
                activity.showNextAnnouncement();
                return;
            }
            default:
                MainActivity.notifyNewTweaks(activity, queue);
                return;
        }
    }

    public AnnouncementTask(ArrayList queue, MainActivity activity) {
        kind = 0;
        this.queue = queue;
        this.activity = activity;
    }
}
