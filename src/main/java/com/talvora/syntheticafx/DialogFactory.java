/*
 * Builds and optionally shows modal dialogs for messages, confirmations, details, text input and
 * login, each either as its own window (owner is a Window) or as an internal dialog inside a
 * Region. Each public static create method makes a new controller of the matching nested class,
 * and each show method calls create, blocks in showAndWait and returns getResult. Every controller
 * keeps the same order: it picks a localized default title when title is null, builds the dialog,
 * puts its actions into the dialog's action map, then hands itself to a content loader that reads
 * a named FXML into its @FXML fields. Input and login controllers also install a result converter
 * that reads those fields when the dialog ends.
 */
package com.talvora.syntheticafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Window;
import javafx.util.Pair;

/**
 * Holds no state of its own; the nested controllers carry the per-dialog fields, and the static
 * methods only choose the controller and, for show methods, wait for the result.
 */
public class DialogFactory {
    
    static {
        // Runs once, when the class is loaded, so the bundle is registered before any
        // ResourceManager.get lookup for titles or button texts below.
        ResourceManager.addBundle("com/talvora/syntheticafx/text/dialog"); //NOI18N
    }
    
    /**
     * Builds OK/Cancel, Yes/No or Yes/No/Cancel confirmations from one FXML with three buttons,
     * where okYesButton serves as OK or as Yes depending on the type and buttons the type does not
     * use are hidden.
     */
    public static class ConfirmDialogController {
        
        @FXML
        protected Label messageLabel;
        
        @FXML
        protected Label descriptionLabel;
        
        @FXML
        protected Button okYesButton;
        
        @FXML
        protected Button noButton;
        
        @FXML
        protected Button cancelButton;
        
        /**
         * Decides both which actions are put into the action map and which buttons get bound or
         * hidden; a null type adds no actions and leaves all three buttons shown and unbound.
         */
        public static enum Type {
            OK_CANCEL,
            YES_NO,
            YES_NO_CANCEL
        }
        
        /**
         * Builds but does not show an application-modal window dialog; a null title becomes the
         * localized confirmation title. defaultType picks the button that reacts to Enter, and OK
         * and YES both select okYesButton, so YES as default on an OK_CANCEL dialog still makes
         * the OK button default.
         */
        public Dialog<ActionType> createDialog(Window owner, String message, String description, String title, Type type, DialogActionType defaultType) {
            if (title == null) {
                title = ResourceManager.get("ConfirmDialog.title.text", "Confirmation");
            }
            
            // The dialog is created first because setContent needs its root pane and its action
            // map.
            Dialog<ActionType> dialog = new Dialog<>(owner, title, Modality.APPLICATION_MODAL, null, -1.0, -1.0);
            setContent(dialog.getRootPane(), message, description, type, defaultType, dialog.getActionMap());
            return dialog;
        }
        
        /**
         * Same as createDialog, but the dialog lives inside the given Region instead of its own
         * window, so no modality is passed.
         */
        public InternalDialog<ActionType> createInternalDialog(Region owner, String message, String description, String title, Type type, DialogActionType defaultType) {
            if (title == null) {
                title = ResourceManager.get("ConfirmDialog.title.text", "Confirmation");
            }
            
            InternalDialog<ActionType> dialog = new InternalDialog<>(owner, title, null, -1.0, -1.0);
            setContent(dialog.getRootPane(), message, description, type, defaultType, dialog.getActionMap());
            return dialog;
        }
        
        /**
         * Taking a button out of layout as well as hiding it lets the remaining buttons close the
         * gap; with setVisible(false) alone the empty slot would still take its space.
         */
        protected void hideButtons(Button... buttons) {
            for (Button b: buttons) {
                b.setManaged(false);
                b.setVisible(false);
            }
        }

