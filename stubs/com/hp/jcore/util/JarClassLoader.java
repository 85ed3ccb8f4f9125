// Stand-in for the JCore host framework's jar loader: parent-first loading from the jars added to it.
package com.hp.jcore.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class JarClassLoader extends URLClassLoader {

    public JarClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    public synchronized void loadupJar(String path) throws MalformedURLException {
        URL url = new File(path).toURI().toURL();
        if (!Arrays.asList(getURLs()).contains(url)) {
            addURL(url);
        }
    }
}
