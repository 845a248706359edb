/*
 * Builds its own suggestion list on each filter pass. It splits the text at the first "@" and
 * collects the domains that extend the part after it. It loads them into its own adapter before
 * the platform filtering runs over that adapter.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Email field that, once "@" is typed, offers the common mail domains that complete what follows it.
 */
public class EmailAutoComplete extends AutoCompleteTextView {
    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "sohu.com",
            "gmail.com", "hotmail.com", "outlook.com", "yahoo.com", "foxmail.com"};

    private ArrayAdapter<String> adapter;

    public EmailAutoComplete(Context context) {
        super(context);
        init();
    }

    public EmailAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Threshold 1 lets filtering start from a single character, so suggestions can appear as
        // soon as "@" follows one letter.
        setThreshold(1);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(adapter);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String typedText = text.toString();
        int at = typedText.indexOf('@');
        List<String> items = new ArrayList<>();
        if (at > 0) {
            String name = typedText.substring(0, at);
            String typed = typedText.substring(at + 1);
            for (String domain : DOMAINS) {
                if (domain.startsWith(typed) && !domain.equals(typed)) {
                    items.add(name + "@" + domain);
                }
            }
        }
        // The adapter is refilled before super runs, so the platform filter works on this pass's
        // items and not on the last pass's.
        adapter.clear();
        adapter.addAll(items);
        super.performFiltering(text, keyCode);
    }
}
