/*
 * Wraps a NumberPicker with minus, plus and max buttons and a units label, keeps its own copy of
 * the value and range, and reports every change to an optional callback. The constructor stores
 * the views and then runs init. init reads the picker's current value and bounds once, wires the
 * listeners, applies the enabled flag and fires the callback with the starting value. The buttons
 * clamp to the range read at that moment, so the picker's bounds must be set before a SmartPicker
 * is built.
 */
package com.brivofen.gota.storage;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivofen.gota.dialogs.PickerOnChangeCallBack;

public class SmartPicker {
    Button btnPickerMinus;
    Button btnPickerPlus;
    Button btnPickerMax;
    NumberPicker etPicker;
    /**
     * min and max are read only in init, so later changes to the NumberPicker's bounds do not
     * reach the buttons.
     */
    int max, min, value;
    String pickerUnits;
    boolean enabled;
    TextView tvPickerUnits;
    private final PickerOnChangeCallBack pickerOnChangeCallBack;

    public SmartPicker(TextView tvPickerUnits, Button btnPickerMinus, Button btnPickerPlus, Button btnPickerMax, NumberPicker etPicker, String pickerUnits,
                       boolean enabled,
                       PickerOnChangeCallBack pickerOnChangeCallBack) {
        this.tvPickerUnits = tvPickerUnits;
        this.btnPickerMinus = btnPickerMinus;
        this.btnPickerPlus = btnPickerPlus;
        this.btnPickerMax = btnPickerMax;
        this.etPicker = etPicker;
        this.pickerUnits = pickerUnits;
        this.enabled = enabled;
        this.pickerOnChangeCallBack = pickerOnChangeCallBack;
        init();
    }

    private void init() {
        // The max button starts hidden; a long press on plus also jumps to max.
        btnPickerMax.setVisibility(View.GONE);

        tvPickerUnits.setText(this.pickerUnits);
        value = etPicker.getValue();
        max = etPicker.getMaxValue();
        min = etPicker.getMinValue();

        // Zero is the LinearLayout setting that draws no dividers.
        etPicker.setShowDividers(0);
        etPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Reads the value back from the widget so scrolling or typing updates the cached
                // copy.
                value = numberPicker.getValue();
                triggerOnChange();
            }
        });

        btnPickerMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at min; with value 0 and min 0 it stays 0, and the callback still fires
                // with 0.
                value = value - 1 < min ? min : value - 1;
                etPicker.setValue(value);
                triggerOnChange();
            }
        });
        btnPickerMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                value = min;
                etPicker.setValue(value);
                triggerOnChange();
                // Returning false leaves the long press unconsumed, so the click listener can also
                // run on release; the click clamps at min, so the value stays there.
                return false;
            }
        });

        btnPickerPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at max; with max 10, a value of 10 stays 10.
                value = value + 1 > max ? max : value + 1;
                etPicker.setValue(value);
                triggerOnChange();
            }
        });
        btnPickerPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                value = max;
                etPicker.setValue(value);
                triggerOnChange();
                // As with minus, a click after this long press clamps at max and leaves the value
                // unchanged.
                return false;
            }
        });

        btnPickerMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value = max;
                etPicker.setValue(value);
                triggerOnChange();
            }
        });

        // The enabled flag reaches only the two step buttons and the picker; the max button keeps
        // its own state.
        btnPickerMinus.setEnabled(enabled);
        btnPickerPlus.setEnabled(enabled);
        etPicker.setEnabled(enabled);
        // Fires once during construction, so the callback receives the starting value without any
        // user input.
        triggerOnChange();
    }

    /**
     * The callback is optional; when it is null, changes are only kept in value.
     */
    private void triggerOnChange() {
        if (pickerOnChangeCallBack != null) {
            pickerOnChangeCallBack.valueChanged(value);
        }
    }
}
