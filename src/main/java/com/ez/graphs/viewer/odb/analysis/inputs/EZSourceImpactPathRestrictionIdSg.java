package com.ez.graphs.viewer.odb.analysis.inputs;

import com.ez.internal.id.EZSegment;
import com.ez.internal.utils.Triplet;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The segment that stores the path node ids and program restrictions represented as a Triplet, needed by the
 * Impact Analysis task.
 */
public class EZSourceImpactPathRestrictionIdSg extends EZSegment implements IAdaptable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    /**
     * Holds the source id, the target id and the set of program restriction lists, in that order.
     * The restriction set goes into the Triplet as the caller passed it.
     */
    private Triplet<Long, Long, Set<List<Long>>> nodeIds;
    private String impactGraphHashCode;

    /**
     * Constructor which sets the path nodes and program restrictions.
     *
     * @param impactGraphHashCode hash code of the impact graph
     * @param source id of the first node of the path
     * @param target id of the last node of the path
     * @param prgRestrictions program restrictions of the path
     */
    public EZSourceImpactPathRestrictionIdSg(final String impactGraphHashCode, final Long source, final Long target, final Set<List<Long>> prgRestrictions) {
        // Packs the three values into one Triplet, so both constructors store the same shape.
        this(impactGraphHashCode, new Triplet<Long, Long, Set<List<Long>>>(source, target, prgRestrictions));
    }

    /**
     * Constructor which sets the path nodes and program restrictions.
     *
     * @param impactGraphHashCode hash code of the impact graph
     * @param nodeIds node ids and program restrictions that are represented in this segment
     */
    public EZSourceImpactPathRestrictionIdSg(final String impactGraphHashCode, final Triplet<Long, Long, Set<List<Long>>> nodeIds) {
        this.impactGraphHashCode = impactGraphHashCode;
        this.nodeIds = nodeIds;
    }

    /**
     * @return node ids and program restrictions contained in this segment
     */
    public Triplet<Long, Long, Set<List<Long>>> getNodeIds() {
        return nodeIds;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(final Class adapter) {
        // Only a request for exactly this class returns the segment. A superclass or interface
        // request gets null.
        if (adapter == EZSourceImpactPathRestrictionIdSg.class) {
            return this;
        } else {
            return null;
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean isOfType(final Class type) {
        if (type.equals(EZSourceImpactPathRestrictionIdSg.class)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if ((obj == null) || !(obj instanceof EZSourceImpactPathRestrictionIdSg)) {
            return false;
        }

        final EZSourceImpactPathRestrictionIdSg segObj = (EZSourceImpactPathRestrictionIdSg) obj;
        // Needs the same number, the same graph hash code (two nulls count as equal) and an equal
        // triplet. nodeIds must be non-null on this side, or this throws.
        if ((this.number != segObj.number) || !Objects.equals(this.impactGraphHashCode, segObj.impactGraphHashCode) || !this.nodeIds.equals(segObj.nodeIds)) {
            return false;
        }

        return true;
    }
}
