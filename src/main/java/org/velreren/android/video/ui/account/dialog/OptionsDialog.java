package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of options at the bottom of the screen (the "problems receiving the code?" choices of the
 * verify pages); the caller's item listener decides what each choice does and closes the dialog.
 */
public class OptionsDialog extends Dialog {
    private final ListView listView;

    public OptionsDialog(Activity activity) {
        super(activity);
        listView = new ListView(activity);
        setContentView(listView);
        // A tap outside the list closes the dialog.
        setCanceledOnTouchOutside(true);
        // getWindow may return null; the dialog then keeps its default gravity and size.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            // Full width, and only as tall as the list needs.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setItems(String[] items) {
        // Replaces any earlier items. Each item shows as a single line of text.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
