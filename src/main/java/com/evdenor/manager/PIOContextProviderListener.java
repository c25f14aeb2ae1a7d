package com.evdenor.manager;

import java.util.Map;

/**
 * Supplies context data (for example the location) added to the events of the given type.
 */
public interface PIOContextProviderListener {
    Map<String, String> provideContext(PIOContextType contextType);
}
