/*
 * A Stage whose scene root is always a RootPane holding the caller's content. Title, focus, icons
 * and showing are inherited from Stage; the resize, close, maximize, iconify and full-screen flags
 * and the menu-button icon height are delegated to the root pane. Width and height are kept so a
 * new root pane gets a scene of the same size, and a listener rejects any scene whose root is not
 * the current root pane.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

public class Frame extends Stage implements FXFrame {
    /**
     * Read only when a root pane is created, so changing it affects frames built afterwards, not
     * existing ones.
     */
    private static boolean nativeDecorationEnabled = false;
    private RootPane rootPane;
    /**
     * Scene size used for every scene built here; -1 lets the Scene take the root's preferred
     * size.
     */
    private double width;
    private double height;

    public Frame(Window owner, String title) {
        this(owner, title, null);
    }

    public Frame(Window owner, String title, Node content) {
        this(owner, title, content, -1, -1);
    }

    public Frame(Window owner, String title, Node content, double width, double height) {
        // The owner is set before showing, and is also used below to center the root pane on it.
        initOwner(owner);
        setTitle(title);
        this.width = width;
        this.height = height;
        // The root pane must exist before setContent, which delegates to it.
        rootPane = createRootPane();
        setContent(content);
        setScene(new Scene(rootPane, width, height));

        if (owner != null) {
            rootPane.centerOnOwner(owner);
        }

        // Assert that scene cannot be replaced!
        sceneProperty().addListener(new ChangeListener<Scene>() {
            @Override
            public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue) {
                if ((getScene().getRoot() != rootPane))
                    throw new UnsupportedOperationException(
                            "Frame#setScene() is not supported - use #setContent() or #setRootPane()!");
            }
        });
    }

    /**
     * Called from the constructor, so an override runs before subclass field initializers.
     */
    protected RootPane createRootPane() {
        return new RootPane(this, null, true, isNativeDecorationEnabled());
    }

    public static void setNativeDecorationEnabled(boolean enabled) {
        nativeDecorationEnabled = enabled;
    }

    public static boolean isNativeDecorationEnabled() {
        return nativeDecorationEnabled;
    }

    /**
     * rootPane is assigned before setScene so the scene listener sees the new pane as the expected
     * root.
     */
    @Override
    public void setRootPane(RootPane rootPane) {
        this.rootPane = rootPane;
        setScene(new Scene(rootPane, width, height));
    }

    @Override
    public RootPane getRootPane() {
        return rootPane;
    }

    @Override
    public void setContent(Node content) {
        rootPane.setContent(content);
    }

    @Override
    public Node getContent() {
        return rootPane.getContent();
    }

    @Override
    public BooleanProperty windowResizableProperty() {
        return rootPane.windowResizableProperty();
    }

    @Override
    public void setWindowResizable(boolean value) {
        rootPane.setWindowResizable(value);
    }

    @Override
    public boolean isWindowResizable() {
        return rootPane.isWindowResizable();
    }

    @Override
    public BooleanProperty closableProperty() {
        return rootPane.closableProperty();
    }

    @Override
    public void setClosable(boolean value) {
        rootPane.setClosable(value);
    }

    @Override
    public boolean isClosable() {
        return rootPane.isClosable();
    }

    @Override
    public BooleanProperty maximizableProperty() {
        return rootPane.maximizableProperty();
    }

    @Override
    public void setMaximizable(boolean value) {
        rootPane.setMaximizable(value);
    }

    @Override
    public boolean isMaximizable() {
        return rootPane.isMaximizable();
    }

    @Override
    public BooleanProperty iconifiableProperty() {
        return rootPane.iconifiableProperty();
    }

    @Override
    public void setIconifiable(boolean value) {
        rootPane.setIconifiable(value);
    }

    @Override
    public boolean isIconifiable() {
        return rootPane.isIconifiable();
    }

    @Override
    public BooleanProperty fullScreenableProperty() {
        return rootPane.fullScreenableProperty();
    }

    @Override
    public void setFullScreenable(boolean value) {
        rootPane.setFullScreenable(value);
    }

    @Override
    public boolean isFullScreenable() {
        return rootPane.isFullScreenable();
    }

    @Override
    public DoubleProperty menuButtonIconHeightProperty() {
        return rootPane.menuButtonIconHeightProperty();
    }

    @Override
    public void setMenuButtonIconHeight(double value) {
        rootPane.setMenuButtonIconHeight(value);
    }

    @Override
    public double getMenuButtonIconHeight() {
        return rootPane.getMenuButtonIconHeight();
    }

}
