/*
 * Fills the controls of a details dialog after its FXML content is loaded. It moves the detail
 * nodes into their pane, sets the message and optional description, and binds the OK and details
 * actions to their buttons. It ends by collapsing the details section. The constructor only stores
 * values, and init reads them through the controller's fields, so those fields must already be
 * injected when init runs.
 */
package com.talvora.syntheticafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

class DetailsDialogContentLoader extends FxmlContentLoader {
    
    final DialogFactory.DetailsDialogController controller;

    private final String message;
    private final String description;
    private final ActionType defaultType;
    private final ActionMap map;
    private final Action detailsAction;
    /**
     * Root pane handed to controller.setExpanded. It comes from the last constructor argument, not
     * from the rootPane given to the superclass.
     */
    private final RootPane rootPane;

    DetailsDialogContentLoader(DialogFactory.DetailsDialogController controller, String styleClass, RootPane rootPane, Object fxmlController, ResourceBundle resources, String message, String description, ActionType defaultType, ActionMap map, Action detailsAction, RootPane root) {
        super(styleClass, rootPane, fxmlController, resources);
        this.controller = controller;
        this.message = message;
        this.description = description;
        this.defaultType = defaultType;
        this.map = map;
        this.detailsAction = detailsAction;
        this.rootPane = root;
    }
    
    @Override
    public void init(Pane content, URL location, ResourceBundle resources) {
        // Detail nodes are attached here, before the section is collapsed at the end of init.
        controller.detailsContentPane.getChildren().addAll(controller.detailsContent);

        controller.messageLabel.setText(message);
        
        // With no description, the bottom of the BorderPane with id messagePane is cleared. If the
        // lookup finds nothing, the layout is left as is.
        if (description == null) {
            BorderPane p = ((BorderPane) content.lookup("#messagePane"));
            
            if (p != null) {
                p.setBottom(null);
            }
        }
        
        if (controller.descriptionLabel != null) {
            controller.descriptionLabel.setText(description);
        }
        
        if (DialogActionType.OK == defaultType) {
            controller.okButton.setDefaultButton(true);
        }
        
        ((Action) map.get(DialogActionType.OK)).bindButton(controller.okButton, -1, -1);
        
        // Focus is requested later on the FX thread, after init has returned.
        Platform.runLater(()->controller.okButton.requestFocus());
        
        detailsAction.bindButton(controller.detailsButton, -1, -1, true, false);
        
        // The dialog always opens with its details collapsed.
        controller.setExpanded(rootPane, detailsAction, false);

    }
    
}
