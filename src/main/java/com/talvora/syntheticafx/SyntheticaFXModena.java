/*
 * Provides a SyntheticaFX theme that styles controls with the Modena stylesheet plus its own
 * stylesheet, and reports a fixed ID and display name.
 */
package com.talvora.syntheticafx;

import com.sun.javafx.css.StyleManager;

import javafx.application.Application;

public class SyntheticaFXModena extends SyntheticaFX {

	@Override
	protected void loadCssTheme() {
		// Modena is set first as the application-wide default stylesheet; the theme's own
		// style.css is then added alongside it as an extra user agent sheet.
		Application.setUserAgentStylesheet(getClass().getResource("/com/sun/javafx/scene/control/skin/modena/modena.css").toExternalForm());
		StyleManager.getInstance().addUserAgentStylesheet(
				getClass().getResource("/com/talvora/syntheticafx/modena/css/style.css").toExternalForm());
	}

	@Override
	public String getID() {
		return "SyntheticaFXModena";
	}

	@Override
	public String getName() {
		return "SyntheticaFX Modena Theme";
	}

}
