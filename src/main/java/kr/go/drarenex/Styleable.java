// TextInputView reads its attrs by fixed indexes 0-6; aapt's R.styleable orders them by id instead, so this array keeps that index order.
package kr.go.drarenex;

/**
 * Entry i here is the attribute read at index i. Moving an entry shifts the index every reader
 * uses for it.
 */
public final class Styleable {
    /** Ids must ascend for obtainStyledAttributes; res/values/public.xml fixes them in this order. */
    public static final int[] TextInputView = {
        R.attr.useDefaultColor,
        R.attr.highlightOnFocus,
        R.attr.hint,
        R.attr.imeAction,
        R.attr.inputMode,
        R.attr.maxLength,
        R.attr.title,
    };

    private Styleable() {
    }
}
