/*
 * Swipe callback for a RecyclerView whose rows are UserSummeryAdapter holders, each with a
 * foreground layer over call and SMS views. While a row is swiped, only the foreground is moved by
 * the default UI helper. This uncovers the call view when the callback was built for LEFT swipes,
 * and the SMS view otherwise. A finished swipe resets the foreground and reports the holder,
 * direction and position to the listener, while clearView hides both views and calls onClear.
 * Every holder passed in must be of that adapter's type, or the casts throw.
 */
package com.zendatro.android.skill.CustomView;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.zendatro.android.skill.Adapters.UserSummeryAdapter;

public class RecyclerItemTouch extends ItemTouchHelper.SimpleCallback{


    private RecyclerItemTouchHelperListener listener;
    /**
     * Holds the swipe flags given to the constructor, not the direction of a particular gesture.
     * Only exactly LEFT shows vCall, so LEFT | RIGHT shows vSms.
     */
    int swipeDirs;

    public RecyclerItemTouch(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.swipeDirs = swipeDirs;
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every move; nothing here reorders the adapter's data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final View vForeground = ((UserSummeryAdapter.ViewHolder) viewHolder).vForeground;
        // The foreground is reset before the listener runs, so a row that is kept in place shows
        // no leftover offset.
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(vForeground);
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper calls this with null when a selection ends, so the views are only set up
        // for a newly grabbed row.
        if (viewHolder != null) {
            final View vForeground = ((UserSummeryAdapter.ViewHolder) viewHolder).vForeground;
            final View vCall = ((UserSummeryAdapter.ViewHolder) viewHolder).vCall;
            final View vSms = ((UserSummeryAdapter.ViewHolder) viewHolder).vSms;
            if (swipeDirs == ItemTouchHelper.LEFT) {
                vCall.setVisibility(View.VISIBLE);
                vSms.setVisibility(View.GONE);
            }
            else {
                vCall.setVisibility(View.GONE);
                vSms.setVisibility(View.VISIBLE);
            }

            // Only the foreground is lifted, so the call and SMS views stay still underneath.
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(vForeground);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View vForeground = ((UserSummeryAdapter.ViewHolder) viewHolder).vForeground;
        // the foreground only follows the finger up to 400px in either direction
        if (dX > -400.0F && dX < 400.0F) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, vForeground, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View vForeground = ((UserSummeryAdapter.ViewHolder) viewHolder).vForeground;
        final View vCall = ((UserSummeryAdapter.ViewHolder) viewHolder).vCall;
        final View vSms = ((UserSummeryAdapter.ViewHolder) viewHolder).vSms;
        // Both background views are hidden before the foreground is reset, so an idle row shows
        // neither action.
        vCall.setVisibility(View.GONE); vSms.setVisibility(View.GONE);
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(vForeground);
        listener.onClear();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View vForeground = ((UserSummeryAdapter.ViewHolder) viewHolder).vForeground;
        final View vCall = ((UserSummeryAdapter.ViewHolder) viewHolder).vCall;
        final View vSms = ((UserSummeryAdapter.ViewHolder) viewHolder).vSms;

        if (swipeDirs == ItemTouchHelper.LEFT) {
            vCall.setVisibility(View.VISIBLE);
            vSms.setVisibility(View.GONE);
        } else {
            vCall.setVisibility(View.GONE);
            vSms.setVisibility(View.VISIBLE);
        }

        // Beyond 400px in either direction the helper is not called, so the foreground keeps its
        // last translation. For example, a drag from dX 390 to 450 leaves it at 390.
        if (dX > -400.0F && dX < 400.0F) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, vForeground, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {

        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    public interface RecyclerItemTouchHelperListener {
        /**
         * Receives the holder's adapter position as read at the moment of the swipe.
         */
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
        /**
         * Called from clearView after a row's swipe or drag interaction ends.
         */
        void onClear();
    }
}
