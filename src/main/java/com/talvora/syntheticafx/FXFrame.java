/*
 * Contract for a top-level frame with three abilities: maximize, iconify and full screen. Each has
 * an observable enabling flag plus a setter and getter for its current state.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;

interface FXFrame extends FXWindow {
    
    BooleanProperty maximizableProperty();
    
    void setMaximizable(boolean maximizable);
    
    boolean isMaximizable();
    
    /**
     * Current states have plain accessors only, unlike the enabling flags, which also expose a
     * property.
     */
    void setMaximized(boolean maximized);
    
    boolean isMaximized();
    
    BooleanProperty iconifiableProperty();
    
    void setIconifiable(boolean iconifiable);
    
    boolean isIconifiable();
    
    void setIconified(boolean iconified);
    
    boolean isIconified();
    
    BooleanProperty fullScreenableProperty();
    
    void setFullScreenable(boolean fullScreenable);
    
    boolean isFullScreenable();
    
    void setFullScreen(boolean fullScreen);
    
    boolean isFullScreen();
}
