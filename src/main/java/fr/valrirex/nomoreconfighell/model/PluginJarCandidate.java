/*
 * Describes a plugin jar found on disk: its parsed name and version, whether it is loaded, any
 * error, and which descriptor files it contains. Display helpers show unknown for a null or blank
 * name or version.
 */
package fr.valrirex.nomoreconfighell.model;

import java.io.File;

public record PluginJarCandidate(
        File file,
        String pluginName,
        String version,
        boolean loaded,
        String error,
        DescriptorType descriptorType
) {

    public enum DescriptorType {
        BUKKIT,
        PAPER,
        BOTH,
        MISSING,
        INVALID
    }

    public String fileName() {
        return file.getName();
    }

    public String displayPluginName() {
        return pluginName == null || pluginName.isBlank() ? "unknown" : pluginName;
    }

    public String displayVersion() {
        return version == null || version.isBlank() ? "unknown" : version;
    }

    /**
     * True for PAPER and BOTH, so a jar carrying both descriptors counts as a Paper jar.
     */
    public boolean paperDescriptor() {
        return descriptorType == DescriptorType.PAPER || descriptorType == DescriptorType.BOTH;
    }

    public String descriptorText() {
        // The switch expression must cover every enum constant, so adding a constant requires a
        // label here.
        return switch (descriptorType) {
            case BUKKIT -> "plugin.yml";
            case PAPER -> "paper-plugin.yml";
            case BOTH -> "plugin.yml + paper-plugin.yml";
            case MISSING -> "missing";
            case INVALID -> "invalid";
        };
    }
}
