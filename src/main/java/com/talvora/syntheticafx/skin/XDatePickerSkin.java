package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XDatePicker;

import javafx.geometry.HPos;
import javafx.geometry.VPos;

/**
 * Skin for the XDatePicker: the picker's leading nodes sit left of its editor and its trailing
 * nodes right of the calendar button, inside the picker.
 */
public class XDatePickerSkin extends javafx.scene.control.skin.DatePickerSkin {

    private final SideNodes sideNodes;

    /**
     * @param datePicker source of skin
     */
    public XDatePickerSkin(XDatePicker datePicker) {
        super(datePicker);
        // Built after super returns, because it needs this skin and the picker's node lists.
        sideNodes = new SideNodes(this, datePicker.getLeadingNodes(), datePicker.getTrailingNodes());
    }

    @Override
    public void install() {
        super.install();
        // Installed after the base skin and disposed before it, in reverse order.
        sideNodes.install();
    }

    @Override
    public void dispose() {
        sideNodes.dispose();
        super.dispose();
    }

    /**
     * The editor and the calendar button get the room between the leading and the trailing
     * nodes.
     */
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        double leadingWidth = sideNodes.getLeadingWidth();
        // Example: x 0, w 180, leading 16 and trailing 24 give the base layout an x of 16 and a
        // width of 140.
        super.layoutChildren(x + leadingWidth, y, w - leadingWidth - sideNodes.getTrailingWidth(), h);
        // The side nodes use the full area, each centered in its own slot.
        sideNodes.layout(x, y, w, h, (node, ax, ay, aw, ah) -> layoutInArea(node, ax, ay, aw, ah, 0, HPos.CENTER, VPos.CENTER));
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset)
                + sideNodes.getLeadingWidth() + sideNodes.getTrailingWidth();
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Example: base 26, side nodes 20 and insets of 3 and 3 give max(26, 26) = 26.
        return Math.max(super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset),
                topInset + sideNodes.getHeight() + bottomInset);
    }
}
