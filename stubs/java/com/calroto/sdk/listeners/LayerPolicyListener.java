// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.policy.Policy;

import java.util.List;

/** Told on the main thread when policies are added or removed. */
public interface LayerPolicyListener {
    void onPolicyListUpdate(LayerClient client, List<Policy> added, List<Policy> removed);
}
