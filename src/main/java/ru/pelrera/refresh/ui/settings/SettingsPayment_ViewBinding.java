/*
 * Connects a SettingsPayment object to its inflated layout through ButterKnife. The constructor
 * finds each required view under the source root, stores it in the target's fields, and attaches
 * click or checked-change listeners that call back into target methods. Views that get a listener
 * are also kept in this object's own View fields, because unbind must detach those listeners
 * later. unbind is the matching teardown: it clears every field it set and removes every listener,
 * and it may run only once per binding.
 */
package ru.pelrera.refresh.ui.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class SettingsPayment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the target's fields; set to null by unbind, which is how a second
   * unbind call is detected.
   */
  private SettingsPayment target;

  /**
   * These eight View fields hold only the views that received a listener, so unbind can detach
   * them. Views that are only stored in target fields are not tracked here.
   */
  private View view7f0900e4;

  private View view7f0900e3;

  private View view7f0900e1;

  private View view7f0900df;

  private View view7f090439;

  private View view7f0900e7;

  private View view7f0900e2;

  private View view7f0900b6;

  /**
   * Every id here must exist under source, or the lookup throws. Each description string, such as
   * "field 'swipe'", only feeds the error message that names the missing binding.
   */
  public SettingsPayment_ViewBinding(final SettingsPayment target, View source) {
    this.target = target;

    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
    target.yEatLayout = Utils.findRequiredView(source, R.id.yandex_eat_method_layout, "field 'yEatLayout'");
    target.cardMethodLayout = Utils.findRequiredView(source, R.id.card_method_layout, "field 'cardMethodLayout'");
    target.myCardLayout = Utils.findRequiredView(source, R.id.my_card_layout, "field 'myCardLayout'");
    // Scratch reference reused by every lookup that both fills a field and attaches a listener.
    View view;
    // Found once and used twice: it is cast into target.yEatLabel and also given a click listener
    // that calls onTouchIdClick.
    view = Utils.findRequiredView(source, R.id.yandex_eat_method_label, "field 'yEatLabel' and method 'onTouchIdClick'");
    target.yEatLabel = Utils.castView(view, R.id.yandex_eat_method_label, "field 'yEatLabel'", TextView.class);
    view7f0900e4 = view;
    // A debounced listener ignores a second click that arrives before the first has been handled,
    // so target methods are not fired twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTouchIdClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_method_label, "field 'cardMethodLabel' and method 'onCardMethodClick'");
    target.cardMethodLabel = Utils.castView(view, R.id.card_method_label, "field 'cardMethodLabel'", TextView.class);
    view7f0900e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardMethodClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.yandex_eat_method, "field 'yEat' and method 'onTouchIdCheckedChanged'");
    target.yEat = Utils.castView(view, R.id.yandex_eat_method, "field 'yEat'", CheckBox.class);
    view7f0900e1 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTouchIdCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_method, "field 'cardMethod' and method 'onCardMethodCheckedChanged'");
    target.cardMethod = Utils.castView(view, R.id.card_method, "field 'cardMethod'", CheckBox.class);
    view7f0900df = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCardMethodCheckedChanged(p0, p1);
      }
    });
    target.progressBarLayout = Utils.findRequiredView(source, R.id.progress_bar_layout, "field 'progressBarLayout'");
    target.addCardTitle = Utils.findRequiredViewAsType(source, R.id.add_card_title, "field 'addCardTitle'", TextView.class);
    target.paymentSystem = Utils.findRequiredViewAsType(source, R.id.paymentSystem, "field 'paymentSystem'", ImageView.class);
    target.cardPanNumber = Utils.findRequiredViewAsType(source, R.id.cardNumber, "field 'cardPanNumber'", TextView.class);
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'cardNumber'", EditText.class);
    target.cardHolderName = Utils.findRequiredViewAsType(source, R.id.name, "field 'cardHolderName'", EditText.class);
    target.expiredMonth = Utils.findRequiredViewAsType(source, R.id.expired_month, "field 'expiredMonth'", EditText.class);
    target.expiredYear = Utils.findRequiredViewAsType(source, R.id.expired_year, "field 'expiredYear'", EditText.class);
    target.cardCvv = Utils.findRequiredViewAsType(source, R.id.cvv, "field 'cardCvv'", EditText.class);
    // A method-only binding with no target field, so this View field is the only reference to the
    // view.
    view = Utils.findRequiredView(source, R.id.delete, "method 'deleteCard'");
    view7f0900b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteCard();
      }
    });
    // yandex_eat_img also routes clicks to the target, but to onTouchIdClick2, not onTouchIdClick.
    view = Utils.findRequiredView(source, R.id.yandex_eat_img, "method 'onTouchIdClick2'");
    view7f0900e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTouchIdClick2();
      }
    });
    view = Utils.findRequiredView(source, R.id.yandex_eat_link, "method 'openYandexLink'");
    view7f0900e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openYandexLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_card, "method 'onAddCardClick'");
    view7f090439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsPayment target = this.target;
    // A second unbind call fails here because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe = null;
    target.yEatLayout = null;
    target.cardMethodLayout = null;
    target.myCardLayout = null;
    target.yEatLabel = null;
    target.cardMethodLabel = null;
    target.yEat = null;
    target.cardMethod = null;
    target.progressBarLayout = null;
    target.addCardTitle = null;
    target.paymentSystem = null;
    target.cardPanNumber = null;
    target.cardNumber = null;
    target.cardHolderName = null;
    target.expiredMonth = null;
    target.expiredYear = null;
    target.cardCvv = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // call into a cleared target.
    view7f0900e4.setOnClickListener(null);
    view7f0900e4 = null;
    view7f0900e3.setOnClickListener(null);
    view7f0900e3 = null;
    ((CompoundButton) view7f0900e1).setOnCheckedChangeListener(null);
    view7f0900e1 = null;
    ((CompoundButton) view7f0900df).setOnCheckedChangeListener(null);
    view7f0900df = null;
    view7f0900b6.setOnClickListener(null);
    view7f0900b6 = null;
    view7f0900e7.setOnClickListener(null);
    view7f0900e7 = null;
    view7f0900e2.setOnClickListener(null);
    view7f0900e2 = null;
    view7f090439.setOnClickListener(null);
    view7f090439 = null;
  }
}
