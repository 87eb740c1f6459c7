package com.talvora.syntheticafx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * A Dialog that also carries a separate details node. The details node starts as the same node as
 * the main content.
 */
public class DetailsDialog<R> extends Dialog<R> {
	private ObjectProperty<Node> detailsContent;

    /**
     * Creates a new Dialog instance that has the given title and
     * content. Both the title and content parameters are optional, and can
     * be null. The specified title becomes the title of the window.
     * 
     * @param owner The dialog parent
     * @param title The title of the dialog
     * @param content The content of the dialog
     * @see #setTitle(String)
     * @see #setResizable(boolean)
     */
    public DetailsDialog(Window owner, String title, Node content) {
        // A width and height of -1 let the Scene size itself from the content's preferred size.
        this(owner, title, content, -1, -1);
    }
    
    public DetailsDialog(Window owner, String title, Node content, double width, double height) {
        // Passing no modality leaves the stage default in place.
        this(owner, title, null, content, width, height);
    }

    /**
     * Creates a new Dialog instance that has the given title, content, and dimensions.
     * Both the title and content parameters are optional, and can be null, and the width and
     * height of the dialog are set to the given width and height.
     * 
     * @param owner The dialog parent
     * @param title The title of the dialog
     * @param modality The dialog modality
     * @param content The content of the dialog
     * @param width The width of the dialog in pixels
     * @param height The height of the dialog in pixels
     * @see #setTitle(String)
     * @see #setResizable(boolean)
     */
    public DetailsDialog(Window owner, String title, Modality modality, Node content, double width, double height) {
    	super(owner, title, modality, content, width, height);
		// Created after super, so the details start as the main content. Later calls to
		// setDetailsContent change only this property, never the dialog's visible content.
		detailsContent = new SimpleObjectProperty<>(this, "detailsContent", content);
    }

    /**
     * Sets the details content to the given node.
     * 
     * @param node The node to set as the details content
     */
    public void setDetailsContent(Node node) {
        detailsContent.set(node);
    }
    
    /**
     * Returns the current details content, which could be null.
     */
    public Node getDetailsContent() {
        return detailsContent.get();
    }

    /**
     * Exposes the details content property, used in {@link #setDetailsContent(javafx.scene.Node)}.
     * @return The property representing the details content
     */
    public ObjectProperty<Node> getDetailsContentProperty() {
        // Returns the live property, so bindings and listeners attach to it directly.
        return detailsContent;
    }

    

}
