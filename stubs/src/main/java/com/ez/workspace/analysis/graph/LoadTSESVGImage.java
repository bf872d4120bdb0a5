// Stand-in for the EZ Source client's SVG loader for graph nodes; Tom Sawyer's drawing is not here, so the image keeps its path.
package com.ez.workspace.analysis.graph;

import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

public class LoadTSESVGImage {

	@SuppressWarnings("rawtypes")
	public static TSESVGImage loadImage(Class anchor, String path) {
		return new TSESVGImage(anchor.getPackage().getName().replace('.', '/') + "/" + path);
	}
}
