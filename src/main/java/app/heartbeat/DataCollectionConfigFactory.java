package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class DataCollectionConfigFactory implements ComponentFactory<VersionEntry> {

    public final String appId;
    public final ValueExtractor idProvider;

    public DataCollectionConfigFactory(String appId, ValueExtractor idProvider) {
        this.appId = appId;
        this.idProvider = idProvider;
    }

    @Override
    public VersionEntry create(ComponentContainer container) {
        // The stored appId becomes the first value. The second is what idProvider extracts from
        // the container's Context.
        String firebaseAppName = this.appId;
        String appId = idProvider.extract(container.get(Context.class));

        return new VersionEntry(firebaseAppName, appId);
    }

}
