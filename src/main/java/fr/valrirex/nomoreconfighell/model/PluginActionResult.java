/*
 * Reports whether a plugin action succeeded, along with a message; ok and fail build the two
 * outcomes.
 */
package fr.valrirex.nomoreconfighell.model;

public record PluginActionResult(boolean success, String message) {

    public static PluginActionResult ok(String message) {
        return new PluginActionResult(true, message);
    }

    public static PluginActionResult fail(String message) {
        return new PluginActionResult(false, message);
    }
}
