/*
 * Shows the contacts screen by inflating its layout into the parent container; the fragment keeps
 * no state, and newInstance only calls the constructor.
 */
package com.welsania.mchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsania.mchat.R;

public class ContactsFragment extends Fragment {
    public static Fragment newInstance() {
        return new ContactsFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, parent, false);
    }
}
