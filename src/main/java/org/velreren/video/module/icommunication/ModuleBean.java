/*
 * Parcelable request passed between modules, carrying an action code, a module name, an extras map
 * and a deprecated event payload. The action packs two values: the low 22 bits are the action
 * proper and the bits above are a module id, split apart by getAction and getFlags. Subclasses
 * extend the Parcel layout by writing after super.writeToParcel and reading after super(in).
 */
package org.velreren.video.module.icommunication;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pools;

public class ModuleBean implements Parcelable {
    public static final Creator<ModuleBean> CREATOR = new Creator<ModuleBean>() {
        @Override
        public ModuleBean createFromParcel(Parcel source) {
            return new ModuleBean(source);
        }

        @Override
        public ModuleBean[] newArray(int size) {
            return new ModuleBean[size];
        }
    };
    private static final Pools.SynchronizedPool<ModuleBean> pool = new Pools.SynchronizedPool<>(10);
    protected int action;
    /**
     * Created eagerly so that readMap in the Parcel constructor has a map to fill.
     */
    protected ArrayMap<String, Object> extras = new ArrayMap<>();
    protected String moduleName;
    @Deprecated
    private Parcelable eventData;

    public ModuleBean() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, and changing one side
     * without the other corrupts every later field.
     */
    public ModuleBean(Parcel in) {
        action = in.readInt();
        moduleName = in.readString();
        eventData = in.readParcelable(ModuleBean.class.getClassLoader());
        in.readMap(extras, ModuleBean.class.getClassLoader());
    }

    // low 22 bits hold the action itself
    public int getAction() {
        return action & 0x3fffff;
    }

    // high bits hold the module id
    public int getFlags() {
        return action & ~0x3fffff;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeString(moduleName);
        dest.writeParcelable(eventData, flags);
        dest.writeMap(extras);
    }

    @Override
    public String toString() {
        return "ModuleBean{" +
                "mAction=" + action +
                ", mExtra=" + extras +
                ", mModuleName='" + moduleName + '\'' +
                ", mEventData=" + eventData +
                '}';
    }
}
