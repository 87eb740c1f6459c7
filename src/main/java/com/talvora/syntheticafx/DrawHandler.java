package com.talvora.syntheticafx;

import javafx.scene.canvas.GraphicsContext;

/**
 * Callback that paints a source object into the given rectangle of a canvas GraphicsContext.
 */
public interface DrawHandler<T> {
    
    void draw(T source, GraphicsContext graphics, double x, double y, double width, double height);
    
}
