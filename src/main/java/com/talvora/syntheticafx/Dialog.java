package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Callback;

/**
 * A Stage whose scene root is always its RootPane. Content, resizing, closing and menu icon size
 * are all delegated to that pane.
 */
public class Dialog<R> extends Stage implements FXDialog<R> {
	/**
	 * Static and read only in createRootPane, so a change affects dialogs created afterwards, not
	 * existing ones.
	 */
	private static boolean nativeDecorationEnabled;

    private RootPane rootPane;
    private double width;
    private double height;
    private R result;
    private Callback<ActionType,R> resultConverter;
    private ActionMap<DialogActionType,DialogAction> map;

    /**
     * Creates a new Dialog instance with the given title.
     * The title parameter is optional and can be null.
     * The specified title becomes the title of the window.
     * 
     * @param owner The dialog parent
     * @param title The title of the dialog
     * @see #setResizable(boolean)
     */
    public Dialog(Window owner, String title) {
        this(owner, title, null);
    }
    
    /**
     * Creates a new Dialog instance that has the given title and
     * content. Both the title and content parameters are optional, and can
     * be null. The specified title becomes the title of the window.
     * 
     * @param owner The dialog parent
     * @param title The title of the dialog
     * @param content The content of the dialog
     * @see #setTitle(String)
     * @see #setResizable(boolean)
     */
    public Dialog(Window owner, String title, Node content) {
        // A width and height of -1 size the scene from the content's preferred size.
        this(owner, title, content, -1, -1);
    }

    /**
     * Creates a new Dialog instance that has the given title, content, and dimensions.
     * Both the title and content parameters are optional, and can be null, and the width and
     * height of the dialog are set to the given width and height.
     * 
     * @param owner The dialog parent
     * @param title The title of the dialog
     * @param content The content of the dialog
     * @param width The width of the dialog in pixels
     * @param height The height of the dialog in pixels
     * @see #setTitle(String)
     * @see #setResizable(boolean)
     */
    public Dialog(Window owner, String title, Node content, double width, double height) {
        this(owner, title, null, content, width, height);
    }
    
    /**
     * Creates a new Dialog instance that has the given title, content, and dimensions.
     * Both the title and content parameters are optional, and can be null, and the width and
     * height of the dialog are set to the given width and height.
     * 
     * @param owner The dialog parent
     * @param title The title of the dialog
     * @param modality The dialog modality, or null to keep the default
     * @param content The content of the dialog
     * @param width The width of the dialog in pixels
     * @param height The height of the dialog in pixels
     * @see #setTitle(String)
     * @see #setResizable(boolean)
     */
    public Dialog(Window owner, String title, Modality modality, Node content, double width, double height) {
    	// initOwner and initModality are JavaFX init calls and must run before the stage is first
    	// shown.
    	initOwner(owner);
        setTitle(title);
        this.width = width;
        this.height = height;

        // The root pane must exist before setContent, which delegates to it, and before the scene
        // is built around it.
        rootPane = createRootPane();
        setContent(content);
        // Width and height are kept in fields so setRootPane can build a replacement scene of the
        // same size.
        setScene(new Scene(rootPane, width, height));
        setActionMap(new ActionMap<>());
        if ( modality!=null ) {
        	initModality(modality);
        }
        if ( owner!=null ) {
        	rootPane.centerOnOwner(owner);
        }

        // Any scene whose root is not the current rootPane is rejected. setRootPane updates the
        // field first, so its own new scene passes this check.
        sceneProperty().addListener(new ChangeListener<Scene>() {
            @Override public void changed(final ObservableValue<? extends Scene> observableValue, final Scene s1, final Scene s2) {
                if (getScene().getRoot() != rootPane) {
                    throw new UnsupportedOperationException("Dialog#setScene() is not supported - use #setContent() or #setRootPane()!");
                }
            }
        });

    }

    /**
     * Subclasses can override this to use their own specialized RootPane.
     *
     * @return the RootPane to use for the dialog
     */
    protected RootPane createRootPane() {
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialized. Content starts null and is filled by setContent right after.
        return new RootPane(this,null,true,isNativeDecorationEnabled());
    }
    
