// Stand-in for Google Tag Manager's ContainerHolder: holds the one container; no newer one ever arrives.
package com.google.android.gms.tagmanager;

public final class ContainerHolder {

    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    /** The default container is final here, so the listener is never called. */
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