        /**
         * Actions go into the map before the loader is created, because the init callback looks
         * them up with map.get and binds them to the buttons.
         */
        private void setContent(RootPane dialogRootPane, String message, String description, Type type, DialogActionType defaultType, ActionMap<DialogActionType, DialogAction> map) {
            if (type == Type.OK_CANCEL) {
                map.put(DialogActionType.OK, new DialogAction(DialogActionType.OK));
                map.put(DialogActionType.CANCEL, new DialogAction(DialogActionType.CANCEL));
            } else if (type == Type.YES_NO) {
                map.put(DialogActionType.YES, new DialogAction(DialogActionType.YES));
                map.put(DialogActionType.NO, new DialogAction(DialogActionType.NO));
            } else if (type == Type.YES_NO_CANCEL) {
                map.put(DialogActionType.YES, new DialogAction(DialogActionType.YES));
                map.put(DialogActionType.NO, new DialogAction(DialogActionType.NO));
                map.put(DialogActionType.CANCEL, new DialogAction(DialogActionType.CANCEL));
            }
            
            // This controller is passed to the loader, and init reads the @FXML fields, so those
            // fields must be filled from confirm-dialog by the time init runs.
            new FxmlContentLoader("confirm-dialog", dialogRootPane, this, null) { //NOI18N
                
                @Override
                public void init(Pane content, URL location, ResourceBundle resources) {
                    messageLabel.setText(message);
                    
                    // With no description the bottom of messagePane is removed so the empty
                    // description area takes no room; the lookup result is checked for null in
                    // case the layout has no such pane.
                    if (description == null) {
                        BorderPane p = (BorderPane) content.lookup("#messagePane"); //NOI18N
                        if (p != null) {
                            p.setBottom(null);
                        }
                    }
                    // Guarded by a null check on the label; it still runs when description is
                    // null, in which case the label text is set to null.
                    if (descriptionLabel != null) {
                        descriptionLabel.setText(description);
                    }

                    // A null defaultType, or one that matches none of these branches, sets no
                    // default button here, so no focus request follows from this code.
                    if (DialogActionType.OK == defaultType || DialogActionType.YES == defaultType) {
                        okYesButton.setDefaultButton(true);
                    } else if (DialogActionType.NO == defaultType) {
                        noButton.setDefaultButton(true);
                    } else if (DialogActionType.CANCEL == defaultType) {
                        cancelButton.setDefaultButton(true);
                    }
                    // A focused button takes Enter itself, so the default button also takes the
                    // focus once the dialog is showing.
                    for (Button b: new Button[] {okYesButton, noButton, cancelButton}) {
                        if (b.isDefaultButton()) {
                            // Deferred with runLater so the request runs after init and the
                            // current event have finished rather than during loading.
                            Platform.runLater(b::requestFocus);
                        }
                    }
                    
                    // Uses the same type checks as setContent, so each map.get here finds an
                    // action put there; a YES_NO dialog, for example, binds YES to okYesButton and
                    // NO to noButton and hides cancelButton.
                    if (type == Type.OK_CANCEL) {
                        map.get(DialogActionType.OK).bindButton(okYesButton);
                        map.get(DialogActionType.CANCEL).bindButton(cancelButton);
                        hideButtons(noButton);
                    } else if (type == Type.YES_NO) {
                        map.get(DialogActionType.YES).bindButton(okYesButton);
                        map.get(DialogActionType.NO).bindButton(noButton);
                        hideButtons(cancelButton);
                    } else if (type == Type.YES_NO_CANCEL) {
                        map.get(DialogActionType.YES).bindButton(okYesButton);
                        map.get(DialogActionType.NO).bindButton(noButton);
                        map.get(DialogActionType.CANCEL).bindButton(cancelButton);
                    }
                }
            };
        }
    }
    
    /**
     * Info dialogs carry a message, an optional description and a single OK action; create methods
     * return the dialog unshown so callers can adjust it before showing.
     */
    public static Dialog<ActionType> createInfo(Window owner, String message, String description, String title) {
        return new InfoDialogController().createDialog(owner, message, description, title);
    }
    
    /**
     * Blocks in showAndWait until the dialog closes, then returns whatever result the dialog
     * recorded.
     */
    public static ActionType showInfo(Window owner, String message, String description, String title) {
        Dialog<ActionType> d = createInfo(owner, message, description, title);
        d.showAndWait();
        return d.getResult();
    }
    
