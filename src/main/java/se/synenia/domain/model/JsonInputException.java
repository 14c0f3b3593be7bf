/*
 * Checked exception type, so methods throwing it must declare it.
 */
package se.synenia.domain.model;

public class JsonInputException extends java.lang.Exception {
    public JsonInputException(String message) {
        super();
    }
}
