/*
 * Keeps an impact graph in a MapDB file: nodes and links are stored in persistent hash maps under
 * ids taken from two stored counters, while sorted tuple sets index nodes by value id and by type
 * and hold cached (first, second, value) triples. addNode and addEdge write through all of these,
 * and addEdge reads each end node, changes it and puts it back, because a stored value is a copy
 * and changing the fetched object alone changes nothing on disk. Every write goes through one
 * transactional DB, so it becomes durable only on commit or close, and after close the main
 * collections are nulled and the graph cannot be used.
 */
package com.ez.graphs.viewer.odb.impact.model.disk;

import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.Link;
import com.ez.graphs.viewer.odb.impact.model.Node;
import com.ez.graphs.viewer.odb.impact.model.Value;
import com.ez.graphs.viewer.odb.utils.Utils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;
import org.mapdb.serializer.SerializerArrayTuple;
import org.mapdb.serializer.SerializerInteger;
import org.mapdb.serializer.SerializerLong;
import org.mapdb.serializer.SerializerString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MapDB based implementation of the ImpactGraph model.
 */
public class DiskGraph implements ImpactGraph {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n"
            + "5737-B16\n"
            + "\u00a9 Copyright Acme Vendor Corp. 2003, 2024.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Acme Vendor Corp.\n\n";

    /**
     * (value id, node id) tuples, used to look up nodes by their value id
     */
    private NavigableSet<Object[]> registry;
    /**
     * The single store that every collection below is opened from; its transactions make commit
     * and close the points where data reaches the file.
     */
    private  DB  db;

    /**
     * Stored counters for the next node and link id; each use calls createOrOpen, which returns
     * the counter under the same name.
     */
    private DB.AtomicLongMaker nodesKey;
    private DB.AtomicLongMaker linksKey;

    /**
     * all the nodes
     */
    private Map<Long, DiskNode> nodes;
    /**
     * all the links (edges)
     */
    private Map<Long, DiskLink> links;
    /**
     * the start nodes of the graph
     */
    private Set<Long> startNodes;

    /**
     * (type, node id) tuples, used to look up nodes by type
     */
    private NavigableSet<Object[]> nodeTypes;

    /**
     * lookup of node ids by an arbitrary string key
     */
    private Map<String, Long> nodeByKey;

    /**
     * Tuples of (first, second, value) written by cacheValue and read by getCached; the tuple
     * ordering groups all values that share a (first, second) pair.
     */
    private NavigableSet<Object[]> cache;

    /**
     * Optional; when non-null, addNode prints one line per node whose value is not NOTSPECIAL.
     */
    private PrintWriter out = null;

    private static final Logger L = LoggerFactory.getLogger(DiskGraph.class);

    /**
     * With loadFromDisk true the existing file is reopened with its counters and contents; with
     * false the file is deleted and both counters start at 0. Every collection uses createOrOpen,
     * so the names must stay the same between runs for stored data to be found.
     */
    public DiskGraph(boolean loadFromDisk, File f, PrintWriter out) {
        // Sets the current thread's context class loader to the one that loaded this class before
        // any MapDB object is built, so lookups through the context loader resolve against it.
        Thread.currentThread().setContextClassLoader(
                DiskGraph.class.getClassLoader());
        DBMaker.Maker dbm = DBMaker.fileDB(f)
                .transactionEnable()
                .fileMmapEnableIfSupported()
                .allocateStartSize(1000000);
        // The delete must come before make(), otherwise the new DB would open the old file's data.
        if (!loadFromDisk) {
            deleteFile(f);
        }
        db = dbm.make();
        if (loadFromDisk) {
            nodesKey = db.atomicLong("node.id");
            linksKey = db.atomicLong("link.id");
        } else {
            nodesKey = db.atomicLong("node.id", 0L);
            linksKey = db.atomicLong("link.id", 0L);
        }

        // Sorted (String value id, Long node id) pairs; the tuple order lets getNode(String) read
        // every node of one value id as a single range.
        registry = db.treeSet("registry")
                .serializer(new SerializerArrayTuple(new SerializerString(),
                        new SerializerLong()))
                .createOrOpen();
        // No value serializer is set, so nodes and links are stored with MapDB's default
        // serializer; the raw Map cast gives them their model types.
        nodes = (Map) db.hashMap("allNodes")
                .keySerializer(Serializer.LONG)
                .counterEnable()
                .createOrOpen();
        links = (Map) db.hashMap("allEdges")
                .keySerializer(Serializer.LONG)
                .counterEnable()
                .createOrOpen();

        startNodes = db.hashSet("startNodes")
                .serializer(Serializer.LONG)
                .counterEnable()
                .createOrOpen();

        nodeTypes = db.treeSet("nodeTypes")
                .serializer(new SerializerArrayTuple(new SerializerInteger(),
                        new SerializerLong()))
                .counterEnable()
                .createOrOpen();

        nodeByKey = db.hashMap("nodeByKey")
                .keySerializer(Serializer.STRING)
                .valueSerializer(Serializer.LONG)
                .counterEnable()
                .createOrOpen();

        cache = db.treeSet("cache")
                .serializer(new SerializerArrayTuple(new SerializerLong(),
                        new SerializerLong(), new SerializerLong()))
                .createOrOpen();

        this.out = out;

    }

