// Stand-in for the measurement SDK's service (not among the project's libraries): keeps what it is handed.
package c.a.a.b.e.f;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {
    public final List<String> events = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();
    public boolean collectionEnabled = true;

    public void n(String origin, String name, Bundle params) {
        events.add(origin + ":" + name + ":" + params);
    }

    public void q(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void p(String origin, String name, Object value, boolean setByUser) {
        userProperties.put(origin + ":" + name, value);
    }
}
