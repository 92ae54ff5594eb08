/*
 * Shows a tabbed pager of card lists, one tab per entry in the static pagerModels. MyPagerAdapter
 * caches each tab's fragment so that adding, removing or refreshing cards can reach that
 * fragment's CardBaseAdapter. onCreate starts WatchDogServer and registers two broadcast
 * receivers, and onDestroy unregisters them. The close-time receiver hands its string through
 * updateHandler to the close-time text view. changeColor tints the tab indicator and the action
 * bar, fading from the previous background, and currentColor is kept across activity recreation
 * through the saved-state bundle.
 */
package com.dalrafen.timetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dalrafen.aotoshutdown.AppConfig;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.model.PagerModel;
import com.dalrafen.timetask.model.PagerModels;
import com.dalrafen.timetask.server.WatchDogServer;
import com.dalrafen.timetask.util.DataUtil;
import com.dalrafen.timetask.util.SharedUtil;

public class MainActivity extends FragmentActivity {
    /**
     * Shared with SuperAwesomeCardFragment, which looks up its dbTypeIndex by tab position, so the
     * order of the add calls fixes which tab shows which type.
     */
    public static PagerModels pagerModels;

    static {
        // The static block runs when the class is first loaded and reads TaskApp.ctx, so
        // TaskApp.onCreate must already have set ctx by then.
        if (pagerModels == null) {
            pagerModels = new PagerModels();
            // The second argument is the dbTypeIndex: tab positions 0, 1 and 2 map to types 0, 2
            // and 3.
            pagerModels.add(new PagerModel(TaskApp.ctx.getString(R.string.TabTitleMachine), 0));
            pagerModels.add(new PagerModel(TaskApp.ctx.getString(R.string.TabTitleVolume), 2));
            pagerModels.add(new PagerModel(TaskApp.ctx.getString(R.string.TabTitleAdb), 3));
        }
    }

    /**
     * Runs the animation frames that drawableCallback forwards from the action bar's
     * TransitionDrawable on the main thread.
     */
    private final Handler handler = new Handler();
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private TextView mAdd;
    private TextView mCloseTimeTv;
    /**
     * Holds the last LayerDrawable built by changeColor so the next call can fade from it; null
     * means changeColor has not run yet.
     */
    private Drawable oldBackground = null;
    private int currentColor = 0xFF3F9FE0;
    ListViewUpdateReceiver listViewUpdateReceiver;
    private UpdateCloseTimeTvReceiver mCloseTimeTvReceiver;
    /**
     * The message 'what' that updateHandler acts on; messages with any other 'what' are ignored.
     */
    public static final int UPDATE_CLOSE_TIME_TV = 1;