    /**
     * Closes this graph only when the passed DB is still open, then deletes the file either way,
     * so a closed or null DB still gets its file removed.
     */
    public void clear(DB db, File f) {
        if (db != null && !db.isClosed()) {
            close();
        }
        deleteFile(f);
    }

    protected void deleteFile(final File f) {
        if (f != null && f.exists()) {
            try {
                boolean del = f.delete();
                L.debug(new StringBuilder("file ").append(f)
                        .append(" deleted=").append(del).toString());
            } catch (Exception ex) {
                L.warn("error trying to delete mapdb file", ex);
            }
        }
    }

    /**
     * Builds "label:name", or "label:table:name" for SQLFieldProxy values where the table comes
     * from the sql.tablename context entry; for a NOTSPECIAL value nothing is printed.
     */
    private void writeNodeDetails(final Value v) {
        StringBuilder sb = null;
        if (v.type() != NOTSPECIAL) {
            sb = new StringBuilder(Utils.getImpactLabel(v.getVertexClass()));
            if (v.getVertexClass().equals("SQLFieldProxy")) {
                sb.append(":").append(v.getContext("sql.tablename").toString());
            }
            sb.append(":").append(v.getVertexName());
            out.println(sb.toString());
        }
    }


    @Override
    public Node addNode(
            Value v,
            boolean asStartNode) {
        // Ids are handed out in sequence, so in a fresh graph the first node gets 0 and the next
        // 1; a reopened graph continues from the stored counter.
        long nodeId = nodesKey.createOrOpen().getAndIncrement();
        DiskNode node = new DiskNode(nodeId, v);
        nodes.put(nodeId, node);
        // Only values with a non-null id become findable through getNode(String), while every
        // node, whatever its id, is entered in nodeTypes.
        if (v.id() != null) {
            registry.add(new Object[]{v.id(), nodeId});
        }
        if (asStartNode) {
            startNodes.add(nodeId);
        }
        nodeTypes.add(new Object[]{v.type(), nodeId});
        if (out != null) {
            writeNodeDetails(v);
        }
        return node;
    }


    @Override
    public Link addEdge(
            Long fromId,
            Long toId) {
        return addEdge(DEFAULT_LEVEL, fromId, toId, null);
    }

    @Override
    public Link addEdge(
            int level,
            Long fromId,
            Long toId) {

        return addEdge(level, fromId, toId, null);
    }

    @Override
    public Link addEdge(Long fromId, Long toId, Map<String, Object> edgeInfo) {
        return addEdge(DEFAULT_LEVEL, fromId, toId, edgeInfo);
    }

    /**
     * Both ids must name stored nodes, since the fetched nodes are dereferenced. Existing
     * program-call links are reused; otherwise a new link is stored and its id is added to the
     * source's out list and the target's in list at the given level.
     */
    @Override
    public Link addEdge(
            int level,
            Long fromId,
            Long toId, 
            Map<String, Object> edgeInfo) {
        //get the nodes
        DiskNode f = nodes.get(fromId);
        DiskNode t = nodes.get(toId);

        /* 
         on level 1, if a program call edge already exists between the nodes
         return it instead of adding a new one
        */
        if (DEFAULT_LEVEL == level && edgeInfo != null) {
            // The reuse check runs only at DEFAULT_LEVEL and only when the new edge carries a
            // programCallDirection entry; any other edge always gets a new link.
            boolean ispcallfw = edgeInfo.get("programCallDirection") != null ? true : false;
            List<Long> outEdges = f.out();
            List<Long> inEdges = t.in();
            List<Long> listIntersection = new ArrayList<>();
            // add elements of outEdges to the listIntersection
            listIntersection.addAll(outEdges);
            // retain common elements among both the ID's lists
            listIntersection.retainAll(inEdges);
            // For example, if the source's out links are [3, 7] and the target's in links are [7,
            // 9], only link 7 is checked, and it is returned when it too has a
            // programCallDirection entry.
            for ( long l: listIntersection ) {
                Link link = getLink(l);
                if (ispcallfw)
                {
                    if (null != link.info("programCallDirection")) {
                        return link;
                    }
                }
            }
        }

        // A link id is drawn only after no link was reused, so reused edges consume no id.
        long linkId = linksKey.createOrOpen().getAndIncrement();
        DiskLink e = new DiskLink(linkId, fromId.longValue(), toId.longValue(), edgeInfo);

        links.put(linkId, e);

        //need to put them back - limitation of mapdb
        f = nodes.remove(fromId);
        f.addOut(level, e.getId());
        nodes.put(fromId, f);

        // The target is fetched again after the source was put back, so a self-loop (fromId equal
        // to toId) keeps both the new out entry and the new in entry.
        t = nodes.remove(toId);
        t.addIn(level, e.getId());
        nodes.put(toId, t);
        return e;
    }

