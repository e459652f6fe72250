package stubs.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * Host side of the push stand-ins (not a vendor SDK): Robolectric records the services the app
 * starts and the broadcasts it sends, but runs neither the services nor the receivers registered
 * in the manifest. {@link #pump} does what Android would: it runs each started service and hands
 * each new broadcast to the manifest receivers that match it, idling the main looper between,
 * until nothing is left. Tests and the start call it after a push stand-in has been used.
 */
public final class ComponentPump {
    private final Application app;
    private int delivered;

    public ComponentPump(Application app) {
        this.app = app;
        this.delivered = shadowOf(app).getBroadcastIntents().size();
    }

    public void pump() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean busy = true;
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1);
                busy = true;
            }
            List<Intent> sent = shadowApp.getBroadcastIntents();
            for (; delivered < sent.size(); delivered++) {
                Intent broadcast = sent.get(delivered);
                for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                    receiver(info.activityInfo.name).onReceive(app, broadcast);
                }
                busy = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BroadcastReceiver receiver(String className) {
        try {
            return (BroadcastReceiver) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
