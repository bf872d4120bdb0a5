package com.ez.graphs.viewer.odb.analysis.inputs;

import com.ez.internal.id.EZSegment;
import com.ez.internal.utils.Pair;

import java.util.Objects;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The segment that stores the path node ids represented as a Pair, needed by the Impact Analysis task.
 */
public class EZSourceImpactPathIdSg extends EZSegment implements IAdaptable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    /**
     * The first value is the source node id and the second is the target node id.
     */
    private Pair<Long, Long> nodeIds;
    private String impactGraphHashCode;

    /**
     * Constructor which sets the path nodes.
     *
     * @param impactGraphHashCode hash code of the impact graph
     * @param source id of the first node of the path
     * @param target id of the last node of the path
     */
    public EZSourceImpactPathIdSg(final String impactGraphHashCode, final Long source, final Long target) {
        // Wraps source and target into a Pair so both constructors store the same shape.
        this(impactGraphHashCode, new Pair<Long, Long>(source, target));
    }

    /**
     * Constructor which sets the path nodes.
     *
     * @param impactGraphHashCode hash code of the impact graph
     * @param nodeIds node ids that are represented in this segment
     */
    public EZSourceImpactPathIdSg(final String impactGraphHashCode, final Pair<Long, Long> nodeIds) {
        this.impactGraphHashCode = impactGraphHashCode;
        this.nodeIds = nodeIds;
    }

    /**
     * @return node ids contained in this segment
     */
    public Pair<Long, Long> getNodeIds() {
        return nodeIds;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(final Class adapter) {
        // Only a request for exactly this class returns the segment itself. Every other class,
        // including EZSegment, gets null.
        if (adapter == EZSourceImpactPathIdSg.class) {
            return this;
        } else {
            return null;
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean isOfType(final Class type) {
        if (type.equals(EZSourceImpactPathIdSg.class)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if ((obj == null) || !(obj instanceof EZSourceImpactPathIdSg)) {
            return false;
        }

        final EZSourceImpactPathIdSg segObj = (EZSourceImpactPathIdSg) obj;
        // Needs the same number, the same graph hash code (two nulls count as equal) and the same
        // node pair. nodeIds must be non-null on this side, or this throws.
        if ((this.number != segObj.number) || !Objects.equals(this.impactGraphHashCode, segObj.impactGraphHashCode) || !this.nodeIds.equals(segObj.nodeIds)) {
            return false;
        }

        return true;
    }
}
