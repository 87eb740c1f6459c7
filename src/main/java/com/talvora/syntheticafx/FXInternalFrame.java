/*
 * Contract for an internal frame. It exposes five boolean states as BooleanProperty with setter
 * and getter: maximizable, maximized, iconifiable, iconified and selected.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;

interface FXInternalFrame extends InternalWindow {
    
    // 最大化性
    BooleanProperty maximizableProperty();
    
    void setMaximizable(boolean maximizable);
    
    boolean isMaximizable();

    // 最大化
    BooleanProperty maximizedProperty();
    
    void setMaximized(boolean maximized);
    
    boolean isMaximized();
    
    // 图标化性
    BooleanProperty iconifiableProperty();

    void setIconifiable(boolean iconifiable);

    boolean isIconifiable();

    // 图标化
    BooleanProperty iconifiedProperty();

    void setIconified(boolean iconified);
    
    boolean isIconified();
    
    // 选中
    BooleanProperty selectedProperty();
    
    /**
     * Selection state is kept apart from the window-level focus flag.
     */
    void setSelected(boolean selected);
    
    boolean isSelected();
}
