/*
 * Names the experiments the app checks; getName returns each one's lowercase key string rather
 * than the enum constant's name.
 */
package com.alrarel.app.constants;

public enum Experiments {
    UNINSTALL_NOTIFICATION("uninstall_notification"),
    IN_APP_REMINDER("in_app_reminder"),
    PRECREDIT_ON_REGISTER("precredit_on_register"),
    TODAYS_APPS_TAB("todays_apps_tab"),
    TODAYS_APPS_TAB_OTHER_GEOS("todays_apps_tab_other_geos");


    String name;

    Experiments(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
