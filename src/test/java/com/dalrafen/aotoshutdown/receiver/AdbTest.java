/*
 * Robolectric tests of the wireless ADB path. The settings card and the Clock's box store a choice
 * and broadcast a port, or -1 for off. AdbReceiver and BootReceiver turn that port into the
 * service.adb.tcp.port property, and PortGetter reads it back. Properties live in the PROPS file:
 * setProp appends to it and prop reads it, so the newest line wins. Call deliver after each
 * broadcast, because BootReceiver may set the port on a thread of its own.
 */
package com.dalrafen.aotoshutdown.receiver;

import static com.dalrafen.timetask.MainScreenTest.adbCard;
import static com.dalrafen.timetask.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.Clock;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.aotoshutdown.utils.PortGetter;
import com.dalrafen.timetask.receiver.AdbReceiver;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.weight.AdbCard;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileWriter;
import java.nio.file.Files;

public class AdbTest extends AppTest {
    /**
     * Action shared by the card's and the Clock's broadcasts and by both receivers; lastSent looks
     * up the newest sent intent by it.
     */
    private static final String ADB = "com.dalrafen.plus.wireless_adb";

    /** A property as the board's getprop reads it from the file. */
    private static String prop(String name) throws Exception {
        // Stays empty both when PROPS does not exist and when no line names the property, which
        // the first asserts of adbReceiverSetsOnlyAValidNewPort depend on.
        String value = "";
        // Each matching line overwrites value, so the last one wins: after writes of 65535 and
        // then 55555 this returns 55555.
        for (String line : PROPS.exists() ? Files.readAllLines(PROPS.toPath()) : new java.util.ArrayList<String>()) {
            if (line.startsWith(name + "=")) {
                value = line.substring(name.length() + 1);
            }
        }
        return value;
    }

    private static void setProp(String name, String value) throws Exception {
        // Opened in append mode, so older values stay in the file and prop only sees the newest by
        // reading to the end.
        FileWriter w = new FileWriter(PROPS, true);
        w.write(name + "=" + value + "\n");
        w.close();
    }

