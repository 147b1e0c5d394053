package com.example.lingo.main.stickyheaders;

import java.util.List;

/**
 * Gives the sticky-header code the rows of an adapter.
 */
public interface AdapterDataProvider {
    List<?> getAdapterData();
}
