/*
 * Wraps an EditText in a LinearLayout inflated from item_custom_edittext, together with an
 * underline view and two icon image views. The constructor reads hint, input type and max length
 * from the styleable and applies them through the same setters callers use later. Focus changes
 * recolour the underline, and once setInputClick has installed a listener, gaining focus also
 * fires that click. Most other methods pass straight through to the inner EditText or the icons.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minonix.pudding.R;
import com.minonix.pudding.util.Util;

public class CustomEditText extends LinearLayout implements View.OnFocusChangeListener {

    private EditText inputEdit;
    private View underline;
    private ImageView inputHandleIcon;//输入框操作图标
    private ImageView firstHandleIcon;
    /**
     * These three hold values read from XML once, at construction.
     */
    private String hint;
    private int inputType;
    private int maxLength;
    private boolean inputClickEnabled = false;//如果设置了click事件在获取焦点时是否调用click

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_custom_edittext, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // TypedArray indices follow the attribute order of R.styleable.CustomEditText. The default
        // inputType 0 means none was given, and maxLength -1 means no limit.
        hint = typedArray.getString(0);
        inputType = typedArray.getInt(1, 0);
        maxLength = typedArray.getInt(2, -1);
        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.custom_input);
        underline = findViewById(R.id.line);
        inputHandleIcon = (ImageView) findViewById(R.id.input_handle_icon);
        firstHandleIcon = (ImageView) findViewById(R.id.first_handle_icon);

        setHint(hint);
        // Type 0 is skipped, so the layout's own input type stays in effect.
        if (inputType != 0) {
            setInputType(inputType);
        }
        // The -1 default has no effect, because setInputMaxLength applies only positive values.
        setInputMaxLength(maxLength);

        inputEdit.setOnFocusChangeListener(this);
        // Click-on-focus stays off until setInputClick turns it on.
        inputClickEnabled = false;
    }

    public String getText() {
        return inputEdit.getText().toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Tests the EditText's own focus state rather than the hasFocus argument.
        if (inputEdit.isFocused()) {
            underline.setBackgroundColor(getResources().getColor(R.color.blue_theme));
            if (inputClickEnabled) {
                // Every time the field gains focus, the listener set through setInputClick runs as
                // well as on ordinary clicks.
                inputEdit.performClick();
            }
        } else {
            underline.setBackgroundColor(getResources().getColor(R.color.input_default_line_color));
        }
    }

    public void setMaxLength(int maxLength) {
        // Limits the number of lines through setMaxLines; a character limit is set by
        // setInputMaxLength.
        inputEdit.setMaxLines(maxLength);
    }

    public void setHint(int hintId) {
        inputEdit.setHint(hintId);
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setText(int textId) {
        // The cursor is moved after the new text, for example to offset 3 for "abc".
        inputEdit.setText(textId);
        setSelectionToEnd();
    }

    public void setText(String text) {
        inputEdit.setText(text);
        setSelectionToEnd();
    }

    public void setInputType(int inputType) {
        inputEdit.setInputType(inputType);
    }

    public void setTransformationMethod(TransformationMethod method) {
        inputEdit.setTransformationMethod(method);
    }

    public void setInputHandleIconSrc(int res) {
        inputHandleIcon.setImageResource(res);
    }

    public void setInputHandleIconVisibility(int visibility) {
        inputHandleIcon.setVisibility(visibility);
    }

    public void setInputHandleIconClick(OnClickListener listener) {
        inputHandleIcon.setOnClickListener(listener);
    }

    public void setFirstHandleIconVisibility(int visibility) {
        firstHandleIcon.setVisibility(visibility);
    }

    public void setFirstHandleIconClick(OnClickListener listener) {
        firstHandleIcon.setOnClickListener(listener);
    }

    public void setInputClick(OnClickListener listener) {
        this.inputClickEnabled = true;
        inputEdit.setOnClickListener(listener);
    }

    public void setSelectionToEnd() {
        Editable editable = inputEdit.getText();
        // Empty or null text leaves the selection untouched.
        if (!TextUtils.isEmpty(editable)) {
            inputEdit.setSelection(editable.length());
        }
    }

    public void setError(String err) {
        inputEdit.setError(err);
    }

    public void setInputMaxLength(int max) {
        // Zero or negative values leave the existing filters as they are. A positive value
        // replaces the whole filter array with one LengthFilter, dropping any earlier filters; 11
        // allows at most 11 characters.
        if (max > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(max);
            inputEdit.setFilters(filters);
        }
    }

    public void setError(String err, Drawable drawable) {
        inputEdit.setError(err, drawable);
    }

    public void addInputTextChangedListener(TextWatcher watcher) {
        inputEdit.addTextChangedListener(watcher);
    }

    public void setInputSelectAllOnFocus(boolean selectAllOnFocus) {
        inputEdit.setSelectAllOnFocus(selectAllOnFocus);
    }

    public void requestInputFocus() {
        // Focus is requested first, then the soft keyboard is shown through Util for that field.
        inputEdit.requestFocus();
        Util.showInputMethod(getContext(), inputEdit);
    }
}
