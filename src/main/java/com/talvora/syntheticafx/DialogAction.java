/*
 * Defines a dialog button action that, when fired, stores a result on the enclosing dialog and
 * hides it. The handler first checks whether the source node's root pane belongs to a Dialog
 * stage; otherwise it searches the node's ancestors for an InternalDialog. In both cases the
 * result is the action's type, or whatever the dialog's result converter maps that type to.
 * Actions close by default, and standard types get localized button text.
 */
package com.talvora.syntheticafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.util.Callback;

public class DialogAction extends ActionBase {
	private class Handler implements EventHandler<ActionEvent> {
    	@SuppressWarnings("unchecked")
    	@Override public void handle(final ActionEvent event) {
            RootPane rootPane = FXUtilities.getRootPane((Node)event.getSource());
            Stage stage = rootPane.getStage();
            // Reached only for closing actions on a window-level Dialog; a non-closing action
            // falls to the else branch, where the closing check again stops it.
            if ( stage instanceof Dialog && actionIsClosing() ) {
                Dialog<Object> dialog = (Dialog<Object>)stage;
                Callback<ActionType,Object> rc = dialog.getResultConverter();
                if ( rc==null ) {
                	// Without a converter the action type itself becomes the result, e.g.
                	// DialogActionType.OK.
                	dialog.setResult(getType());
                } else {
                	dialog.setResult(rc.call(getType()));
                }
                dialog.hide();
            } else {
                // Internal dialogs inside the scene graph
            	InternalDialog<Object> dialog = FXUtilities.getAncestorOfClass((Node)event.getSource(),InternalDialog.class);
            	if ( dialog!=null && actionIsClosing() ) {
                    Callback<ActionType,Object> rc = dialog.getResultConverter();
                    if ( rc==null ) {
                    	dialog.setResult(getType());
                    } else {
                    	dialog.setResult(rc.call(getType()));
                    }
                    dialog.hide();
            	}
            }
        }
    }

	private boolean isClosing;
	
	public DialogAction() {
		this(null,null);
	}

	public DialogAction(ActionType type) {
		this(type,null);
	}
	
	public DialogAction(ActionType type,String text) {
		super(type,text);
		setHandler(new Handler());
		// Every action starts as closing; callers must clear this explicitly to keep the dialog
		// open.
		this.setActionIsClosing(true);
		if ( type==DialogActionType.OK ) {
			// For these five types the looked-up text replaces any text passed in, because it is
			// set after the super call; DETAILS and other types keep the given text.
			this.setText(ResourceManager.get("DialogAction.ok.text","OK"));
		} else if ( type==DialogActionType.CANCEL ) {
			this.setText(ResourceManager.get("DialogAction.cancel.text","Cancel"));
		} else if ( type==DialogActionType.YES ) {
			this.setText(ResourceManager.get("DialogAction.yes.text","Yes"));
		} else if ( type==DialogActionType.NO ) {
			this.setText(ResourceManager.get("DialogAction.no.text","No"));
		} else if ( type==DialogActionType.CLOSE ) {
			this.setText(ResourceManager.get("DialogAction.close.text","Close"));
		}
	}
	
	public void setActionIsClosing(boolean value) {
		this.isClosing = value;
	}
	
	public boolean actionIsClosing() {
		return this.isClosing;
	}
	
}
