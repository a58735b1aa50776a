/*
 * Abstract ItemTouchHelper callback that allows a left swipe and no drag. While a row moves,
 * onChildDraw first paints a red rectangle over the strip the row has uncovered. The superclass
 * then draws the row over it. Subclasses supply onSwiped.
 */
package ru.pelrera.refresh.ui.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelrera.refresh.R;

/**
 * Swipe to the left to delete a row: the row uncovers a red background as it moves. What a swipe
 * deletes is left to onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final ColorDrawable background;

    public SwipeToDeleteCallback(Context context) {
        // No drag directions and only the LEFT swipe direction.
        super(0, ItemTouchHelper.LEFT);
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.colorRed));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Rows are never reordered by dragging.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // A left swipe gives a negative dX, so the red area runs from right + dX to right. For
        // example, right 1080 and dX -300 fill 780 to 1080. At dX 0 the area is empty.
        background.setBounds(item.getRight() + (int) dX, item.getTop(), item.getRight(), item.getBottom());
        background.draw(c);
        // The red area is drawn before this call, so the translated row covers it and only the
        // uncovered strip stays red.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
