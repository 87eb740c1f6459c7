/*
 * Loads a RootPane's content from FXML once the pane's fxmlContent property is set. The
 * constructor only registers a one-shot listener, so it must run before that property changes. On
 * the change, the URL is loaded with the optional controller and resource bundle, and the
 * resulting Pane gets the "content" style class and becomes the root pane's content. The init
 * method then runs with that pane, and any failure is rethrown wrapped in a RuntimeException.
 */
package com.talvora.syntheticafx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;

public abstract class FxmlContentLoader {

    public FxmlContentLoader(RootPane rootPane, Object controller, ResourceBundle resources) {
        this(null, rootPane, controller, resources);
    }

    public FxmlContentLoader(String styleClass, RootPane rootPane, Object controller, ResourceBundle resources) {
        if (styleClass != null) {
            rootPane.getStyleClass().add(styleClass);
        }

        // Load the FXML content once its location has been set.
        rootPane.fxmlContentProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                try {
                    // Removed before loading, so the content loads once and a failed load is not
                    // retried on a later change.
                    rootPane.fxmlContentProperty().removeListener(this);
                    // The property value must be a full URL string; a malformed one fails here and
                    // is wrapped below.
                    FXMLLoader fxmlLoader = new FXMLLoader(new URL(rootPane.fxmlContentProperty().get()));
                    if (controller != null) {
                        fxmlLoader.setController(controller);
                    }
                    if (resources != null) {
                        fxmlLoader.setResources(resources);
                    }
                    // The FXML root must be a Pane, otherwise the cast fails and is wrapped below.
                    Pane p = (Pane) fxmlLoader.load();
                    p.getStyleClass().add("content");
                    rootPane.setContent(p);
                    init(p, fxmlLoader.getLocation(), resources);

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Called after the pane is set as content, with the loader's location and the bundle passed
     * in, which may be null.
     */
    public abstract void init(Pane pane, URL location, ResourceBundle resources);
}
