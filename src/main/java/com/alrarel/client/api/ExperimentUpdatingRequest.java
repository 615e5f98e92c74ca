package com.alrarel.client.api;

/**
 * Declares nothing, so its only effect is an instanceof check on a request.
 */
public interface ExperimentUpdatingRequest {} // This is a Tag interface
