/*
 * Asks the server to open a door for one id and shows the result on an animated card. The factory
 * stores the id in the arguments, and onCreateView reads it back, binds the views, attaches the
 * entrance animation and sends the request at once. The Retrofit callback picks one of three
 * result methods. Each of them sets the image, texts and button label, hides the progress bar and
 * shows the card. The close button calls back into the host through MainView, so the host must
 * implement it.
 */
package ru.pelrera.refresh.ui.purchase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.JsonElement;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.main.MainView;

public class OpenDoor extends BaseFragment {

    @BindView(R.id.img)
    CircleImageView productImg;
    @BindView(R.id.close)
    Button close;
    @BindView(R.id.productName)
    TextView productName;
    @BindView(R.id.productCost)
    TextView productCost;
    @BindView(R.id.card)
    MaterialCardView card;
    @BindView(R.id.progress)
    ContentLoadingProgressBar progress;

    private MainView mvp;

    /**
     * The id goes into the arguments Bundle under "id", which onCreateView reads back, so the
     * fragment must be built through this factory.
     */
    public static OpenDoor getInstance(String id) {

        Bundle bundle = new Bundle();
        bundle.putString("id", id);

        OpenDoor frag = new OpenDoor();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mvp is only set when the host implements MainView, and close() dereferences it without a
        // check.
        if (context instanceof MainView) {
            mvp = (MainView) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_door, container, false);
        bindView(view);

        // setAnimation only queues the set, so it plays when the card is next drawn rather than
        // starting here.
        card.setAnimation(getAddAnimation());
        String id = getArguments().getString("id");
        // The request is sent each time the view is created, so rebuilding the view sends another
        // open request.
        openDoor(id);

        return view;
    }


    @OnClick(R.id.close)
    void close() {
        mvp.onBack();
    }

    private void openDoor(String id) {
        Rest.getInstance().getApiIntLabPacs().openDoor(id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An answer that comes after the user left the screen has nothing to show on.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // Only HTTP 201 counts as opened. Any other 2xx, such as 200, is treated as a
                    // refusal whose body is read for a reason.
                    if (response.code()==HttpURLConnection.HTTP_CREATED){
                        Log.d("DOOR",id+" OPEN");
                        doorOpenSuccess();
                    }else {
                        // This branch expects the body to be a JSON object with a string
                        // "denial_reason", which is shown under the error title.
                        doorOpenFailed(response.body().getAsJsonObject().get("denial_reason").getAsString());
                    }
                }else {
                    // Non-2xx codes show the generic error without a reason.
                    doorOpenFailed();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Transport or parsing failures get the same generic error, also only while the
                // fragment is attached.
                if (!isAdded()) return;
                doorOpenFailed();
            }
        });
    }

    private void doorOpenSuccess() {
        GlideApp.with(this).load(R.drawable.payment_success).into(productImg);

        // The user is read from the local database inside the callback, which Retrofit runs on the
        // main thread on Android.
        User user = App.getDataBase().userDao().getUser();

        // With a non-empty full name the text is the name, a comma, a line break and the greeting;
        // an empty name gives the greeting alone.
        if (user.getFullName().length() > 0) {
            productName.setText(String.format("%s,\nДобро пожаловать!", user.getFullName()));
        } else {
            productName.setText("Добро пожаловать");
        }

        // The cost line is shown only on success and removed (GONE) on both failure paths; its
        // text is not set here.
        productCost.setVisibility(View.VISIBLE);
        close.setText("Понятно");
        progress.hide();
        card.setVisibility(View.VISIBLE);
    }

    private void doorOpenFailed() {
        GlideApp.with(this).load(R.drawable.payment_not_success).into(productImg);
        productCost.setVisibility(View.GONE);
        productName.setText("Ошибка при открытии двери");
        close.setText("Назад");
        progress.hide();
        card.setVisibility(View.VISIBLE);
    }


    /**
     * Same as the overload without arguments, except the server's reason is added on a new line
     * after the title.
     */
    private void doorOpenFailed(String reason) {
        GlideApp.with(this).load(R.drawable.payment_not_success).into(productImg);
        productCost.setVisibility(View.GONE);
        productName.setText("Ошибка при открытии двери\n" + reason);
        close.setText("Назад");
        progress.hide();
        card.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the card's entrance: a fade from 0 to 1 over 700 ms and a slide up from 300 pixels
     * below its place over 500 ms. Both start together, so the slide finishes while the fade still
     * runs.
     */
    private AnimationSet getAddAnimation() {
        Animation animation;

        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(0);
        animation.setDuration(700);


        Animation yTranslate = new TranslateAnimation(0, 0, 300, 0);
        yTranslate.setInterpolator(new AccelerateInterpolator());
        yTranslate.setDuration(500L);
        yTranslate.setStartOffset(0);


        AnimationSet aSet = new AnimationSet(true);
        aSet.addAnimation(animation);
        aSet.addAnimation(yTranslate);
        return aSet;
    }
}
