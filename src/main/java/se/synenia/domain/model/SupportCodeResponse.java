/*
 * Holds a support code string, exposed through a single getter.
 */
package se.synenia.domain.model;

public class SupportCodeResponse {

    private String code;

    public SupportCodeResponse() {}

    public String getCode() {
        return code;
    }
}
