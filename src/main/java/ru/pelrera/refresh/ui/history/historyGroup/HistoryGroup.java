/*
 * Shows the history screen: a looping strip of stories, a looping strip of discount banners, and
 * two paged lists of past orders, one from RestUpsu payments and one from RestYandexEat orders.
 * onCreateView creates the adapters, starts the first page of each enabled order source, registers
 * database observers and asks the network for fresh stories and banners. Stories and banners flow
 * from network to database, then through a LiveData observer into their adapter, while order pages
 * go straight from the Retrofit callback into the adapters. Each order source keeps its own
 * offset, loading flag and last-page flag, and the shared loads counter lets cleanLoad discard
 * answers to requests made before it.
 */
package ru.pelrera.refresh.ui.history.historyGroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Banner;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.model.upsu.Story;
import ru.pelrera.refresh.model.yandexEat.HistoryDetal;
import ru.pelrera.refresh.model.yandexEat.HistoryResult;
import ru.pelrera.refresh.model.yandexEat.HistoryYandexEatOrderResponse;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.network.RestYandexEat;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;
import ru.pelrera.refresh.ui.services.service.OrderItemDetails;
import ru.pelrera.refresh.ui.web.WebActivity;
import ru.pelrera.refresh.utils.SPrefUtil;
import ru.pelrera.refresh.utils.Utils;

/**
 * Serves as the card click listener for both order adapters: the Purchase overload opens order
 * details and the HistoryDetal overload does nothing.
 */
public class HistoryGroup extends BaseFragment implements OrderCartAdapter.OrderCardClickListener, OrderYandexEatCartAdapter.OrderCardClickListener {

    @BindView(R.id.stories)
    RecyclerView stories;
    private StoriesAdapter storiesAdapter;

    @BindView(R.id.discounts)
    RecyclerView discounts;
    private DiscountsAdapter discountsAdapter;

    @BindView(R.id.orders)
    RecyclerView orders;
    private OrdersAdapter ordersAdapter;

    @BindView(R.id.loadMore)
    TextView loadMore;
    @BindView(R.id.ordersYandexEat)
    RecyclerView ordersYandexEat;
    private OrdersYandexEatAdapter ordersYandexEatAdapter;

    @BindView(R.id.loadMoreYandexEat)
    TextView loadMoreYandexEat;
    @BindView(R.id.btnOrdersAscan)
    Button btnOrdersAscan;
    @BindView(R.id.btnOrdersYandexEat)
    Button btnOrdersYandexEat;
    @BindView(R.id.switchBtnsLayout)
    LinearLayout switchBtnsLayout;
    @BindView(R.id.layoutOrdersAscan)
    LinearLayout layoutOrdersAscan;
    @BindView(R.id.layoutOrdersYandexEat)
    LinearLayout layoutOrdersYandexEat;

    /**
     * True while a payments page request is in flight; loadMore ignores clicks until the callback
     * clears it.
     */
    private boolean isLoading;
    private boolean isLastPage;
    /**
     * Offset for the next payments request: the number of raw results received so far, including
     * the ones the filter later dropped.
     */
    private int count;

    private boolean isLoadingYandexEat;
    private boolean isLastPageYandexEat;
    /**
     * Offset for the RestYandexEat list, also counted before the status filter.
     */
    private int countYandexEat;
    /**
     * Raised by cleanLoad, so an answer to a request sent before it is dropped.
     */
    private int loads;

    /**
     * Chooses which order layout updateOrdersUi shows; it starts on the Ascan list.
     */
    boolean showOrdersAscan = true;

    public static HistoryGroup getInstance() {
        return new HistoryGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_group, container, false);
        bindView(view);

        storiesAdapter = new StoriesAdapter();
        stories.setAdapter(storiesAdapter);

        discountsAdapter = new DiscountsAdapter();
        discounts.setAdapter(discountsAdapter);

