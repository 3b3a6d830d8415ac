/*
 * Both constructors run init, which turns off long-press and installs a selection callback that
 * refuses to start, so no copy, cut or paste bar appears even if selection starts another way.
 */
package com.dalritor.dealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * An EditText without the text-selection menu (no copy, cut or paste on long press).
 */
public class NoMenuEditText extends EditText {

	public NoMenuEditText(Context context) {
		super(context);
		init();
	}

	public NoMenuEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Removes the long-press that would otherwise start a selection.
		setLongClickable(false);
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false cancels the action mode before its menu is shown.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}
}
