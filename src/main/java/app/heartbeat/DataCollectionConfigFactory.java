/*
 * Component factory that builds a VersionEntry from the fixed name it was given and a version read
 * from the container's Context.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class DataCollectionConfigFactory implements ComponentFactory<VersionEntry> {

    public final String name;
    public final ValueExtractor versionExtractor;

    /**
     * Both values are stored as given; the extractor runs only when create is called.
     */
    public DataCollectionConfigFactory(String name, ValueExtractor versionExtractor) {
        this.name = name;
        this.versionExtractor = versionExtractor;
    }

    @Override
    public VersionEntry create(ComponentContainer container) {
        // The stored name comes first. The version is what versionExtractor reads from the
        // container's Context.
        String version = versionExtractor.extract(container.get(Context.class));

        return new VersionEntry(name, version);
    }

}
