package universal.technology.tool.xcallerscreen.helpers;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Once the user grants it notification access, the app may
 * read the active media sessions, which IncomingCallscreen uses to answer a ringing call.
 */
public class AcceptCallMediaController extends NotificationListenerService {
}
