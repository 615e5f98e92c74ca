/*
 * Concrete widget provider that takes all its behaviour from PreviewWidgetProvider.
 */
package com.alrarel.app.receivers;

import com.alrarel.app.utilities.widgets.preview.PreviewWidgetProvider;

public class AlraRelPreviewWidgetProvider extends PreviewWidgetProvider {
}
