package com.talvora.syntheticafx;

/**
 * Window displayed inside a scene, similar to a standard {@link javafx.stage.Window}.
 * 
 * @see InternalFrame
 * @see InternalDialog
 */
public interface InternalWindow extends FXInternalWindow{

}
