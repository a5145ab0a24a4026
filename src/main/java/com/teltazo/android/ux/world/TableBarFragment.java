/*
 * Builds a five-cell bottom bar in a grid and keeps its highlighted cell in step with broadcasts
 * of the change-bar action. onCreateView registers the receiver, fills listData, marks cell 0
 * selected and attaches the adapter. onResume registers again only after onStop has unregistered,
 * with registerBoolean recording which state holds. A broadcast either replaces the details
 * container with LandingFragment when isStart is set, or moves the highlight to its index.
 * changeFragment and showIndexPage share TempData.fragmentNo as the current page number.
 */
package com.teltazo.android.ux.world;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltazo.android.R;
import com.teltazo.android.app.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableBarFragment extends Fragment implements AdapterView.OnItemClickListener {

    private FragmentManager fragmentManager;
    private String[] title = null;
    private Integer[] images = null;
    private Integer[] selectImages = null;

    /**
     * The adapter is given this same list, so edits made by setListSelect are exactly what it
     * draws.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    private TableBarAdapter tableBarAdapter;

    private MyReceiver receiver;
    /**
     * Only changeFragment sets this; until then it is -1, so a click on any cell from 1 up passes
     * the repeat check.
     */
    private int tempIndex = -1;
    private String CHANGETABLEBAR = "com.teltazo.world.changetablebar";
    GridView gridView;

    private int cutIndex = 0;
    /**
     * Prevents double registration: set true whenever the receiver is registered and false after a
     * successful unregister in onStop.
     */
    private boolean registerBoolean = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();

        View view;
        view = inflater.inflate(R.layout.table_bar, container, false);

        receiver = new MyReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(CHANGETABLEBAR);
        getActivity().registerReceiver(receiver, localIntentFilter);
        registerBoolean = true;

        getGridList();
        gridView = (GridView) view.findViewById(R.id.tablebar);
        // getGridList must have run first; on an empty list this get throws
        // IndexOutOfBoundsException.
        listData.get(0).put("isSelect", true);
        tableBarAdapter = new TableBarAdapter(getActivity(), listData);
        gridView.setAdapter(tableBarAdapter);

        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
	public void onResume() {
        super.onResume();
        if (!registerBoolean) {
            receiver = new MyReceiver();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(CHANGETABLEBAR);
            getActivity().registerReceiver(receiver, localIntentFilter);
            registerBoolean = true;
        }
    }

    /**
     * Appends five entries without clearing listData, so a second call leaves ten. The tableBar
     * string array needs at least five items or the loop throws.
     */
    public void getGridList() {
        images = new Integer[]{R.drawable.bhome, R.drawable.bhistory,
                R.drawable.bmessage, R.drawable.busers, R.drawable.bmore};

        selectImages = new Integer[]{R.drawable.bhomesolid,
                R.drawable.bhistorysolid, R.drawable.bmessagesolid,
                R.drawable.buserssolid, R.drawable.bmoresolid};

        title = this.getResources().getStringArray(R.array.tableBar);

        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imageView", images[i]);
            map.put("selectedImage", selectImages[i]);
            map.put("imageTitle", title[i]);
            map.put("haveNote", "");
            map.put("isSelect", false);
            listData.add(map);
        }
    }

    /**
     * Clears every flag before setting one, so exactly one cell is selected; a selectNo out of
     * range throws after the clearing is done.
     */
    public void setListSelect(int selectNo) {
        for (int i = 0; i < listData.size(); i++) {
            listData.get(i).put("isSelect", false);
        }
        listData.get(selectNo).put("isSelect", true);
    }

    @Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Cell 0 closes the activity rather than selecting itself, and a tap on tempIndex redraws
        // nothing.
        if (i == 0) {
            getActivity().finish();
        } else if (i != tempIndex) {
            setListSelect(i);
            tableBarAdapter.notifyDataSetChanged();
        }
    }

    public void changeFragment(int i) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The direction comes from comparing with the previous page: going from 1 to 3 slides
        // right, going from 3 to 2 slides left.
        if (i > TempData.fragmentNo) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        // A visible fragment in the details container is removed with a fade; only case 1 adds a
        // replacement, so cases 0, 2, 3 and 4 leave the container empty.
        Fragment otherdesc = getFragmentManager().findFragmentById(R.id.details);
        if (otherdesc != null && otherdesc.isVisible()) {
            // make the transaction
            fragmentTransaction.remove(otherdesc);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        // This must come after the animation choice, because that comparison needs the old page
        // number.
        TempData.fragmentNo = i;
        tempIndex = i;
        switch (i) {
            case 0:
                cutIndex = 0;
                break;
            case 1: {
                cutIndex = 1;
                LandingFragment sf = new LandingFragment();
                fragmentTransaction.replace(R.id.details, sf);
                break;
            }
            case 2: {
                cutIndex = 2;
                break;
            }
            case 3: {
                cutIndex = 3;
                break;
            }
            case 4: {
                cutIndex = 4;
                break;
            }
            default:
                break;
        }

        // Allows the commit after the activity's state is saved, at the cost of the change being
        // lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showIndexPage() {
        // Sets page 1 without touching the highlighted cell or adding an animation.
        TempData.fragmentNo = 1;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LandingFragment sf = new LandingFragment();
        fragmentTransaction.replace(R.id.details, sf);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().equals(CHANGETABLEBAR)) {
                // getExtras() must be non-null here; a missing "isStart" reads as false.
                Boolean isStart = paramIntent.getExtras().getBoolean("isStart");
                if (isStart) {
                    showIndexPage();
                } else {
                    int index = paramIntent.getExtras().getInt("index");
                    // An index outside 0..4 is ignored, so the highlight and list stay as they
                    // were.
                    if (index >= 0 && index < listData.size()) {
                        cutIndex = index;
                        setListSelect(cutIndex);
                        tableBarAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver is not registered; that is caught, and
            // registerBoolean then keeps its previous value.
            getActivity().unregisterReceiver(receiver);
            registerBoolean = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
