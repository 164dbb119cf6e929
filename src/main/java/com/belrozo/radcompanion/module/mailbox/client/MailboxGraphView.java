/*
 * Builds and draws an interactive node-link diagram of mailbox entries. Each entry becomes a node,
 * and each prerequisite or unlock_entry reward becomes a directed edge. References to ids that are
 * not loaded produce placeholder nodes and broken edges. rebuild must run before render, and it
 * does the steps in order: create nodes, link them, mark cycles, total the issues, then lay the
 * nodes out with a seeded force simulation. The screen handlers share pan, zoom and drag state, so
 * that a press followed by a release without movement counts as a click on a node, and anything
 * else pans the view.
 */
package com.belrozo.radcompanion.module.mailbox.client;

import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.MailReward;
import com.belrozo.radcompanion.module.mailbox.data.MailboxTextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MailboxGraphView {

    /**
     * The labels are display text for the active filter. cycleFilter steps through the constants
     * in declaration order, wrapping from ISSUES_ONLY back to ALL.
     */
    public enum GraphFilter {
        ALL("All"),
        CHAINS_ONLY("Chains"),
        ISSUES_ONLY("Issues");

        public final String label;
        GraphFilter(String label) { this.label = label; }
    }

    /**
     * BROKEN marks an edge whose far end is a placeholder for an unloaded id. Cycle detection
     * skips these edges.
     */
    private enum EdgeKind { REQUIRES, UNLOCKS, BROKEN }

    /**
     * x and y are world coordinates set by the layout. dx and dy accumulate one iteration's
     * displacement and are zeroed at the start of each iteration. neighbors stores the ids at both
     * ends of every edge, ignoring direction.
     */
    private static final class GraphNode {
        final String id;
        final EntryDefinition def;
        final boolean missing;
        double x, y;
        double dx, dy;
        boolean inCycle = false;
        final List<String> issues = new ArrayList<>();
        final Set<String> neighbors = new HashSet<>();

        GraphNode(String id, EntryDefinition def) {
            this.id = id;
            this.def = def;
            this.missing = (def == null);
        }

        /**
         * Placeholder nodes always report issues, because missing is true and they also carry
         * their own issue text.
         */
        boolean hasIssues() {
            return missing || inCycle || !issues.isEmpty();
        }
    }

    /**
     * An edge points from the prerequisite or unlocking entry to the entry it enables, so
     * arrowheads are drawn at the dependent end.
     */
    private static final class GraphEdge {
        final GraphNode from;
        final GraphNode to;
        final EdgeKind kind;
        boolean inCycle = false;

        GraphEdge(GraphNode from, GraphNode to, EdgeKind kind) {
            this.from = from;
            this.to = to;
            this.kind = kind;
        }
    }

    /**
     * nodeMap and nodes are filled together. The map serves id lookups. The list fixes iteration
     * order for the initial layout angles and the drawing order, and it can hold a node that the
     * map no longer points to.
     */
    private final Map<String, GraphNode> nodeMap = new LinkedHashMap<>();
    private final List<GraphNode> nodes = new ArrayList<>();
    private final List<GraphEdge> edges = new ArrayList<>();

    /**
     * Pan is kept in world units and zoom is a scale factor. The screen transform adds pan before
     * multiplying by zoom.
     */
    private GraphFilter filter = GraphFilter.ALL;
    private double panX = 0.0;
    private double panY = 0.0;
    private double zoom = 1.0;

    /**
     * A press records the starting mouse and pan positions. Dragging more than 3 pixels from the
     * start sets dragMoved, which stops the release from selecting a node.
     */
    private boolean draggingPan = false;
    private double dragStartMouseX, dragStartMouseY;
    private double dragStartPanX, dragStartPanY;
    private boolean dragMoved = false;

    /**
     * totalIssues is brokenCount plus cycleCount. All three are reset and recomputed by rebuild.
     */
    private int totalIssues = 0;
    private int brokenCount = 0;
    private int cycleCount = 0;

    private static final int BG_CANVAS = 0xFF16181E;
    private static final int GRID_DOT = 0xFF222630;
    private static final int NODE_MAIL = 0xFF8C92A4;
    private static final int NODE_CODEX = 0xFFC5B89A;
    private static final int NODE_CURRENT = 0xFF4FD1E5;
    private static final int NODE_HOVER = 0xFFD94A1E;
    private static final int NODE_ISSUE = 0xFFE04848;
    private static final int NODE_DIM = 0xFF464B57;
    private static final int EDGE_REQ_DIM = 0xFF333845;
    private static final int EDGE_UNL_DIM = 0xFF2A3E48;
    private static final int EDGE_HIGHLIGHT = 0xFFD94A1E;
    private static final int EDGE_BROKEN = 0xFFE04848;

    public GraphFilter getFilter() {
        return filter;
    }

    /**
     * Example: with filter ISSUES_ONLY (ordinal 2) and three values, (2 + 1) % 3 = 0, so the
     * filter returns to ALL.
     */
    public void cycleFilter() {
        GraphFilter[] vals = GraphFilter.values();
        filter = vals[(filter.ordinal() + 1) % vals.length];
    }

    /**
     * Only the camera is reset. The filter and the graph stay as they are.
     */
    public void resetView() {
        this.panX = 0.0;
        this.panY = 0.0;
        this.zoom = 1.0;
    }

    public int getTotalIssues() { return totalIssues; }

    /**
     * The node count includes placeholder nodes created for unloaded ids, and the link count
     * includes broken edges.
     */
    public String getSummaryText() {
        String base = nodes.size() + " nodes • " + edges.size() + " links";
        if (totalIssues == 0) {
            return base + " • ✓ Valid";
        }
        return base + " • " + totalIssues + " issue(s)";
    }

    /**
     * Nodes for every entry are created in a first pass, so that in the second pass a reference to
     * an entry listed later still resolves to a loaded node.
     */
    public void rebuild(List<EntryDefinition> allEntries) {
        nodeMap.clear();
        nodes.clear();
        edges.clear();
        totalIssues = 0;
        brokenCount = 0;
        cycleCount = 0;

        // A null list leaves an empty graph with zero issues, and the layout is skipped.
        if (allEntries == null) return;

        // If two entries share an id, the map keeps the later node but the list keeps both. In the
        // second pass both definitions then attach their edges to the later node.
        for (EntryDefinition def : allEntries) {
            GraphNode n = new GraphNode(def.id(), def);
            nodeMap.put(def.id(), n);
            nodes.add(n);
        }

        for (EntryDefinition def : allEntries) {
            GraphNode current = nodeMap.get(def.id());
            if (current == null) continue;

            // The required id is trimmed before lookup. The edge runs from the required node to
            // the current one.
            if (def.trigger() != null && def.trigger().hasRequirement()) {
                String reqId = def.trigger().requires().trim();
                GraphNode reqNode = nodeMap.get(reqId);
                // An unloaded prerequisite gets a placeholder node. The issue is recorded on the
                // entry that references it and counted once in brokenCount.
                if (reqNode == null || reqNode.missing) {
                    reqNode = getOrCreateMissingNode(reqId);
                    current.issues.add("Missing prereq: " + reqId);
                    brokenCount++;
                    addEdge(reqNode, current, EdgeKind.BROKEN);
                } else {
                    addEdge(reqNode, current, EdgeKind.REQUIRES);
                }
            }

            // Only rewards of type unlock_entry with a non-blank target create edges. Other reward
            // types do not affect the graph.
            for (MailReward r : def.rewards()) {
                if ("unlock_entry".equals(r.type()) && r.target() != null && !r.target().isBlank()) {
                    String targetId = r.target().trim();
                    GraphNode targetNode = nodeMap.get(targetId);
                    if (targetNode == null || targetNode.missing) {
                        targetNode = getOrCreateMissingNode(targetId);
                        current.issues.add("Missing unlock_entry: " + targetId);
                        brokenCount++;
                        addEdge(current, targetNode, EdgeKind.BROKEN);
                    } else {
                        addEdge(current, targetNode, EdgeKind.UNLOCKS);
                    }
                }
            }
        }

        // Cycle marking needs every edge in place. Issue totals need both counts. The layout runs
        // last because neighbors, filled by addEdge, decides each node's starting radius.
        detectCycles();
        totalIssues = brokenCount + cycleCount;
        runForceLayout();
    }

    /**
     * Several references to the same unloaded id share one placeholder. The placeholder's own
     * issue text is not added to brokenCount, because the referencing entry is counted instead.
     */
    private GraphNode getOrCreateMissingNode(String id) {
        GraphNode existing = nodeMap.get(id);
        if (existing != null) return existing;
        GraphNode ghost = new GraphNode(id, null);
        ghost.issues.add("Referenced by another entry, but not loaded!");
        nodeMap.put(id, ghost);
        nodes.add(ghost);
        return ghost;
    }

    /**
     * Parallel edges between the same pair are kept as separate list entries. neighbors, being a
     * set, records the pair once.
     */
    private void addEdge(GraphNode from, GraphNode to, EdgeKind kind) {
        edges.add(new GraphEdge(from, to, kind));
        from.neighbors.add(to.id);
        to.neighbors.add(from.id);
    }

    /**
     * This is a three-colour depth-first search: 0 means unvisited, 1 means on the current path, 2
     * means finished. Adjacency is keyed by source id and contains only REQUIRES and UNLOCKS
     * edges.
     */
    private void detectCycles() {
        Map<String, List<GraphEdge>> adj = new HashMap<>();
        for (GraphEdge e : edges) {
            if (e.kind == EdgeKind.BROKEN) continue;
            adj.computeIfAbsent(e.from.id, k -> new ArrayList<>()).add(e);
        }

        Map<String, Integer> state = new HashMap<>();
        for (GraphNode n : nodes) {
            // A search starts from every node still unvisited, so components that are not
            // connected are each searched.
            if (state.getOrDefault(n.id, 0) == 0) {
                dfsCycle(n, adj, state);
            }
        }
    }

    private void dfsCycle(GraphNode u, Map<String, List<GraphEdge>> adj, Map<String, Integer> state) {
        state.put(u.id, 1); // Active (Gray)
        for (GraphEdge e : adj.getOrDefault(u.id, List.of())) {
            int st = state.getOrDefault(e.to.id, 0);
            // An edge to a node still on the path closes a cycle. Only that edge and its two ends
            // are marked. Example: for A→B→A searched from A, the edge B→A is found, A and B are
            // flagged, B gets the issue, and cycleCount rises by 1, while A→B stays unmarked.
            if (st == 1) {
                e.inCycle = true;
                u.inCycle = true;
                e.to.inCycle = true;
                u.issues.add("Circular dependency -> " + e.to.id);
                cycleCount++;
            } else if (st == 0) {
                dfsCycle(e.to, adj, state);
            }
        }
        state.put(u.id, 2); // Done (Black)
    }

    private void runForceLayout() {
        int n = nodes.size();
        if (n == 0) return;

        // The fixed seed makes the same entry list produce the same layout every time. Nodes start
        // on a circle at angles by list index, jittered by up to ±0.1 radians.
        Random rng = new Random(42L);
        // Example: with 16 nodes the radius is 4 × 34 = 136. With 2 nodes, 1.41 × 34 ≈ 48, which
        // is raised to the 60 minimum.
        double radius = Math.max(60.0, Math.sqrt(n) * 34.0);
        for (int i = 0; i < n; i++) {
            GraphNode node = nodes.get(i);
            double angle = (2 * Math.PI * i / n) + (rng.nextDouble() - 0.5) * 0.2;
            // Nodes without edges start on an outer ring at 1.15 × radius, and linked nodes start
            // inside at 0.65 × radius.
            double r = node.neighbors.isEmpty() ? radius * 1.15 : radius * 0.65;
            node.x = Math.cos(angle) * r;
            node.y = Math.sin(angle) * r;
        }

        double k = 58.0; // Ideal length
        // Example: 10 nodes give 40 + 20 = 60 iterations. From 35 nodes upward the cap of 110
        // applies.
        int iterations = Math.min(110, 40 + n * 2);
        // temp limits how far a node may move in one iteration and shrinks by 4% each time. After
        // 110 iterations it is about 28 × 0.0112 ≈ 0.31.
        double temp = 28.0;

        for (int iter = 0; iter < iterations; iter++) {
            for (GraphNode v : nodes) { v.dx = 0; v.dy = 0; }

            // Repulsive forces
            for (int i = 0; i < n; i++) {
                GraphNode v = nodes.get(i);
                for (int j = i + 1; j < n; j++) {
                    GraphNode u = nodes.get(j);
                    double vx = v.x - u.x;
                    double vy = v.y - u.y;
                    // Adding 0.01 avoids division by zero when two nodes coincide. Each pair is
                    // visited once and pushed apart equally and oppositely with k²/d. Example: at
                    // d = 58 the force is 58, and at d = 29 it is 116.
                    double dist = Math.sqrt(vx * vx + vy * vy) + 0.01;
                    double force = (k * k) / dist;
                    double fx = (vx / dist) * force;
                    double fy = (vy / dist) * force;
                    v.dx += fx; v.dy += fy;
                    u.dx -= fx; u.dy -= fy;
                }
            }

            // Attractive forces
            for (GraphEdge e : edges) {
                double vx = e.from.x - e.to.x;
                double vy = e.from.y - e.to.y;
                double dist = Math.sqrt(vx * vx + vy * vy) + 0.01;
                // Every edge pulls its ends together with d² / (k × 1.35). Example: at d = 58 this
                // is 3364 / 78.3 ≈ 43. Parallel edges pull once each.
                double force = (dist * dist) / (k * 1.35);
                double fx = (vx / dist) * force;
                double fy = (vy / dist) * force;
                e.from.dx -= fx; e.from.dy -= fy;
                e.to.dx += fx; e.to.dy += fy;
            }

            // Position Updates
            for (GraphNode v : nodes) {
                // A weak pull toward the origin, 4.5% of the position, keeps unlinked nodes from
                // drifting away indefinitely.
                v.dx -= v.x * 0.045;
                v.dy -= v.y * 0.045;
                double disp = Math.sqrt(v.dx * v.dx + v.dy * v.dy) + 0.01;
                // The direction of the summed force is kept, but the step length is capped by the
                // current temp.
                double step = Math.min(disp, temp);
                v.x += (v.dx / disp) * step;
                v.y += (v.dy / disp) * step;
            }
            temp *= 0.96;
        }
    }

    private boolean isNodeVisible(GraphNode node) {
        return switch (filter) {
            case ALL -> true;
            // Chain membership includes broken edges, so an entry linked only to a placeholder
            // still counts as part of a chain.
            case CHAINS_ONLY -> !node.neighbors.isEmpty();
            case ISSUES_ONLY -> node.hasIssues();
        };
    }

    private int toScreenX(double wx, int x, int w) {
        // Example: with x = 100 and w = 200 the centre is 200. With wx = 10, panX = 5 and zoom =
        // 2, the result is 200 + 15 × 2 = 230.
        return (int) Math.round((x + w * 0.5) + (wx + panX) * zoom);
    }

    private int toScreenY(double wy, int y, int h) {
        return (int) Math.round((y + h * 0.5) + (wy + panY) * zoom);
    }

    /**
     * Returns the nearest visible node within 10 screen pixels (a squared distance of 100).
     * Because the test uses <=, an equal distance goes to the later node in the list. A mouse
     * outside the panel returns null.
     */
    private GraphNode findNodeAt(double mouseX, double mouseY, int x, int y, int w, int h) {
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) return null;
        GraphNode best = null;
        double bestDistSq = 100.0; // Squared hit radius

        for (GraphNode node : nodes) {
            if (!isNodeVisible(node)) continue;
            int sx = toScreenX(node.x, x, w);
            int sy = toScreenY(node.y, y, h);
            double dx = mouseX - sx;
            double dy = mouseY - sy;
            double dSq = dx * dx + dy * dy;
            if (dSq <= bestDistSq) {
                bestDistSq = dSq;
                best = node;
            }
        }
        return best;
    }

    /**
     * Only a left press inside the panel is taken. It starts a possible pan and defers any
     * selection until release.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button, int x, int y, int w, int h) {
        if (button == 0 && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
            this.draggingPan = true;
            this.dragMoved = false;
            this.dragStartMouseX = mouseX;
            this.dragStartMouseY = mouseY;
            this.dragStartPanX = panX;
            this.dragStartPanY = panY;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        if (draggingPan && button == 0) {
            double dx = mouseX - dragStartMouseX;
            double dy = mouseY - dragStartMouseY;
            if (dx * dx + dy * dy > 9.0) {
                dragMoved = true;
            }
            // The drag offset is divided by zoom so the world follows the cursor. Example: at zoom
            // 2, a 40 pixel drag moves the pan by 20 world units.
            panX = dragStartPanX + (dx / zoom);
            panY = dragStartPanY + (dy / zoom);
            return true;
        }
        return false;
    }

    /**
     * Selection happens only on a release without movement. Placeholder nodes are never passed to
     * the callback. The event is consumed even when nothing is hit.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button, int x, int y, int w, int h,
                                 Consumer<String> onNodeSelect) {
        if (draggingPan && button == 0) {
            draggingPan = false;
            if (!dragMoved) {
                GraphNode hit = findNodeAt(mouseX, mouseY, x, y, w, h);
                if (hit != null && !hit.missing && onNodeSelect != null) {
                    onNodeSelect.accept(hit.id);
                }
            }
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta, int x, int y, int w, int h) {
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) return false;
        // Each notch multiplies zoom by 1.18 or 0.85, depending only on the sign of delta. The
        // result is passed through Mth with the limits 0.20 and 4.80.
        double factor = delta > 0 ? 1.18 : 0.85;
        zoom = Mth.m_14008_(zoom * factor, 0.20, 4.80);
        return true;
    }

    public void render(GuiGraphics g, Font font, int x, int y, int w, int h,
                       int mouseX, int mouseY, String currentEntryId) {

        // Canvas Frame
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF101218);
        g.m_280509_(x, y, x + w, y + h, BG_CANVAS);

        // The hovered node is found once and drives both edge and node colouring, and the tooltip
        // drawn last.
        GraphNode hovered = findNodeAt(mouseX, mouseY, x, y, w, h);

        g.m_280588_(x, y, x + w, y + h);

        // Matrix Grid
        int spacing = Math.max(16, (int) Math.round(28.0 * zoom));
        int offsetX = (int) Math.round((w * 0.5 + panX * zoom)) % spacing;
        int offsetY = (int) Math.round((h * 0.5 + panY * zoom)) % spacing;
        for (int gx = x + offsetX; gx < x + w; gx += spacing) {
            for (int gy = y + offsetY; gy < y + h; gy += spacing) {
                g.m_280509_(gx, gy, gx + 1, gy + 1, GRID_DOT);
            }
        }

        // Draw Connections
        for (GraphEdge e : edges) {
            // An edge is drawn only when both its ends pass the filter.
            if (!isNodeVisible(e.from) || !isNodeVisible(e.to)) continue;
            int x1 = toScreenX(e.from.x, x, w);
            int y1 = toScreenY(e.from.y, y, h);
            int x2 = toScreenX(e.to.x, x, w);
            int y2 = toScreenY(e.to.y, y, h);

            boolean isConnectedToHover = (hovered != null && (e.from == hovered || e.to == hovered));

            int col;
            // Broken and cycle edges keep their warning colour even when hovering would otherwise
            // highlight or fade them.
            if (e.kind == EdgeKind.BROKEN || e.inCycle) {
                col = EDGE_BROKEN;
            } else if (isConnectedToHover) {
                col = EDGE_HIGHLIGHT;
            } else if (hovered != null) {
                col = 0xFF23262E; // Fade edge
            } else {
                col = e.kind == EdgeKind.UNLOCKS ? EDGE_UNL_DIM : EDGE_REQ_DIM;
            }
            drawLine(g, x1, y1, x2, y2, col);
            drawArrowHead(g, x1, y1, x2, y2, col);
        }

        // Draw Nodes
        for (GraphNode node : nodes) {
            if (!isNodeVisible(node)) continue;
            int sx = toScreenX(node.x, x, w);
            int sy = toScreenY(node.y, y, h);

            // Nodes well outside the panel are skipped. The margin lets labels of nodes just past
            // the edge still appear.
            if (sx < x - 40 || sx > x + w + 40 || sy < y - 20 || sy > y + h + 20) continue;

            boolean isHover = (node == hovered);
            boolean isNeighbor = (hovered != null && hovered.neighbors.contains(node.id));
            boolean isCurrent = (currentEntryId != null && currentEntryId.equals(node.id));
            boolean dimmed = (hovered != null && !isHover && !isNeighbor);

            int r = isHover ? 4 : (isCurrent ? 4 : 3);
            int col;
            // The colour checks are ordered: hover comes first, then issues, the current entry,
            // dimmed, neighbour, and finally the colour by entry kind.
            if (isHover) {
                col = NODE_HOVER;
            } else if (node.hasIssues()) {
                col = NODE_ISSUE;
            } else if (isCurrent) {
                col = NODE_CURRENT;
            } else if (dimmed) {
                col = NODE_DIM;
            } else if (isNeighbor) {
                col = 0xFFE8DFC8;
            } else {
                col = (node.def != null && node.def.kind() == EntryKind.CODEX) ? NODE_CODEX : NODE_MAIL;
            }

            // Halo
            if (isHover || isCurrent) {
                int halo = isHover ? 0x66D94A1E : 0x554FD1E5;
                g.m_280509_(sx - r - 2, sy - r - 2, sx + r + 3, sy + r + 3, halo);
            }

            // Rounded pixel dot
            g.m_280509_(sx - r, sy - r + 1, sx + r + 1, sy + r, col);
            g.m_280509_(sx - r + 1, sy - r, sx + r, sy + r + 1, col);

            // Labels
            if (zoom >= 0.72 || isHover || isNeighbor || isCurrent || node.hasIssues()) {
                String rawName = node.def != null ? MailboxTextFormatter.strip(node.def.title()) : node.id;
                String shortLbl = font.m_92834_(rawName, 96);
                int lblCol = isHover ? 0xFFFFF5E6 : (node.hasIssues() ? 0xFFFF7A7A
                        : (isNeighbor || isCurrent ? 0xFFE6E1D8 : (dimmed ? 0xFF4B505C : 0xFF8B92A0)));
                // The label sits below the dot, starting 3 pixels under its lower edge.
                g.m_280137_(font, shortLbl, sx, sy + r + 3, lblCol);
            }
        }
        g.m_280618_();

        // Controls hint
        g.m_280056_(font, "Drag: Pan • Scroll: Zoom • Click Node: Edit", x + 5, y + h - 11, 0xFF6B7280, false);

        if (hovered != null) {
            renderNodeTooltip(g, font, hovered, mouseX, mouseY);
        }
    }

    private void renderNodeTooltip(GuiGraphics g, Font font, GraphNode node, int mouseX, int mouseY) {
        List<Component> tip = new ArrayList<>();
        // Placeholders show only a red header and their id. Loaded entries show title, kind, id,
        // trigger type and an edit hint. Issue lines are appended to both.
        if (node.missing) {
            tip.add(Component.m_237113_("MISSING ENTRY").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
            tip.add(Component.m_237113_(node.id).m_130940_(ChatFormatting.GRAY));
        } else {
            String kindLbl = node.def.kind() == EntryKind.CODEX ? "Lore Codex" : "Mailbox Letter";
            tip.add(Component.m_237113_(MailboxTextFormatter.strip(node.def.title())).m_130940_(ChatFormatting.GOLD));
            tip.add(Component.m_237113_(kindLbl + " • " + node.id).m_130940_(ChatFormatting.GRAY));
            if (node.def.trigger() != null) {
                tip.add(Component.m_237113_("Trigger: ").m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_(node.def.trigger().type()).m_130940_(ChatFormatting.WHITE)));
            }
            tip.add(Component.m_237113_("Click to open in Editor").m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        }
        for (String issue : node.issues) {
            tip.add(Component.m_237113_("! " + issue).m_130940_(ChatFormatting.RED));
        }
        g.m_280666_(font, tip, mouseX, mouseY);
    }

    /**
     * This steps along integer error terms one pixel at a time and stops at the endpoint. The
     * guard caps each line at 1200 pixels, so longer segments stop short of their end.
     */
    private static void drawLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int cx = x0, cy = y0;
        int guard = 0;
        while (guard++ < 1200) {
            g.m_280509_(cx, cy, cx + 1, cy + 1, color);
            if (cx == x1 && cy == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; cx += sx; }
            if (e2 < dx) { err += dx; cy += sy; }
        }
    }

    private static void drawArrowHead(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len = Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than 14 pixels get no arrowhead. The tip is placed 6 pixels back from
        // the target so it stays clear of the node dot.
        if (len < 14.0) return;

        double ux = dx / len;
        double uy = dy / len;
        double tipX = x2 - ux * 6.0;
        double tipY = y2 - uy * 6.0;

        // The wings sit 4.5 pixels behind the tip and 2.8 pixels to either side. Example: for
        // (0,0)→(20,0) the tip is (14,0) and the wings round to (10,3) and (10,-3).
        double leftX  = tipX - ux * 4.5 - uy * 2.8;
        double leftY  = tipY - uy * 4.5 + ux * 2.8;
        double rightX = tipX - ux * 4.5 + uy * 2.8;
        double rightY = tipY - uy * 4.5 - ux * 2.8;

        drawLine(g, (int)Math.round(tipX), (int)Math.round(tipY), (int)Math.round(leftX), (int)Math.round(leftY), color);
        drawLine(g, (int)Math.round(tipX), (int)Math.round(tipY), (int)Math.round(rightX), (int)Math.round(rightY), color);
    }
}