    /**
     * Internal variants place the dialog inside the given Region; the show method waits and
     * returns the result the same way.
     */
    public static InternalDialog<ActionType> createInternalInfo(Region owner, String message, String description, String title) {
        return new InfoDialogController().createInternalDialog(owner, message, description, title);
    }
    
    public static ActionType showInternalInfo(Region owner, String message, String description, String title) {
        InternalDialog<ActionType> d = createInternalInfo(owner, message, description, title);
        d.showAndWait();
        return d.getResult();
    }

    /**
     * Same flow as the info pair, differing only in the controller, which supplies the
     * warning-dialog layout and the warning title.
     */
    public static Dialog<ActionType> createWarning(Window owner, String message, String description, String title) {
        return new WarningDialogController().createDialog(owner, message, description, title);
    }
    
    public static ActionType showWarning(Window owner, String message, String description, String title) {
        Dialog<ActionType> d = createWarning(owner, message, description, title);
        d.showAndWait();
        return d.getResult();
    }
    
    public static InternalDialog<ActionType> createInternalWarning(Region owner, String message, String description, String title) {
        return new WarningDialogController().createInternalDialog(owner, message, description, title);
    }
    
    public static ActionType showInternalWarning(Region owner, String message, String description, String title) {
        InternalDialog<ActionType> d = createInternalWarning(owner, message, description, title);
        d.showAndWait();
        return d.getResult();
    }

    /**
     * Same flow as the info pair, with the error-dialog layout and the error title.
     */
    public static Dialog<ActionType> createError(Window owner, String message, String description, String title) {
        return new ErrorDialogController().createDialog(owner, message, description, title);
    }
    
    public static ActionType showError(Window owner, String message, String description, String title) {
        Dialog<ActionType> d = createError(owner, message, description, title);
        d.showAndWait();
        return d.getResult();
    }
    
    public static InternalDialog<ActionType> createInternalError(Region owner, String message, String description, String title) {
        return new ErrorDialogController().createInternalDialog(owner, message, description, title);
    }
    
    public static ActionType showInternalError(Region owner, String message, String description, String title) {
        InternalDialog<ActionType> d = createInternalError(owner, message, description, title);
        d.showAndWait();
        return d.getResult();
    }
    
    /**
     * Details dialogs add a button that shows or hides the given details node under the message.
     */
    public static DetailsDialog<ActionType> createDetails(Window owner, String message, String description, String title, Node details) {
        return new DetailsDialogController().createDialog(owner, message, description, title, details);
    }
    
    public static ActionType showDetails(Window owner, String message, String description, String title, Node details) {
        DetailsDialog<ActionType> d = createDetails(owner, message, description, title, details);
        d.showAndWait();
        return d.getResult();
    }
    
    public static InternalDetailsDialog<ActionType> createInternalDetails(Region owner, String message, String description, String title, Node details) {
        return new DetailsDialogController().createInternalDialog(owner, message, description, title, details);
    }
    
    public static ActionType showInternalDetails(Region owner, String message, String description, String title, Node details) {
        InternalDetailsDialog<ActionType> d = createInternalDetails(owner, message, description, title, details);
        d.showAndWait();
        return d.getResult();
    }

    /**
     * type selects the buttons and actions, defaultType the button that becomes default and
     * receives focus.
     */
    public static Dialog<ActionType> createConfirm(Window owner, String message, String description, String title, ConfirmDialogController.Type type, DialogActionType defaultType) {
        return new ConfirmDialogController().createDialog(owner, message, description, title, type, defaultType);
    }
    
    public static ActionType showConfirm(Window owner, String message, String description, String title, ConfirmDialogController.Type type, DialogActionType defaultType) {
        Dialog<ActionType> d = createConfirm(owner, message, description, title, type, defaultType);
        d.showAndWait();
        return d.getResult();
    }
    
    public static InternalDialog<ActionType> createInternalConfirm(Region owner, String message, String description, String title, ConfirmDialogController.Type type, DialogActionType defaultType) {
        return new ConfirmDialogController().createInternalDialog(owner, message, description, title, type, defaultType);
    }
    