    /** Lets the broadcast reach the receivers, and waits for BootReceiver's threads. */
    private static void deliver() throws InterruptedException {
        idle();
        // Scans every live thread and waits up to 15 s for each RunOpenAdbThread, so the property
        // is settled before asserting; a thread that outlasts the wait is left running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof BootReceiver.RunOpenAdbThread) {
                t.join(15000);
            }
        }
    }

    /** ADB tab: the port and switch are stored, broadcast, and the root shell sets the port. */
    @Test
    public void adbTabStoresBroadcastsAndSetsThePort() throws Exception {
        // The switch starts checked, so this click turns ADB off, yet the typed port 5555 is still
        // stored.
        AdbCard card = adbCard(start(app));
        assertTrue(card.mSwitch.isChecked());
        card.mEdit.setText("5555");
        card.mSwitch.performClick();
        assertFalse(SharedUtil.getInstance(app).getAdb());
        assertEquals("5555", SharedUtil.getInstance(app).getPort());
        Intent sent = lastSent(ADB);
        // Turning off sends -1 with runnow set, so it is acted on at once; once delivered, the
        // property reads -1 and adbd reads running.
        assertEquals(-1, sent.getIntExtra("param", 0));
        assertTrue(sent.getBooleanExtra("runnow", false));
        deliver();
        assertEquals("-1", prop("service.adb.tcp.port"));
        assertEquals("running", prop("init.svc.adbd"));

        // With an empty port the click leaves the switch off, and the newest broadcast is still
        // the earlier -1.
        card.mEdit.setText("");
        card.mSwitch.performClick();
        assertFalse(card.mSwitch.isChecked());
        assertEquals(-1, lastSent(ADB).getIntExtra("param", 0));

        // With 5555 typed again the switch turns on and 5555 is both stored and broadcast.
        card.mEdit.setText("5555");
        card.mSwitch.performClick();
        assertTrue(SharedUtil.getInstance(app).getAdb());
        assertEquals(5555, lastSent(ADB).getIntExtra("param", 0));
        deliver();
        assertEquals("5555", prop("service.adb.tcp.port"));
    }

    /** Clock's ADB box: 55555 or -1, stored as checkApp. */
    @Test
    public void clockAdbBoxBroadcastsAndStoresCheckApp() throws Exception {
        Clock clock = Robolectric.buildActivity(Clock.class, new Intent(app, Clock.class)).setup().get();
        CheckBox box = (CheckBox) clock.findViewById(R.id.adb);
        assertTrue(box.isChecked());
        // The save button is pressed before the ADB box is toggled.
        clock.findViewById(R.id.Savetime).performClick();
        box.performClick();
        // Unticking sends -1 with runnow and stores checkApp false; reading it with the default
        // true shows a false was really written.
        assertEquals(-1, lastSent(ADB).getIntExtra("param", 0));
        assertTrue(lastSent(ADB).getBooleanExtra("runnow", false));
        assertFalse(app.getSharedPreferences("Config", Context.MODE_PRIVATE).getBoolean("checkApp", true));
        deliver();
        assertEquals("-1", prop("service.adb.tcp.port"));

        // Ticking again always sends 55555 and stores checkApp true, read with the default false
        // for the same reason.
        box.performClick();
        assertEquals(55555, lastSent(ADB).getIntExtra("param", 0));
        assertTrue(app.getSharedPreferences("Config", Context.MODE_PRIVATE).getBoolean("checkApp", false));
        deliver();
        assertEquals("55555", prop("service.adb.tcp.port"));
    }

    @Test
    public void adbReceiverSetsOnlyAValidNewPort() throws Exception {
        AdbReceiver receiver = new AdbReceiver();
        // Port 80 is refused and the property stays empty; 65535, the top of the port range, is
        // set and adbd reads running.
        receiver.onReceive(app, new Intent(ADB).putExtra("param", 80));
        assertEquals("", prop("service.adb.tcp.port"));
        receiver.onReceive(app, new Intent(ADB).putExtra("param", 65535));
        assertEquals("65535", prop("service.adb.tcp.port"));
        assertEquals("running", prop("init.svc.adbd"));

        // Marks adbd with a value only this test writes; sending the port that is already set
        // leaves that value untouched.
        setProp("init.svc.adbd", "stopped-by-test");
        receiver.onReceive(app, new Intent(ADB).putExtra("param", 65535));
        assertEquals("stopped-by-test", prop("init.svc.adbd"));

        // At boot AdbReceiver follows the stored switch: off leaves 65535 in place, on sets 55555.
        SharedUtil.getInstance(app).setAdb(false);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("65535", prop("service.adb.tcp.port"));
        SharedUtil.getInstance(app).setAdb(true);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("55555", prop("service.adb.tcp.port"));
    }

    /** BootReceiver: at boot it follows the Clock's stored checkApp, after a wait; runnow sets a new port at once. */
    @Test
    public void bootReceiverFollowsCheckAppAndRunnow() throws Exception {
        // With checkApp false, boot starts no thread and runOpenAdb stays null.
        app.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putBoolean("checkApp", false).commit();
        BootReceiver receiver = new BootReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(receiver.runOpenAdb == null);

        app.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putBoolean("checkApp", true).commit();
        // With checkApp true the port is still empty right after onReceive; only after joining the
        // thread for up to 15 s does it read 55555.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("", prop("service.adb.tcp.port"));
        receiver.runOpenAdb.join(15000);
        assertEquals("55555", prop("service.adb.tcp.port"));

        BootReceiver now = new BootReceiver();
        // runnow with a new port sets it on the thread without the boot wait, so a 5 s join is
        // enough.
        now.onReceive(app, new Intent(ADB).putExtra("param", 7777).putExtra("runnow", true));
        now.runOpenAdb.join(5000);
        assertEquals("7777", prop("service.adb.tcp.port"));
        BootReceiver same = new BootReceiver();
        // The same port again with runnow starts no thread.
        same.onReceive(app, new Intent(ADB).putExtra("param", 7777).putExtra("runnow", true));
        assertTrue(same.runOpenAdb == null);
    }

    @Test
    public void portGetterReadsAnEmptyOrASetProperty() throws Exception {
        // An empty property gives 0; after 5555 is appended it gives 5555.
        assertEquals(0, new PortGetter().get());
        setProp("service.adb.tcp.port", "5555");
        assertEquals(5555, new PortGetter().get());
    }
}
