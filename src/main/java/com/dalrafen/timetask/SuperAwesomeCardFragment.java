/*
 * Builds the content of one tab from MainActivity.pagerModels by position. The adb type shows a
 * single AdbCard, and other types show a ListView of cards backed by CardBaseAdapter over the
 * Details that DBService loads for that type. The position travels in the fragment arguments, so a
 * fragment that is made again keeps its tab. MainActivity.MyPagerAdapter changes the tab through
 * adapter.addCard, removeCard and updateUI, and each card also holds the same list.
 */
package com.dalrafen.timetask;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.model.PagerModel;
import com.dalrafen.timetask.weight.AdbCard;
import com.dalrafen.timetask.weight.CardBase;
import com.dalrafen.timetask.weight.MachineCard;
import com.dalrafen.timetask.weight.ScreenCard;
import com.dalrafen.timetask.weight.VolumeCard;

import java.util.List;

public class SuperAwesomeCardFragment extends Fragment {

    /**
     * The same key serves the arguments bundle and the saved state.
     */
    private static final String ARG_POSITION = "position";
    private int position;
    public CardBaseAdapter adapter;
    LinearLayout contentLayout;
    TextView portTv;
    CheckBox adbCheck;
    ListView lv;

    /**
     * Passing the position through arguments lets the fragment manager make the fragment again
     * with the empty constructor and keep the same position.
     */
    public static Fragment newInstance(int position) {
        SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public SuperAwesomeCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView reads it.
        position = getArguments().getInt(ARG_POSITION);
    }

    /**
     * FragmentManager (support r7) writes the user-visible hint into a saved state that it makes
     * only when the fragment saved something, and the adb tab's views save nothing; the position
     * keeps that state from being empty, so a rotation does not crash.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // the adb tab shows a single card instead of a list
        if (MainActivity.pagerModels.get(position).dbTypeIndex == Detail.TYPE_ADB) {
            // The adapter stays null on this branch, because only list tabs create one.
            contentLayout = new LinearLayout(getActivity());
            contentLayout.setLayoutParams(params);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            AdbCard card = new AdbCard(getActivity());

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the card's spacing changes with screen density.
            cardParams.setMargins(20, 20, 20, 20);

            contentLayout.addView(card, cardParams);
        }else {

            contentLayout = new LinearLayout(getActivity());
            contentLayout.setLayoutParams(params);


            // With a null root, the layout params of the inflated root are not applied;
            // contentLayout gives the view its default params.
            View view = inflater.inflate(R.layout.fragment_list, null);

            lv = (ListView) view.findViewById(R.id.fragment_list_view);

            // Each time the view is made again, the list is reloaded from the database and a new
            // adapter replaces the old one.
            adapter = new CardBaseAdapter(getActivity(), getFragmentManager(), getList(position));
            lv.setAdapter(adapter);


            contentLayout.addView(view);

        }

        return contentLayout;
    }


    private List<Detail> getList(int position) {

        return DBService.getInstance(getActivity()).getDetailsByType(MainActivity.pagerModels.get(position).dbTypeIndex);
    }


    /**
     * Binds each Detail to a card view and lets callers add or remove entries in the same list,
     * then redraw.
     */
    class CardBaseAdapter extends BaseAdapter {

        private List<Detail> list;

        FragmentManager fm;
        Context ctx;

        public CardBaseAdapter(Context ctx, FragmentManager fm, List<Detail> list) {
            this.list = list;
            this.ctx = ctx;
            this.fm = fm;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row index, so it changes when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A card is made only when no recycled view is given, and its kind is chosen by the
            // item's type.
            if (view == null) {
                view = getNewCard(fm, list.get(position));
            }

            // Every call binds the detail, row position and shared list before initValue, so a
            // recycled card shows the row it is given.
            CardBase card = ((CardBase) view);
            card.setDetail(list.get(position));
            card.position = position;
            card.mList = list;
            card.initValue();

            return view;
        }

        /**
         * Type 0 gives a MachineCard, 1 a ScreenCard and 2 a VolumeCard; any other type gives
         * null.
         */
        private CardBase getNewCard(FragmentManager fm, Detail d) {

            switch (d.getType()) {
                case 0:
                    MachineCard machineCard = new MachineCard(ctx, fm);
                    // This is the fragment's tab position, not the row; getView replaces it with
                    // the row right after.
                    machineCard.position = position;
                    return machineCard;
                case 1:
                    ScreenCard screenCard = new ScreenCard(ctx, fm);
                    screenCard.position = position;
                    return screenCard;
                case 2:
                    VolumeCard volumeCard = new VolumeCard(ctx, fm);
                    volumeCard.position = position;
                    return volumeCard;
            }

            return null;
        }

        /**
         * Adds the entry only to the in-memory list, which the cards also hold; nothing is written
         * to DBService here.
         */
        public void addCard(Detail d) {

            list.add(d);
            notifyDataSetChanged();
        }

        /**
         * Later rows move down one index; getView assigns the new positions when the list is
         * redrawn.
         */
        public void removeCard(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        public void updateUI() {
            notifyDataSetChanged();
        }
    }


}
