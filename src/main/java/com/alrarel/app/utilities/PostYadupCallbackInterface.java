/*
 * Callback pair reporting a yadup success or failure, each with a result map.
 */
package com.alrarel.app.utilities;

import java.util.HashMap;

public interface PostYadupCallbackInterface {

    public void onYadupSuccess(HashMap<String, Object> result);

    public void onYadupFailure(HashMap<String, Object> result);
    
}
