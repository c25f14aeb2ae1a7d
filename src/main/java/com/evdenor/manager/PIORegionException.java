/*
 * Enumerates region error kinds, each carrying a fixed message set at construction and a
 * description that callers may set later. Because each constant is one shared instance, a
 * description set through one reference is seen by every other holder of that constant.
 */
package com.evdenor.manager;

public enum PIORegionException {

    ERROR_MISSING_CALLBACK("Region Callback missing"),
    ERROR_INVALID_DATA("Region data invalid"),
    ERROR_MANDATORY_PARAMS_MISSING("Mandatory parameters are missing"),
    ERROR_INVALID_CUSTOM_PARAM_COUNT("Custom Parameters should be less than 5"),
    ERROR_EMPTY_REGION_OBJECT("Region object should not be empty"),
    ERROR_INVALID_RESPONSE_STATUS("Invalid Server Response"),
    ERROR_INVALID_STRING_LENGTH("Maximum String length allowed is 256");

    /**
     * Stays null until setErrorDescription is called, since the constructor fills only the
     * message.
     */
    private String errorDescription;
    private String errorMessage;

    PIORegionException(String description) {
        errorMessage = description;
    }

    /**
     * Get Exception message.
     *
     * @return {@link String} Message for exception.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get Exception description.
     *
     * @return {@link String} Description for exception.
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Set Exception description.
     */
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
