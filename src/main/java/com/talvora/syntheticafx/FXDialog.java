/*
 * Contract for a dialog that has a modal flag, a result of type R, a converter from the chosen
 * ActionType to that result, and its map of dialog actions.
 */
package com.talvora.syntheticafx;

import javafx.util.Callback;

/**
 * {@code FXDialog<R>} 是对话框的抽象。
 *  @param <R> 该对话框的处理结果的类型
 */
interface FXDialog<R> extends FXWindow {

    void setModal(boolean modal);

    boolean isModal();

    void setResult(R result);

    R getResult();

    void setResultConverter(Callback<ActionType, R> resultConverter);

    Callback<ActionType, R> getResultConverter();
    
    void setActionMap(ActionMap<DialogActionType, DialogAction> actionMap);
    
    ActionMap<DialogActionType, DialogAction> getActionMap();
}