    public static ActionType showInternalConfirm(Region owner, String message, String description, String title, ConfirmDialogController.Type type, DialogActionType defaultType) {
        InternalDialog<ActionType> d = createInternalConfirm(owner, message, description, title, type, defaultType);
        d.showAndWait();
        return d.getResult();
    }

    /**
     * The dialog's result is the typed text after OK and null after any other action.
     */
    public static Dialog<String> createInput(Window owner, String message, String description, String title, String defaultInput) {
        return new InputDialogController().createDialog(owner, message, description, title, defaultInput);
    }
    
    /**
     * Returns the entered text, or null when the dialog ended with an action other than OK.
     */
    public static String showInput(Window owner, String message, String description, String title, String defaultInput) {
        Dialog<String> d = createInput(owner, message, description, title, defaultInput);
        d.showAndWait();
        return d.getResult();
    }

    public static InternalDialog<String> createInternalInput(Region owner, String message, String description, String title, String defaultInput) {
        return new InputDialogController().createInternalDialog(owner, message, description, title, defaultInput);
    }
    
    public static String showInternalInput(Region owner, String message, String description, String title, String defaultInput) {
        InternalDialog<String> d = createInternalInput(owner, message, description, title, defaultInput);
        d.showAndWait();
        return d.getResult();
    }

    /**
     * Login takes no description; the result pairs user name (key) and password (value) after OK,
     * and is null otherwise.
     */
    public static Dialog<Pair<String, String>> createLogin(Window owner, String message, String title, String defaultUserName, String defaultPassword) {
        return new LoginDialogController().createDialog(owner, message, title, defaultUserName, defaultPassword);
    }
    
    public static Pair<String, String> showLogin(Window owner, String message, String title, String defaultUserName, String defaultPassword) {
        Dialog<Pair<String, String>> d = createLogin(owner, message, title, defaultUserName, defaultPassword);
        d.showAndWait();
        return d.getResult();
    }

    public static InternalDialog<Pair<String, String>> createInternalLogin(Region owner, String message, String title, String defaultUserName, String defaultPassword) {
        return new LoginDialogController().createInternalDialog(owner, message, title, defaultUserName, defaultPassword);
    }
    
    public static Pair<String, String> showInternalLogin(Region owner, String message, String title, String defaultUserName, String defaultPassword) {
        InternalDialog<Pair<String, String>> d = createInternalLogin(owner, message, title, defaultUserName, defaultPassword);
        d.showAndWait();
        return d.getResult();
    }
    
    /**
     * Fills in the info title and layout name, then delegates to the protected builders of
     * MessageDialogController.
     */
    public static class InfoDialogController extends MessageDialogController {
        
        public Dialog<ActionType> createDialog(Window owner, String message, String description, String title) {
            if (title == null) {
                title = ResourceManager.get("InfoDialog.title.text", "Information");
            }

            // Resolves to the protected five-argument overload, not to this method, because of the
            // extra style-class argument.
            return createDialog(owner, "info-dialog", message, description, title); //NOI18N
        }
        
        public InternalDialog<ActionType> createInternalDialog(Region owner, String message, String description, String title) {
            if (title == null) {
                title = ResourceManager.get("InfoDialog.title.text", "Information");
            }

            return createInternalDialog(owner, "info-dialog", message, description, title); //NOI18N
        }
        
    }

    /**
     * Same as the info controller, with the warning title and the warning-dialog layout.
     */
    public static class WarningDialogController extends MessageDialogController {
        
        public Dialog<ActionType> createDialog(Window owner, String message, String description, String title) {
            if (title == null) {
                title = ResourceManager.get("WarningDialog.title.text", "Warning");
            }

            return createDialog(owner, "warning-dialog", message, description, title); //NOI18N
        }
        
        public InternalDialog<ActionType> createInternalDialog(Region owner, String message, String description, String title) {
            if (title == null) {
                title = ResourceManager.get("WarningDialog.title.text", "Warning");
            }

            return createInternalDialog(owner, "warning-dialog", message, description, title); //NOI18N
        }
        
    }

