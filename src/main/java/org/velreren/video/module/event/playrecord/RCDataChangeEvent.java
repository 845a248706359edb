/*
 * Event carrying a play-record key and RC item across a Parcel, written after the base event's own
 * fields.
 */
package org.velreren.video.module.event.playrecord;

import android.os.Parcel;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;
import org.velreren.video.module.playrecord.exbean.RC;

public class RCDataChangeEvent extends BaseEventBusMessageEvent<RCDataChangeEvent> {
    private String key;
    private RC playRecordItem;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so any reader must consume them before the key and the item.
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
        dest.writeParcelable(this.playRecordItem, flags);
    }

}
