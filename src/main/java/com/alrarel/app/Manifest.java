package com.alrarel.app;

/**
 * Holds permission name strings, each prefixed with the app package.
 */
public final class Manifest {

    public static final class permission {
    	
    	/** Permission required for Layer push notifications */
        public static final String LAYER_PUSH = "com.alrarel.app.permission.LAYER_PUSH";
        
        /** Permission required for Google Cloud Messaging */
        public static final String C2D_MESSAGE = "com.alrarel.app.permission.C2D_MESSAGE";
    }
}
