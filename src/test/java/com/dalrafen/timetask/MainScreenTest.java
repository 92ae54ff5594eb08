/*
 * Robolectric tests of the main screen: its three tabs, the close-time label, the colour swatches,
 * the menu, the broadcasts the screen listens to, the log file and the switch button that checks
 * before it toggles. start, list and adbCard are static so other test classes share them. list and
 * adbCard select a page and idle before reading its fragment, so that page's views exist when they
 * are read.
 */
package com.dalrafen.timetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.server.WatchDogServer;
import com.dalrafen.timetask.util.LogUtil;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.weight.AdbCard;
import com.dalrafen.timetask.weight.CardBase;
import com.dalrafen.timetask.weight.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

    /** Starts the app's launcher activity as Android does. */
    public static MainActivity start(android.app.Application app) {
        // Uses the package's launch intent, so it is the manifest's launcher entry that gets
        // started.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs posted work, such as the service start and page setup, before the activity is
        // handed back.
        idle();
        return a;
    }

    /** The list view of the tab, after showing that tab. */
    public static ListView list(MainActivity a, int tab) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab);
        idle();
        // Gets the page's fragment through the adapter's getItem and reads its lv field.
        return ((SuperAwesomeCardFragment) ((MainActivity.MyPagerAdapter) ((ViewPager) a.findViewById(R.id.pager))
                .getAdapter()).getItem(tab)).lv;
    }

    /** The ADB card of the third tab, after showing that tab. */
    public static AdbCard adbCard(MainActivity a) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        // The ADB card is the first child of the third page's contentLayout.
        return (AdbCard) ((SuperAwesomeCardFragment) ((MainActivity.MyPagerAdapter) ((ViewPager) a.findViewById(R.id.pager))
                .getAdapter()).getItem(2)).contentLayout.getChildAt(0);
    }

    @Test
    public void startShowsTheTabsAndTheStoredCloseTime() {
        assertTrue(new File(TaskApp.getInstance().getBaseDir()).isDirectory());
        // 2*1440 + 8*60 + 15 = 3375 minutes: day offset 2 plus minute 495, which the label shows
        // as 08:15.
        SharedUtil.getInstance(app).setMachineExecuteValue(2 * 1440 + 8 * 60 + 15);
        MainActivity a = start(app);

        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("定时开关机", pager.getAdapter().getPageTitle(0));
        assertEquals("定时音量", pager.getAdapter().getPageTitle(1));
        assertEquals("无线ADB", pager.getAdapter().getPageTitle(2));
        assertEquals("+", ((TextView) a.findViewById(R.id.addCard)).getText().toString());
        assertEquals("本次关机时间:本周三 08:15", ((TextView) a.findViewById(R.id.closeTimeTv)).getText().toString());
        // Starting the screen also starts WatchDogServer.
        assertEquals(WatchDogServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertTrue(list(a, 0).getAdapter() != null);
        assertTrue(list(a, 1).getAdapter() != null);
        // With no port stored, the ADB card's field shows 55555.
        assertEquals("55555", adbCard(a).mEdit.getText().toString());
    }

    @Test
    public void colourMenuAndBroadcastsReachTheScreen() {
        // Two disabled rows, for days 1 and 2, are stored before start; with them, the label shows
        // the error text.
        DBService.getInstance(app).createDetail(new Detail(null, 0, "1,", "06:00", "18:00", 0));
        DBService.getInstance(app).createDetail(new Detail(null, 0, "2,", "06:00", "18:00", 0));
        MainActivity a = start(app);
        assertEquals("本次关机时间:error", ((TextView) a.findViewById(R.id.closeTimeTv)).getText().toString());

        // Finds the swatch by its colour tag; the click sets the tab strip's indicator to that
        // colour.
        a.getWindow().getDecorView().findViewWithTag("#FF96AA39").performClick();
        assertEquals(Color.parseColor("#FF96AA39"), ((PagerSlidingTabStrip) a.findViewById(R.id.tabs)).getIndicatorColor());

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_contact));

        // The label takes the closeTime extra after its fixed prefix.
        app.sendBroadcast(new Intent(TaskApp.INTENT_UPDATE_CLOSE_TIME_TV).putExtra("closeTime", "本周五 22:00"));
        idle();
        assertEquals("本次关机时间:本周五 22:00", ((TextView) a.findViewById(R.id.closeTimeTv)).getText().toString());

        ListView lv = list(a, 0);
        assertEquals(2, lv.getChildCount());
        ((CardBase) lv.getChildAt(0)).mList.remove(0);
        app.sendBroadcast(new Intent(TaskApp.INTENT_LISTVIEW_REMOVE_ITEM));
        idle();
        assertEquals(1, lv.getChildCount());
    }

    /** After a rotation the restored tabs still take the "+" and the refresh broadcast. */
    @Test
    public void aRotatedScreenStillAddsAndRefreshes() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Keeps the controller so that recreate can rebuild the activity the way a rotation does.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        list(screen.get(), 1);
        // The rebuilt activity's tabs must still answer both the add button and the broadcast.
        MainActivity a = screen.recreate().get();
        idle();
        a.findViewById(R.id.addCard).performClick();
        ListView lv = list(a, 1);
        assertEquals(1, lv.getChildCount());
        ((CardBase) lv.getChildAt(0)).mList.clear();
        app.sendBroadcast(new Intent(TaskApp.INTENT_LISTVIEW_REMOVE_ITEM));
        idle();
        assertEquals(0, lv.getChildCount());
    }

    @Test
    public void logLinesAreAppendedToTheBaseDir() throws Exception {
        LogUtil.d("first line");
        LogUtil.d("second line");
        // Read as UTF-8; the indexOf check makes sure the second line was appended after the
        // first.
        String log = new String(Files.readAllBytes(new File(TaskApp.getInstance().getBaseDir(), "log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("first line") && log.indexOf("second line") > log.indexOf("first line"));
    }

    @Test
    public void switchButtonTogglesOnlyWhenVerified() {
        SwitchButton sb = (SwitchButton) LayoutInflater.from(app).inflate(R.layout.switch_button, null);
        // A one-element array, so the lambda reads a value the test changes later.
        final boolean[] allow = {false};
        final List<Boolean> told = new ArrayList<Boolean>();
        // The verify listener decides whether a click may toggle the switch at all.
        sb.setOnClickVerifyListener(s -> allow[0]);
        sb.setOnCheckedChangeListener((b, checked) -> told.add(checked));

        // A refused click leaves the switch unchecked and fires no change callback.
        sb.performClick();
        assertFalse(sb.isChecked());
        assertTrue(told.isEmpty());

        allow[0] = true;
        // Once allowed, one click checks the switch and reports true exactly once.
        sb.performClick();
        assertTrue(sb.isChecked());
        assertEquals(1, told.size());
        assertTrue(told.get(0));
    }
}