    /**
     * Each invalidate sets the drawable again as the action bar background, and frame scheduling
     * is passed to handler so a TransitionDrawable can animate.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(final Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(final Drawable who, final Runnable what) {
            handler.removeCallbacks(what);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, so this order
        // is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Starting a service that is already running does not create a second instance; it only
        // delivers the start intent again.
        startService(new Intent(this, WatchDogServer.class));


        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        mAdd = (TextView) findViewById(R.id.addCard);
        mCloseTimeTv=(TextView)findViewById(R.id.closeTimeTv);
        mAdd.setOnClickListener(addListener);

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen; at density 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);


        // The tab strip takes its titles from the pager's adapter, so this must come after
        // setAdapter.
        tabs.setViewPager(pager);

        // On this first call oldBackground is still null, so no fade takes place.
        changeColor(currentColor);

        // Both receivers are registered here and must be unregistered in onDestroy, or the
        // activity leaks them.
        listViewUpdateReceiver = new ListViewUpdateReceiver();
        mCloseTimeTvReceiver = new UpdateCloseTimeTvReceiver();
        IntentFilter filter = new IntentFilter();
        IntentFilter closeTimeFilter = new IntentFilter();
        filter.addAction(TaskApp.INTENT_LISTVIEW_REMOVE_ITEM);
        closeTimeFilter.addAction(TaskApp.INTENT_UPDATE_CLOSE_TIME_TV);
        registerReceiver(listViewUpdateReceiver, filter);
        registerReceiver(mCloseTimeTvReceiver,closeTimeFilter);

        AppConfig.getInstance();

        // The first text comes from the stored machine value formatted by DataUtil; later updates
        // use the broadcast's string as is.
        mCloseTimeTv.setText("本次关机时间:"+ DataUtil.getTime2String(SharedUtil.getInstance(getApplicationContext()).getMachineExecuteValue()));
    }

    @Override
    protected void onDestroy() {
        if (listViewUpdateReceiver != null) {
            unregisterReceiver(listViewUpdateReceiver);
        }
        if(mCloseTimeTvReceiver!=null){
            unregisterReceiver(mCloseTimeTvReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        // The contact item is reported as handled; every other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.action_contact:
                final QuickContactFragment dialog = new QuickContactFragment();
                b = true;

                break;
            default:
                b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    /**
     * Builds a LayerDrawable with the solid color under actionbar_bottom. From the second call on,
     * it fades from the previous background to the new one over 200 ms. Below API 17 the
     * background reaches the action bar through drawableCallback.
     */
    private void changeColor(int newColor) {

        tabs.setIndicatorColor(newColor);

        // change ActionBar color just if an ActionBar is available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Drawable colorDrawable = new ColorDrawable(newColor);
            Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

            if (oldBackground == null) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ld.setCallback(drawableCallback);
                }

            } else {

                // Layer 0 is the old background and layer 1 the new one, so startTransition fades
                // from old to new.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground, ld});

                // below API 17 the action bar background is updated through the drawable callback
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                } else {
                    if(getActionBar()!=null) {
                        getActionBar().setBackgroundDrawable(td);
                    }
                }

                td.startTransition(200);

            }

            // The plain LayerDrawable is stored rather than td, so the next fade starts from a
            // single background instead of nesting transitions.
            oldBackground = ld;
        }



        currentColor = newColor;

    }

    /**
     * The view's tag must be a color string that Color.parseColor accepts, such as "#FF3F9FE0";
     * any other string throws IllegalArgumentException.
     */
    public void onColorClicked(View v) {
        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "currentColor" and read back in onRestoreInstanceState.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // If the key is missing, getInt returns 0, which is a fully transparent color.
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    /**
     * Keeps one fragment per tab in an array so MainActivity can reach a tab's card adapter by
     * index.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The size is taken from pagerModels when the adapter is built, so the array covers only
         * the tabs that exist at that time.
         */
        private Fragment[] fragments = new Fragment[pagerModels.size()];

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerModels.get(position).title;
        }

        @Override
        public int getCount() {
            return pagerModels.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created lazily, once per position.
            if (fragments[position] == null) {
                fragments[position] = SuperAwesomeCardFragment.newInstance(position);
            }
            return fragments[position];
        }

        /**
         * Fragments restored after the activity is made again (e.g. a rotation) bypass getItem, so
         * the array is filled here with whatever the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        /**
         * Appends a default Detail for the tab's type. For a type with no default, getNewDetail
         * returns null and nothing is added, for example type 3 on tab 2.
         */
        public void add(int position) {
            SuperAwesomeCardFragment fragment = (SuperAwesomeCardFragment) fragments[position];
            Detail d = getNewDetail(pagerModels.get(position).dbTypeIndex);
            if (d != null) {
                fragment.adapter.addCard(d);
            }
        }

        /**
         * Removes the card at position from the list of tab tabIndex and redraws it.
         */
        public void remove(int tabIndex, int position) {
            SuperAwesomeCardFragment fragment = (SuperAwesomeCardFragment) fragments[tabIndex];
            fragment.adapter.removeCard(position);
        }

        public void update(int tabIndex) {
            SuperAwesomeCardFragment fragment = (SuperAwesomeCardFragment) fragments[tabIndex];
            fragment.adapter.updateUI();
        }

        /**
         * Types 0 and 1 get "6:00" and "18:00", type 2 gets "2" and "18:00", and any other type
         * gives null.
         */
        public Detail getNewDetail(int type) {

            Detail d = null;

            switch (type) {
                case 0:
                    d = new Detail(Detail.ID_NOTHING, 0, "", "6:00", "18:00", 0);

                    break;
                case 1:
                    d = new Detail(Detail.ID_NOTHING, 1, "", "6:00", "18:00", 0);

                    break;
                case 2:
                    d = new Detail(Detail.ID_NOTHING, 2, "", "2", "18:00", 0);
                    break;

            }

            return d;
        }
    }

    /**
     * The tab currently shown decides both the fragment and the card type that is added.
     */
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
            adapter.add(pager.getCurrentItem());
        }
    };

    /**
     * The cards hold the adapter's own list (see getView), so a redraw of the current tab is
     * enough to show changes made to that list.
     */
    class ListViewUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TaskApp.INTENT_LISTVIEW_REMOVE_ITEM)) {
                MyPagerAdapter myPagerAdapter = (MyPagerAdapter) pager.getAdapter();

                myPagerAdapter.update(pager.getCurrentItem());
            }

        }
    }

    public class UpdateCloseTimeTvReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "closeTime" extra gives null, which String.format then shows as "null".
            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_CLOSE_TIME_TV, intent.getStringExtra("closeTime")));
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the view.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_CLOSE_TIME_TV) {
                mCloseTimeTv.setText(String.format("本次关机时间:%s",msg.obj));
             }
        }
    };
}
