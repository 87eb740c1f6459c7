/*
 * Contract for an internal window that holds its close-request handler in an observable property
 * and reports through a read-only property whether it has focus.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.event.EventHandler;

interface FXInternalWindow extends FXWindow {

    void setOnCloseRequest(EventHandler<InternalWindowEvent> onCloseRequestHandler);

    EventHandler<InternalWindowEvent> getOnCloseRequest();

    ObjectProperty<EventHandler<InternalWindowEvent>> onCloseRequestProperty();

    boolean isWindowFocused();

    ReadOnlyBooleanProperty windowFocusedProperty();
}
