/*
 * Captures a plugin's metadata, enabled state, data folder and dependency lists, with small
 * helpers that turn fields into display text.
 */
package fr.valrirex.nomoreconfighell.model;

import java.io.File;
import java.util.List;

public record PluginInfo(
        String name,
        String version,
        String description,
        List<String> authors,
        String website,
        boolean enabled,
        File dataFolder,
        List<String> depend,
        List<String> softDepend,
        List<String> loadBefore,
        List<String> dependents
) {

    public String authorsText() {
        // A null or empty author list shows as unknown; otherwise names are joined with commas.
        return authors == null || authors.isEmpty() ? "unknown" : String.join(", ", authors);
    }

    public String statusText() {
        return enabled ? "enabled" : "disabled";
    }
}
