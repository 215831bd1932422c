/*
 * Checks how push messages become notifications. The first test stores privacy consent, lets the
 * app's init run, and feeds a custom UMessage to the registered agent's handler. The resulting
 * notification must carry the message title and open GuideActivity with the msgid in its extras.
 * The other tests call processMessage directly, covering the second argument, an unknown ndaction,
 * a link inside the text, and a voice-player action.
 */
package com.tormelin.sdkpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.tormelin.ApplicationInit;
import com.tormelin.MessageAgentHolder;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.message.MessageAgentImpl;
import com.tormelin.storage.StorageManager2;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    @Before
    public void setUp() {
        // The manager keeps the first context it is given; each test has its own application.
        ReflectionHelpers.setStaticField(PushMessageManager.class, "instance", null);
    }

    private UMessage message(String custom) throws Exception {
        // The JSON fills only what UMessage's constructor reads; the payload under test goes into
        // custom.
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"custom\",\"body\":{}}"));
        msg.custom = custom;
        msg.title = "Library";
        return msg;
    }

    @Test
    public void pushAfterConsentBecomesNotificationOpeningLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Consent is stored before checkPrivacyAgreement, and the main looper is then idled for
        // 2.1 s. This lets the init work posted to it run before the message agent is read.
        StorageManager2.getPreferences().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.checkPrivacyAgreement();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        MessageAgentImpl agent = (MessageAgentImpl) MessageAgentHolder.getMessageAgent();
        // The handler is reached through the agent that init registered, so this step fails if
        // init did not run.
        agent.messageHandler.dealWithCustomMessage(app,
                message("{\"msgid\":7,\"type\":0,\"act\":\"ndaction:readbyte(http://127.0.0.1/x)\",\"msg\":\"New chapter\"}"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Library", shadowOf(n).getContentText().toString());
        // The notification opens the launcher GuideActivity rather than the action's target, and
        // the message fields travel as its extras.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GuideActivity.class.getName(), open.getComponent().getClassName());
        // parseMsgInfoFromBundle reads the message back from those extras; msgid 7 from the JSON
        // comes back as a long.
        assertEquals(7L, PushMessageManager.parseMsgInfoFromBundle(open.getExtras()).msgid);
    }

    @Test
    public void systemMessageWithoutActionNotifiesOnlyAfterLoginAndUnknownActionsNever() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        PushMessageManager manager = PushMessageManager.getInstance(app);
        // With false as the second argument, a message without an action posts nothing; msgid 3
        // below, sent with true, does.
        manager.processMessage(PushMessageManager.parseMsgInfo("{\"msgid\":1,\"type\":0,\"msg\":\"hi\"}"), false, null);
        // The flag is true here, but an ndaction that isn't recognised still posts nothing.
        manager.processMessage(PushMessageManager.parseMsgInfo("{\"msgid\":2,\"type\":0,\"act\":\"ndaction:unknown()\"}"), true, null);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The tag is dropped and its link text kept, so "a", "Read" and "z" join as aReadz. The
        // list's first entry is this one, since the two earlier messages posted nothing.
        manager.processMessage(PushMessageManager.parseMsgInfo("{\"msgid\":3,\"type\":0,\"msg\":\"a<a href=ndaction:f(y)>Read</a>z\"}"), true, null);
        assertEquals("aReadz", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void voicePlayerMessageOfOtherTypePostsNoNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        PushMessageManager manager = PushMessageManager.getInstance(app);
        // The voice-player action is recognised, but with type=2 and the Voice source it posts
        // nothing even with the flag true.
        manager.processMessage(PushMessageManager.parseMsgInfo(
                "{\"msgid\":4,\"type\":0,\"act\":\"ndaction:tovoiceplayer(id=5&type=2)\",\"msg\":\"Listen now\"}"), true, "Voice");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
