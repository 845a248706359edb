/*
 * Declares a parcelable module bean that keeps a thread-synchronized pool holding up to ten
 * instances.
 */
package com.velreren.aivoice.module.exbean;

import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class AIVoiceExBean extends ModuleBean implements Parcelable {

    private static final Pools.SynchronizedPool<AIVoiceExBean> beanPool = new Pools.SynchronizedPool<>(10);
}
