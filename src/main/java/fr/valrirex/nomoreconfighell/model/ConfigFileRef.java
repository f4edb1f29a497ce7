/*
 * Locates one config file inside a plugin folder; displayName joins plugin name and relative path
 * with a slash, such as Foo/config.yml.
 */
package fr.valrirex.nomoreconfighell.model;

import java.io.File;

public record ConfigFileRef(String pluginName, File pluginFolder, String relativePath, File file) {

    public String displayName() {
        return pluginName + "/" + relativePath;
    }
}
