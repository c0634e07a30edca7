package com.ralbeno.mpc.hd.gui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbeno.mpc.hd.audio.AudioServiceController;

/**
 * The play queue as a ListView: a row dragged by its handle is dropped where the finger lifts, and
 * a row slid away is removed; both change the audio controller's queue.
 */
public class AudioPlaylistView extends ListView {

    private int dragPosition = INVALID_POSITION;

    public AudioPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startDrag(int position, String title, String artist) {
        dragPosition = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int target = pointToPosition((int) event.getX(), (int) event.getY());
            if (target != INVALID_POSITION && target != dragPosition) {
                // moveItem inserts before the index counted before the removal.
                AudioServiceController.getInstance().moveItem(dragPosition, target > dragPosition ? target + 1 : target);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
        }
        return true;
    }

    public void removeItem(int position) {
        AudioServiceController.getInstance().remove(position);
    }

    public boolean performItemLongPress(View view, int position, long id) {
        AdapterView.OnItemLongClickListener listener = getOnItemLongClickListener();
        if (listener != null && listener.onItemLongClick(this, view, position, id)) {
            return true;
        }
        return showContextMenuForChild(view);
    }
}
