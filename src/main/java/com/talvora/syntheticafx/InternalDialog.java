package com.talvora.syntheticafx;

import com.sun.javafx.tk.Toolkit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

/**
 * Synthetic Java FX Dialog implementation.
 *
 * @param <R> the result return type
 */
public class InternalDialog<R> extends StackPane implements FXInternalDialog<R> {
	
	/**
	 * Nearly every window property delegates to rootPane, so it must be assigned before any of
	 * those methods is called.
	 */
	private RootPane rootPane;
	private Region owner;
	private boolean modal;
	
	/**
	 * Only stored here. Nothing in this class applies resultConverter to fill it.
	 */
	private R result;
	private Callback<ActionType, R> resultConverter;
	private ActionMap<DialogActionType, DialogAction> map;
	
	/**
	 * Construct an InternalDialog.
	 *
	 * @param owner the owner over which the initial centralized position of the dialog is placed
	 * @param title the title displayed in the title pane
	 * @param content the content of the dialog
	 */
	public InternalDialog(Region owner, String title, Node content) {
		// Both starting sizes are -1 and are passed unchanged to RootPane.resizeWindow.
		this(owner, title, content, -1, -1);
	}

	/**
	 * Construct an InternalDialog.
	 * 
	 * @param owner the owner over which the initial centralized position of the dialog is placed
	 * @param title the title displayed in the title pane
	 * @param content the content of the dialog
	 * @param width the starting width of the dialog 
	 * @param height the starting height of the dialog
	 */
	public InternalDialog(Region owner, String title, Node content, double width, double height) {
		// The public constructors always pass modal = true. A non-modal dialog can only come from
		// the private constructor.
		this(owner, title, true, content, width, height);
	}
	
	/**
	 * Construct an InternalDialog.
	 * 
	 * @param owner the owner over which the initial centralized position of the dialog is placed
	 * @param title the title displayed in the title pane
	 * @param modal if the dialog is modal (true) or not (false)
	 * @param content the content of the dialog
	 * @param width the starting width of the dialog 
	 * @param height the starting height of the dialog
	 */
	private InternalDialog(Region owner, String title, boolean modal, Node content, double width, double height) {
		this.owner = owner;
		this.modal = modal;
		
		// setAll replaces any style classes already present, so "internal-dialog" is the only one.
		getStyleClass().setAll("internal-dialog");
		
		// Must run before resizeWindow, setTitle and setContent, which all dereference rootPane.
		// createRootPane is overridable and runs during construction, so an override sees subclass
		// fields not yet initialized.
		setRootPane(createRootPane());
		rootPane.resizeWindow(width, height);
		
		setTitle(title);
		setContent(content);
		getChildren().add(rootPane);
		
		// Every dialog starts with its own new, empty action map.
		setActionMap(new ActionMap<DialogActionType, DialogAction>());

		// owner is declared as Region, so this test only excludes null. A null owner skips
		// centering.
		if(owner instanceof Region) {
			rootPane.centerOnRegion(owner);
		}
	}
	
