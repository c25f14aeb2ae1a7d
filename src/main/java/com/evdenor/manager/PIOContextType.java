package com.evdenor.manager;

/**
 * Kinds of context that a {@link PIOContextProviderListener} is asked for.
 */
public enum PIOContextType {
    OCX_EVENT
}
