package com.ralbeno.mpc.hd.gui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.media.MediaItem;

/**
 * A media file's title, path, duration, resolution and size.
 */
public class MediaInfoFragment extends Fragment {

    public static MediaInfoFragment newInstance(Uri uri) {
        MediaInfoFragment fragment = new MediaInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_info, container, false);
        Uri uri = getArguments().getParcelable("uri");
        MediaItem item = new MediaItem(uri.getPath());
        ((TextView) view.findViewById(R.id.info_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.info_path)).setText(item.getPath());
        ((TextView) view.findViewById(R.id.info_duration)).setText(getString(R.string.info_duration,
                FormatUtils.formatDuration(item.getDuration())));
        ((TextView) view.findViewById(R.id.info_resolution)).setText(getString(R.string.info_resolution,
                item.getWidth() + "x" + item.getHeight()));
        ((TextView) view.findViewById(R.id.info_size)).setText(getString(R.string.info_size,
                Formatter.formatFileSize(getActivity(), item.getFile().length())));
        return view;
    }
}
