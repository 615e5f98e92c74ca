package com.alrarel.app.utilities.widgets.preview;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PreviewWidgetInProgressGridService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory casts this context to AlraRelApplication, so it must be the application
        // context.
        return new PreviewWidgetInProgressRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
