/*
 * Adapter that renders notifications as swipe-reveal rows and passes taps back to a
 * NotificationClickListener. It keeps its own list, which is replaced by clear followed by
 * addData. Each view holder remembers the notification it last bound, so its click handlers hand
 * that item to the listener. Read and unread items get different background and text colours.
 */
package ru.pelrera.refresh.ui.notifications;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.NotificationClickListener;
import ru.pelrera.refresh.model.upsu.Notification;
import ru.pelrera.refresh.utils.TimeUtil;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.VH> {

    /**
     * Positions in this list are the adapter positions used by onBindViewHolder and removeAt.
     */
    private List<Notification> items = new ArrayList<>();
    private NotificationClickListener listener;

    public NotificationsAdapter(NotificationClickListener listener) {
        this.listener = listener;
    }

    public void addData(List<Notification> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        // Does not notify the view; callers follow it with addData, whose full refresh redraws the
        // list.
        items.clear();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(parent, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeAt(int position) {
        // The position must lie inside the list, or List.remove throws IndexOutOfBoundsException.
        items.remove(position);
        notifyItemRemoved(position);
    }

    class VH extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after the super constructor has set itemView, so these lookups
         * find views in the inflated row.
         */
        SwipeRevealLayout swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
        TextView title = itemView.findViewById(R.id.title);
        TextView message = itemView.findViewById(R.id.message);
        TextView date = itemView.findViewById(R.id.date);
        View infoLayout = itemView.findViewById(R.id.infoLayout);
        /**
         * Set by bind and read by both click handlers, so a recycled holder acts on the item it
         * currently shows.
         */
        Notification notification;


        VH(@NonNull ViewGroup parent, NotificationClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false));
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(notification);
                }
            });

            itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the revealed delete action before handing the item to the listener.
                    swipeRevealLayout.close(false);
                    listener.delete(notification);
                }
            });

        }

        void bind(Notification notification) {
            this.notification = notification;
            title.setText(notification.getTitle());
            message.setText(notification.getMessage());
            date.setText(TimeUtil.getShortHistoryTime(notification.getDateValue()));
            // Both branches set all four colours, so a recycled holder never keeps the colours of
            // the item it showed before.
            if (notification.isRead()) {
                infoLayout.setBackgroundColor(infoLayout.getContext().getResources().getColor(R.color.colorBlack));
                title.setTextColor(infoLayout.getContext().getResources().getColor(R.color.colorWhite));
                message.setTextColor(Color.parseColor("#ff8F8F8F"));
                date.setTextColor(Color.parseColor("#ffC4C4C4"));
            } else {
                infoLayout.setBackgroundColor(Color.parseColor("#21FFF4"));
                title.setTextColor(infoLayout.getContext().getResources().getColor(R.color.colorBlack));
                message.setTextColor(Color.parseColor("#000000"));
                date.setTextColor(Color.parseColor("#C4C4C4"));
            }
        }

    }
}
