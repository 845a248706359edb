/*
 * Checks that three cast Parcelable types survive being written to a Parcel and read back through
 * their CREATOR, each field in the order it was written. roundTrip does the write, rewind and read
 * for two of the tests. The other two build their input by hand with raw Parcel writes, so they
 * also pin the positional order of the fields.
 */
package org.teldetix.video.qimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CastDataParcelTest {

    /**
     * Writes value into a pooled Parcel and rewinds to 0 so the creator reads from the start. The
     * finally block recycles the parcel even when a read throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void castVideoStateKeepsEveryFieldInOrder() {
        // The raw writes fix the order the creator must read: int state, long duration, then the
        // rate, path and title strings. Parcel is positional, so a mismatch would shift every
        // later field.
        Parcel source = Parcel.obtain();
        source.writeInt(1);
        source.writeLong(90000L);
        source.writeString("720p");
        source.writeString("/v/1");
        source.writeString("Title");
        source.setDataPosition(0);
        CastVideoState state = CastVideoState.CREATOR.createFromParcel(source);
        source.recycle();

        CastVideoState copy = roundTrip(state, CastVideoState.CREATOR);
        assertEquals(1, copy.state);
        assertEquals(90000L, copy.duration);
        assertEquals("720p", copy.rate);
        assertEquals("/v/1", copy.path);
        assertEquals("Title", copy.title);
    }

    @Test
    public void positionResultReadsItsLongAfterTheBaseErrorCode() {
        // The int is written before the long, and writing the result back must reproduce that
        // order: int 7, then long 123456789.
        Parcel source = Parcel.obtain();
        source.writeInt(7);
        source.writeLong(123456789L);
        source.setDataPosition(0);
        QimoActionPositionResult result = QimoActionPositionResult.CREATOR.createFromParcel(source);
        source.recycle();

        Parcel out = Parcel.obtain();
        result.writeToParcel(out, 0);
        out.setDataPosition(0);
        assertEquals(7, out.readInt());
        assertEquals(123456789L, out.readLong());
        out.recycle();
    }

    @Test
    public void videoDescKeepsItsBooleansAndTheFieldsAfterThem() {
        // The booleans are set true, false, true so a swapped or dropped flag would show. The
        // fields after them check that reading stays aligned past the booleans.
        QimoVideoDesc desc = new QimoVideoDesc();
        desc.needPurchase = true;
        desc.dolbySupport = false;
        desc.dolbyVision = true;
        desc.boss = 3;
        desc.rateList.add(16);
        desc.tvId = "tv9";
        // 1L << 40 has its low 32 bits all zero, so a value cut to int anywhere on the way would
        // come back as 0.
        desc.featureBitmap = 1L << 40;

        QimoVideoDesc copy = roundTrip(desc, QimoVideoDesc.CREATOR);
        assertTrue(copy.needPurchase);
        assertFalse(copy.dolbySupport);
        assertTrue(copy.dolbyVision);
        assertEquals(3, copy.boss);
        assertEquals("[16]", copy.rateList.toString());
        assertEquals("tv9", copy.tvId);
        assertEquals(1L << 40, copy.featureBitmap);
    }
}
