/*
 * Holds one directed edge between two node ids, with its own id and a private copy of the info map
 * given at creation, so later changes to the caller's map do not reach the link.
 */
package com.ez.graphs.viewer.odb.impact.model.disk;

import com.ez.graphs.viewer.odb.impact.model.Link;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * MapDB backed up Link info. Don't use directly, but via ImpactGraph interface.
 */
class DiskLink implements Link, Serializable {

    private long id;
    private long from;
    private long to;
    private Map<String, Object> info;

    /**
     * Sets every id to -1 and the info map to empty.
     */
    protected DiskLink() {
        id = -1;
        from = -1;
        to = -1;
        info = new HashMap<>();
    }
    
    public DiskLink(
            long id,
            long from,
            long to, 
            Map<String, Object> edgeInfo) {
        info = new HashMap<>();
        this.id = id;
        this.from = from;
        this.to = to;
        // A null edgeInfo leaves the link with no info entries.
        if (edgeInfo != null) {
            info.putAll(edgeInfo);
        }
    }

    @Override
    public long from() {
        return from;
    }

    @Override
    public long to() {
        return to;
    }
    
    @Override
    public Object info(String infoType) {
        return info.get(infoType);
    }

    @Override
    public long getId() {
        return id;
    }
}
