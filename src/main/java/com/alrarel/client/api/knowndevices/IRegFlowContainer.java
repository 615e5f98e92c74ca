/*
 * Implementers expose a session id string and an Integer from getRegFlow, which may be null.
 */
package com.alrarel.client.api.knowndevices;

public interface IRegFlowContainer {
    public String getSessionId();
    public Integer getRegFlow();
}
