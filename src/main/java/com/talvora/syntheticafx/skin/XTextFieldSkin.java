package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XTextField;
import com.sun.javafx.scene.control.behavior.TextFieldBehavior;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.text.HitInfo;

/**
 * Skin for the XTextField: the field's leading nodes sit left of the text and its trailing nodes
 * right of it, inside the field.
 */
public class XTextFieldSkin extends javafx.scene.control.skin.TextFieldSkin {

    private final SideNodes sideNodes;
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
        // Built after the base skin exists, since it gets this skin.
        sideNodes = new SideNodes(this, textField.getLeadingNodes(), textField.getTrailingNodes());
        // The base skin makes and installs its own behavior. A behavior made by the caller has
        // installed its key and mouse mappings on the field too, without a skin to work on, so it
        // is disposed.
        if (behavior != null) {
            behavior.dispose();
        }
    }

    @Override
    public void install() {
        super.install();
        // The side nodes go in after the base skin and, in dispose, come out before it, so each
        // step sees the base skin's state intact.
        sideNodes.install();
    }

    @Override
    public void dispose() {
        sideNodes.dispose();
        super.dispose();
    }

    /**
     * The text gets the room between the leading and the trailing nodes.
     */
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // Kept for getIndex, which may run between layouts.
        leadingWidth = sideNodes.getLeadingWidth();
        // For example, w 200, leading 20 and trailing 30 give the text x + 20 and width 150.
        super.layoutChildren(x + leadingWidth, y, w - leadingWidth - sideNodes.getTrailingWidth(), h);
        // The side nodes are placed after the text, in the full area; each one is centred in the
        // slot it is given.
        sideNodes.layout(x, y, w, h, (node, ax, ay, aw, ah) -> layoutInArea(node, ax, ay, aw, ah, 0, HPos.CENTER, VPos.CENTER));
    }

    /**
     * Mouse positions are taken relative to the text, which starts after the leading nodes.
     */
    @Override
    public HitInfo getIndex(double x, double y) {
        // With leading width 20, a click at x 25 falls 5 into the text.
        return super.getIndex(x - leadingWidth, y);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Both side widths are added to what the text needs.
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset)
                + sideNodes.getLeadingWidth() + sideNodes.getTrailingWidth();
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The field is at least as tall as the side nodes plus the vertical insets.
        return Math.max(super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset),
                topInset + sideNodes.getHeight() + bottomInset);
    }
}
