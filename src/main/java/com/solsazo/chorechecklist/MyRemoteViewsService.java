package com.solsazo.chorechecklist;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each scrollable widget its own list factory; the intent carries the widget id.
 */
public class MyRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListViewsFactory(getApplicationContext(), intent);
    }
}
