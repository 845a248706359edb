/*
 * Robolectric tests for several custom views, each built in code on a fresh Activity. Some are
 * given an AttributeSet from Robolectric.buildAttributeSet in place of XML attributes. Each test
 * clicks child views found by id and checks the resulting text, colour or visibility. Listener
 * callbacks append names to the calls list, so the order of events can be asserted as one string.
 * The list is an instance field, so each test starts with it empty.
 */
package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.basecore.widget.customcamera.CaptureLayout;
import org.velreren.basecore.widget.customcamera.listener.CaptureListener;
import org.velreren.basecore.widget.customcamera.listener.TypeListener;
import org.velreren.res.R;

import java.util.ArrayList;
import java.util.List;

/** Titlebar, empty view, subscribe buttons, bottom delete bar and camera bar: layout, attributes, clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetViewsTest {

    /**
     * One Activity per test instance; the titlebar test reads its isFinishing flag after clicking
     * the logo.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects listener events in order, and asserting its toString compares the whole sequence at
     * once, e.g. "[selectAll, unselectAll, delete]".
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void titlebarTakesItsAttributesAndItsLogoFinishesTheActivity() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tb_title, "Settings")
                .addAttribute(R.attr.titleTextColor, "#ff112233")
                .build();
        Titlebar titlebar = new Titlebar(activity, attrs);

        assertEquals("Settings", titlebar.getTitleView().getText().toString());
        // The colour string "#ff112233" parses to the ARGB int 0xff112233, which must be the
        // title's current text colour.
        assertEquals(0xff112233, titlebar.getTitleView().getCurrentTextColor());

        titlebar.getLogoView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyViewShowsItsTextAndOnlyTheButtonAskedFor() {
        EmptyView plain = new EmptyView(activity);
        // Built without attributes, the view falls back to the empty_nothing string and keeps its
        // button hidden.
        assertEquals(activity.getString(R.string.empty_nothing), plain.getTextView().getText().toString());
        assertEquals(View.GONE, plain.getButton().getVisibility());

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "No games yet")
                .addAttribute(R.attr.showBtn, "true")
                .addAttribute(R.attr.btnText, "Refresh")
                .build();
        EmptyView view = new EmptyView(activity, attrs);
        assertEquals("No games yet", view.getTextView().getText().toString());
        assertEquals(View.VISIBLE, view.getButton().getVisibility());
        assertEquals("Refresh", view.getButton().getText().toString());
    }

    @Test
    public void subscribeButtonsReportClicksAndShowTheirState() {
        SubscribeButton button = new SubscribeButton(activity);
        FilmSubscribeButton film = new FilmSubscribeButton(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the simple class name of the view handed to the listener, or "null", to
                // show which view the click is reported with.
                calls.add(v == null ? "null" : v.getClass().getSimpleName());
            }
        });
        button.setSubscribeState(false);
        // without the Lottie assets the button runs on its plain layout, the last one added
        button.getChildAt(button.getChildCount() - 1).performClick();
        // The click on the inner child reaches the outer listener with the SubscribeButton itself
        // as the view.
        assertEquals("[SubscribeButton]", calls.toString());

        button.setSubscribeState(true);
        film.setSubscribeState(true);
        assertEquals(activity.getString(R.string.subscribe_txt_done), button.getTxt().getText().toString());
        assertEquals(activity.getString(R.string.subscribe_txt_done), film.getTxt().getText().toString());
        // The film variant's subscribed state also sets its own text colour, checked as the exact
        // int 0xff23d41e.
        assertEquals(0xff23d41e, film.getTxt().getCurrentTextColor());

        film.setSubscribeState(false);
        assertEquals(activity.getString(R.string.subscribe_txt_normal), film.getTxt().getText().toString());
    }

    @Test
    public void bottomDeleteViewTogglesSelectAllAndDeletes() {
        BottomDeleteView view = new BottomDeleteView(activity);
        view.setOnDelClickListener(new BottomDeleteView.OnDelClickListener() {
            public void onDelete() { calls.add("delete"); }
            public void onDeleteAll() { calls.add("deleteAll"); }
            public void onSelectAll() { calls.add("selectAll"); }
            public void onUnselectAll() { calls.add("unselectAll"); }
        });
        // The select-all item acts as a toggle, and its label switches between the select and
        // unselect texts.
        TextView selectAll = (TextView) view.findViewById(R.id.phone_menu_item_select_all);

        selectAll.performClick();
        // After one click the label offers the opposite action, unselect all.
        assertEquals(activity.getString(R.string.phone_bottom_unselect_all_text), selectAll.getText().toString());
        selectAll.performClick();
        view.findViewById(R.id.phone_menu_item_delete).performClick();

        // The second click on the same item produces unselectAll rather than a second selectAll,
        // and the label returns to the select text.
        assertEquals("[selectAll, unselectAll, delete]", calls.toString());
        assertEquals(activity.getString(R.string.phone_bottom_select_all_text), selectAll.getText().toString());
    }

    @Test
    public void captureLayoutGoesFromReviewBackToCapture() {
        CaptureLayout layout = new CaptureLayout(activity);
        layout.setCaptureLisenter(new CaptureListener() {
            public void capture() { calls.add("capture"); }
        });
        layout.setTypeLisenter(new TypeListener() {
            public void cancel() { calls.add("cancel"); }
            public void confirm() { calls.add("confirm"); }
            public void openAlbum() { calls.add("album"); }
        });
        View capture = layout.findViewById(R.id.btn_capture);
        View confirm = layout.findViewById(R.id.btn_confirm);

        capture.performClick();
        // Switches the bar to its review state: the capture button hides and the confirm button
        // shows.
        layout.showConfirmButtons();
        assertEquals(View.GONE, capture.getVisibility());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // Confirm is reported to the type listener, and the later asserts show that it also puts
        // the bar back into its capture state.
        confirm.performClick();
        layout.findViewById(R.id.view_album).performClick();

        assertEquals("[capture, confirm, album]", calls.toString());
        // After confirm, and after the album click, the capture button is visible again and
        // confirm is gone.
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertEquals(View.GONE, confirm.getVisibility());
    }
}
