package com.talvora.syntheticafx;

import com.talvora.product.Version;
import com.sun.javafx.css.StyleManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 *
 * The base class for themes.
 *
 */
public abstract class SyntheticaFX {

    static {
        //Require Java 8 update 40 features
        int MINIMUM_UPDATE = 40;
        // This runs when the class is first used. The exception makes the class unusable for the
        // rest of the run, so no theme can load on an older runtime.
        if (!JavaVersion.isJava8uNOrAbove(MINIMUM_UPDATE)) {
            throw new RuntimeException("SyntheticaFX requires Java 8u" + MINIMUM_UPDATE + " or above!");
        }

        //Security area - use thread
        Thread t = new Thread() {
            private boolean dialogOpen;
            // The first check runs 15 seconds after the class loads.
            private int millis = 15000;

            @Override
            public void run() {
                //First check after 15 seconds
                for (;;) {
                    try {
                        sleep(millis);
                        //Set next check in 30 minutes + 60min*random
                        millis = 1000 * (1800 + new Random().nextInt(60 * 60));
                        // The loop ends only after a successful check; a failed check shows the
                        // warning and tries again after the next wait.
                        if (check()) {
                            break;
                        }
                        // No second warning is queued while one is still open.
                        if (!dialogOpen) {
                            Platform.runLater(() -> {
                                showDialog();
                            });
                        }
                    } catch (InterruptedException ex) {
                    }
                }
            }

            private boolean check() {
                String iKey = "SyntheticaFX.license.info";
                String kKey = "SyntheticaFX.license.key";
                try {
                    // License data is looked up in order: ResourceManager, then a properties
                    // resource on the classpath, then system properties. Each later source is
                    // tried only while li is still null.
                    String[] li = ResourceManager.get(iKey, null);
                    String lk = ResourceManager.get(kKey, null);

                    if (li == null) {
                        try {
                            //Maybe license data and key are defined inside a properties file located in source directory,
                            //but outside a jar file
                            Properties p = new Properties();
                            p.load(this.getClass().getResourceAsStream("/de/javasoft/resources/license/syntheticafx.lic"));

                            // The info is a comma-separated list of key=value entries; a missing
                            // entry throws, and the exception is caught below.
                            li = ((String) p.get(iKey)).split(",");
                            lk = (String) p.get(kKey);

                        } catch (Exception ex) {
                        }

                        if (li == null) {
                            try {
                                //Maybe license data and key are defined now as System Properties
                                li = System.getProperty(iKey).split(",");
                                lk = System.getProperty(kKey);
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // If any one of the two values is missing, the license counts as invalid.
                    if (li == null || lk == null) {
                        //Fail if no license has been found
                        return false;
                    }

                    try {
                        //Check
                        TreeMap<String, String> map = new TreeMap<>();
                        for (String s : li) {
                            String[] entry = s.split("=");
                            // An entry without '=' throws and fails the check. If a key appears
                            // twice, the later value wins.
                            map.put(entry[0], entry[1]);
                        }

                        // The key must equal the digest of the info entries, and Product must name
                        // this library.
                        if (lk.equals(createKey(map)) && "SyntheticaFX".equals(map.get("Product"))) {
                            //Check date
                            String exp = map.get("ExpireDate");
                            // "--.--.----" marks a license without an expiry date.
                            if (!"--.--.----".equals(exp)) {
                                //Check expire date
                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                                // The parsed date is midnight at the start of that day in the
                                // default time zone. The check fails from that moment on.
                                Date d = sdf.parse(exp);
                                if (new Date().after(d)) {
                                    //date expired - fail!
                                    throw new RuntimeException();
                                }
                            }

                            //Check against banned SER
                            final String lrn = map.get("LicenseRegistrationNumber");
                            Map<String, String> banned = new HashMap<>();

                            for (Map.Entry<String, String> entry : banned.entrySet()) {
                                if (entry.getKey().equals(lrn)) {
                                    //Get current date
                                    Date current = new Date();
                                    //Get banned date
                                    Date d = new SimpleDateFormat("dd.MM.yyyy").parse(entry.getValue());
                                    //Check if current date has been expired
                                    if (current.after(d)) {
                                        //Check every 3rd cycle
                                        if (current.getTime() % 3 == 0) {
                                            throw new RuntimeException();
                                        }
                                    }
                                }
                            }

                            //Check version
                            String version = map.get("MaxVersion");
                            // MaxVersion has the form major.minor.revision. For example, with
                            // "1.2.3", version 1.2.4 or 1.3.0 fails and 1.2.3 passes. The build
                            // number is not compared.
                            String[] ver = version.split("\\.");
                            int maj = Integer.parseInt(ver[0]);
                            int min = Integer.parseInt(ver[1]);
                            int rev = Integer.parseInt(ver[2]);
                            Version v = getSyntheticaFXVersion();
                            if (v.getMajor() > maj
                                    || (v.getMajor() == maj && v.getMinor() > min)
                                    || (v.getMajor() == maj && v.getMinor() == min && v.getRevision() > rev)) {
                                throw new RuntimeException();
                            }

                        } else {
                            //fail
                            throw new RuntimeException();
                        }
                    } catch (Exception ex) {
                        //fail
                        return false;
                    }

                } catch (Exception ex) {
                    //fail
                    return false;
                }

                // This is reached only when every check above has passed without an exception.
                return true;
            }

            private String createKey(TreeMap<String, String> m) throws Exception {
                StringBuilder sbm = new StringBuilder();
                // TreeMap iterates in key order and each entry prints as key=value, so the digest
                // input does not depend on the order of entries in the info.
                for (Map.Entry<String, String> entry : m.entrySet()) {
                    sbm.append(entry).append("\n");
                }
                MessageDigest d = MessageDigest.getInstance("MD5");
                d.reset();
                d.update(sbm.toString().getBytes("UTF-8"));
                byte[] b = d.digest();

                StringBuilder sb = new StringBuilder(b.length * 2);
                for (int i = 0; i < b.length; i++) {
                    // The mask maps the signed byte to 0..255. The zero padding below keeps two
                    // hex digits per byte, for example 0x0A gives "0a" and not "a".
                    int v = b[i] & 0xff;
                    if (v < 16) {
                        sb.append('0');
                    }
                    sb.append(Integer.toHexString(v));
                    //Add dash
                    if (i % 4 == 3 && i < b.length - 1) {
                        sb.append("-");
                    }
                }
                // The result is upper case, so a license key only matches in upper case.
                return sb.toString().toUpperCase();
            }

            private void showDialog() {
                dialogOpen = true;

                String description = "It looks like you are using an invalid or outdated SyntheticaFX license. Please post your License Registration Number to Support and request a valid license key.";
                Window owner = null;
                // The owner is the first focused Stage; it stays null when no Stage has focus.
                final Iterator<Window> iter = Window.getWindows().iterator();
                while (iter.hasNext()) {
                    Window w = iter.next();
                    if (w.isFocused()) {
                        if (w instanceof Stage) {
                            owner = w;
                            break;
                        }
                    }
                }

                DialogFactory.showWarning(owner, "A valid SyntheticaFX license cannot be found!", description, "SyntheticaFX License Warning");

                dialogOpen = false;
            }
        };
        // As a daemon, the check thread does not keep the JVM running.
        t.setDaemon(true);
        // For an evaluation copy the check thread is never started.
        if (!RootPane.isEvalCopy()) {
            t.start();
        }
        //Security area end
    }

    /**
     * The factory method to create and initialize SyntheticaFX themes. The
     * created theme will be initialized
     *
     * @param themeClassName The fully qualified name of the class containing
     * the SyntheticaFX extensions
     * @return The created and initialized SyntheticaFX theme
     */
    public static SyntheticaFX init(String themeClassName) {
        try {
            // The class needs a public no-argument constructor. Any failure while loading,
            // instantiating or initializing is rethrown as a RuntimeException.
            SyntheticaFX theme = (SyntheticaFX) Class.forName(themeClassName).newInstance();
            // The theme CSS is loaded before the extension CSS, so the extension can override its
            // rules.
            theme.init();
            return theme;
        } catch (Exception ex) {
            throw new RuntimeException("Specified theme cannot be instantiated!\n" + ex);
        }
    }

    /**
     * Initializes the theme
     *
     * @return The initialized theme
     */
    public final SyntheticaFX init() {
        loadCssTheme();
        loadCssExtension();
        return this;
    }

    /**
     * Returns the ID of the theme
     *
     * @return The ID of the theme
     *
     * @see #getName()
     */
    public abstract String getID();

    /**
     * Returns the name of the theme
     *
     * @return The name of the theme
     *
     * @see #getID()
     */
    public abstract String getName();

    /**
     * Returns the version of the theme
     *
     * @return The version of the theme
     *
     */
    public Version getVersion() {
        // The bundle is <ID>Version under the resources path. Each of the four keys must hold an
        // integer, or this throws.
        ResourceBundle rb = getResourceBundle(getID() + "Version", null);

        final int major = Integer.parseInt(rb.getString("major"));
        final int minor = Integer.parseInt(rb.getString("minor"));
        final int revision = Integer.parseInt(rb.getString("revision"));
        final int build = Integer.parseInt(rb.getString("build"));

        return new Version() {

            @Override
            public int getMajor() {
                return major;
            }

            @Override
            public int getMinor() {
                return minor;
            }

            @Override
            public int getRevision() {
                return revision;
            }

            @Override
            public int getBuild() {
                return build;
            }

            @Override
            public String toString() {
                // For example, 2.1.0 build 37 prints as "2.1.0 Build 37".
                return new StringBuilder().append(major).append(".").append(minor).append(".").append(revision).append(" Build ").append(build).toString();
            }
        };
    }

    /**
     * Returns the current SyntheticaFX version
     *
     * @return The current version of SyntheticaFX
     *
     */
    public static Version getSyntheticaFXVersion() {
        ResourceBundle rb = getResourceBundle("SyntheticaFXVersion", null);

        final int major = Integer.parseInt(rb.getString("major"));
        final int minor = Integer.parseInt(rb.getString("minor"));
        final int revision = Integer.parseInt(rb.getString("revision"));
        final int build = Integer.parseInt(rb.getString("build"));

        return new Version() {

            @Override
            public int getMajor() {
                return major;
            }

            @Override
            public int getMinor() {
                return minor;
            }

            @Override
            public int getRevision() {
                return revision;
            }

            @Override
            public int getBuild() {
                return build;
            }

            @Override
            public String toString() {
                return new StringBuilder().append(major).append(".").append(minor).append(".").append(revision).append(" Build ").append(build).toString();
            }
        };
    }

    /**
     * Loads the CSS of the theme, typically by calling
     * {@link #addCss(String)}.
     */
    protected abstract void loadCssTheme();

    /**
     * Adds additional CSS to the internal CSS of the SyntheticaFX theme which
     * is responsible to apply new styles to existing CSS property
     * selectors-values pairs.
     */
    protected void loadCssExtension() {
    }

    /**
     * Adds a new CSS to the source of the SyntheticaFX theme.
     *
     * @param css The resource name of the CSS, resolved against the theme class
     */
    protected void addCss(String css) {
        // The name is resolved against the theme class: a relative name against its package, a
        // leading "/" against the classpath root. A missing resource makes getResource return
        // null, so this call throws.
        StyleManager.getInstance().addUserAgentStylesheet(this.getClass().getResource(css).toExternalForm());
    }

    private static ResourceBundle getResourceBundle(String name, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final String bundleName = new StringBuilder().append("com/talvora/syntheticafx/resources/").append(name).toString();
        // Only .properties bundles are searched, not class-based bundles.
        return ResourceBundle.getBundle(bundleName, locale, ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    @Override
    public String toString() {
        // Both version bundles are read again on every call.
        return new StringBuilder().append(super.toString()).append(" [").append(getName()).append(", ").append(getID()).append(" V").append(getVersion()).append(", SyntheticaFX V").append(getSyntheticaFXVersion()).append("]").toString();
    }
}