	/**
	 * Creates the root pane hosting the dialog content.
	 *
	 * @return the new root pane
	 */
	protected RootPane createRootPane() {
		return new RootPane(this, null, true);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setRootPane(com.talvora.syntheticafx.RootPane)
	 */
	@Override
	public void setRootPane(RootPane rootPane) {
		this.rootPane = rootPane;
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getRootPane()
	 */
	@Override
	public RootPane getRootPane() {
		return rootPane;
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setContent(javafx.scene.Node)
	 */
	@Override
	public void setContent(Node content) {
		rootPane.setContent(content);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getContent()
	 */
	@Override
	public Node getContent() {
		return rootPane.getContent();
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getOwner()
	 */
	@Override
	public Region getOwner() {
		return owner;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#isModal()
	 */
	@Override
	public boolean isModal() {
		return modal;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setResult(R)
	 */
	@Override
	public void setResult(R result) {
		this.result = result;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getResult()
	 */
	@Override
	public R getResult() {
		return result;
	}
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setResultConverter(javafx.util.Callback)
	 */
	@Override
	public void setResultConverter(Callback<ActionType, R> converter) {
		resultConverter = converter;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getResultConverter()
	 */
	@Override
	public Callback<ActionType, R> getResultConverter() {
		return resultConverter;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setActionMap(com.talvora.syntheticafx.ActionMap)
	 */
	@Override
	public void setActionMap(
			ActionMap<DialogActionType, DialogAction> map) {
		 this.map = map;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getActionMap()
	 */
	@Override
	public ActionMap<DialogActionType, DialogAction> getActionMap() {
		return map;
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#titleProperty()
	 */
	@Override
	public StringProperty titleProperty() {
		return rootPane.titleProperty();
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setTitle(java.lang.String)
	 */
	@Override
	public void setTitle(String title) {
		rootPane.setTitle(title);
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getTitle()
	 */
	@Override
	public String getTitle() {
		return rootPane.getTitle();
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#windowResizableProperty()
	 */
	@Override
	public BooleanProperty windowResizableProperty() {
		return rootPane.windowResizableProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setWindowResizable(boolean)
	 */
	@Override
	public void setWindowResizable(boolean value) {
		rootPane.setWindowResizable(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#isWindowResizable()
	 */
	@Override
	public boolean isWindowResizable() {
		return rootPane.isWindowResizable();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#closableProperty()
	 */
	@Override
	public BooleanProperty closableProperty() {
		return rootPane.closableProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setClosable(boolean)
	 */
	@Override
	public void setClosable(boolean value) {
		rootPane.setClosable(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#isClosable()
	 */
	@Override
	public boolean isClosable() {
		return rootPane.isClosable();
	}
	
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalDialog#getIcons()
     */
    @Override
	public final ObservableList<Image> getIcons() {
    	return rootPane.getIcons();
    }
    
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#menuButtonIconHeightProperty()
	 */
	@Override
	public DoubleProperty menuButtonIconHeightProperty() {
		return rootPane.menuButtonIconHeightProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#setMenuButtonIconHeight(double)
	 */
	@Override
	public void setMenuButtonIconHeight(double value) {
		rootPane.setMenuButtonIconHeight(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#getMenuButtonIconHeight()
	 */
	@Override
	public double getMenuButtonIconHeight() {
		return rootPane.getMenuButtonIconHeight();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#show()
	 */
	@Override
	public void show() {
		rootPane.show();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#showAndWait()
	 */
	@Override
	public void showAndWait() {
		// The handler must be registered before show() and before the nested loop is entered.
		// enterNestedEventLoop blocks until exitNestedEventLoop is called with the same key,
		// rootPane.
		rootPane.addEventHandler(InternalWindowEvent.WINDOW_HIDDEN, new EventHandler<InternalWindowEvent>() {
	        @Override 
	        public void handle(InternalWindowEvent evt) {
	        	// Removed at the first hide, so a later showAndWait exits only its own loop.
	        	rootPane.removeEventHandler(InternalWindowEvent.WINDOW_HIDDEN, this);
	        	// Checked again because no nested loop was entered for a non-modal dialog, so
	        	// there is none to exit.
	        	if(isModal()) {
			    	Toolkit.getToolkit().exitNestedEventLoop(rootPane, null);
	        	}
	        }
	    });

	    show();
	    
	    // enter nested event loops
	    if (isModal()) {
	        // Blocks the caller until the WINDOW_HIDDEN handler above exits the loop keyed by
	        // rootPane. For a non-modal dialog showAndWait returns right after show().
	        Toolkit.getToolkit().enterNestedEventLoop(rootPane);
	    }
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#hide()
	 */
	@Override
	public void hide() {
		rootPane.hide();
	}
		
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalDialog#setOnCloseRequest(javafx.event.EventHandler)
     */
    @Override
    public void setOnCloseRequest(EventHandler<InternalWindowEvent> value) { 
    	rootPane.setOnCloseRequest(value);
    }
    
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalDialog#getOnCloseRequest()
     */
    @Override
    public EventHandler<InternalWindowEvent> getOnCloseRequest() {
    	return rootPane.getOnCloseRequest();
    }
    
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalDialog#onCloseRequestProperty()
     */
    @Override
    public ObjectProperty<EventHandler<InternalWindowEvent>> onCloseRequestProperty() {
    	return rootPane.onCloseRequestProperty();
    }
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#isWindowFocused()
	 */
	@Override
	public boolean isWindowFocused() {
		return rootPane.isWindowFocused();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalDialog#windowFocusedProperty()
	 */
	@Override
	public ReadOnlyBooleanProperty windowFocusedProperty() {
		return rootPane.windowFocusedProperty();
	}

}
