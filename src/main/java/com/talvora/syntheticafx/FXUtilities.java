/*
 * Helpers for JavaFX scene-graph work: a debug tree dump, a hit test, moving bounds and points
 * between node coordinate spaces, node-property lists and maps, depth-first node searches,
 * ancestor lookups and rendering a node to an image. Coordinate helpers map both nodes into scene
 * space and subtract, so ancestor offsets cancel. Each search walks the children list plus the
 * content held by scroll, titled, split and tab panes, which getContent collects. The bounds
 * helpers find the RootPane through getRootPane, which walks up through parents.
 */
package com.talvora.syntheticafx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

@SuppressWarnings("nls")
public class FXUtilities {

    /**
     * Debug aid that prints the tree below n to standard error, starting at indentation depth
     * zero.
     */
    static void dump(Node n) {
        dump(n, 0);
    }

    /**
     * Prints one line per node, two spaces per level, with the class name and inline style, then
     * recurses into children in list order.
     */
    private static void dump(Node n, int depth) {
        for (int i = 0; i < depth; i++) {
            System.err.print("  ");
        }
        System.err.println(n.getClass().getName() + " (" + n.getStyle() + ")");
        if (n instanceof Parent) {
            for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
                dump(c, depth + 1);
            }
            return;
        }
    }

    /**
     * Finds top, visible, non-transparent node, located at the given coordinates. Recursively walks through all
     * descendants of the given node. Unlike the standard <code>Parent.pick()</code> method, visibility and
     * mouse-transparency are taken into account.
     *
     * @param node node to start from.
     * @param sceneX x coordinate on scene.
     * @param sceneY y coordinate on scene.
     * @return picked node, <code>null</code> if no node was picked.
     */
    static Node pick(Node node, double sceneX, double sceneY) {
        // The start node is tested for containment only; its visibility and mouse transparency are
        // not checked here.
        Point2D p = node.sceneToLocal(sceneX, sceneY, true);
        if (!node.contains(p)) {
            return null;
        } else if (node instanceof Parent) {
            Node bestMatchingChild = null;
            List<Node> children = ((Parent) node).getChildrenUnmodifiable();
            // Walks children from last to first because later children paint on top, so the first
            // hit is the topmost one.
            for (int i = children.size() - 1; i >= 0; i--) {
                Node child = children.get(i);
                p = child.sceneToLocal(sceneX, sceneY, true);
                // Hidden and mouse-transparent children are passed over, so a hit falls through to
                // the child beneath them.
                if (child.isVisible() && !child.isMouseTransparent() && child.contains(p)) {
                    // Decorator panes are skipped.
                    if (!(child instanceof DecoratorPane)) {
                        bestMatchingChild = child;
                        break;
                    }
                }
            }
            if (bestMatchingChild != null) {
                // Recurses into the hit child, so the result is the deepest matching descendant
                // rather than the direct child.
                return pick(bestMatchingChild, sceneX, sceneY);
            } else {
                // No children are in the given coordinate range.
                return node;
            }
        } else {
            // Leaf node, no children to walk through.
            return node;
        }
    }

    /**
     * Looks up the root pane on every call; a node outside any RootPane yields an empty box at
     * 0,0.
     */
    static Bounds getBoundsInRootPane(Node node, boolean respectRootInsets) {
        return getBoundsInRootPane(node, getRootPane(node), respectRootInsets);
    }

    static Bounds getBoundsInRootPane(Node node, RootPane rootPane, boolean respectRootInsets) {
        return getBoundsInRootPane(node, rootPane, respectRootInsets, false);
    }

    /**
     * Returns the node's layout bounds relative to the root pane's top-left corner, e.g. node at
     * scene x 120, root at scene x 20, root left inset 5 gives x 95 when respectRootInsets is set.
     */
    static Bounds getBoundsInRootPane(Node node, RootPane rootPane, boolean respectRootInsets,
            boolean respectNodeInsets) {
        if (rootPane == null) {
            return new BoundingBox(0, 0, 0, 0);
        }
        Insets ins = rootPane != null && respectRootInsets ? rootPane.getInsets() : Insets.EMPTY;
        // Subtracting the node's insets from the root's shifts the origin inward by the node's own
        // inset: root inset 5, node inset 3 gives x 120 - 20 - 2 = 98; width and height are not
        // reduced.
        if (respectNodeInsets && (node instanceof Region)) {
            Insets ni = ((Region) node).getInsets();
            ins = new Insets(ins.getTop() - ni.getTop(), ins.getRight() - ni.getRight(),
                    ins.getBottom() - ni.getBottom(), ins.getLeft() - ni.getLeft());
        }
        // Both boxes are mapped to scene space, so offsets and transforms of shared ancestors
        // cancel in the difference below.
        Bounds b1 = node.localToScene(node.getLayoutBounds());
        Bounds b2 = rootPane.localToScene(rootPane.getLayoutBounds());
        return new BoundingBox(b1.getMinX() - b2.getMinX() - ins.getLeft(), b1.getMinY() - b2.getMinY() - ins.getTop(),
                b1.getWidth(), b1.getHeight());
    }

    /**
     * The given bounds must already be in scene coordinates; they are only offset, never
     * transformed.
     */
    static Bounds getBoundsInRootPane(Bounds bounds, RootPane rootPane, boolean respectRootInsets) {
        if (rootPane == null) {
            return new BoundingBox(0, 0, 0, 0);
        }
        Insets ins = rootPane != null && respectRootInsets ? rootPane.getInsets() : Insets.EMPTY;
        Bounds b1 = bounds;
        Bounds b2 = rootPane.localToScene(rootPane.getLayoutBounds());
        return new BoundingBox(b1.getMinX() - b2.getMinX() - ins.getLeft(), b1.getMinY() - b2.getMinY() - ins.getTop(),
                b1.getWidth(), b1.getHeight());
    }

    /**
     * Produces a rectangle moved from source to destination coordinates by the offset between
     * their scene origins, e.g. source origin at scene 50,40, destination at 10,10, and rect x 5
     * give x 45, y offset +30.
     */
    static ObjectBinding<Rectangle> convertRectangleProperty(final Node source,
            final ObjectProperty<Rectangle> sourceRect, final Node destination) {
        ObjectBinding<Rectangle> binding = new ObjectBinding<Rectangle>() {
            {
                // The binding is invalidated only by changes to either node's bounds in its
                // parent.
                bind(source.boundsInParentProperty(), destination.boundsInParentProperty());
            }

            @Override
            protected Rectangle computeValue() {
                Rectangle r = sourceRect.get();
                Point2D p1 = source.localToScene(0, 0);
                Point2D p2 = destination.localToScene(0, 0);
                double x = r.getX() + p1.getX() - p2.getX();
                double y = r.getY() + p1.getY() - p2.getY();
                return new Rectangle(x, y, r.getWidth(), r.getHeight());
            }
        };
        return binding;
    }

    static ObjectBinding<Bounds> convertBoundsProperty(final Node source, final ObjectProperty<Bounds> sourceBounds,
            final Node destination) {
        ObjectBinding<Bounds> binding = new ObjectBinding<Bounds>() {
            {
                bind(source.boundsInParentProperty(), destination.boundsInParentProperty());
            }

            @Override
            protected Bounds computeValue() {
                Bounds b = sourceBounds.get();
                Point2D p1 = source.localToScene(0, 0);
                Point2D p2 = destination.localToScene(0, 0);
                double x = b.getMinX() + p1.getX() - p2.getX();
                double y = b.getMinY() + p1.getY() - p2.getY();
                return new BoundingBox(x, y, b.getWidth(), b.getHeight());
            }
        };
        return binding;
    }

    /**
     * Keeps a list in the node's property map under key, creating it on first use.
     */
    @SuppressWarnings("unchecked")
    public static void addToPropertyList(String key, Node node, Object value) {
        List<Object> list = (List<Object>) node.getProperties().get(key);
        if (list == null) {
            list = new ArrayList<>();
            node.getProperties().put(key, list);
        }
        // Duplicates are kept; the same value added twice appears twice.
        list.add(value);
    }

    @SuppressWarnings("unchecked")
    public static void removeFromPropertyList(String key, Node node, Object value) {
        List<Object> list = (List<Object>) node.getProperties().get(key);
        list.remove(value);
    }

    /**
     * Keeps a map in the node's property map under key, creating it on first use; an existing
     * mapKey has its value replaced.
     */
    @SuppressWarnings("unchecked")
    public static void addToPropertyMap(String key, Node node, Object mapKey, Object mapValue) {
        Map<Object, Object> map = (Map<Object, Object>) node.getProperties().get(key);
        if (map == null) {
            map = new HashMap<>();
            node.getProperties().put(key, map);
        }
        map.put(mapKey, mapValue);
    }

    @SuppressWarnings("unchecked")
    public static void removeFromPropertyMap(String key, Node node, Object mapKey) {
        Map<Object, Object> map = (Map<Object, Object>) node.getProperties().get(key);
        map.remove(mapKey);
    }

    public static Rectangle boundsToRect(Bounds bounds) {
        return new Rectangle(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Depth-first, pre-order search for the very instance node below p; returns it if found, else
     * null; p itself is not compared.
     */
    public static <T extends Node> T findNode(T node, Parent p) {
        if (p == null || node == null) {
            return null;
        }
        // Besides children, this also visits content held in control properties such as a scroll
        // pane's or tab's content.
        for (Parent parent : getContent(p)) {
            for (Node n : parent.getChildrenUnmodifiable()) {
                if (node == n) {
                    return node;
                } else if (n instanceof Parent) {
                    T t = findNode(node, (Parent) n);
                    if (t != null) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first descendant that is an instance of clazz, so subclasses match too; search
     * order is as in findNode.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T findNodeByClass(Class<T> clazz, Parent p) {
        if (p == null || clazz == null) {
            return null;
        }
        for (Parent parent : getContent(p)) {
            for (Node n : parent.getChildrenUnmodifiable()) {
                if (clazz.isInstance(n)) {
                    return (T) n;
                } else if (n instanceof Parent) {
                    T t = findNodeByClass(clazz, (Parent) n);
                    if (t != null) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The cast to T is unchecked; if the found node is not a T, the ClassCastException surfaces at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T findNodeByStyleClass(String styleClass, Parent p) {
        if (p == null || styleClass == null) {
            return null;
        }
        for (Parent parent : getContent(p)) {
            for (Node n : parent.getChildrenUnmodifiable()) {
                if (n.getStyleClass().contains(styleClass)) {
                    return (T) n;
                } else if (n instanceof Parent) {
                    T t = findNodeByStyleClass(styleClass, (Parent) n);
                    if (t != null) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares ids with equals, so a node with no id never matches; the first match in pre-order
     * wins.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T findNodeById(String id, Parent p) {
        if (p == null || id == null) {
            return null;
        }
        for (Parent parent : getContent(p)) {
            for (Node n : parent.getChildrenUnmodifiable()) {
                if (id.equals(n.getId())) {
                    return (T) n;
                } else if (n instanceof Parent) {
                    T t = findNodeById(id, (Parent) n);
                    if (t != null) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns p first, then each Parent held as content by the pane types below; content that is
     * not a Parent, or null, is left out.
     */
    private static List<Parent> getContent(Parent p) {
        List<Parent> parents = new ArrayList<>();
        parents.add(p);
        if (p instanceof ScrollPane) {
            Node n = ((ScrollPane) p).getContent();
            if (n instanceof Parent) {
                parents.add((Parent) n);
            }
        } else if (p instanceof TitledPane) {
            Node n = ((TitledPane) p).getContent();
            if (n instanceof Parent) {
                parents.add((Parent) n);
            }
        } else if (p instanceof SplitPane) {
            for (Node n : ((SplitPane) p).getItems()) {
                if (n instanceof Parent) {
                    parents.add((Parent) n);
                }
            }
        } else if (p instanceof TabPane) {
            for (Tab tab : ((TabPane) p).getTabs()) {
                Node n = tab.getContent();
                if (n instanceof Parent) {
                    parents.add((Parent) n);
                }
            }
        }
        return parents;
    }

    /**
     * Walks up from n's parent, so n itself never matches; returns the nearest matching ancestor
     * or null when none matches.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parent> T getAncestorOfClass(Node n, Class<T> clazz) {
        if (n == null || clazz == null) {
            return null;
        }
        Parent parent = n.getParent();
        while (parent != null) {
            if (clazz.isInstance(parent)) {
                break;
            }
            parent = parent.getParent();
        }
        return (T) parent;
    }

    /**
     * The nearest ancestor matching any of the classes wins, whatever its position in the array;
     * null when the chain ends unmatched.
     */
    public static Parent getAncestorOfClass(Node n, Class<?>... classes) {
        if (n == null || classes == null) {
            return null;
        }
        Parent parent = n.getParent();
        while (parent != null) {
            for (Class<?> clazz : classes) {
                if (clazz.isInstance(parent)) {
                    return parent;
                }
            }
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Resolves a node itself if it is a RootPane, the pane held by an internal window, or else the
     * nearest RootPane ancestor.
     */
    public static RootPane getRootPane(Node node) {
        if (node instanceof RootPane) {
            return (RootPane) node;
        } else if (node instanceof FXInternalWindow) {
            return ((FXInternalWindow) node).getRootPane();
        } else {
            return getAncestorOfClass(node, RootPane.class);
        }
    }

    /**
     * Returns location of a point specified in target node coordinates, converted to parent node coordinates.
     *
     * @param target Target node.
     * @param parent Node whose coordinates the result is in.
     * @param point Point in target coordinates.
     * @return Point in parent coordinates.
     */
    public static Point2D convertPointRelativeTo(Node target, Node parent, Point2D point) {
        // Only the offset between the two scene origins is applied; scale or rotation of either
        // node is not, e.g. target origin 30,20, parent 10,5, point 1,1 gives 21,16.
        Point2D p1 = parent.localToScene(0, 0);
        Point2D p2 = target.localToScene(0, 0);
        return new Point2D(p2.getX() - p1.getX() + point.getX(), p2.getY() - p1.getY() + point.getY());
    }

    /**
     * X-only form of convertPointRelativeTo, using the same scene-origin offset.
     */
    public static double convertXRelativeTo(Node target, Node parent, double x) {
        double x1 = parent.localToScene(0, 0).getX();
        double x2 = target.localToScene(0, 0).getX();
        return x2 - x1 + x;
    }

    public static double convertYRelativeTo(Node target, Node parent, double y) {
        double y1 = parent.localToScene(0, 0).getY();
        double y2 = target.localToScene(0, 0).getY();
        return y2 - y1 + y;
    }

    /**
     * Renders node into an image of the given size, centering it when smaller; -1 for a size uses
     * the node's own width or height.
     */
    public static Image nodeAsImage(Node node, double imageWidth, double imageHeight) {
        // Placing node in a temporary StackPane inside a new Scene takes it out of any parent it
        // had.
        new Scene(new StackPane(node));
        // CSS and size are applied now, so the bounds below are the size the snapshot draws.
        node.applyCss();
        node.autosize();

        SnapshotParameters params = new SnapshotParameters();
        params.setFill(Color.TRANSPARENT);

        Bounds bounds = node.getBoundsInLocal();

        double width = bounds.getWidth();
        double height = bounds.getHeight();

        // Centering offsets, e.g. imageWidth 32 and node width 20 give x 6, so the viewport starts
        // at -6; a larger node or an imageWidth of -1 gives 0.
        double x = (imageWidth - width) > 0.0 ? (imageWidth - width) / 2 : 0.0;
        double y = (imageHeight - height) > 0.0 ? (imageHeight - height) / 2 : 0.0;

        // A negative viewport origin centers the node within the image.
        params.setViewport(new Rectangle2D(-x, -y, imageWidth > -1.0 ? imageWidth : width,
                imageHeight > -1.0 ? imageHeight : height));

        // A null image argument makes snapshot allocate a new image sized to the viewport.
        return node.snapshot(params, null);

    }
}
