/*
 * Adjusts MenuButton mouse handling for ActionMenuButton, so that how a release is handled depends
 * on the button's menu-enabled flag and not on the wasShowing value passed in.
 */
package com.talvora.syntheticafx.behavior;

import com.talvora.syntheticafx.ActionMenuButton;
import com.sun.javafx.scene.control.behavior.MenuButtonBehavior;

import javafx.scene.input.MouseEvent;

/**
 * Behavior for ActionMenuButton. getNode() is cast to ActionMenuButton on every release.
 */
public class ActionMenuButtonBehavior
        extends MenuButtonBehavior 
{
    public ActionMenuButtonBehavior(final ActionMenuButton button) {
        super(button);
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }
    
    @Override
    public void mousePressed(MouseEvent e, boolean wasShowing) {
        super.mousePressed(e, wasShowing);
    }
    
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e, !((ActionMenuButton)getNode()).isMenuEnabled());
    }

    @Override
    public void mouseReleased(MouseEvent e, boolean wasShowing) {
        // The passed wasShowing is ignored; the value given to the superclass is true exactly when
        // the menu is disabled.
        super.mouseReleased(e, !((ActionMenuButton)getNode()).isMenuEnabled());
    }


    
}