        // This fragment is passed in as the adapter's card click listener.
        ordersAdapter = new OrdersAdapter(getContext(), this);
        orders.setAdapter(ordersAdapter);
        // A new view's lists start again at the first order.
        count = countYandexEat = 0;
        // Runs after ordersAdapter exists, because the response callback appends to it.
        loadPage();


        // Created even when the feature is off so that cleanLoad can still clear it; it is
        // attached and loaded only when SPrefUtil reports the feature enabled.
        ordersYandexEatAdapter = new OrdersYandexEatAdapter(getContext(), this);
        if (SPrefUtil.getYandexEatEnabled(getContext())) {
            switchBtnsLayout.setVisibility(View.VISIBLE);
            ordersYandexEat.setAdapter(ordersYandexEatAdapter);
            loadYandexEatOrders();
        }

        // Needs storiesAdapter and discountsAdapter to exist already; it uses the view lifecycle,
        // so the observers stop with this view.
        observe();

        // These calls only refresh the database; the observers registered in observe carry the new
        // rows to the screen.
        loadStories();
        loadBanners();
        return view;
    }


    private void loadYandexEatOrders() {
        loadYandexEatOrders(10);
    }

    /**
     * Fetches up to limit orders from offset countYandexEat for the stored user's phone number,
     * appends only those with status "completed", and hides the load-more text once a short or
     * empty page arrives.
     */
    private void loadYandexEatOrders(int limit) {
        User user = App.getDataBase().userDao().getUser();
        String phone = user.getPhoneNumber();
        isLoadingYandexEat = true;
        loadMoreYandexEat.setText(R.string.loading);
        // Snapshot of the generation counter; if cleanLoad runs before the answer arrives, load !=
        // loads and the callback does nothing.
        final int load = loads;
        RestYandexEat.getInstance().getApi().getYandexEatOrders(phone, countYandexEat, limit).enqueue(new Callback<HistoryYandexEatOrderResponse>() {
            @Override
            public void onResponse(Call<HistoryYandexEatOrderResponse> call, Response<HistoryYandexEatOrderResponse> response) {
                if (load != loads) return;
                boolean needLoadMoreYandexEat = false;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A null next link marks the last page.
                        if (response.body().getNext() == null) {
                            isLastPageYandexEat = true;
                        }

                        HistoryYandexEatOrderResponse body = response.body();
                        List<HistoryResult> list = body.getResults();
                        if (list != null) {
                            // The offset advances by the whole page, before filtering. Example:
                            // offset 0, limit 10, 10 results of which 3 are completed: 3 rows are
                            // added and the next request uses offset 10.
                            countYandexEat += list.size();
                            if (list.size() > 0) {
                                List<HistoryResult> newListOfHistoryResult = new ArrayList<>();
                                for (HistoryResult hr : list) {
                                    if(Objects.equals(hr.getStatus(), "completed")) newListOfHistoryResult.add(hr);
                                }
                                ordersYandexEatAdapter.addData(newListOfHistoryResult);
                                // nothing completed on this page, fetch the next one
                                needLoadMoreYandexEat = newListOfHistoryResult.size() == 0;

                                Log.d("ya_eat", "Orders");
                                for (HistoryResult hr : newListOfHistoryResult) {
                                    if(hr.getDetals().size()>0)
                                        Log.d("ya_eat", hr.getId() + " -> " + hr.getDetals().get(0).getCreatedAt());
                                }

                                // A page shorter than limit is taken as the end of the list.
                                if (list.size() < limit) {
                                    loadMoreYandexEat.setVisibility(View.GONE);
                                }
                            } else {
                                loadMoreYandexEat.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                isLoadingYandexEat = false;
                // The automatic follow-up starts after isLoadingYandexEat is cleared, and the text
                // keeps saying loading while it runs.
                if (needLoadMoreYandexEat) loadYandexEatOrders();
                else try {
                    loadMoreYandexEat.setText(R.string.load_more);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<HistoryYandexEatOrderResponse> call, Throwable t) {
                // A failure leaves countYandexEat unchanged, so the next click asks for the same
                // page again.
                if (load != loads) return;
                Log.d("ya_eat", t.toString());
                isLoadingYandexEat = false;
                loadMoreYandexEat.setText(R.string.load_more);
            }
        });
    }

    @OnClick(R.id.btnOrdersAscan)
    public void showOrdersAscan(){
        showOrdersAscan = true;
        updateOrdersUi();
    }

    @OnClick(R.id.btnOrdersYandexEat)
    public void showOrdersYandexEat(){
        showOrdersAscan = false;
        updateOrdersUi();
    }

    /**
     * Swaps the two button backgrounds and shows exactly one of the two order layouts.
     */
    private void updateOrdersUi() {
        if (showOrdersAscan) {
            btnOrdersAscan.setBackgroundResource(R.drawable.btn_primary);
            btnOrdersYandexEat.setBackgroundResource(R.drawable.btn_disable_primary);

            layoutOrdersAscan.setVisibility(View.VISIBLE);
            layoutOrdersYandexEat.setVisibility(View.GONE);

        } else {
            btnOrdersYandexEat.setBackgroundResource(R.drawable.btn_primary);
            btnOrdersAscan.setBackgroundResource(R.drawable.btn_disable_primary);

            layoutOrdersYandexEat.setVisibility(View.VISIBLE);
            layoutOrdersAscan.setVisibility(View.GONE);
        }
    }

    public void observe(){
        LiveData<List<Banner>> bannersLiveData = App.getDataBase().bannerDao().getAllAsync();
        // Each emission replaces the whole list; clear does not notify, and the
        // notifyDataSetChanged inside addData covers both steps.
        bannersLiveData.observe(getViewLifecycleOwner(), new Observer<List<Banner>>() {
            @Override
            public void onChanged(List<Banner> banners) {
                discountsAdapter.clear();
                discountsAdapter.addData(banners);
                // start in the middle of the looped list so it can scroll both ways
                if(banners.size() >= DiscountsAdapter.INFINITY_LIMIT) {
                    // Example with 3 banners: the adapter reports INFINITY rows, and the scroll
                    // target 500000 - 3 = 499997 maps to banner 499997 % 3 = 2, leaving room to
                    // scroll both ways.
                    discounts.scrollToPosition(DiscountsAdapter.INFINITY/2 - banners.size());
                }
            }
        });

        LiveData<List<Story>> storyLiveData = App.getDataBase().storyDao().getAllAsync();
        storyLiveData.observe(getViewLifecycleOwner(), new Observer<List<Story>>() {
            @Override
            public void onChanged(List<Story> stories) {
                storiesAdapter.clear();
                storiesAdapter.addData(stories);
                if(stories.size() >= StoriesAdapter.INFINITY_LIMIT){
                    // Example with 5 stories: 500000 - 5 = 499995, and 499995 % 5 = 0, so the
                    // strip opens on the first story.
                    HistoryGroup.this.stories.scrollToPosition(StoriesAdapter.INFINITY/2 - stories.size());
                }
            }
        });
    }

    private void loadStories(){
        // Expects a JSON object whose keys are numeric strings, used as updatedAt, and whose
        // values are objects with preview and url fields.
        RestUpsu.getInstance().getApi().getStories().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if(response.isSuccessful()) {
                    Map<String, Object> object = (Map<String, Object>) response.body();
                    List<Story> stories = new ArrayList<>();
                    try {
                        if(object != null)
                            for(String key : object.keySet()){
                                Map<String, Object> dataMap = (Map<String, Object>) object.get(key);
                                String preview = dataMap.get("preview").toString();
                                String url = dataMap.get("url").toString();
                                // A non-numeric key throws NumberFormatException here, which the
                                // catch below absorbs.
                                long updatedAt = Long.parseLong(key);
                                stories.add(new Story(updatedAt, preview, url));
                            }
                        // Old rows are deleted only after the whole response has parsed, so any
                        // exception in the loop (missing field, bad key, wrong type) leaves the
                        // stored stories as they were.
                        App.getDataBase().storyDao().deleteAll();
                        App.getDataBase().storyDao().insert(stories);
                    }catch (Exception e){}
                }
            }
            // On a network failure the database, and so the shown stories, stay unchanged.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    private void loadBanners(){
        // Parses the same way as loadStories but reads content and name fields; parse errors are
        // printed and the stored banners are kept.
        RestUpsu.getInstance().getApi().getBanners().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if(response.isSuccessful()) {
                    Map<String, Object> object = (Map<String, Object>) response.body();
                    List<Banner> banners = new ArrayList<>();
                    try {
                        if(object != null)
                            for(String key : object.keySet()){
                                Map<String, Object> dataMap = (Map<String, Object>) object.get(key);
                                String content = dataMap.get("content").toString();
                                String name = dataMap.get("name").toString();
                                long updatedAt = Long.parseLong(key);
                                banners.add(new Banner(updatedAt, content, name));
                        }
                        App.getDataBase().bannerDao().deleteAll();
                        App.getDataBase().bannerDao().insert(banners);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    private void updateCartDb() {
    }


    void openCart() {
        startActivity(new Intent(getContext(), BasketActivity.class));
    }


    /**
     * Ignores clicks while a request is in flight, so two requests are not sent for the same
     * offset.
     */
    @OnClick(R.id.loadMore)
    void loadMore() {
        if (!isLoading) loadPage();
    }

    @OnClick(R.id.loadMoreYandexEat)
    void loadMoreYandexEat() {
        if (!isLoadingYandexEat) loadYandexEatOrders();
    }

    private void loadPage() {
        loadPage(10);
    }


    /**
     * Requests up to limit payments from offset count, appends what Utils.filterHistory keeps, and
     * fetches again by itself when a page filters down to nothing.
     */
    private void loadPage(int limit) {
        isLoading = true;
        loadMore.setText(R.string.loading);
        final int load = loads;
        RestUpsu.getInstance().getApi().getPayments(limit, count).enqueue(new Callback<BaseResponsePagin<HistoryParent>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<HistoryParent>> call, Response<BaseResponsePagin<HistoryParent>> response) {
                if (load != loads) return;
                boolean needLoadMore = false;
                if (response.isSuccessful()) {
                    // If the fragment is no longer added, the page is dropped and count does not
                    // advance, but isLoading is still reset below.
                    if (isAdded()) {
                        if (response.body().getNext() == null) isLastPage = true;

                        List<HistoryParent> list = response.body().getResults();
                        if (list != null) {
                            if (list.size() > 0) {


                                // Counts the raw page size, not the filtered size. Example: limit
                                // 10, 10 results, 4 kept: 4 rows are shown and count becomes 10.
                                count += list.size();

                                List<HistoryParent> newListOfHistoryObject = Utils.filterHistory(response.body().getResults());

                                // everything on this page was filtered out, fetch the next one
                                needLoadMore = newListOfHistoryObject.size() == 0;
                                ordersAdapter.addData(newListOfHistoryObject);
                                // Fewer results than limit marks the end and hides the load-more
                                // text.
                                if (list.size() < limit) {
                                    loadMore.setVisibility(View.GONE);
                                }
                            } else {
                                loadMore.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                isLoading = false;
                // The repeated calls continue until a page keeps at least one entry, comes back
                // empty, or fails.
                if (needLoadMore) loadPage();
                else try {
                    loadMore.setText(R.string.load_more);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<HistoryParent>> call, Throwable t) {
                // A failed page leaves count as it was, so the next click repeats it.
                if (load != loads) return;
                isLoading = false;
                loadMore.setText(R.string.load_more);
            }
        });
    }

    /**
     * Empties both order lists and requests the first page of each source again; pages still on
     * their way are dropped.
     */
    public void cleanLoad() {
        // Comes first so that every request issued before this call is recognised as stale.
        loads++;
        ordersAdapter.clear();
        ordersYandexEatAdapter.clear();
        count = countYandexEat = 0;
        isLastPage = isLastPageYandexEat = false;
        // The previous load may have hidden the load-more texts, so they are shown again.
        loadMore.setVisibility(View.VISIBLE);
        loadMoreYandexEat.setVisibility(View.VISIBLE);
        loadPage();
        // Both sources reload here, whatever the SPrefUtil flag says.
        loadYandexEatOrders();
    }

    /**
     * Casts the host to MainActivity and opens the order details fragment under the tag
     * "CART_ITEM_INFO".
     */
    @Override
    public void onOrderCardClick(Purchase purchase) {
        ((MainActivity) getActivity()).addFragment(OrderItemDetails.getInstance(purchase), "CART_ITEM_INFO");
    }

    @Override
    public void onOrderCardClick(HistoryDetal historyDetal) {
    }

    /**
     * Hands off to the MainActivity presenter, with the same cast of the host activity.
     */
    @OnClick(R.id.btnSubscriptions)
    void showSubscriptions() {
        ((MainActivity) getActivity()).getPresenter().showSubscriptions();
    }


    /**
     * With at least INFINITY_LIMIT stories it reports INFINITY rows and maps each row to position
     * % size, so the list repeats; with fewer stories it shows each one once.
     */
    class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoriesViewHolder> {

        static final int INFINITY = 1000000;
        static final int INFINITY_LIMIT = 4;

        private List<Story> items = new ArrayList<>();

        public void addData(List<Story> newItems) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void clear(){
            // Does not notify; callers follow it with addData, which does.
            items.clear();
        }

        @NonNull
        @Override
        public StoriesAdapter.StoriesViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
            return new StoriesViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.stories_item, parent, false));
        }

        @Override
        public void onBindViewHolder( @NonNull StoriesAdapter.StoriesViewHolder holder, int position) {
            holder.bind(items.get(getPosition(position)));
        }

        private int getPosition(int position) {
            // Only reached when items is non-empty, since getItemCount returns 0 for an empty
            // list.
            return position % items.size();
        }

        @Override
        public int getItemCount() {
            // Example: 3 stories give 3 rows, while 4 stories give INFINITY rows.
            return items.size() >= INFINITY_LIMIT ? INFINITY : items.size();
        }

        class StoriesViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView preview;

            public void bind(Story story) {
                // Loads the preview image with Glide; a click opens the story's url in
                // WebActivity.
                GlideApp.with(getContext()).load(story.getPreview()).into(preview);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.getIntent(getActivity(), story.getUrl()));
                    }
                });
            }

            public StoriesViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                preview = view.findViewById(R.id.preview);
            }
        }
    }

    /**
     * Uses the same looping scheme as StoriesAdapter but switches to looping at 3 banners.
     */
    class DiscountsAdapter extends RecyclerView.Adapter<DiscountsAdapter.DiscountsViewHolder> {

        static final int INFINITY = 1000000;
        static final int INFINITY_LIMIT = 3;

        private List<Banner> items = new ArrayList<>();

        public void addData(List<Banner> newItems) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void clear(){
            items.clear();
        }

        @NonNull
        @Override
        public DiscountsAdapter.DiscountsViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
            return new DiscountsViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_discounts, parent, false));
        }

        @Override
        public void onBindViewHolder( @NonNull DiscountsAdapter.DiscountsViewHolder holder, int position) {
            holder.bind(items.get(getPosition(position)));
        }

        @Override
        public int getItemCount() {
            // INFINITY_LIMIT is also what observe uses to pick the start position.
            return items.size() >= INFINITY_LIMIT ? INFINITY : items.size();
        }

        private int getPosition(int position) {
            return position % items.size();
        }

        class DiscountsViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView content;

            public DiscountsViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                content = view.findViewById(R.id.content);
            }

            public void bind(Banner banner){
                title.setText(banner.getName());
                content.setText(banner.getContent());
            }
        }
    }


}
