/*
 * A dialog titled with the hint string that offers two text buttons. Cancel only dismisses it.
 * Select dismisses it and starts the system document-tree picker with request code 818, so the
 * chosen tree arrives in the hosting activity's onActivityResult.
 */
package com.ralbeno.mpc.hd.util;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;

public class SdCardPermissionDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dial_sdcardpermission, container, false);
        TextView cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new CancelClickListener());

        TextView selectView = (TextView) view.findViewById(R.id.txt_select);
        selectView.setOnClickListener(new SelectClickListener());

        getDialog().setTitle(R.string.hint);
        return view;
    }

    class CancelClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    class SelectClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The request is started on the activity rather than the fragment, so the activity
            // must handle request code 818.
            getActivity().startActivityForResult(intent, 818);
        }
    }

}