    /**
     * Same as the info controller, with the error title and the error-dialog layout.
     */
    public static class ErrorDialogController extends MessageDialogController {
        
        public Dialog<ActionType> createDialog(Window owner, String message, String description, String title) {
            if (title == null) {
                title = ResourceManager.get("ErrorDialog.title.text", "Error");
            }

            return createDialog(owner, "error-dialog", message, description, title); //NOI18N
        }
        
        public InternalDialog<ActionType> createInternalDialog(Region owner, String message, String description, String title) {
            if (title == null) {
                title = ResourceManager.get("ErrorDialog.title.text", "Error");
            }

            return createInternalDialog(owner, "error-dialog", message, description, title); //NOI18N
        }
        
    }
    
    public static class MessageDialogController {
        
        @FXML
        protected Label messageLabel;
        
        @FXML
        protected Label descriptionLabel;
        
        @FXML
        protected Button okButton;

        /**
         * The title must already be resolved by the caller, as no default is applied here; the
         * default action is always OK.
         */
        protected Dialog<ActionType> createDialog(Window owner, String styleClass, String message, String description, String title) {
            Dialog<ActionType> dialog = new Dialog<>(owner, title, Modality.APPLICATION_MODAL, null, -1.0, -1.0);
            setContent(styleClass, dialog.getRootPane(), message, description, DialogActionType.OK, dialog.getActionMap());
            return dialog;
        }
        
        protected InternalDialog<ActionType> createInternalDialog(Region owner, String styleClass, String message, String description, String title) {
            InternalDialog<ActionType> dialog = new InternalDialog<>(owner, title, null, -1.0, -1.0);
            setContent(styleClass, dialog.getRootPane(), message, description, DialogActionType.OK, dialog.getActionMap());
            return dialog;
        }

        /**
         * Only the OK action is registered for these dialogs.
         */
        private void setContent(String styleClass, RootPane dialogRootPane, String message, String description, ActionType defaultType, ActionMap<DialogActionType, DialogAction> map) {
            map.put(DialogActionType.OK, new DialogAction(DialogActionType.OK));

            // The loader loads the FXML named by the style class and binds the OK action; this
            // controller serves both as the load target and as the field owner.
            new MessageDialogContentLoader(this, styleClass, dialogRootPane, this, null, message, description, defaultType, map);
        }
        
    }
    
    /**
     * Message dialog with OK plus a details button that toggles a details pane; the expanded state
     * is held as the managed flag of detailsPane and mirrored by the expanded CSS pseudo-class on
     * the root pane.
     */
    public static class DetailsDialogController {
        
        /**
         * Lets stylesheets style the root pane differently while details are shown, through the
         * :expanded selector.
         */
        private static final PseudoClass EXPANDED_PSEUDOCLASS_STATE =
            PseudoClass.getPseudoClass("expanded");
        
        @FXML
        protected Label messageLabel;
        
        @FXML
        protected Label descriptionLabel;
        
        @FXML
        protected Button okButton;
        
        @FXML
        protected Button detailsButton;
        
        @FXML
        protected Pane detailsPane;
        
        @FXML
        protected Pane detailsContentPane;
        
        /**
         * Mirrors the dialog's details content property through the listener added in either
         * create method, so it holds the node most recently set on the dialog.
         */
        Node detailsContent;
        
        public DetailsDialog<ActionType> createDialog(Window owner, String message, String description, String title, Node details) {
            if (title == null) {
                title = ResourceManager.get("DetailsDialog.title.text", "Details");
            }

            DetailsDialog<ActionType> dialog = new DetailsDialog<>(owner, title, Modality.APPLICATION_MODAL, null, -1.0, -1.0);
            // Added before setDetailsContent below, so the initial details node already reaches
            // detailsContent; the listener stays attached for later changes.
            dialog.getDetailsContentProperty().addListener((InvalidationListener) o -> {
                detailsContent = dialog.getDetailsContent();
            });
            // setContent runs before the details are set, so the action map, including DETAILS, is
            // filled when the content loader is created.
            setContent(dialog.getRootPane(), message, description, DialogActionType.OK, dialog.getActionMap());
            dialog.setDetailsContent(details);
            return dialog;
        }
        
