/*
 * Exposes the shared top apps widget provider here, adding no behaviour.
 */
package com.alrarel.app.widgets.topapps;

public class TopAppsWidgetProvider extends com.alrarel.app.utilities.widgets.topapps.TopAppsWidgetProvider {
	
}
