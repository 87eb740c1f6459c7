/*
 * Adds a focus indicator to a SplitMenuButton: an unmanaged Region with style class focus, created
 * on first need, is added behind the other children when the control gains focus and removed when
 * it loses focus. Listeners on width, height and focus all route through
 * handleControlPropertyChanged, which also keeps the region sized to the control once it exists.
 */
package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.SplitMenuButtonBehavior;

import javafx.scene.control.SplitMenuButton;
import javafx.scene.layout.Region;

public class SplitMenuButtonSkin<T> extends javafx.scene.control.skin.SplitMenuButtonSkin implements SyntheticaSkin {

    private Region focus;
    
    public SplitMenuButtonSkin(SplitMenuButton splitMenuButton) {
        this(splitMenuButton, null);
    }
    
    private SplitMenuButtonSkin(final SplitMenuButton splitMenuButton, final SplitMenuButtonBehavior behavior) {
        super(splitMenuButton);
        
        // The size listeners keep the indicator matching the control; until the region is first
        // created they have no effect.
        registerChangeListener(splitMenuButton.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(splitMenuButton.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
        // The JavaFX 21 base skin no longer reports FOCUSED, so it is registered here.
        registerChangeListener(splitMenuButton.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
    }
    
    protected void handleControlPropertyChanged(String propertyName) {
        if (propertyName.equals("FOCUSED")) {
            updateFocus(getSkinnable().isFocused());
        } else if (focus != null && (propertyName.equals("WIDTH") || propertyName.equals("HEIGHT"))) {
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        }
    }
    
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // Delegates unchanged to the base layout, which leaves the unmanaged focus region alone.
        super.layoutChildren(x, y, w, h);
    }
    
    /**
     * Membership is checked first, so repeated focus events never add the region twice; toBack
     * draws it under the button content, and the explicit resize is needed because layout does not
     * size an unmanaged node.
     */
    private void updateFocus(boolean focused) {
        Region focus = getFocus();
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            focus.toBack();
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        } else if (!focused && getChildren().contains(focus)) {
            getChildren().remove(focus);
        }
    }
    
    /**
     * Built once and reused across all later focus changes.
     */
    private Region getFocus() {
        if (focus == null) {
            focus = new Region();
            focus.getStyleClass().add("focus");
            focus.setManaged(false);
        }
        return focus;
    }

}
