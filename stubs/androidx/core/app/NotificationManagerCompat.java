// Small working replacement for androidx's NotificationManagerCompat (not on Maven Central): the
// members the game calls, handed on to the platform NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context.getSystemService(NotificationManager.class));
    }

    public boolean areNotificationsEnabled() {
        return manager.areNotificationsEnabled();
    }
}
