package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;

/**
 * Synthetic Java FX internal frame implementation.
 */
public class InternalFrame extends StackPane implements FXInternalFrame {
	
	/**
	 * The frame keeps no window state of its own. Every property lives in rootPane.
	 */
	private RootPane rootPane;
	
	/**
	 * Construct an InternalFrame with title and content.
	 * 
	 * @param title the title displayed in the title pane
	 * @param content the content of the internal frame
	 */
	public InternalFrame(String title, Node content) {
		// Both starting sizes are -1 and are passed unchanged to RootPane.resizeWindow.
		this(title, content, -1, -1);
	}
	
	/**
	 * Construct an InternalFrame with title and content.
	 * 
	 * @param title the title displayed in the title pane
	 * @param content the content of the internal frame
	 * @param width the starting width of the frame 
	 * @param height the starting height of the frame
	 */
	public InternalFrame(String title, Node content, double width, double height) {
		// setAll replaces any style classes already present, so "internal-frame" is the only one.
		getStyleClass().setAll("internal-frame");
		
		// Assigned directly, so an overridden setRootPane is not invoked here. It must precede
		// resizeWindow, setTitle and setContent, which all dereference rootPane.
		rootPane = createRootPane();
		rootPane.resizeWindow(width, height);
		
		setTitle(title);
		setContent(content);
		// Added as the only child once title and content are set. Unlike InternalDialog, nothing
		// positions the frame here.
		getChildren().add(rootPane);	
	}
	
	/**
	 * Creates the root pane hosting the frame content.
	 *
	 * @return the new root pane
	 */
	protected RootPane createRootPane() {
		// Called from the constructor. An override runs before subclass fields are initialized.
		return new RootPane(this, null, true);
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setRootPane(com.talvora.syntheticafx.RootPane)
	 */
	@Override
	public void setRootPane(RootPane rootPane) {
		// Only replaces the reference. The children list is not changed, so the pane added in the
		// constructor stays displayed while later calls go to the new one.
		this.rootPane = rootPane;
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#getRootPane()
	 */
	@Override
	public RootPane getRootPane() {
		return rootPane;
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setContent(javafx.scene.Node)
	 */
	@Override
	public void setContent(Node content) {
		rootPane.setContent(content);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#getContent()
	 */
	@Override
	public Node getContent() {
		return rootPane.getContent();
	}
		
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#titleProperty()
	 */
	@Override
	public StringProperty titleProperty() {
		return rootPane.titleProperty();
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setTitle(java.lang.String)
	 */
	@Override
	public void setTitle(String title) {
		rootPane.setTitle(title);
	}

	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#getTitle()
	 */
	@Override
	public String getTitle() {
		return rootPane.getTitle();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#windowResizableProperty()
	 */
	@Override
	public BooleanProperty windowResizableProperty() {
		return rootPane.windowResizableProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setWindowResizable(boolean)
	 */
	@Override
	public void setWindowResizable(boolean value) {
		rootPane.setWindowResizable(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isWindowResizable()
	 */
	@Override
	public boolean isWindowResizable() {
		return rootPane.isWindowResizable();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#closableProperty()
	 */
	@Override
	public BooleanProperty closableProperty() {
		return rootPane.closableProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setClosable(boolean)
	 */
	@Override
	public void setClosable(boolean value) {
		rootPane.setClosable(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isClosable()
	 */
	@Override
	public boolean isClosable() {
		return rootPane.isClosable();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#maximizableProperty()
	 */
	@Override
	public BooleanProperty maximizableProperty() {
		return rootPane.maximizableProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setMaximizable(boolean)
	 */
	@Override
	public void setMaximizable(boolean value) {
		rootPane.setMaximizable(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isMaximizable()
	 */
	@Override
	public boolean isMaximizable() {
		return rootPane.isMaximizable();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#maximizedProperty()
	 */
	@Override
	public BooleanProperty maximizedProperty() {
		return rootPane.maximizedProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setMaximized(boolean)
	 */
	@Override
	public void setMaximized(boolean value) {
		rootPane.setMaximized(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isMaximized()
	 */
	@Override
	public boolean isMaximized() {
		return rootPane.isMaximized();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#iconifiableProperty()
	 */
	@Override
	public BooleanProperty iconifiableProperty() {
		return rootPane.iconifiableProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setIconifiable(boolean)
	 */
	@Override
	public void setIconifiable(boolean value) {
		rootPane.setIconifiable(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isIconifiable()
	 */
	@Override
	public boolean isIconifiable() {
		return rootPane.isIconifiable();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#iconifiedProperty()
	 */
	@Override
	public BooleanProperty iconifiedProperty() {
		return rootPane.iconifiedProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setIconified(boolean)
	 */
	@Override
	public void setIconified(boolean value) {
		rootPane.setIconified(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isIconified()
	 */
	@Override
	public boolean isIconified() {
		return rootPane.isIconified();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#selectedProperty()
	 */
	@Override
	public BooleanProperty selectedProperty() {
		return rootPane.selectedProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean value) {
		rootPane.setSelected(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isSelected()
	 */
	@Override
	public boolean isSelected() {
		return rootPane.isSelected();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#getIcons()
	 */
	@Override
	public final ObservableList<Image> getIcons() {
		// Final, so subclasses cannot redirect the icon list away from rootPane.
		return rootPane.getIcons();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#menuButtonIconHeightProperty()
	 */
	@Override
	public DoubleProperty menuButtonIconHeightProperty() {
		return rootPane.menuButtonIconHeightProperty();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#setMenuButtonIconHeight(double)
	 */
	@Override
	public void setMenuButtonIconHeight(double value) {
		rootPane.setMenuButtonIconHeight(value);
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#getMenuButtonIconHeight()
	 */
	@Override
	public double getMenuButtonIconHeight() {
		return rootPane.getMenuButtonIconHeight();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#show()
	 */
	@Override
	public void show() {
		// A frame has no modal wait. show() returns at once.
		rootPane.show();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#hide()
	 */
	@Override
	public void hide() {
		rootPane.hide();
	}
	
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalFrame#setOnCloseRequest(javafx.event.EventHandler)
     */
    @Override
	public void setOnCloseRequest(EventHandler<InternalWindowEvent> value) { 
    	rootPane.setOnCloseRequest(value);
    }
    
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalFrame#getOnCloseRequest()
     */
    @Override
	public EventHandler<InternalWindowEvent> getOnCloseRequest() {
    	return rootPane.getOnCloseRequest();
    }
    
    /* (non-Javadoc)
     * @see com.talvora.syntheticafx.FXInternalFrame#onCloseRequestProperty()
     */
    @Override
	public ObjectProperty<EventHandler<InternalWindowEvent>> onCloseRequestProperty() {
    	return rootPane.onCloseRequestProperty();
    }
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#isWindowFocused()
	 */
	@Override
	public boolean isWindowFocused() {
		return rootPane.isWindowFocused();
	}
	
	/* (non-Javadoc)
	 * @see com.talvora.syntheticafx.FXInternalFrame#windowFocusedProperty()
	 */
	@Override
	public ReadOnlyBooleanProperty windowFocusedProperty() {
		return rootPane.windowFocusedProperty();
	}
}