        public InternalDetailsDialog<ActionType> createInternalDialog(Region owner, String message, String description, String title, Node details) {
            if (title == null) {
                title = ResourceManager.get("DetailsDialog.title.text", "Details");
            }

            InternalDetailsDialog<ActionType> dialog = new InternalDetailsDialog<>(owner, title, null, -1.0, -1.0);
            dialog.getDetailsContentProperty().addListener((InvalidationListener) o -> {
                detailsContent = dialog.getDetailsContent();
            });
            setContent(dialog.getRootPane(), message, description, DialogActionType.OK, dialog.getActionMap());
            dialog.setDetailsContent(details);
            return dialog;
        }
        
        /**
         * DETAILS uses a plain ActionBase with its own handler rather than a DialogAction like OK;
         * the handler closes over dialogRootPane and the action itself.
         */
        private void setContent(RootPane dialogRootPane, String message, String description, ActionType defaultType, ActionMap<DialogActionType, DialogAction> map) {
            map.put(DialogActionType.OK, new DialogAction(DialogActionType.OK));

            Action detailsAction = new ActionBase(DialogActionType.DETAILS);
            detailsAction.setHandler(e -> {
                // isManaged() serves as the current state because setExpanded always changes
                // managed and visible together: a collapsed pane (managed false) leads to
                // setExpanded(true), an expanded one to setExpanded(false).
                setExpanded(dialogRootPane, detailsAction, !detailsPane.isManaged());
            });
            map.put(DialogActionType.DETAILS, detailsAction);

            new DetailsDialogContentLoader(this, "details-dialog", dialogRootPane, this, null, message, description, defaultType, map, detailsAction, dialogRootPane);
        }

        /**
         * Applies one expanded state to the button text, the pane, the pseudo-class and the dialog
         * size. For a window dialog detailsPane must already be in a scene that has a window,
         * since getScene().getWindow() is dereferenced.
         */
        final void setExpanded(RootPane dialogRootPane, Action detailsAction, boolean value) {
            detailsAction.setText(value ?
                ResourceManager.get("DetailsDialog.detailsButton.hideText", "Hide Details") :
                ResourceManager.get("DetailsDialog.detailsButton.showText", "Show Details"));
            // Both flags are set so a collapsed pane neither shows nor takes layout space.
            detailsPane.setVisible(value);
            detailsPane.setManaged(value);
            dialogRootPane.pseudoClassStateChanged(EXPANDED_PSEUDOCLASS_STATE, value);

            // Internal dialogs are resized through their root pane; window dialogs call
            // sizeToScene so the window grows or shrinks to the scene's new preferred size after
            // the pane changes.
            if (dialogRootPane.isInternal()) {
                dialogRootPane.resizeWindow(-1, -1);
            } else {
                detailsPane.getScene().getWindow().sizeToScene();
            }
        }

    }
    
    /**
     * Single text-entry dialog with OK and Cancel; the field is typed as TextInputControl so the
     * layout may use any text control.
     */
    public static class InputDialogController {
        
        @FXML
        protected Label messageLabel;
        
        @FXML
        protected Label descriptionLabel;
        
        @FXML
        protected TextInputControl inputControl;
        
        @FXML
        protected Button okButton;
        
        @FXML
        protected Button cancelButton;

        public Dialog<String> createDialog(Window owner, String message, String description, String title, String defaultInput) {
            if (title == null) {
                title = ResourceManager.get("InputDialog.title.text", "Input");
            }
            
            Dialog<String> dialog = new Dialog<>(owner, title, Modality.APPLICATION_MODAL, null, -1.0, -1.0);
            // The converter reads inputControl when the dialog produces its result, so the field
            // must be loaded by then; any action other than OK, such as CANCEL, gives null.
            dialog.setResultConverter((result) -> {
                return result == DialogActionType.OK ? inputControl.getText() : null;
            });
            setContent(dialog.getRootPane(), message, description, defaultInput, DialogActionType.OK, dialog.getActionMap());
            return dialog;
        }
        
