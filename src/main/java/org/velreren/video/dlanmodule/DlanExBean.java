/*
 * Declares a ModuleBean subtype with a synchronized pool sized by POOL_SIZE, holding up to five
 * DlanExBean instances.
 */
package org.velreren.video.dlanmodule;

import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class DlanExBean extends ModuleBean {

    public final static int POOL_SIZE = 5;

    //采用同步池，确保异步环境的可靠
    private final static Pools.SynchronizedPool<DlanExBean> pool = new Pools.SynchronizedPool<>(POOL_SIZE);
}
