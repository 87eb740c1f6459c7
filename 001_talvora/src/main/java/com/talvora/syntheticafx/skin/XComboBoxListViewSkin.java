package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XComboBox;

import java.util.List;

import javafx.collections.ListChangeListener.Change;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;

/**
 * Skin for the XComboBox: the box's leading nodes sit left of its display node and its trailing
 * nodes right of the arrow button, inside the box.
 *
 * @param <T> the generic type
 */
public class XComboBoxListViewSkin<T> extends javafx.scene.control.skin.ComboBoxListViewSkin<T> {

    private final XComboBox<T> comboBox;

    /**
     * @param comboBox combo box
     */
    public XComboBoxListViewSkin(XComboBox<T> comboBox) {
        super(comboBox);
        this.comboBox = comboBox;
    }

    /**
     * Adds the side nodes once the skin is in place (the previous skin has removed them by then)
     * and follows changes of both lists.
     */
    @Override
    public void install() {
        super.install();
        getChildren().addAll(comboBox.getLeadingNodes());
        getChildren().addAll(comboBox.getTrailingNodes());
        registerListChangeListener(comboBox.getLeadingNodes(), this::updateNodes);
        registerListChangeListener(comboBox.getTrailingNodes(), this::updateNodes);
    }

    private void updateNodes(Change<?> c) {
        while (c.next()) {
            getChildren().removeAll(c.getRemoved());
            for (Object node : c.getAddedSubList()) {
                getChildren().add((Node) node);
            }
        }
    }

    @Override
    public void dispose() {
        getChildren().removeAll(comboBox.getLeadingNodes());
        getChildren().removeAll(comboBox.getTrailingNodes());
        super.dispose();
    }

    /**
     * The display node and the arrow button get the room between the leading and the trailing
     * nodes.
     */
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        double leadingWidth = getWidth(comboBox.getLeadingNodes());
        double trailingWidth = getWidth(comboBox.getTrailingNodes());
        super.layoutChildren(x + leadingWidth, y, w - leadingWidth - trailingWidth, h);
        layoutNodes(comboBox.getLeadingNodes(), x, y, h);
        layoutNodes(comboBox.getTrailingNodes(), x + w - trailingWidth, y, h);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset)
                + getWidth(comboBox.getLeadingNodes()) + getWidth(comboBox.getTrailingNodes());
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return Math.max(super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset),
                topInset + Math.max(getHeight(comboBox.getLeadingNodes()), getHeight(comboBox.getTrailingNodes())) + bottomInset);
    }

    /**
     * Unmanaged nodes (an empty box's clear button) take no room.
     */
    private double getWidth(List<Node> nodes) {
        double width = 0;
        for (Node node : nodes) {
            if (node.isManaged()) {
                width += snapSizeX(node.prefWidth(-1));
            }
        }
        return width;
    }

    private double getHeight(List<Node> nodes) {
        double height = 0;
        for (Node node : nodes) {
            if (node.isManaged()) {
                height = Math.max(height, snapSizeY(node.prefHeight(-1)));
            }
        }
        return height;
    }

    private void layoutNodes(List<Node> nodes, double x, double y, double h) {
        for (Node node : nodes) {
            if (node.isManaged()) {
                double width = snapSizeX(node.prefWidth(-1));
                layoutInArea(node, x, y, width, h, 0, HPos.CENTER, VPos.CENTER);
                x += width;
            }
        }
    }
}
