package com.talvora.syntheticafx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * A DesktopPane is a pane whose content is clipped to its own bounds.
 * <p>The default style class is "desktop-pane".</p>
 *
 */
public class DesktopPane extends Pane {

	/**
	 * Creates a new DesktopPane.
	 */
	public DesktopPane() {
    	this.getStyleClass().setAll("desktop-pane");
		{
	        // The clip rectangle's size is bound to the pane, so after every resize children
	        // outside the pane are cut off. Its origin stays at 0,0.
	        ObjectProperty<Rectangle> clipRectangle = new ObjectPropertyBase<Rectangle>( new Rectangle() ) {
	            @Override public Object     getBean() { return DesktopPane.this; }
	            @Override public String getName() { return "clipRectangle"; }
	        };
	        clipRectangle.get().widthProperty().bind(this.widthProperty());
	        clipRectangle.get().heightProperty().bind(this.heightProperty());
	        // The clip is bound, so calling setClip on this pane later fails as it would for any
	        // bound property.
	        clipProperty().bind(clipRectangle);
		}
    }
}
