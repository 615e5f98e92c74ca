/*
 * Exposes the shared data usage widget provider here, adding no behaviour.
 */
package com.alrarel.app.widgets.datausage;

public class DataUsageWidgetProvider extends com.alrarel.app.utilities.widgets.datausage.DataUsageWidgetProvider {

}
