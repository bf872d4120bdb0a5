// Stand-in for the sibling plug-in class next to which the node SVG images lie; only an anchor for loading them.
package images;

public class LoadSVGImages {
}
