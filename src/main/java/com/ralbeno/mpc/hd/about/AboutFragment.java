/*
 * Inflates the about layout and fills its version line from the package's versionName, formatted
 * through the about_version string.
 */
package com.ralbeno.mpc.hd.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;

/**
 * The app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        String version = "";
        // Any failure while reading the package info is ignored and the version stays empty, so
        // the view is still returned with its text set.
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        return view;
    }
}
