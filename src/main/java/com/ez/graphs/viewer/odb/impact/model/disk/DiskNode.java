/*
 * Holds one graph node: its id, its value, an info map and, for incoming and outgoing edges, link
 * ids grouped by level, where every stored level is a power of two. Queries take a bit mask and
 * gather the lists of every level whose bit it shares, so one call can cover several levels.
 * DiskGraph stores these nodes, so they are changed on a copy that is then put back.
 */
package com.ez.graphs.viewer.odb.impact.model.disk;

import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.Node;
import com.ez.graphs.viewer.odb.impact.model.Value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MapDB backed up node info. Don't use directly, but via ImpactGraph interface.
 */
class DiskNode implements Node, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private Value value;
    /**
     * Maps a level to the link ids added at that level, in insertion order; an id added twice
     * appears twice.
     */
    private Map<Integer, List<Long>> in;
    private Map<Integer, List<Long>> out;

    private Map<String, Object> info;

    protected DiskNode() {
        id = -1;
        value = null;
        in = new HashMap<>();
        out = new HashMap<>();
        info = new HashMap<>();
    }

    public DiskNode(Long id, Value value) {
        this.in = new HashMap<>();
        this.out = new HashMap<>();
        this.info = new HashMap<>();
        this.value = value;
        this.id = id;
    }

    public DiskNode(DiskNode other) {
        this(other, other.value);
    }

    /**
     * The edge lists are copied list by list, so adding edges to the new node leaves the other
     * node's lists unchanged.
     */
    public DiskNode(DiskNode other, Value newValue) {
        this.in = new HashMap<>();
        this.out = new HashMap<>();
        this.info = new HashMap<>();
        value = newValue;
        id = other.id;

        info.putAll(other.info);
        other.in.forEach((type, ids) -> in.put(type, new ArrayList<>(ids)));
        other.out.forEach((type, ids) -> out.put(type, new ArrayList<>(ids)));
    }

    /**
     * Two nodes are equal when the other node's value is non-null and equals this one's; otherwise
     * their ids decide.
     */
    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj == null || !(obj instanceof DiskNode)) {
            return false;
        }
        final Value ov = ((Node) obj).value();
        if (ov != null && ov.equals(value)) {
            eq = true;
        } else {
            eq = this.id == ((DiskNode) obj).id;
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return new StringBuilder("Node [id=").append(id).
                append(", value=").append(value.toString()).
                append(", in=").append(in).
                append(", out=").append(out).append(
                "]").toString();
    }

    @Override
    public Value value() {
        return value;
    }

    @Override
    public List<Long> in() {
        return in(ImpactGraph.DEFAULT_LEVEL);
    }

    /**
     * typeSpec is a mask: with lists stored at levels 1 and 4, a mask of 5 returns both lists, 4
     * returns only the second, and 2 returns none.
     */
    @Override
    public List<Long> in(int typeSpec) {
        List<Long> ret = new ArrayList<>();
        for (int key : in.keySet()) {
            if ((key & typeSpec) != 0) {
                ret.addAll(in.get(key));
            }
        }
        return ret;
    }

    @Override
    public List<Long> out() {
        return out(ImpactGraph.DEFAULT_LEVEL);
    }

    @Override
    public List<Long> out(int typeSpec) {
        List<Long> ret = new ArrayList<>();
        for (int key : out.keySet()) {
            if ((key & typeSpec) != 0) {
                ret.addAll(out.get(key));
            }
        }
        return ret;
    }

    @Override
    public void addOut(long id) {
        addOut(ImpactGraph.DEFAULT_LEVEL, id);
    }

    @Override
    public void addIn(long id) {
        addIn(ImpactGraph.DEFAULT_LEVEL, id);
    }

    @Override
    public void addOut(int type, long id) {
        // The test accepts powers of two, since 4 & 3 is 0, and rejects values such as 6, since 6
        // & 5 is 4. It also accepts 0, but a list stored under 0 is never returned by in or out,
        // because 0 & mask is always 0.
        if ((type & (type - 1)) == 0) {
            List<Long> lst = out.get(type);
            if (lst == null) {
                lst = new ArrayList<Long>();
                out.put(type, lst);
            }
            lst.add(id);
        } else {
            throw new IllegalArgumentException("type must be power of 2");
        }
    }

    @Override
    public void addIn(int type, long id) {
        if ((type & (type - 1)) == 0) {
            List<Long> lst = in.get(type);
            if (lst == null) {
                lst = new ArrayList<Long>();
                in.put(type, lst);
            }
            lst.add(id);
        } else {
            throw new IllegalArgumentException("type must be power of 2");
        }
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
