/*
 * Supplies a theme that installs a bundled CSS file as the application-wide default stylesheet and
 * reports a fixed ID and display name.
 */
package com.talvora.syntheticafx;

import javafx.application.Application;

/**
 * A standard theme.
 */
public class SyntheticaFXStandard extends SyntheticaFX {

    @Override
    protected void loadCssTheme() {
        // The leading slash resolves the path from the classpath root, and the stylesheet replaces
        // JavaFX's built-in default for all scenes in the application.
        Application.setUserAgentStylesheet(this.getClass().
                getResource("/com/talvora/syntheticafx/standard/css/style.css").
                toExternalForm());
    }

    @Override
    public String getID() {
        return "SyntheticaFXStandard";
    }

    @Override
    public String getName() {
        return "SyntheticaFX Standard Theme";
    }

}
