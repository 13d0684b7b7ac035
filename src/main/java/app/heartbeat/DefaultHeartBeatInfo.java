/*
 * Decides which heartbeats are due for an SDK tag. It asks HeartBeatStorage two questions at the
 * same timestamp and folds both answers into one HeartBeatResult. The static component() registers
 * this type with the component framework, which needs a Context and builds instances through
 * HeartBeatInfoFactory.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class DefaultHeartBeatInfo implements HeartBeatInfo {

    private HeartBeatStorage storage;

    DefaultHeartBeatInfo(Context applicationContext) {
        this.storage = HeartBeatStorage.getInstance(applicationContext);
    }

    public static Component<HeartBeatInfo> component() {
        Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(HeartBeatInfoFactory.getInstance());
        return builder.build();

    }

    @Override
    public HeartBeatResult getHeartBeatResult(String heartBeatTag) {
        long now = System.currentTimeMillis();
        // Both checks use the same now value, so the SDK and global answers refer to one instant,
        // and both are called even when the first is false.
        boolean canSend = storage.shouldSendSdkHeartBeat(heartBeatTag, now);
        boolean canSendGlobal = storage.shouldSendGlobalHeartBeat(now);

        // Example: SDK due and global not due gives SDK; neither due gives NONE.
        if (canSend && canSendGlobal) {
            return HeartBeatResult.COMBINED;
        } else if (canSendGlobal) {
            return HeartBeatResult.GLOBAL;
        } else if (canSend) {
            return HeartBeatResult.SDK;
        } else {
            return HeartBeatResult.NONE;
        }
    }
}
