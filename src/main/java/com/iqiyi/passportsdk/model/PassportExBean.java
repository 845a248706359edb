package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Call to the passport module: the action carries the passport module id 0x800000 in its high
 * bits. Beans come from obtain (pooled) or create (new) and go back with release.
 */
public class PassportExBean extends ModuleBean implements Parcelable {

    public static final Parcelable.Creator<PassportExBean> CREATOR = new Parcelable.Creator<PassportExBean>() {
        @Override
        public PassportExBean createFromParcel(Parcel source) {
            return new PassportExBean(source);
        }

        @Override
        public PassportExBean[] newArray(int size) {
            return new PassportExBean[size];
        }
    };
    /**
     * Holds up to 5 idle beans; a release into a full pool drops the bean. Acquire and release are
     * synchronized, so any thread may call them.
     */
    private static final Pools.SynchronizedPool<PassportExBean> pool = new Pools.SynchronizedPool<>(5);

    public Context context;
    public boolean forceRefresh;
    public UserInfo userInfo;

    private PassportExBean(int action) {
        setAction(action);
    }

    private void setAction(int action) {
        // An action that already carries module bits is kept as given.
        if ((~0x3fffff & action) > 0) {
            this.action = action;
        } else {
            this.action = 0x800000 | action;
        }
    }

    public static PassportExBean obtain() {
        // Action 0 becomes 0x800000, the module id alone.
        return obtain(0);
    }

    /**
     * A bean from the pool, or a new one when the pool is empty.
     */
    public static PassportExBean obtain(int action) {
        PassportExBean bean = pool.acquire();
        if (bean == null) {
            return new PassportExBean(action);
        }
        // A pooled bean still goes through setAction, so the module bits are applied either way.
        bean.setAction(action);
        return bean;
    }

    /**
     * Never taken from the pool, though release may still pool it afterwards.
     */
    public static PassportExBean create(int action) {
        return new PassportExBean(action);
    }

    /**
     * Clears the bean and puts it back into the pool; null is ignored.
     */
    public static void release(PassportExBean bean) {
        if (bean == null) {
            return;
        }
        // Every field is reset, so the next obtain hands out nothing from this use; the caller
        // must not touch the bean after release.
        bean.action = 0;
        bean.moduleName = null;
        bean.extras.clear();
        bean.context = null;
        bean.forceRefresh = false;
        bean.userInfo = null;
        pool.release(bean);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ModuleBean fields, then forceRefresh; context and userInfo stay in this process.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Read back at the same point in the Parcel constructor; both sides must keep this order.
        dest.writeInt(forceRefresh ? 1 : 0);
    }

    protected PassportExBean(Parcel in) {
        super(in);
        forceRefresh = in.readInt() != 0;
    }
}
