/*
 * Stateless singleton factory that the component container calls to build DefaultHeartBeatInfo
 * from the Context the container supplies.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatInfoFactory implements ComponentFactory {

    private static final HeartBeatInfoFactory INSTANCE = new HeartBeatInfoFactory();

    private HeartBeatInfoFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        // The Context comes from the required dependency declared in
        // DefaultHeartBeatInfo.component().
        return new DefaultHeartBeatInfo(componentContainer.get(Context.class));
    }
}