    /**
     * Returns whether newly created dialogs use native window decoration.
     * The default is false.
     * 
     * @return true if native window decoration is used
     * @see #setNativeDecorationEnabled(boolean)
     */
    public static boolean isNativeDecorationEnabled() {
        return nativeDecorationEnabled;
    }

    /**
     * Specifies whether newly created dialogs use native window decoration.
     * 
     * @param enabled If true, native window decoration is used.
     * @see #isNativeDecorationEnabled()
     */
    public static void setNativeDecorationEnabled(final boolean enabled) {
        nativeDecorationEnabled = enabled;
    }
	
	/**
     * Replaces the root pane of the Dialog and installs it in a new scene.
     */
    @Override public void setRootPane(final RootPane rootPane) {
        // The field must be assigned before setScene so the scene listener accepts the new root.
        this.rootPane = rootPane;
        setScene(new Scene(rootPane, width, height));
    }

    /**
     * Returns the underlying RootPane of this Dialog.
     * <p>
     * As the root of the dialog, you can affect the window-like characteristics of
     * the Dialog from the RootPane returned by this method.
     */
	@Override public RootPane getRootPane() {
        return rootPane;
    }

	/**
     * Sets the main dialog content to the given node. This method is
     * identical to calling {@code dialog.getRootPane().setContent(contentNode)}
     * 
     * @param node The node to set as the main dialog content
     */
	@Override public void setContent(final Node node) {
        rootPane.setContent(node);
    }
    
    /**
     * Returns the current dialog content, which could be null.
     */
	@Override public Node getContent() {
        return rootPane.getContent();
    }

	/** {@inheritDoc} */
	@Override public void setModal(final boolean modal) {
        // Goes through initModality, so it works only before the dialog is first shown.
        initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
    }

    /** {@inheritDoc} */
	@Override public boolean isModal() {
        // Any modality other than NONE counts as modal, including window-modal.
        return getModality() != Modality.NONE;
    }
	
	/** {@inheritDoc} */
	@Override public void setResult(final R result) {
        this.result = result;
    }

    /** {@inheritDoc} */
	@Override public R getResult() {
        return result;
    }

	/** {@inheritDoc} */
	@Override public void setResultConverter(final Callback<ActionType,R> converter) {
        resultConverter = converter;
    }

    /** {@inheritDoc} */
	@Override public Callback<ActionType,R> getResultConverter() {
        return resultConverter;
    }

	/** {@inheritDoc} */
    @Override public void setActionMap(final ActionMap<DialogActionType,DialogAction> map) {
        this.map = map;
    }

    /** {@inheritDoc} */
    @Override public ActionMap<DialogActionType,DialogAction> getActionMap() {
        return map;
    }
    
    /** {@inheritDoc} */
	@Override public BooleanProperty windowResizableProperty() {
        return rootPane.windowResizableProperty();
    }
    
    /** {@inheritDoc} */
	@Override public void setWindowResizable(final boolean value) {
        rootPane.setWindowResizable(value);
    }
    
    /** {@inheritDoc} */
	@Override public boolean isWindowResizable() {
        return rootPane.isWindowResizable();
    }
    /** {@inheritDoc} */
	@Override public BooleanProperty closableProperty() {
        return rootPane.closableProperty();
    }
    
    /** {@inheritDoc} */
	@Override public void setClosable(final boolean value) {
        rootPane.setClosable(value);
    }
    
    /** {@inheritDoc} */
	@Override public boolean isClosable() {
        return rootPane.isClosable();
    }
    
    /** {@inheritDoc} */
	@Override public DoubleProperty menuButtonIconHeightProperty() {
        return rootPane.menuButtonIconHeightProperty();
    }
    
    /** {@inheritDoc} */
	@Override public void setMenuButtonIconHeight(final double value) {
        rootPane.setMenuButtonIconHeight(value);
    }

    /** {@inheritDoc} */
	@Override public double getMenuButtonIconHeight() {
        return rootPane.getMenuButtonIconHeight();
    }

}
