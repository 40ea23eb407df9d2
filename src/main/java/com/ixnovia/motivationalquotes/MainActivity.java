/*
 * Shows a Fragment_Newest as the activity's whole content view.
 */
package com.ixnovia.motivationalquotes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixnovia.motivationalquotes.fragment.Fragment_Newest;

/** The launcher activity: it shows the Newest screen. */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the earlier one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Fragment_Newest())
                    .commit();
        }
    }
}
