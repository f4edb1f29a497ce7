/*
 * Holds one config value with its path, type label and edit flag, and renders a single-line
 * preview of the value.
 */
package fr.valrirex.nomoreconfighell.model;

public record ConfigEntry(String path, Object value, String type, boolean editable) {

    public String preview() {
        if (value == null) {
            return "null";
        }

        String text = String.valueOf(value).replace('\n', ' ');
        // Long previews are cut to 67 characters plus three dots, so a 100-character value shows
        // as exactly 70.
        if (text.length() > 70) {
            return text.substring(0, 67) + "...";
        }
        return text;
    }
}
