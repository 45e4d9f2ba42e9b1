package com.selririx.themeapi;

import java.net.URL;

/**
 *  Is a main entry point and provides access to map objects.
 */
public abstract class ThemeFactory {
    /**
     * Fallback implementation used when no system property names one.
     */
    public static final String DEFAULT_CLASS_NAME = "com.selririx.themeapi.imp.ThemeFactoryImpl";

    /**
     *  Obtains ThemeFactory object from the system.
     */

    public static ThemeFactory newInstance() {
        try {
            // The property key is this class's fully qualified name. Setting it replaces the
            // implementation without changing code.
            String className = System.getProperty(ThemeFactory.class.getName());
            if(className == null) {
                className = DEFAULT_CLASS_NAME;
            }
            // The named class must be on the classpath, be a ThemeFactory subclass and have an
            // accessible no-arg constructor.
            Class clazz = Class.forName(className);
            return (ThemeFactory)clazz.newInstance();
        } catch(Exception ex) {
            throw new ThemeException(ex);
        }
    }

    /**
     *  Obtains a ThemeServer object for the give Web server pointed by the applet codebase URL.
     */
    public abstract ThemeServer getServer(URL codebaseUrl);

    /**
     *  Obtains a ThemeServer object for the given server and port.
     */
    public abstract ThemeServer getServer(String host, int port);

    /**
     *  Obtains a ThemeServer object for the given server and port and string encoding.
     */
    public abstract ThemeServer getServer(String host, int port, String encoding);

    /**
     *  Returns ThemeTunnel used for WebApplet tunneling to special isolated servlet.
     */
    public abstract ThemeTunnel getTunnel();
}
