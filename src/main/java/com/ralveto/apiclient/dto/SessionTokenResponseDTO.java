package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK session token API response: the token that starts a session.
 */
public class SessionTokenResponseDTO {
    private String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }
}
