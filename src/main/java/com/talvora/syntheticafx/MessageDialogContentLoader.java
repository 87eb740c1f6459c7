/*
 * Fills the controls of a plain message dialog after its FXML content is loaded. It sets the
 * message and optional description, marks OK as the default button when asked, and binds the OK
 * action to that button. This is the only action it binds.
 */
package com.talvora.syntheticafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

class MessageDialogContentLoader extends FxmlContentLoader {
    
    final DialogFactory.MessageDialogController controller;
    private final String message;
    private final String description;
    private final ActionType defaultType;
    private final ActionMap map;

    MessageDialogContentLoader(DialogFactory.MessageDialogController controller, String styleClass, RootPane rootPane, Object fxmlController, ResourceBundle resources, String message, String description, ActionType defaultType, ActionMap map) {
        super(styleClass, rootPane, fxmlController, resources);
        this.controller = controller;
        this.message = message;
        this.description = description;
        this.defaultType = defaultType;
        this.map = map;
    }
    
    @Override
    public void init(Pane content, URL location, ResourceBundle resources) {
        controller.messageLabel.setText(message);
        
        // With no description, the bottom of the BorderPane with id messagePane is cleared. A
        // failed lookup changes nothing.
        if (description == null) {
            BorderPane p = ((BorderPane) content.lookup("#messagePane"));
            
            if (p != null) {
                p.setBottom(null);
            }
        }
        
        // The description label may be absent from the layout, so it is only set when present.
        if (controller.descriptionLabel != null) {
            controller.descriptionLabel.setText(description);
        }
        
        // Only an OK default makes the OK button respond to Enter.
        if (DialogActionType.OK == defaultType) {
            controller.okButton.setDefaultButton(true);
        }
        
        ((Action) map.get(DialogActionType.OK)).bindButton(controller.okButton, -1, -1);
    }
}
