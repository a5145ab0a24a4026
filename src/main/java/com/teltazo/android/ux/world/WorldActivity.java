/*
 * Hosts the world screen and, on creation, broadcasts the change-bar action that the tab bar
 * fragment listens for. It stores sizes derived from the screen width in TempData, then sends the
 * launch intent's "index" with isStart false, or isStart true when reading the extras throws.
 */
package com.teltazo.android.ux.world;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.teltazo.android.R;
import com.teltazo.android.app.TempData;

public class WorldActivity extends FragmentActivity {

    public DisplayMetrics dm;

    private String CHANGETABLEBAR = "com.teltazo.world.changetablebar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.world_main);
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Division happens before multiplication: a width of 1000 gives 333 * 2 = 666 for
        // rightWith and 333 for rightMargin.
        TempData.rightWith = dm.widthPixels / 3 * 2;
        TempData.rightMargin = dm.widthPixels / 3;
        try {
            // With no extras getExtras() returns null and the call throws, which leads to the
            // catch; extras without "index" give 0 with isStart false.
            int index = this.getIntent().getExtras().getInt("index");
            Intent localIntent = new Intent(CHANGETABLEBAR);
            localIntent.putExtra("index", index);
            localIntent.putExtra("isStart", false);
            // sendBroadcast returns at once, and only receivers registered at delivery time get
            // the intent.
            sendBroadcast(localIntent);
        } catch (Exception e) {
            // no extras were passed: show the start page
            Intent localIntent = new Intent(CHANGETABLEBAR);
            localIntent.putExtra("index", 0);
            localIntent.putExtra("isStart", true);
            sendBroadcast(localIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
