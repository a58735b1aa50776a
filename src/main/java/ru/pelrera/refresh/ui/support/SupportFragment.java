/*
 * Shows support contact channels read from a JSON object cached through SPrefUtil. On creation it
 * draws from the cached copy, then requests fresh data through RestUpsu; a successful response is
 * re-cached and drawn again. initViews parses the cache into a map from channel key to a nested
 * map, shows or hides the six fixed buttons by key presence and fills supportItems with one tile
 * per key through SupportAdapter. Tapping a tile or a button opens that channel's "url" value with
 * an ACTION_VIEW intent, and runLink re-reads the cache on every tap.
 */
package ru.pelrera.refresh.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.utils.SPrefUtil;

public class SupportFragment extends BaseFragment {

    @BindView(R.id.whatsapp)
    View whatsapp;
    @BindView(R.id.messenger)
    View messenger;
    @BindView(R.id.call)
    View call;
    @BindView(R.id.instagram)
    View instagram;
    @BindView(R.id.telegram)
    View telegram;
    @BindView(R.id.email)
    View email;
    @BindView(R.id.supportItems)
    RecyclerView supportItems;

    public static SupportFragment getInstance() {
        return new SupportFragment();
    }

    public static SupportFragment getInstance(String url) {
        Bundle b = new Bundle();
        b.putString("url", url);
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        bindView(view);
        // The back control of this layout is kept in place but made invisible in this screen.
        view.findViewById(R.id.back).setVisibility(View.INVISIBLE);

        // Drawing from the cache first shows the last stored channels while the request is still
        // running.
        initViews();
        loadSupportObject();
        return view;
    }

    private void loadSupportObject() {
        RestUpsu.getInstance().getApi().getSupports().enqueue(new Callback<Object>() {
            @Override public void onResponse(Call<Object> call, Response<Object> response) {
                // The response can arrive after the fragment is detached, when getContext() and
                // the views can no longer be used.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // A successful response with no body clears the cached object instead of
                    // keeping the previous one.
                    if (response.body() != null) {
                        SPrefUtil.setSupportObject(getContext(), new Gson().toJson(response.body()));
                    } else {
                        SPrefUtil.setSupportObject(getContext(), "");
                    }
                    initViews();
                }
            }

            // Failures are ignored; whatever was drawn from the cache stays on screen.
            @Override public void onFailure(Call<Object> call, Throwable t) { }
        });
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        // Parsing into the raw Map class gives nested maps for JSON objects, so each value is the
        // channel's own object holding at least a "url" key.
        Map<String, Map> supportObjects = new Gson().fromJson(SPrefUtil.getSupportObject(getContext()), Map.class);
        // Null when there is no cached object to parse; views are then left as inflated.
        if (supportObjects == null) return;

        Map<String, String> emailMap = supportObjects.get("email");
        Map<String, String> instagramMap = supportObjects.get("instagram");
        Map<String, String> messengerMap = supportObjects.get("messenger");
        Map<String, String> phoneMap = supportObjects.get("phone");
        Map<String, String> telegramMap = supportObjects.get("telegram");
        Map<String, String> whatsappMap = supportObjects.get("whatsapp");

        List<Map.Entry<String, Map>> items = new ArrayList<>();
        // One entry per top-level key, in the map's iteration order, so a key with no known title
        // or icon still gets a tile.
        for (String key : supportObjects.keySet()){ items.add(new AbstractMap.SimpleEntry(key, supportObjects.get(key))); }

