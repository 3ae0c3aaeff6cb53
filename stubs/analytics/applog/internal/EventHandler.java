// Stand-in for ByteDance AppLog internals (analytics SDK, not served), used only by the dead analytics/core/* copy.
// Holds the handler events are posted to and the current picker sender.
package analytics.applog.internal;

import android.os.Handler;

public class EventHandler {
    public static EventHandler instance;

    public Handler handler;
    public PickerSender pickerSender;

    public EventHandler(Handler handler) {
        this.handler = handler;
    }
}
