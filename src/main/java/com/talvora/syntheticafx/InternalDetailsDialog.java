/*
 * An InternalDialog with one extra observable property for a details node. The property starts out
 * holding the same node that is passed as the main content, and can be replaced later through its
 * setter or the property itself.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.Region;

public class InternalDetailsDialog<R> extends InternalDialog<R> {
    private ObjectProperty<Node> detailsContent;

    public InternalDetailsDialog(Region owner, String title, Node content) {
        this(owner, title, content, -1, -1);
    }

    public InternalDetailsDialog(Region owner, String title, Node content, double width, double height) {
        this(owner, title, content, false, width, height);
    }

    private InternalDetailsDialog(Region owner, String title, Node content, boolean modal, double width, double height) {
        super(owner, title, content, width, height);
        // Created after the superclass constructor, so it is null while that constructor runs.
        detailsContent = new SimpleObjectProperty<Node>(this, "detailsContent", content);
    }

    public void setDetailsContent(Node node) {
        this.detailsContent.set(node);
    }

    public Node getDetailsContent() {
        return detailsContent.get();
    }

    public ObjectProperty<Node> getDetailsContentProperty() {
        return detailsContent;
    }
}
