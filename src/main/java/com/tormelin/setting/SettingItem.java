/*
 * Holds a name and an enabled flag for one setting; the flag starts false, and both fields can be
 * changed later.
 */
package com.tormelin.setting;

public class SettingItem {
	private String name;
	private boolean enabled;

	public SettingItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}
}
