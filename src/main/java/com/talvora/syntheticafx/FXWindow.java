/*
 * Contract for a window object: the RootPane it sits in and the content inside it, title,
 * resizable and closable flags with their properties, focus state, icons, menu-button icon height,
 * and showing or hiding it. It extends EventTarget, so a window can itself be the target of an
 * event.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.image.Image;

interface FXWindow extends EventTarget {

    void setRootPane(RootPane rootPane);

    RootPane getRootPane();

    void setContent(Node content);

    Node getContent();

    StringProperty titleProperty();

    void setTitle(String value);

    String getTitle();

    BooleanProperty windowResizableProperty();

    void setWindowResizable(boolean value);

    boolean isWindowResizable();

    BooleanProperty closableProperty();

    void setClosable(boolean value);

    boolean isClosable();

    ReadOnlyBooleanProperty focusedProperty();

    boolean isFocused();

    ObservableList<Image> getIcons();

    DoubleProperty menuButtonIconHeightProperty();

    void setMenuButtonIconHeight(double value);

    double getMenuButtonIconHeight();

    void show();

    void hide();
}
