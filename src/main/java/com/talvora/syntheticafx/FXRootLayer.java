/*
 * Layer that supplies a content pane, its owner and clipping nodes, and flags for clipping to the
 * owner or to an ancestor.
 */
package com.talvora.syntheticafx;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

interface FXRootLayer {

    Node getOwner();

    Node getClippingNode();

    Pane getContent();
    
    boolean isClipOnOwner();
    
    boolean isClipOnAncestor();
}
