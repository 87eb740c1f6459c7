/*
 * Fills the controls of a text-input dialog after its FXML content is loaded. It sets the message
 * and optional description and binds the OK and Cancel actions to their buttons. It then pre-fills
 * the input field and gives it focus.
 */
package com.talvora.syntheticafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

class InputDialogContentLoader extends FxmlContentLoader {
    
    final DialogFactory.InputDialogController controller;
    private final String message;
    private final String description;
    private final ActionType defaultType;
    private final ActionMap map;
    private final String defaultInput;

    InputDialogContentLoader(DialogFactory.InputDialogController controller, String styleClass, RootPane rootPane, Object fxmlController, ResourceBundle resources, String message, String description, ActionType defaultType, ActionMap map, String defaultInput) {
        super(styleClass, rootPane, fxmlController, resources);
        this.controller = controller;
        this.message = message;
        this.description = description;
        this.defaultType = defaultType;
        this.map = map;
        this.defaultInput = defaultInput;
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
        
        // The description label may be absent from the layout, so it is only set when present. A
        // null description is passed through as is.
        if (controller.descriptionLabel != null) {
            controller.descriptionLabel.setText(description);
        }
        
        // Only an OK default makes the OK button respond to Enter. Any other default type leaves
        // no default button.
        if (DialogActionType.OK == defaultType) {
            controller.okButton.setDefaultButton(true);
        }
        
        ((Action) map.get(DialogActionType.OK)).bindButton(controller.okButton);
        ((Action) map.get(DialogActionType.CANCEL)).bindButton(controller.cancelButton);
        
        // The default input is shown before focus moves, so the user starts editing the pre-filled
        // text.
        controller.inputControl.setText(defaultInput);
        // Focus is requested later on the FX thread, after init has returned.
        Platform.runLater(()->controller.inputControl.requestFocus());
    }
}
