/*
 * Times the gap between initialising the theme with no licence and the licence warning appearing,
 * then closes the warning through its OK button. The warning is found by its exact title among the
 * showing windows.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Without a licence, the warning dialog opens 15 s after SyntheticaFX loads (own JVM, own clock).
 */
class LicenceTest {

    private static final String TITLE = "SyntheticaFX License Warning";

    private static Stage warning() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && w.isShowing() && TITLE.equals(((Stage) w).getTitle())) {
                return (Stage) w;
            }
        }
        return null;
    }

    @Test
    void warningOpensFifteenSecondsAfterLoading() {
        long loaded = System.currentTimeMillis();
        FX.run(() -> SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard"));
        FX.waitFor(() -> warning() != null, 20000);
        long elapsed = System.currentTimeMillis() - loaded;
        // The 20 s wait caps the gap from above; the lower bound of 14000 ms sits a second below
        // the 15 s delay.
        assertTrue(elapsed >= 14000, "opened after " + elapsed + " ms");
        FX.run(() -> {
            Stage stage = warning();
            assertEquals("A valid SyntheticaFX license cannot be found!",
                    ((Label) stage.getScene().getRoot().lookup("#messageLabel")).getText());
            ((Button) stage.getScene().getRoot().lookup("#okButton")).fire();
            assertTrue(warning() == null);
        });
    }
}
