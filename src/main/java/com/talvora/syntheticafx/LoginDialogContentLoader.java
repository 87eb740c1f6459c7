/*
 * Fills the controls of a login dialog after its FXML content is loaded. It sets the message and
 * localized field labels and binds the OK action to the login button and the Cancel action to the
 * cancel button. It keeps login enabled only while the user name is non-blank, then pre-fills both
 * fields.
 */
package com.talvora.syntheticafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

class LoginDialogContentLoader extends FxmlContentLoader {
    
    final DialogFactory.LoginDialogController controller;
    private final String message;
    private final ActionType defaultType;
    private final ActionMap map;
    private final String defaultUserName;
    private final String defaultPassword;

    LoginDialogContentLoader(DialogFactory.LoginDialogController controller, String styleClass, RootPane rootPane, Object fxmlController, ResourceBundle resources, String message, ActionType defaultType, ActionMap map, String defaultUserName, String defaultPassword) {
        super(styleClass, rootPane, fxmlController, resources);
        this.controller = controller;
        this.message = message;
        this.defaultType = defaultType;
        this.map = map;
        this.defaultUserName = defaultUserName;
        this.defaultPassword = defaultPassword;
    }
    
    @Override
    public void init(Pane content, URL location, ResourceBundle resources) {
        controller.messageLabel.setText(message);
        // If ResourceManager has no entry for the key, the given English text is used.
        controller.userNameLabel.setText(ResourceManager.get("LoginDialog.userName.text", "Username"));
        controller.passwordLabel.setText(ResourceManager.get("LoginDialog.password.text", "Password"));
        
        if (DialogActionType.OK == defaultType) {
            controller.loginButton.setDefaultButton(true);
        }
        
        Action loginAction = (Action) map.get(DialogActionType.OK);
        loginAction.bindButton(controller.loginButton, -1, -1);
        // The button starts disabled because the listener below fires only when the text changes.
        // If the default user name equals the field's current text, no event occurs and this state
        // holds.
        loginAction.setDisable(true);
        ((Action) map.get(DialogActionType.CANCEL)).bindButton(controller.cancelButton);
        
        // login stays disabled while the user name is blank
        controller.userNameField.textProperty().addListener((observable, oldValue, newValue)->{
            loginAction.setDisable(newValue == null || newValue.trim().isEmpty());
        });
        // The listener is attached first, so this call sets the initial state. A default of
        // "admin" enables login, and one of "  " trims to empty and keeps it disabled.
        controller.userNameField.setText(defaultUserName);
        // Focus is requested later on the FX thread, after init has returned.
        Platform.runLater(()->controller.userNameField.requestFocus());
        
        controller.passwordField.setText(defaultPassword);
    }
}
