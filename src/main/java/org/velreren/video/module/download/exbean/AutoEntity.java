/*
 * Holds one album's automatic-caching state (an open flag, a reservation flag, the last episodes
 * seen and a set of _SD reservations) and moves it through Android Parcels. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, because Parcel data carries no
 * field names. Two entities are equal when their albumId matches or, when both sides have one,
 * their variName matches.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoEntity implements Parcelable {
    public static final String TAG = "AutoEntity";

    public String albumId = "";
    public boolean isOpen = false;
    public boolean hasReserve = false;
    public String successDate = "";
    public String variName = "";
    public String updateTime = "1970-01-01";
    public Set<String> lastEpisodes = new HashSet<>();
    public Set<_SD> reserves = new HashSet<>();

    public AutoEntity() {
    }

    protected AutoEntity(Parcel in) {
        albumId = in.readString();
        isOpen = in.readByte() != 0;
        hasReserve = in.readByte() != 0;
        // Sets are written as lists, so they come back as lists and are rebuilt into HashSets. A
        // null list becomes an empty set, so lastEpisodes is never null after unparcelling.
        List<String> entitys = in.readArrayList(String.class.getClassLoader());
        lastEpisodes = entitys == null ? new HashSet<>() : new HashSet<>(entitys);
        successDate = in.readString();
        variName = in.readString();
        updateTime = in.readString();

        List<_SD> rsvs = in.readArrayList(_SD.class.getClassLoader());
        // Rebuilding the HashSet drops any _SD entries that _SD.equals treats as duplicates,
        // meaning the same aid and the same order.
        reserves = rsvs == null ? new HashSet<>() : new HashSet<>(rsvs);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("AutoEntity->albumid:" + albumId)
                .append(" isOpen:" + isOpen)
                .append(" hasReserve:" + hasReserve)
                .append(" lastEpisode:").append(lastEpisodes)
                .append("mSuccessDate:").append(successDate)
                .append(" mVariName:").append(variName)
                .append(" reserves:").append(reserves)
                .append(" mUpdateTime:").append(updateTime);
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        AutoEntity other = (AutoEntity) o;
        boolean isSameVari = false;
        // variName only counts when both sides are non-empty; otherwise albumId alone decides.
        // Example: albumId "a1" against "a2" with variName "v" on both is equal, but "a1" against
        // "a2" with an empty variName is not.
        if (!TextUtils.isEmpty(variName) &&
                !TextUtils.isEmpty(other.variName)) {
            isSameVari = variName.equals(other.variName);
        }
        if (other.albumId.equals(albumId) || isSameVari) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equality can rest on either albumId or variName, so no hash of one field stays consistent
        // with it; every entity shares the same hash.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeByte((byte) (hasReserve ? 1 : 0));
        dest.writeList(new ArrayList<>(lastEpisodes));
        dest.writeString(successDate);
        dest.writeString(variName);
        dest.writeString(updateTime);
        dest.writeList(new ArrayList<>(reserves));
    }

    public static final Creator<AutoEntity> CREATOR = new Creator<AutoEntity>() {
        @Override
        public AutoEntity createFromParcel(Parcel in) {
            return new AutoEntity(in);
        }

        @Override
        public AutoEntity[] newArray(int size) {
            return new AutoEntity[size];
        }
    };
}
