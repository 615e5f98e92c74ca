package com.alrarel.app.constants;

/**
 * Each constant carries the string name the experiment is looked up by.
 */
public enum Experiments {
    UNINSTALL_NOTIFICATION("uninstall_notification");


    String name;

    Experiments(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
