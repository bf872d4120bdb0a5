// Stand-in for the EZ Source client's mainframe preferences: one in-memory preference store (displayTemporaryDatasets
// is false until set).
package com.ez.mainframe.gui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class PreferenceUtils {

	private static final IPreferenceStore STORE = new PreferenceStore();

	public static IPreferenceStore getPreferenceStore() {
		return STORE;
	}
}
