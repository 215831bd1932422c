package com.tormelin.skin.skincom;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds selector drawables for skin resources; each state list is matched against a view's
 * current state by the StateListDrawable built below.
 */
public class StateDrawables {

    public static final String PRESSED_NAME = "pressed";

    public static final String ENABLED_FOCUSED_NAME = "enabled_focused";

    public final static int[] PRESSED_ENABLED_STATES = new int[] {
            android.R.attr.state_pressed, android.R.attr.state_enabled, };

    public static final String FOCUSED_NAME = "focused";

    public final static int[] ENABLED_FOCUSED_STATES = new int[] {
            android.R.attr.state_enabled, android.R.attr.state_focused, };

    public final static int[] ENABLED_STATES = new int[] {
        android.R.attr.state_enabled, };

    public final static int[] FOCUSED_STATES = new int[] {
        android.R.attr.state_focused, };

    public static final String SELECTED_NAME = "selected";

    public final static int[] SELECTED_STATES = new int[] {
            android.R.attr.state_selected};

    public final static int[] WINDOW_FOCUSED_STATES = new int[] {
        android.R.attr.state_window_focused};
    
    public final static int[] EMPTY_STATES = new int[]{};

	/**
	 * Builds a state drawable with the corresponding drawables.
	 * 
	 * @param normal
	 *            the drawable for normal state. If <code>null</code>,
	 *            <code>null</code> is returned.
	 * @param selected
	 *            the drawable when the widget is selected ,may be
	 *            <code>null</code>.
	 * @param pressed
	 *            the drawable when the widget is pressed,may be
	 *            <code>null</code>.
	 * @param focused
	 *            the drawable when the widget is focused,may be
	 *            <code>null</code>.
	 * @param windowFocused
	 * 			  the drawable when the widget window is focused
	 * @return the state list drawable, or <code>null</code> if normal is
	 *         <code>null</code>
	 */
	public static Drawable createStateList(Drawable normal, Drawable selected,
			Drawable pressed, Drawable focused, Drawable windowFocused) {
		// StateListDrawable uses the first entry whose states all match, so the order of addState
		// calls sets priority: selected, then pressed, focused, window-focused, and finally
		// normal.
		StateListDrawable stateDrawable = null;
		// With no normal drawable nothing is built and null is returned, even if other drawables
		// are given.
		if (normal != null) {
			stateDrawable = new StateListDrawable();
			if (selected != null)
				stateDrawable.addState(SELECTED_STATES, selected);
			if (pressed != null)
				stateDrawable.addState(PRESSED_ENABLED_STATES, pressed);
			if (focused != null) {
				stateDrawable.addState(ENABLED_FOCUSED_STATES, focused);
				// The second entry also matches a focused view that is disabled, which the
				// enabled-and-focused entry would miss.
				stateDrawable.addState(FOCUSED_STATES, focused);
			}
			if (windowFocused != null) {
			    // When given, this wins over normal whenever the window has focus, because it is
			    // checked before the enabled entry.
			    stateDrawable.addState(WINDOW_FOCUSED_STATES, windowFocused);
			}
			// Normal is registered for enabled and then for the empty set, so disabled views also
			// show it.
			stateDrawable.addState(ENABLED_STATES, normal);
			stateDrawable.addState(EMPTY_STATES, normal); // add default state at
															// last
		}
        return stateDrawable;
	}
}
