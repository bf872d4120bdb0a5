// Stand-in for the EZ Source client's text selection: a file, the editor id of its type and optional bounds.
package com.ez.mainframe.data.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TextSelectionInFile {

	private final String fileName;
	private final String prgType;
	private final Integer[] bounds;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public TextSelectionInFile(String fileName, String prgType) {
		this(fileName, prgType, null);
	}

	public TextSelectionInFile(String fileName, String prgType, Integer[] bounds) {
		this.fileName = fileName;
		this.prgType = prgType;
		this.bounds = bounds;
	}

	public String getFileName() {
		return fileName;
	}

	/** start line, start column, end line, end column; null without a selection */
	public Integer[] getBounds() {
		return bounds;
	}

	public String getPrgType() {
		return prgType;
	}

	public void addProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TextSelectionInFile)) {
			return false;
		}
		TextSelectionInFile t = (TextSelectionInFile) obj;
		return Objects.equals(fileName, t.fileName) && Objects.equals(prgType, t.prgType) && Arrays.equals(bounds, t.bounds);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileName, prgType) * 31 + Arrays.hashCode(bounds);
	}

	@Override
	public String toString() {
		return fileName + (bounds == null ? "" : Arrays.toString(bounds));
	}
}
