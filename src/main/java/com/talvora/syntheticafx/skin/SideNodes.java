package com.talvora.syntheticafx.skin;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;

/**
 * The leading and trailing nodes of an extended control as its skin keeps them: children of the
 * skin while it is installed, following changes of both lists, and laid out before and after the
 * room that the base skin gets.
 */
final class SideNodes {

    /** The skin's own layoutInArea for one node, centred in its area. */
    interface AreaLayout {
        void layoutInArea(Node node, double x, double y, double width, double height);
    }

    private final SkinBase<?> skin;
    private final ObservableList<Node> leading;
    private final ObservableList<Node> trailing;
    /**
     * Kept in a field so dispose removes the same listener instance that install added.
     */
    private final ListChangeListener<Node> listener = this::update;

    SideNodes(SkinBase<?> skin, ObservableList<Node> leading, ObservableList<Node> trailing) {
        this.skin = skin;
        this.leading = leading;
        this.trailing = trailing;
    }

    /**
     * Adds the side nodes once the skin is in place (the previous skin has removed them by then)
     * and follows changes of both lists.
     */
    void install() {
        // Leading nodes go in before trailing ones; nodes added later by update go at the end of
        // the children.
        skin.getChildren().addAll(leading);
        skin.getChildren().addAll(trailing);
        leading.addListener(listener);
        trailing.addListener(listener);
    }

    void dispose() {
        leading.removeListener(listener);
        trailing.removeListener(listener);
        skin.getChildren().removeAll(leading);
        skin.getChildren().removeAll(trailing);
    }

    private void update(ListChangeListener.Change<? extends Node> c) {
        while (c.next()) {
            // Removals are applied before additions, so a node replaced in place ends up added
            // once. A pure reorder has neither, so children keep their order; layout positions
            // come from the lists.
            skin.getChildren().removeAll(c.getRemoved());
            skin.getChildren().addAll(c.getAddedSubList());
        }
    }

    double getLeadingWidth() {
        return getWidth(leading);
    }

    double getTrailingWidth() {
        return getWidth(trailing);
    }

    double getHeight() {
        // The tallest managed side node sets the height; with none it is 0.
        double height = 0;
        for (Node node : leading) {
            height = Math.max(height, getHeight(node));
        }
        for (Node node : trailing) {
            height = Math.max(height, getHeight(node));
        }
        return height;
    }

    /**
     * Lays out the leading nodes from x on and the trailing nodes up to x + width.
     */
    void layout(double x, double y, double width, double height, AreaLayout area) {
        layoutNodes(leading, x, y, height, area);
        // Example: x=0, width=200 and trailing widths 16 and 20 start the trailing nodes at 164.
        layoutNodes(trailing, x + width - getTrailingWidth(), y, height, area);
    }

    /**
     * Unmanaged nodes (an empty control's clear button) take no room.
     */
    private double getWidth(List<Node> nodes) {
        double width = 0;
        for (Node node : nodes) {
            if (node.isManaged()) {
                width += skin.getSkinnable().snapSizeX(node.prefWidth(-1));
            }
        }
        return width;
    }

    private double getHeight(Node node) {
        return node.isManaged() ? skin.getSkinnable().snapSizeY(node.prefHeight(-1)) : 0;
    }

    private void layoutNodes(List<Node> nodes, double x, double y, double height, AreaLayout area) {
        for (Node node : nodes) {
            if (node.isManaged()) {
                // Each node gets its snapped preferred width and the full height, and the next one
                // starts where it ends.
                double width = skin.getSkinnable().snapSizeX(node.prefWidth(-1));
                area.layoutInArea(node, x, y, width, height);
                x += width;
            }
        }
    }
}
