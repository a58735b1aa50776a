// Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText (not served by the Maven registry):
// an EditText that shows what is typed through a mask and gives back the typed characters alone.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.pelrera.refresh.R;

/**
 * The mask comes from the layout's app:mask; each '#' in it is a place for one digit and every
 * other character is shown as it is. With app:mask="+7 (###) ###-##-##", typing 9991234567 shows
 * "+7 (999) 123-45-67" and getRawText() is "9991234567". The text shows the mask only up to the
 * last digit typed, so it is as long as the whole mask once every place is filled. setText takes
 * the raw digits or an already masked text. Without a mask the view is a plain EditText.
 */
public class MaskedEditText extends AppCompatEditText {

    private static final char PLACE = '#';

    private final String mask;
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyMask(s);
            }
        });
    }

    /**
     * The typed characters without the mask's own ones.
     */
    public String getRawText() {
        return mask == null ? getText().toString() : unmask(getText());
    }

    /**
     * Rewrites the text through the mask and keeps the cursor after the same typed character.
     */
    private void applyMask(Editable s) {
        if (mask == null || formatting) return;
        String raw = unmask(s);
        String masked = mask(raw);
        if (masked.contentEquals(s)) return;
        int cursor = Selection.getSelectionEnd(s);
        int rawBeforeCursor = cursor < 0 ? raw.length() : unmask(s.subSequence(0, cursor)).length();
        formatting = true;
        s.replace(0, s.length(), masked);
        formatting = false;
        setSelection(mask(raw.substring(0, Math.min(rawBeforeCursor, raw.length()))).length());
    }

    /**
     * Reads text left to right against the mask: a mask character standing in its own place is
     * skipped, any other digit fills the next place, anything else is dropped.
     */
    private String unmask(CharSequence text) {
        StringBuilder raw = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (m < mask.length() && mask.charAt(m) != PLACE && mask.charAt(m) == c) {
                m++;
                continue;
            }
            if (!Character.isDigit(c)) continue;
            while (m < mask.length() && mask.charAt(m) != PLACE) m++;
            if (m == mask.length()) break;
            raw.append(c);
            m++;
        }
        return raw.toString();
    }

    /**
     * The mask filled with raw, cut right after its last character.
     */
    private String mask(String raw) {
        StringBuilder masked = new StringBuilder();
        int r = 0;
        for (int m = 0; m < mask.length() && r < raw.length(); m++) {
            masked.append(mask.charAt(m) == PLACE ? raw.charAt(r++) : mask.charAt(m));
        }
        return masked.toString();
    }
}
