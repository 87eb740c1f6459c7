package com.talvora.syntheticafx;

import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * Dialog shown inside an owner region rather than as a separate window.
 */
interface FXInternalDialog<R> extends InternalWindow {
    
    /**
     * Obtains owner node.
     */
    Region getOwner();

    /**
     * If dialog modal
     */
    boolean isModal();
    
    /**
     * Shows the dialog and does not return until it is closed.
     */
    void showAndWait();

    /**
     * Set the target result of this dialog
     *
     * @param result target result object
     */
    void setResult(R result);

    /**
     * Get target result of this dialog
     *
     * @return target result
     */
    R getResult();

    /**
     * Set the converter of this dialog
     *
     * @param resultConverter result converter
     */
    void setResultConverter(Callback<ActionType, R> resultConverter);

    /**
     * Obtain the converter of this dialog
     *
     * @return converter
     */
    Callback<ActionType, R> getResultConverter();
    
    /**
     * Maps dialog action types to the actions bound to the dialog buttons.
     */
    void setActionMap(ActionMap<DialogActionType, DialogAction> actionMap);
    
    ActionMap<DialogActionType, DialogAction> getActionMap();
}
