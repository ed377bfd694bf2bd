/*
 * Provides the home tab's screen as a fragment that only inflates the fragment_home layout, built
 * through a no-argument factory.
 */
package com.welsania.mchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsania.mchat.R;

public class HomeFragment extends Fragment {
    public static Fragment newInstance() {
        return new HomeFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Passes false so that the fragment manager, not the inflater, attaches the view to the
        // container.
        return inflater.inflate(R.layout.fragment_home, parent, false);
    }
}
