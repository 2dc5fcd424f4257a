/*
 * Inflates the About screen and sets LinkMovementMethod on its text view, which makes links in
 * that text respond to taps instead of showing as plain text.
 */
package com.selrafen.bitcoinmap;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FRAGMENT", "Creating view About");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView aboutTextView = rootView.findViewById(R.id.aboutTextView);
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

}
