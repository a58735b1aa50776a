/*
 * Shows the details of one purchase inside MainActivity and hands all data loading to a
 * ServicePresenter. getInstance packs the Purchase into the arguments. onCreateView binds the
 * layout, creates and attaches the presenter, and passes those arguments to its init. The
 * ServiceMvp callbacks below write what the presenter supplies into the bound views. onResume asks
 * the presenter to refresh the status and sets up MainActivity's toolbar, and onStop undoes that
 * toolbar setup.
 */
package ru.pelrera.refresh.ui.services.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.ui.main.MainActivity;

public class OrderItemDetails extends BaseFragment<ServicePresenter> implements ServiceMvp {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.service_name)
    TextView serviceName;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.qr)
    ImageView qr;
    @BindView(R.id.root)
    View root;
    @BindView(R.id.date)
    TextView date;

    //состояние избранности
    private boolean isFavorite = false;

    /**
     * The Purchase is stored under the key "purchase". onCreateView passes this whole arguments
     * bundle to the presenter's init, so that key is what the presenter receives.
     */
    public static OrderItemDetails getInstance(Purchase purchase) {
        OrderItemDetails service = new OrderItemDetails();
        Bundle bundle = new Bundle();
        bundle.putParcelable("purchase", purchase);
        service.setArguments(bundle);
        return service;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_item_details, container, false);
        // Binding and attaching must come before init. Any setter the presenter calls during init
        // writes to these bound fields, which are null until bindView runs.
        bindView(view, new ServicePresenter());
        getPresenter().attachView(this);
        hidePayButton();
        getPresenter().init(getArguments());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null and isViewAttached guard is needed because onResume can also be invoked by hand
        // from setUserVisibleHint, and not only by the lifecycle.
        if (getPresenter() != null && getPresenter().isViewAttached()) {
            getPresenter().updateStatus();
        }
        ((MainActivity) getActivity()).showBackButton();
        ((MainActivity) getActivity()).hideSearch();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reruns the resume work when the fragment becomes visible while already resumed. A
        // visibility change alone does not trigger the lifecycle onResume, so without this the
        // status and toolbar would not refresh.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).hideBackButton();
        ((MainActivity) getActivity()).hideSearch();
        ((MainActivity) getActivity()).hideKeyboard();
    }

    void back() {
        getActivity().onBackPressed();
    }

    void addToCart() {
        getPresenter().addCart();
    }

    void minusCount() {
        getPresenter().updateCountMinus();
    }

    void plusCount() {
        getPresenter().updateCountPlus();
    }

    void pay() {
    }

    void favorite() {
        // Passes the current favorite flag, and the presenter decides what to do with it.
        getPresenter().favorite(isFavorite);
    }

    void openCart() {
    }

    @Override
    public void setServiceName(String name) {
        serviceName.setText(name);
    }

    @Override
    public void setImage(String url) {
        GlideApp.with(this).load(url).into(image);

    }

    @Override
    public void setCompany(String company) {

    }

    @Override
    public void setCompanyPhone(String companyPhone) {

    }

    @Override
    public void setPrice(String price, String priceOld) {
        // Appends the ruble sign, so "150" is displayed as "150₽". priceOld is not shown on this
        // screen.
        this.price.setText(price + "₽");
    }

    @Override
    public void setShortDescription(String description) {
        this.description.setText(description);
    }

    @Override
    public void setFullDescription(String description) {

    }

    @Override
    public void setRating(Float rating) {

    }

    @Override
    public void setPurchaseDate(String date) {
        this.date.setText(date);
    }

    @Override
    public void showPurchaseBlock() {

    }

    @Override
    public void hidePurchaseBlock() {

    }

    @Override
    public void showPayButton() {

    }

    @Override
    public void hidePayButton() {

    }

    @Override
    public void updateCartCount(int count) {

    }

    @Override
    public void setCountProductInCart(int count) {

    }

    @Override
    public void setQrCode(Bitmap bitmap) {
        qr.setImageBitmap(bitmap);
    }

    @Override
    public void closeView() {

    }

    @Override
    public void setFavorite(boolean isFavorite) {

    }

    @Override
    public FragmentManager getManager() {
        // Uses the parent fragment manager, which is the one that owns this fragment, where the
        // activity version uses the support manager.
        return getParentFragmentManager();
    }

    @Override
    public void showSnackbar(String message) {
        // The Snackbar is anchored to the bound root view, so it appears within this fragment's
        // layout.
        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideQrShowExpDate(String date) {
        // Only removes the QR image. ServiceActivity's version also reveals an expiry label and
        // the given date.
        qr.setVisibility(View.GONE);
    }

    @Override
    public void showSubHint() {

    }
}
