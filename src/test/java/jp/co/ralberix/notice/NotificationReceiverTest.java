/*
 * Robolectric tests that broadcast intents to NotificationReceiver and check the notification it
 * posts, the channel it creates and where a tap leads. Every test goes through send, which fills
 * the intent extras, runs the main looper so the receiver handles the broadcast, then reads the
 * result back by tag and id from the shadow manager. The setup registers a launcher activity
 * first, because the tap test expects the content intent to resolve to it.
 */
package jp.co.ralberix.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager posted = shadowOf(manager);
    /**
     * The shadow package manager knows this activity only because registerGame adds it before each
     * test.
     */
    private final ComponentName game = new ComponentName(app, "jp.co.ralberix.notice.Game");

    @Before
    public void registerGame() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    private Notification send(String tag, int key, String title) {
        Intent intent = new Intent(app, NotificationReceiver.class).putExtra("TAG", tag)
                .putExtra("MESSAGE", "msg").putExtra("TICKER", "tick").putExtra("TITLE", title);
        // A key of 0 leaves PRIMARY_KEY out, so the lookup by (tag, 0) finds a notification only
        // if the receiver treats a missing key as 0.
        if (key != 0) intent.putExtra("PRIMARY_KEY", key);
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; without idling the looper nothing is posted yet and
        // the lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return posted.getNotification(tag, key);
    }

    @Test
    public void postsNotification() {
        Notification n = send("t", 7, "Title");
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("msg", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("tick", n.tickerText);
        assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        NotificationChannel c = manager.getNotificationChannel("worldneverland_elnea");
        assertEquals(c.getId(), n.getChannelId());
        assertEquals("Elnea-Kingdom", c.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, c.getImportance());
        // The channel description matches the message text passed in by send.
        assertEquals("msg", c.getDescription());
        assertTrue(c.shouldShowLights() && c.shouldVibrate() && !c.canShowBadge());
        assertEquals(Color.WHITE, c.getLightColor());
        assertEquals(Notification.VISIBILITY_PUBLIC, c.getLockscreenVisibility());
    }

    @Test
    public void tapOpensGame() throws Exception {
        Notification first = send("a", 1, "A");
        // Posting a second notification before firing the first one's intent checks that the
        // earlier tap target still opens the game.
        send("b", 2, "B");
        assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        first.contentIntent.send();
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void repeatReplacesAndMissingKeyIsZero() {
        send("t", 3, "First");
        assertEquals("Second", send("t", 3, "Second").extras.getString(Notification.EXTRA_TITLE));
        // Reusing tag "t" with id 3 replaces the first notification, so only one remains.
        assertEquals(1, posted.size());
        assertNotNull(send("u", 0, "NoKey"));
    }
}
