/*
 * A tree node for the resolutions view. It is either a group labelled by a resolution type, or a
 * leaf holding one resolution and the graph edges it selects. The edge list is the node's
 * selection, which the mouse hook reads to build menus. clear empties this node and every child
 * below it.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraphMember;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A line with a resolution in content provider tree.
 */
public class ResolutionElement extends GraphInnerElement {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n© Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  /**
   * Group kind; its text is the label when no resolution is set.
   */
  DynamicCallContent.ResolutionType type;
  Resolution res;
  List<TSEdge> edges;

  /**
   * This constructor only sets the type; a null type gives an empty name.
   */
  public ResolutionElement(DynamicCallContent.ResolutionType resolutionType) {
    type = resolutionType;
    name = resolutionType == null ? "" : resolutionType.toString();
  }

  /**
   * Constructor.
   *
   * @param t               type of element
   * @param r               data
   * @param selectionEdges  edges selected by this element
   */
  public ResolutionElement(DynamicCallContent.ResolutionType t, Resolution r,
                           List<TSEdge> selectionEdges) {
    this(t);
    res = r;
    edges = selectionEdges;
    // Recomputed after res is set, so a leaf's resolution label replaces the type label set by
    // this(t).
    name = computeName();
  }

  String computeName() {
    String name = null;
    if (res != null) {
      // The context name is preferred and the context path is the fallback; the line is turned
      // into text by concatenation.
      name = Messages.getString(ResolutionElement.class,
          "element.name", new String[]{res.contextName != null ? res.contextName : res.contextPath, res.line + ""});
    } else {
      name = type == null ? "" : type.toString();
    }
    return name;
  }

  public TSGraphMember getNode() {
    return null;
  }

  @Override
  public Object getSelection() {
    return edges;
  }

  public Object getContextData() {
    Set<TextSelectionInFile> ret = new HashSet<TextSelectionInFile>();
    // get selected text location
    for (TSEdge e : edges) {
      HashSet<TextSelectionInFile> list = (HashSet<TextSelectionInFile>) e.getAttributeValue("FILE");
      // When any FILE location of an edge matches the resolution's path and first-bound line, all
      // of that edge's locations are added, not just the matching one; the set drops repeats. Each
      // edge must carry a non-null FILE HashSet.
      for (TextSelectionInFile f : list)
        if (f.getFileName().equals(res.path) && f.getBounds()[0] == res.line)
          ret.addAll(list);
    }
    return ret;
  }

  /**
   * Used by children uiElements to use resolution data.
   *
   * @return the model
   */
  public Resolution getResolution() {
    return res;
  }

  /**
   * Used by children ResolutionElements.
   *
   * @return the edges
   */
  public List<TSEdge> getEdges() {
    return edges;
  }

  /**
   * Children are assumed to be ResolutionElements and are cleared recursively before the child
   * list itself is emptied and dropped.
   */
  public void clear() {
    if (edges != null) {
      edges.clear();
      edges = null;
    }
    res = null;
    type = null;
    if (getElems() != null) {
      for (GraphInnerElement c : getElems())
        ((ResolutionElement) c).clear();
      elems.clear();
      elems = null;
    }
  }
}
