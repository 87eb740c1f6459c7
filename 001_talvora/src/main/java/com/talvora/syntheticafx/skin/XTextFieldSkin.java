package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XTextField;
import com.sun.javafx.scene.control.behavior.TextFieldBehavior;

import java.util.List;

import javafx.collections.ListChangeListener.Change;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.text.HitInfo;

/**
 * Skin for the XTextField: the field's leading nodes sit left of the text and its trailing nodes
 * right of it, inside the field.
 */
public class XTextFieldSkin extends javafx.scene.control.skin.TextFieldSkin {

    private final XTextField textField;
    /** Width taken by the leading nodes in the last layout; the text starts after it. */
    private double leadingWidth;

    /**
     * @param textField source of skin
     */
    public XTextFieldSkin(XTextField textField) {
        // Used by CSS (-fx-skin), which needs a constructor taking just the control.
        this(textField, null);
    }

    /**
     * @param textField source of skin
     * @param behavior the behavior made by the caller (may be null)
     */
    public XTextFieldSkin(XTextField textField, TextFieldBehavior behavior) {
        super(textField);
        this.textField = textField;
        // The base skin makes and installs its own behavior. A behavior made by the caller has
        // installed its key and mouse mappings on the field too, without a skin to work on, so it
        // is disposed.
        if (behavior != null) {
            behavior.dispose();
        }
    }

    /**
     * Adds the side nodes once the skin is in place (the previous skin has removed them by then)
     * and follows changes of both lists.
     */
    @Override
    public void install() {
        super.install();
        getChildren().addAll(textField.getLeadingNodes());
        getChildren().addAll(textField.getTrailingNodes());
        registerListChangeListener(textField.getLeadingNodes(), this::updateNodes);
        registerListChangeListener(textField.getTrailingNodes(), this::updateNodes);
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
        getChildren().removeAll(textField.getLeadingNodes());
        getChildren().removeAll(textField.getTrailingNodes());
        super.dispose();
    }

    /**
     * The text gets the room between the leading and the trailing nodes.
     */
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        leadingWidth = getWidth(textField.getLeadingNodes());
        double trailingWidth = getWidth(textField.getTrailingNodes());
        super.layoutChildren(x + leadingWidth, y, w - leadingWidth - trailingWidth, h);
        layoutNodes(textField.getLeadingNodes(), x, y, h);
        layoutNodes(textField.getTrailingNodes(), x + w - trailingWidth, y, h);
    }

    /**
     * Mouse positions are taken relative to the text, which starts after the leading nodes.
     */
    @Override
    public HitInfo getIndex(double x, double y) {
        return super.getIndex(x - leadingWidth, y);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset)
                + getWidth(textField.getLeadingNodes()) + getWidth(textField.getTrailingNodes());
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return Math.max(super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset),
                topInset + Math.max(getHeight(textField.getLeadingNodes()), getHeight(textField.getTrailingNodes())) + bottomInset);
    }

    /**
     * Unmanaged nodes (an empty field's clear button) take no room.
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