        // Each fixed button is visible only when its channel key is present in the cached object.
        email.setVisibility(emailMap != null ? View.VISIBLE : View.GONE);
        instagram.setVisibility(instagramMap != null ? View.VISIBLE : View.GONE);
        messenger.setVisibility(messengerMap != null ? View.VISIBLE : View.GONE);
        call.setVisibility(phoneMap != null ? View.VISIBLE : View.GONE);
        telegram.setVisibility(telegramMap != null ? View.VISIBLE : View.GONE);
        whatsapp.setVisibility(whatsappMap != null ? View.VISIBLE : View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, used by the adapter to size tiles.
        int width = displayMetrics.widthPixels;
        SupportAdapter adapter = new SupportAdapter(width);
        // A new adapter per call means the second initViews after the network response replaces
        // the tiles rather than adding to them.
        adapter.addData(items);
        supportItems.setAdapter(adapter);

        // Tiles flow in rows that wrap and are centred both along and across each row.
        FlexboxLayoutManager lm = new FlexboxLayoutManager(getContext());
        lm.setFlexDirection(FlexDirection.ROW);
        lm.setJustifyContent(JustifyContent.CENTER);
        lm.setAlignItems(AlignItems.CENTER);
        lm.setFlexWrap(FlexWrap.WRAP);

        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        slm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        final int spanCount = 5;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Out of 6 spans, the first three items take 2 each (three per row); later items
                // take 3 because spanCount 5 is odd (two per row).
                if (position < 3) {
                    return 2;
                }
                return spanCount % 2 == 0 ? 2 : 3;
            }
        });

        // Only the flexbox manager is applied to the list.
        supportItems.setLayoutManager(lm);
    }

    /**
     * Inner class so it can use the fragment's getContext() and startActivity; holds the channel
     * entries and the screen width.
     */
    class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.SupportViewHolder> {

        private int width;

        public SupportAdapter(int width) {
            this.width = width;
        }

        private List<Map.Entry<String, Map>> items = new ArrayList<>();
        public void addData(List<Map.Entry<String, Map>> item) {
            // Appends to the existing entries and redraws the whole list.
            items.addAll(item);
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
        }

        @NonNull
        @Override
        public SupportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SupportViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_support, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SupportViewHolder holder, int position) {
            // getPosition returns the adapter position unchanged, so entries are bound in list
            // order.
            holder.bind(items.get(getPosition(position)));
        }

        private int getPosition(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Half the item count rounded up, with a minimum of 2: 1 or 2 items give 2, 4 give 2, 5
         * give 3, 6 give 3.
         */
        private int getSpanCount() {
            if (getItemCount() <= 2) {
                return 2;
            } else if (getItemCount() % 2 == 0) {
                return getItemCount() / 2;
            } else {
                return getItemCount() / 2 + 1;
            }
        }

        class SupportViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView imageView;

            public SupportViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                imageView = itemView.findViewById(R.id.imageView);
            }

            public void bind(Map.Entry<String, Map> item) {
                title.setText(getTitle(item.getKey()));
                imageView.setImageResource(getImage(item.getKey()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The link is read only on tap, from the nested object of this entry.
                        String link = item.getValue().get("url").toString();
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // startActivity throws when no app can handle the URI; the error is logged
                        // and the tap does nothing.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Sets the tile's minimum width from the screen width: with 1080 px and 6 items,
                // getSpanCount gives 3 and the minimum is 1080 / 3 - 10 = 350 px.
                itemView.setMinimumWidth(width/getSpanCount() - 10);
            }

            @StringRes
            private int getTitle(String key) {
                // Unknown keys fall back to the email title; getImage below falls back to the
                // email icon the same way.
                switch (key) {
                    case "email":
                        return R.string.support_email;
                    case "instagram":
                        return R.string.support_instagram;
                    case "messenger":
                        return R.string.support_messenger;
                    case "phone":
                        return R.string.support_call;
                    case "telegram":
                        return R.string.support_telegram;
                    case "whatsapp":
                        return R.string.support_whatsapp;
                    default:
                        return R.string.support_email;
                }
            }

            @DrawableRes
            private int getImage(String key) {
                switch (key) {
                    case "email":
                        return R.drawable.ic_support_email;
                    case "instagram":
                        return R.drawable.ic_support_instagram;
                    case "messenger":
                        return R.drawable.ic_support_messenger;
                    case "phone":
                        return R.drawable.ic_support_phone;
                    case "telegram":
                        return R.drawable.ic_support_telegram;
                    case "whatsapp":
                        return R.drawable.ic_support_whatsapp;
                    default:
                        return R.drawable.ic_support_email;
                }
            }
        }
    }

    @OnClick(R.id.instagram)
    void onInstagramClick() { runLink("instagram"); }

    @OnClick(R.id.messenger)
    void onMessengerClick() { runLink("messenger"); }

    @OnClick(R.id.call)
    void onCallClick() { runLink("phone"); }

    @OnClick(R.id.telegram)
    void onTelegramClick() { runLink("telegram"); }

    @OnClick(R.id.email)
    void onEmailClick() { runLink("email"); }

    @OnClick(R.id.whatsapp)
    void onWhatsappClick() { runLink("whatsapp"); }

    @SuppressWarnings("unchecked")
    private void runLink(String key) {
        // Reads the cached object again at tap time, so a tap after the network refresh uses the
        // newest links.
        Map<String, Map> supportObjects = new Gson().fromJson(SPrefUtil.getSupportObject(getContext()), Map.class);
        if (supportObjects == null) return;

        // Assumes the key exists; initViews hides the button of any channel missing from the
        // cache.
        String link = supportObjects.get(key).get("url").toString();
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
