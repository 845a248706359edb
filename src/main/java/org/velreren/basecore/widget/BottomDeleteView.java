/*
 * Bottom menu bar with a delete button and a select-all toggle that forwards taps to an
 * OnDelClickListener. Each constructor inflates the menu layout into this view and then wires both
 * buttons to onClick. onClick reads the tapped button's string tag ("0" or "1") to pick a
 * callback, and the select-all tag flips on each handled tap, so that button alternates between
 * selecting and unselecting.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.velreren.basecore.utils.DeprecatedUiUtils;
import org.velreren.resources.ResourceIds;

public class BottomDeleteView extends LinearLayout implements
		View.OnClickListener {
	private Button deleteButton = null;
	private Button selectAllButton = null;
	private OnDelClickListener delClickListener = null;

	/**
	 * Callbacks for the bar's actions; onSelectAll and onUnselectAll are called alternately as the
	 * toggle flips.
	 */
	public static interface OnDelClickListener {
		public void onDelete();

		public void onDeleteAll();

		public void onSelectAll();

		public void onUnselectAll();

	}

	public BottomDeleteView(Context context) {
		super(context);
		initView(context);
		setViewOnCLick();
	}

	public BottomDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		setViewOnCLick();
	}

	private void initView(Context context) {
		View v = DeprecatedUiUtils.inflateView(context,
				ResourceIds.layout.main_phone_del_menu, this);

		if (null != v) {
			deleteButton = ((Button) v
					.findViewById(ResourceIds.id.phone_menu_item_delete));
			selectAllButton = ((Button) v
					.findViewById(ResourceIds.id.phone_menu_item_select_all));
			// Both tags start at "0", so a delete tap reports onDelete and the toggle starts in
			// its select-all state.
			selectAllButton.setTag("0");
			deleteButton.setTag("0");
		}
	}

	public void setOnDelClickListener(OnDelClickListener delClickListener) {
		this.delClickListener = delClickListener;
	}

	/**
	 * If inflation returned null in initView both buttons are still null, so no listeners are set
	 * and the bar ignores taps.
	 */
	private void setViewOnCLick() {
		if (deleteButton != null && selectAllButton != null) {
			deleteButton.setOnClickListener(this);
			selectAllButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int positionId = v.getId();
		if (positionId == ResourceIds.id.phone_menu_item_delete) {
			if (delClickListener != null) {
				if ("1".equals(v.getTag())) {
					delClickListener.onDeleteAll();
				} else if ("0".equals(v.getTag())) {
					delClickListener.onDelete();
				}
			}
		} else if (positionId == ResourceIds.id.phone_menu_item_select_all) {
			// With no listener set, the tag and label stay unchanged, so the toggle cannot drift
			// out of step with the listener's selection state.
			if (delClickListener != null) {
				if ("1".equals(v.getTag())) {
					v.setTag("0");
					selectAllButton
							.setText(ResourceIds.string.phone_bottom_select_all_text);
					delClickListener.onUnselectAll();
				} else if ("0".equals(v.getTag())) {
					v.setTag("1");
					selectAllButton
							.setText(ResourceIds.string.phone_bottom_unselect_all_text);
					delClickListener.onSelectAll();
				}
			}
		}
	}

}
