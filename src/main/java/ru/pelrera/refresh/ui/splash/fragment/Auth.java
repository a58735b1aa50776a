/*
 * Collects a ten-digit phone number, asks the server to place a confirmation call, then sends the
 * four-digit code back to get an auth token. The user must tick the rules agreement and fill the
 * phone mask before enter is enabled. Tapping enter or send_sms hides the rules, shows the code
 * entry views, starts a 60-second countdown that blocks resending, and stores the request id the
 * server returns. Typing the code enables login, and login posts the id and code. On success the
 * token is stored in App and SPrefUtil, and the host SplashMvp is asked to load the user.
 */
package ru.pelrera.refresh.ui.splash.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.Fade;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.JsonElement;

import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.splash.SplashMvp;
import ru.pelrera.refresh.ui.web.WebFragment;
import ru.pelrera.refresh.utils.KeyUtil;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * The fragment is its own editor-action listener for the phone field, so the Done key only closes
 * the keyboard.
 */
public class Auth extends BaseFragment implements TextView.OnEditorActionListener {

    @BindView(R.id.root)
    View root;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.goAuth)
    View goAuth;
    @BindView(R.id.timer_value)
    TextView timerValue;
    @BindView(R.id.enter)
    Button enter;
    @BindView(R.id.phone)
    MaskedEditText phone;

    @BindView(R.id.rules_title)
    TextView rulesTitle;
    @BindView(R.id.rules)
    TextView rules;

    @BindView(R.id.rules_agreement)
    LinearLayout rulesAgreement;
    @BindView(R.id.rules_agreement_checkbox)
    CheckBox rulesAgreementCheckbox;
    @BindView(R.id.rules_agreement_label)
    TextView rulesAgreementLabel;

    @BindView(R.id.callDesc)
    TextView callDesc;
    @BindView(R.id.tg_bot)
    View tgBot;
    @BindView(R.id.tgDesc)
    TextView tgDesc;
    @BindView(R.id.send_sms)
    View sendSms;
    @BindView(R.id.sms)
    EditText sms;
    @BindView(R.id.login)
    View login;

    /**
     * Null means no countdown is running. codeChange reads this to decide whether resend may be
     * re-enabled; onFinish and stopTimer clear it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Host activity, assigned in onAttach. It stays null if the host is not a SplashMvp, and then
     * every error or user call made through it would throw.
     */
    private SplashMvp mvp;
    /**
     * Request id from the last successful sendPhone or getCall response, sent back with the code.
     * It is null until such a response arrives.
     */
    private String id;
    /**
     * Both flags are set as soon as a request starts and reset when it fails. isCodeSend gates
     * sendCode; isCallGet gates send4Numbers and whether four digits enable login.
     */
    private boolean isCodeSend = false;
    private boolean isCallGet = false;

    public static Auth getInstance() {
        Bundle bundle = new Bundle();
        Auth frag = new Auth();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SplashMvp) {
            mvp = (SplashMvp) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);
        bindView(view);
        // Turns the HTML rules into text whose links open inside the app rather than through the
        // default URL handling.
        setTextViewHTML(rules, getString(R.string.auth_rules));
        phone.setOnEditorActionListener(this);

        // Toggling the checkbox from the label goes through the checkbox listener below, so the
        // enter state is recomputed the same way.
        rulesAgreementLabel.setOnClickListener((clickedView) -> rulesAgreementCheckbox.setChecked(!rulesAgreementCheckbox.isChecked()));
        // Enter needs both the agreement and exactly ten raw digits, the mask characters excluded.
        rulesAgreementCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> enter.setEnabled(isChecked && phone.getRawText().length() == 10));

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same two conditions, checked from the phone side. The keyboard closes as
                // soon as the tenth digit is typed.
                if (phone.getRawText().length() == 10) {
                    KeyUtil.hideKeyboard(getActivity(), phone);
                    enter.setEnabled(rulesAgreementCheckbox.isChecked());
                } else {
                    enter.setEnabled(false);
                }
            }
        });

        // The enter transition is assigned only 400 ms after the view is created; it is a 150 ms
        // fade with no start delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Fade exitFade = new Fade();
            exitFade.setStartDelay(0);
            exitFade.setDuration(150);
            setEnterTransition(exitFade);
        }, 400);
        return view;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags. A tap then shows a
     * WebFragment for the URL through the host's fragment manager, which needs mvp to be set.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                WebFragment.newInstance(span.getURL()).show(mvp.getManager(), WebFragment.class.getName());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML, collects every URLSpan across the whole text and swaps each one.
     * LinkMovementMethod is required for ClickableSpans to receive taps.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Blocks resending for 60 seconds and ticks once a second. Any running timer is cancelled
     * first, so only one countdown writes to timerValue.
     */
    private void startTimer() {
        sendSms.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isAdded()) {
                    // Integer division truncates: 59500 ms remaining shows as 59.
                    timerValue.setText(String.format(Locale.getDefault(), getString(R.string.auth_get_call_timer), millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // The isAdded check keeps the callback from touching views after detach. In that
                // case the field is left as it is.
                if (isAdded()) {
                    countDownTimer = null;
                    sendSms.setEnabled(true);
                    timerValue.setText("");
                }
            }
        }.start();
    }

    /**
     * SMS variant of the check. It refuses with an error until sendPhone has set isCodeSend, then
     * posts id and the typed code to checkSms.
     */
    private void sendCode() {
        if (!isCodeSend) {
            mvp.showError(R.string.callNotGet);
            return;
        }

        Rest.getInstance().getApi()
                .checkSms(id, sms.getText().toString())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful()) {

                            // The body must hold token and user_id. The token is kept in memory
                            // through App and persisted through SPrefUtil before the host reloads
                            // the user.
                            String token = response.body().getAsJsonObject().get("token").getAsString();
                            Integer userId = response.body().getAsJsonObject().get("user_id").getAsInt();

                            App.setToken(token);
                            SPrefUtil.setToken(getContext(), token);
                            mvp.getUser(true);
                        } else {
                            mvp.showError(R.string.codeError);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        mvp.showError(R.string.networkError);
                    }
                });
    }


    /**
     * Call variant of the check. It is gated by isCallGet and posts id with the typed digits to
     * check4Numbers; success and failure are handled the same way as in sendCode.
     */
    private void send4Numbers() {
        if (!isCallGet) {
            mvp.showError(R.string.callNotGet);
            return;
        }

        Rest.getInstance().getApi()
                .check4Numbers(id, sms.getText().toString())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // Logs the HTTP status message of every response, successful or not.
                        Log.i("Auth", response.message());
                        if (response.isSuccessful()) {

                            String token = response.body().getAsJsonObject().get("token").getAsString();
                            Integer userId = response.body().getAsJsonObject().get("user_id").getAsInt();

                            App.setToken(token);
                            SPrefUtil.setToken(getContext(), token);
                            mvp.getUser(true);
                        } else {
                            mvp.showError(R.string.codeError);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        mvp.showError(R.string.networkError);
                    }
                });
    }

    /**
     * Nulls the field only while attached, so after detach the cancelled timer reference stays.
     */
    private void stopTimer() {
        if (countDownTimer != null) countDownTimer.cancel();
        if (isAdded()) {
            countDownTimer = null;
        }
    }

    /**
     * The flag is set before the request returns, so the code can be submitted before id arrives.
     * A failed request clears it again, so no code is checked without an id.
     */
    private void sendPhone() {
        startTimer();
        isCodeSend = true;

        // The raw ten digits get a leading 7: raw 9123456789 is sent as 79123456789.
        Rest.getInstance().getApi()
                .sendPhone("7"+phone.getRawText())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful()) {
                            // Each successful response overwrites id, so the latest request
                            // decides which id the code is checked against.
                            id = response.body().getAsJsonObject().get("id").getAsString();
                        } else {
                            stopTimer();
                            isCodeSend = false;
                            mvp.showError(R.string.networkError);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        stopTimer();
                        isCodeSend = false;
                        mvp.showError(R.string.networkError);
                    }
                });
    }


    /**
     * Call-based counterpart of sendPhone, sending the type "CALL" and using isCallGet. Every tap
     * that passes sendCodeBtn restarts the countdown and requests a new id.
     */
    private void sendPhoneForCall() {
        startTimer();
        isCallGet = true;

        Rest.getInstance().getApi()
                .getCall("7"+phone.getRawText(), "CALL")
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful()) {
                            id = response.body().getAsJsonObject().get("id").getAsString();
                        } else {
                            stopTimer();
                            isCallGet = false;
                            mvp.showError(R.string.networkError);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        stopTimer();
                        isCallGet = false;
                        mvp.showError(R.string.networkError);
                    }
                });
    }

    @OnTextChanged(R.id.sms)
    void codeChange(Editable s) {

        // For this exact raw number, six characters enable login whatever isCallGet holds, and the
        // four-digit rules below are skipped. Any other length leaves the buttons unchanged.
        if (Objects.equals(phone.getRawText(), "9999999999")) {
            if (s.length() == 6) {
                login.setEnabled(true);
                sendSms.setEnabled(false);
                tgBot.setBackgroundResource(R.drawable.btn_telegram_bot_disabled);
                KeyUtil.hideKeyboard(getActivity(), sms);
            }
            return;
        }
        // At four characters, login is enabled only if a call request has started, and the
        // keyboard closes either way.
        if (s.length() == 4) {
            if (isCallGet) {
                login.setEnabled(true);
                sendSms.setEnabled(false);
                tgBot.setBackgroundResource(R.drawable.btn_telegram_bot_disabled);
            }
            KeyUtil.hideKeyboard(getActivity(), sms);
        } else {
            // Any length other than four disables login and restores the normal bot background.
            // Resend comes back only if no countdown is running.
            login.setEnabled(false);
            tgBot.setBackgroundResource(R.drawable.btn_telegram_bot);
            if (countDownTimer == null) {
                sendSms.setEnabled(true);
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done closes the keyboard and consumes the event. Other actions return false so the
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyUtil.hideKeyboard(getActivity(), phone);
            return true;
        }
        return false;
    }

    /**
     * Shared by enter and send_sms, and ignored unless the phone has ten raw digits. It switches
     * the layout from the rules stage to the code stage and starts the call request.
     */
    @OnClick({R.id.enter, R.id.send_sms})
    void sendCodeBtn(Button v) {
        if (phone.getRawText().length() == 10) {
            rulesTitle.setVisibility(View.GONE);
            rules.setVisibility(View.GONE);
            rulesAgreement.setVisibility(View.GONE);
            enter.setVisibility(View.GONE);


            tgDesc.setVisibility(View.VISIBLE);
            sms.setVisibility(View.VISIBLE);
            timerValue.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);


            sendSms.setVisibility(View.VISIBLE);
            tgBot.setVisibility(View.VISIBLE);
            callDesc.setVisibility(View.VISIBLE);

            title.setText(R.string.auth_confirm_phone);

            KeyUtil.hideKeyboard(getActivity(), phone);
            sendPhoneForCall();
        }
    }

    @OnClick({R.id.tg_bot})
    void openTgBot(Button v) {
        // Hands the bot link to the system through an ACTION_VIEW intent.
        Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/sample_auth_bot"));
        startActivity(telegram);
    }

    @OnClick({R.id.login})
    void enter(Button v) {
        // The countdown ends with the check: the timer is cleared, so editing the code after the
        // answer re-enables resend.
        stopTimer();
        // The text is cleared here because a cancelled CountDownTimer does not run onFinish.
        timerValue.setText("");
        send4Numbers();
    }

    /**
     * Cancels the countdown so ticks stop after detach; the field itself is not cleared here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
