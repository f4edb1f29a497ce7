/*
 * Records whether one config file passed validation, with the error text for a failure.
 */
package fr.valrirex.nomoreconfighell.model;

public record ValidationResult(ConfigFileRef ref, boolean valid, String error) {
}
