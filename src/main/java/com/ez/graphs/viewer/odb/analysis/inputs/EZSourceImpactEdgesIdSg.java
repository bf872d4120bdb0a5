package com.ez.graphs.viewer.odb.analysis.inputs;

import com.ez.internal.id.EZSegment;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The segment that stores the node edges information needed by the Impact Analysis task.
 */
public class EZSourceImpactEdgesIdSg extends EZSegment implements IAdaptable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    /**
     * Maps a node id to a set of edge strings. The constructor stores the caller's map reference,
     * so later changes to that map show through getEdgeIds.
     */
    private Map<Long, Set<String>> edgesInfo;

    /**
     * Constructor which sets the edges information.
     *
     * @param edges node edges that are represented in this segment
     */
    public EZSourceImpactEdgesIdSg(final Map<Long, Set<String>> edges) {
        edgesInfo = edges;
    }

    /**
     * @return node edges contained in this segment
     */
    public Map<Long, Set<String>> getEdgeIds() {
        return edgesInfo;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(final Class adapter) {
        // This is an identity check on the exact class. Asking for a superclass or interface gets
        // null.
        if (adapter == EZSourceImpactEdgesIdSg.class) {
            return this;
        } else {
            return null;
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean isOfType(final Class type) {
        // The type must be non-null, or equals throws a NullPointerException.
        if (type.equals(EZSourceImpactEdgesIdSg.class)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if ((obj == null) || !(obj instanceof EZSourceImpactEdgesIdSg)) {
            return false;
        }

        final EZSourceImpactEdgesIdSg segObj = (EZSourceImpactEdgesIdSg) obj;
        // Equal only when the segment number and the whole edge map match. edgesInfo must be
        // non-null, or this throws.
        if ((this.number != segObj.number) || !this.edgesInfo.equals(segObj.edgesInfo)) {
            return false;
        }

        return true;
    }

}
