package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XDatePicker;

import java.util.List;

import javafx.collections.ListChangeListener.Change;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;

/**
 * Skin for the XDatePicker: the picker's leading nodes sit left of its editor and its trailing
 * nodes right of the calendar button, inside the picker.
 */
public class XDatePickerSkin extends javafx.scene.control.skin.DatePickerSkin {

    private final XDatePicker datePicker;

    /**
     * @param datePicker source of skin
     */
    public XDatePickerSkin(XDatePicker datePicker) {
        super(datePicker);
        this.datePicker = datePicker;
    }

    /**
     * Adds the side nodes once the skin is in place (the previous skin has removed them by then)
     * and follows changes of both lists.
     */
    @Override
    public void install() {
        super.install();
        getChildren().addAll(datePicker.getLeadingNodes());
        getChildren().addAll(datePicker.getTrailingNodes());
        registerListChangeListener(datePicker.getLeadingNodes(), this::updateNodes);
        registerListChangeListener(datePicker.getTrailingNodes(), this::updateNodes);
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
        getChildren().removeAll(datePicker.getLeadingNodes());
        getChildren().removeAll(datePicker.getTrailingNodes());
        super.dispose();
    }

    /**
     * The editor and the calendar button get the room between the leading and the trailing
     * nodes.
     */
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        double leadingWidth = getWidth(datePicker.getLeadingNodes());
        double trailingWidth = getWidth(datePicker.getTrailingNodes());
        super.layoutChildren(x + leadingWidth, y, w - leadingWidth - trailingWidth, h);
        layoutNodes(datePicker.getLeadingNodes(), x, y, h);
        layoutNodes(datePicker.getTrailingNodes(), x + w - trailingWidth, y, h);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset)
                + getWidth(datePicker.getLeadingNodes()) + getWidth(datePicker.getTrailingNodes());
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return Math.max(super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset),
                topInset + Math.max(getHeight(datePicker.getLeadingNodes()), getHeight(datePicker.getTrailingNodes())) + bottomInset);
    }

    /**
     * Unmanaged nodes (an empty picker's clear button) take no room.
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