        public InternalDialog<String> createInternalDialog(Region owner, String message, String description, String title, String defaultInput) {
            if (title == null) {
                title = ResourceManager.get("InputDialog.title.text", "Input");
            }
            
            InternalDialog<String> dialog = new InternalDialog<>(owner, title, null, -1.0, -1.0);
            // Same converter as the window variant, reading the text only for OK.
            dialog.setResultConverter((result) -> {
                return result == DialogActionType.OK ? inputControl.getText() : null;
            });
            setContent(dialog.getRootPane(), message, description, defaultInput, DialogActionType.OK, dialog.getActionMap());
            return dialog;
        }

        /**
         * Both actions go into the map before the loader is created; only OK leads to a non-null
         * result in the converter.
         */
        private void setContent(RootPane dialogRootPane, String message, String description, String defaultInput, ActionType defaultType, ActionMap<DialogActionType, DialogAction> map) {
            map.put(DialogActionType.OK, new DialogAction(DialogActionType.OK));
            map.put(DialogActionType.CANCEL, new DialogAction(DialogActionType.CANCEL));

            // The default input is handed to the loader, which fills the input control once the
            // content loads.
            new InputDialogContentLoader(this, "input-dialog", dialogRootPane, this, null, message, description, defaultType, map, defaultInput);
        }
        
    }

    /**
     * Login form with user name and password fields and Login and Cancel buttons; there is no
     * description label, and the result pairs the two fields' text.
     */
    public static class LoginDialogController {
        
        @FXML
        protected Label messageLabel;
        
        @FXML
        protected Label userNameLabel;
        
        @FXML
        protected Label passwordLabel;
        
        @FXML
        protected TextField userNameField;
        
        @FXML
        protected PasswordField passwordField;
        
        @FXML
        protected Button loginButton;
        
        @FXML
        protected Button cancelButton;

        public Dialog<Pair<String, String>> createDialog(Window owner, String message, String title, String defaultUserName, String defaultPassword) {
            if (title == null) {
                title = ResourceManager.get("LoginDialog.title.text", "Login");
            }
            
            Dialog<Pair<String, String>> dialog = new Dialog<>(owner, title, Modality.APPLICATION_MODAL, null, -1.0, -1.0);
            dialog.setResultConverter((result) -> {
                // Compares with OK, so a pair comes back only when the dialog ends with the OK
                // action registered in setContent; any other result gives null.
                return result == DialogActionType.OK ? new Pair<>(userNameField.getText(), passwordField.getText()) : null;
            });
            setContent(dialog.getRootPane(), message, defaultUserName, defaultPassword, DialogActionType.OK, dialog.getActionMap());
            return dialog;
        }
        
        public InternalDialog<Pair<String, String>> createInternalDialog(Region owner, String message, String title, String defaultUserName, String defaultPassword) {
            if (title == null) {
                title = ResourceManager.get("LoginDialog.title.text", "Login");
            }
            
            InternalDialog<Pair<String, String>> dialog = new InternalDialog<>(owner, title, null, -1.0, -1.0);
            dialog.setResultConverter((result) -> {
                // Same converter as the window variant, returning the pair only for OK.
                return result == DialogActionType.OK ? new Pair<>(userNameField.getText(), passwordField.getText()) : null;
            });
            setContent(dialog.getRootPane(), message, defaultUserName, defaultPassword, DialogActionType.OK, dialog.getActionMap());
            return dialog;
        }

        /**
         * Same order as the other controllers: the OK and CANCEL actions go into the map before
         * the loader is created.
         */
        private void setContent(RootPane dialogRootPane, String message, String defaultUserName, String defaultPassword, ActionType defaultType, ActionMap<DialogActionType, DialogAction> map) {
            map.put(DialogActionType.OK, new DialogAction(DialogActionType.OK));
            map.put(DialogActionType.CANCEL, new DialogAction(DialogActionType.CANCEL));

            // Default user name and password are handed to the loader, which fills the two fields
            // after the content loads.
            new LoginDialogContentLoader(this, "login-dialog", dialogRootPane, this, null, message, defaultType, map, defaultUserName, defaultPassword);
        }
        
    }

}
