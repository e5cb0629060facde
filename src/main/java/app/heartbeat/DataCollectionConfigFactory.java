package app.heartbeat;

import android.content.Context;

import b.b.b.k.d0;

public final class DataCollectionConfigFactory implements b.b.b.k.g {

    public final String appId;
    public final ValueExtractor idProvider;

    public DataCollectionConfigFactory(String appId, ValueExtractor idProvider) {
        this.appId = appId;
        this.idProvider = idProvider;
    }

    @Override
    public Object a(b.b.b.k.e container) {
        // The stored appId becomes the first value. The second is what idProvider extracts from
        // the container's Context.
        String firebaseAppName = this.appId;
        String appId = idProvider.extract((Context) ((d0) container).a(Context.class));

        return new NamedValue(firebaseAppName, appId);
    }

}
