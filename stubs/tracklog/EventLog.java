// Stand-in for the tracking SDK's event record (tracklog.EventLog): group, log tag, event id, the
// SDK's own log params and the event's key/value map, kept as the JSON text that is stored with
// the event.
package tracklog;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventLog {
    public final Context context;
    public final int type;
    public String group;
    public String logTag;
    public String eventId;
    public String logMap;
    public final Map<String, String> logParams = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public EventLog(Context context) {
        this(context, 0);
    }

    public EventLog(Context context, int type) {
        this.context = context;
        this.type = type;
        this.logMap = new JSONObject(values).toString();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void addLogParam(String key, String value) {
        logParams.put(key, value);
    }

    /** Replaces the event's map; a null map leaves it empty. */
    public void setLogMap(Map<?, ?> map) {
        values.clear();
        addParams(map);
    }

    public void addParams(Map<?, ?> map) {
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        logMap = new JSONObject(values).toString();
    }
}
