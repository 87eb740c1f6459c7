package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XComboBox;

import javafx.geometry.HPos;
import javafx.geometry.VPos;

/**
 * Skin for the XComboBox: the box's leading nodes sit left of its display node and its trailing
 * nodes right of the arrow button, inside the box.
 *
 * @param <T> the generic type
 */
public class XComboBoxListViewSkin<T> extends javafx.scene.control.skin.ComboBoxListViewSkin<T> {

    private final SideNodes sideNodes;

    /**
     * @param comboBox combo box
     */
    public XComboBoxListViewSkin(XComboBox<T> comboBox) {
        super(comboBox);
        // Built after super returns, because it needs this skin and the box's node lists.
        sideNodes = new SideNodes(this, comboBox.getLeadingNodes(), comboBox.getTrailingNodes());
    }

    @Override
    public void install() {
        super.install();
        // The side nodes go in after the base skin and come out before it, in reverse order.
        sideNodes.install();
    }

    @Override
    public void dispose() {
        sideNodes.dispose();
        super.dispose();
    }

    /**
     * The display node and the arrow button get the room between the leading and the trailing
     * nodes.
     */
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        double leadingWidth = sideNodes.getLeadingWidth();
        // Example: x 0, w 200, leading 20 and trailing 30 give the base layout an x of 20 and a
        // width of 150.
        super.layoutChildren(x + leadingWidth, y, w - leadingWidth - sideNodes.getTrailingWidth(), h);
        // The side nodes are placed against the full area, and each is centered in its own slot.
        sideNodes.layout(x, y, w, h, (node, ax, ay, aw, ah) -> layoutInArea(node, ax, ay, aw, ah, 0, HPos.CENTER, VPos.CENTER));
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset)
                + sideNodes.getLeadingWidth() + sideNodes.getTrailingWidth();
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Example: base 24, side nodes 30 and insets of 2 and 2 give max(24, 34) = 34.
        return Math.max(super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset),
                topInset + sideNodes.getHeight() + bottomInset);
    }
}
