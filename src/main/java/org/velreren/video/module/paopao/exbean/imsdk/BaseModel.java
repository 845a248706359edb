package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcelable;

/**
 * The media part of a message (image, raw, custom); each kind writes its own fields.
 */
public abstract class BaseModel implements Parcelable {
}
