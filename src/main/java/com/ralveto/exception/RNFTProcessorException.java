/*
 * Client exception subtype for processor errors; its cause constructor keeps the parent's
 * bar-joined message format.
 */
package com.ralveto.exception;

/**
 * RalveTo Processor exception.
 */
public class RNFTProcessorException extends RNFTException {
    public RNFTProcessorException(String message) {
        super(message);
    }

    public RNFTProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
