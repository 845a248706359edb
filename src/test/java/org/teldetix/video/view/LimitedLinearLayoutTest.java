/*
 * Builds a LimitedLinearLayout from an attribute set carrying maxHeight of 40px and measures it
 * under a 300 by 300 AT_MOST spec. Height must be capped at 40 while width keeps the parent's 300.
 * After setMaxHeight(Integer.MAX_VALUE), the height must reach 300.
 */
package org.teldetix.video.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LimitedLinearLayoutTest {

    @Test
    public void maxHeightFromXmlCapsTheParentsOfferAndUnsetWidthKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.selnorio.micro.client.h5game.R.attr.maxHeight, "40px")
                .build();
        LimitedLinearLayout layout = new LimitedLinearLayout(activity, attrs);
        // a plain view takes all the room its parent offers
        layout.addView(new View(activity));

        // AT_MOST 300 lets the child take the full 300, so only the layout's own cap can bring the
        // height down to 40.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(300, layout.getMeasuredWidth());

        // With Integer.MAX_VALUE as the cap, the parent's 300 is the bound again on the next
        // measure.
        layout.setMaxHeight(Integer.MAX_VALUE);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(300, layout.getMeasuredHeight());
    }
}
