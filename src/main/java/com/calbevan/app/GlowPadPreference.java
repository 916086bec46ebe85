/*
 * A settings row that shows the lockscreen's five shortcut slots under its own title. onCreateView
 * builds the five slot views once, and each bind reloads the saved shortcuts and redraws them. A
 * tap goes through a listener shared by all slots and opens a chooser dialog for that slot. The
 * chooser and its listener read availableShortcuts and isUnlockShortcutRequired, so at least one
 * slot always keeps an unlock shortcut.
 */
package com.calbevan.app;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbevan.analytics.Utils;
import com.calbevan.locker.shortcuts.ShortcutHelper;
import com.calbevan.locker.shortcuts.ShortcutInfo;

import java.util.ArrayList;

/**
 * Shows the five lockscreen shortcut slots under its title; tapping a slot lets the user choose its
 * shortcut.
 */
public class GlowPadPreference extends Preference {
	final Context context;
	/**
	 * Five entries indexed by slot, where null is an empty slot; reloaded on every bind.
	 */
	ArrayList<ShortcutInfo> shortcuts;
	/**
	 * Unlock, camera (with a camera), remove, then the launcher apps; loaded on the first tap.
	 */
	ArrayList<ShortcutInfo> availableShortcuts = null;
	/**
	 * Filled by onCreateView; refreshTargets assumes they exist.
	 */
	final ImageView[] targetViews = new ImageView[5];
	/**
	 * One listener serves all five slots, so it has to tell them apart by the view it is given.
	 */
	private final View.OnClickListener clickListener = new ShortcutClickListener(this);

	public GlowPadPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The inherited view keeps the usual title and summary above the slots.
		layout.addView(super.onCreateView(parent));
		LinearLayout slots = new LinearLayout(context);
		int size = Utils.dpToPx(48);
		for (int c = 0; c < 5; c++) {
			targetViews[c] = new ImageView(context);
			// A faint translucent black background keeps empty slots visible.
			targetViews[c].setBackgroundColor(0x22000000);
			targetViews[c].setOnClickListener(clickListener);
			// Each slot asks for a 48 dp square, and the weight of 1 shares any spare width
			// equally among the five.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size, 1);
			params.setMargins(Utils.dpToPx(4), 0, Utils.dpToPx(4), Utils.dpToPx(8));
			slots.addView(targetViews[c], params);
		}
		layout.addView(slots);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Reloading on every bind means the slots show what was last saved, including a choice
		// made in the chooser.
		shortcuts = ShortcutHelper.loadShortcuts();
		refreshTargets();
	}

	/**
	 * Draws each slot's shortcut icon; an empty slot shows nothing.
	 */
	void refreshTargets() {
		for (int c = 0; c < 5; c++) {
			// shortcuts must hold at least five entries, or get throws.
			ShortcutInfo shortcut = shortcuts.get(c);
			targetViews[c].setImageDrawable(shortcut == null ? null : shortcut.icon);
			targetViews[c].setContentDescription(shortcut == null ? null : shortcut.label);
		}
	}

	/**
	 * Lets the user pick the shortcut of slot index from availableShortcuts.
	 */
	void showShortcutChooser(int index) {
		ShortcutAdapter adapter = new ShortcutAdapter(this);
		adapter.setItems(availableShortcuts);
		// The dialog listener is given the slot index so that it knows which slot the picked row
		// goes into.
		new AlertDialog.Builder(context).setTitle(getTitle()).setAdapter(adapter, new ShortcutDialogListener(this, index)).show();
	}

	/**
	 * True when putting availableShortcuts[which] into slot index would leave no unlock shortcut.
	 */
	boolean isUnlockShortcutRequired(int index, int which) {
		// Choosing an unlock shortcut can never remove the last one.
		if (isUnlock(availableShortcuts.get(which))) {
			return false;
		}
		// Slot index is skipped because the new choice replaces it. If unlock is only in slot 2
		// and the user picks camera for slot 2, no other slot has unlock and the result is true.
		for (int c = 0; c < 5; c++) {
			if (c != index && isUnlock(shortcuts.get(c))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isUnlock(ShortcutInfo shortcut) {
		// The constant comes first, so a null systemShortcut gives false instead of throwing.
		return shortcut != null && "UNLOCK".equals(shortcut.systemShortcut);
	}
}