    @Override
    public List<Node> getNode(String key) {
        ArrayList<Node> ns = new ArrayList<>();
        // Under the tuple ordering {key} sorts before and {key, null} after every pair starting
        // with key, so the subset holds all node ids registered for that value id.
        SortedSet<Object[]> mapSubset = registry.subSet(new Object[]{key},
                new Object[]{key,
                        null});

        List<Long> ids = new ArrayList<>();

        if (!mapSubset.isEmpty()) {
            mapSubset.forEach(s -> ids.add((Long) s[1]));
        }

        for (Long l : ids) {

            DiskNode dn = nodes.get(l);
            // Ids whose node is no longer in the map are left out of the result.
            if (dn != null) {
                ns.add(dn);
            }
        }
        return ns;
    }

    @Override
    public List<Node> getStartNodes() {
        List<Node> ns = new ArrayList<>();

        // Order follows the stored hash set, not insertion order.
        for (long nid : startNodes) {
            ns.add(nodes.get(nid));
        }

        return ns;
    }

    @Override
    public Iterable<Long> getSpecialNodes(int type) {
        Iterable<Long> iterable = null;
        // The same range trick as getNode(String): every (type, node id) pair for this type, in
        // ascending node id order.
        SortedSet<Object[]> mapSubset = nodeTypes.subSet(new Object[]{type},
                new Object[]{type,
                        null});

        if (!mapSubset.isEmpty()) {
            List<Long> vals = new ArrayList<>();
            mapSubset.forEach(s -> {
                vals.add((Long) s[1]);
            }
            );
            // The ids are copied into a list first, so the returned iterable can be walked more
            // than once and does not read the store again.
            iterable = () -> vals.iterator();
        } else {
            iterable = Collections.emptyList();
        }
        return iterable;
    }

    @Override
    public Node getNode(Long nId) {
        return nodes.get(nId);
    }

    @Override
    public Link getLink(Long lId) {
        return links.get(lId);
    }

    @Override
    public void close() {
        if (db != null) {
            // The store is compacted, then pending writes are committed, then the file is closed.
            db.getStore().compact();
            db.commit();
            db.close();
        }
        // Later calls on the graph fail because these references are null.
        registry = null;
        startNodes = null;
        nodes = null;
        links = null;
        db = null;
    }

    @Override
    public void updateNode(Node target, Value newValue) {
        // The replacement keeps the target's id, edges and info with the new value; registry and
        // nodeTypes keep the entries made when the node was added.
        DiskNode newNode = new DiskNode((DiskNode) target, newValue);
        nodes.put(newNode.getId(), newNode);
    }
    @Override
    public String printStatistics() {
        StringBuilder sb = new StringBuilder();
        sb.append("DiskGraph: nodes.size=").append(nodes.size()).
                append("; links.size=").append(links.size()).
                append("; startNodes.size=").append(startNodes.size());
        return sb.toString();
    }

    @Override
    public void cacheValue(long first, long second, long value) {
        // Adding the same triple twice leaves one entry, since the cache is a set.
        cache.add(new Object[]{first, second, value});
    }

    @Override
    public Set<Long> getCached(long first, long second) {
        Set<Long> ret = new HashSet<>();
        // For example, after cacheValue(1, 2, 5) and cacheValue(1, 2, 8), getCached(1, 2) returns
        // {5, 8}, and an unknown pair returns an empty set.
        SortedSet<Object[]> mapSubset = cache.subSet(new Object[]{first, second},
                new Object[]{first,
                        second,
                        null});

        List<Long> ids = new ArrayList<>();

        if (!mapSubset.isEmpty()) {
            mapSubset.forEach(s -> ids.add((Long) s[2]));
        }

        for (Long l : ids) {
            ret.add(l);
        }

        return ret;
    }

    @Override
    public void commit() {
        // Makes every write since the last commit durable; close also commits.
        db.commit();
    }

    @Override
    public void registerWithKey(String key, long nodeId) {
        // A second registration under the same key replaces the first node id.
        nodeByKey.put(key, nodeId);
    }

    @Override
    public Long getWithKey(String key) {
        return nodeByKey.get(key);
    }
}
