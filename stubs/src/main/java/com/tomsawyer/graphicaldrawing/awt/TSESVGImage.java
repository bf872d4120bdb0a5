// Stand-in for Tom Sawyer's SVG image (a renderer, not here): keeps the image path; nothing is drawn.
package com.tomsawyer.graphicaldrawing.awt;

public class TSESVGImage {

	private static boolean batikInitialized;
	private final String path;

	public TSESVGImage(String path) {
		this.path = path;
	}

	public static boolean isBatikInitialized() {
		return batikInitialized;
	}

	public static void initBatik() {
		batikInitialized = true;
	}

	@Override
	public String toString() {
		return path;
	}
}
