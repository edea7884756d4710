// Stand-in for Android-PickerView (com.bigkoo.pickerview, the app's 4-column fork), which no registry serves:
// only the members the app calls.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.List;

/**
 * A bottom dialog with up to 4 option columns (single-choice ListViews) and 取消/确定 buttons.
 * 确定 reports the chosen index of each column; a hidden column reports 0.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, int options4, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String[] labels = {"", "", "", ""};

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLabels(String label1, String label2, String label3, String label4) {
            labels = new String[]{label1, label2, label3, label4};
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Context context;
    private final Dialog dialog;
    private final ListView[] wheels = new ListView[4];
    private final LinearLayout[] columns = new LinearLayout[4];
    private final int[] selectOptions = new int[4];
    private OnItemSelectedListener wheel1Listener;

    private OptionsPickerView(final Builder builder) {
        context = builder.context;
        // This stub always shows the picker in a Dialog, which the test reaches through
        // ShadowDialog. The library by default adds its view to the activity's decor view and uses
        // a dialog only when set to dialog mode.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                builder.listener.onOptionsSelect(chosen(0), chosen(1), chosen(2), chosen(3), v);
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        int height = (int) (220 * context.getResources().getDisplayMetrics().density);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        for (int i = 0; i < 4; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setGravity(Gravity.CENTER_VERTICAL);
            wheels[i] = new ListView(context);
            wheels[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            columns[i].addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            if (builder.labels[i] != null && builder.labels[i].length() > 0) {
                TextView label = new TextView(context);
                label.setText(builder.labels[i]);
                columns[i].addView(label);
            }
            columns[i].setVisibility(View.GONE);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        wheels[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (wheel1Listener != null) {
                    wheel1Listener.onItemSelected(position);
                }
            }
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int chosen(int i) {
        return columns[i].getVisibility() == View.VISIBLE ? Math.max(0, wheels[i].getCheckedItemPosition()) : 0;
    }

    private void setWheel(int i, List<T> options, int index) {
        if (options == null) {
            columns[i].setVisibility(View.GONE);
            return;
        }
        columns[i].setVisibility(View.VISIBLE);
        wheels[i].setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_single_choice, options));
        index = Math.max(0, Math.min(index, options.size() - 1));
        if (!options.isEmpty()) {
            wheels[i].setItemChecked(index, true);
            wheels[i].setSelection(index);
        }
    }

    /**
     * Columns without a list are hidden. Each column starts at the index from setSelectOptions.
     */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3, List<T> options4) {
        setWheel(0, options1, selectOptions[0]);
        setWheel(1, options2, selectOptions[1]);
        setWheel(2, options3, selectOptions[2]);
        setWheel(3, options4, selectOptions[3]);
    }

    public void setSelectOptions(int option1, int option2, int option3, int option4) {
        int[] options = {option1, option2, option3, option4};
        for (int i = 0; i < 4; i++) {
            selectOptions[i] = options[i];
            if (wheels[i].getAdapter() != null && options[i] < wheels[i].getAdapter().getCount()) {
                wheels[i].setItemChecked(options[i], true);
                wheels[i].setSelection(options[i]);
            }
        }
    }

    public void setOnWheel1ItemSelectedListener(OnItemSelectedListener listener) {
        wheel1Listener = listener;
    }

    /**
     * Swaps the second column's options, keeping its index where it still fits.
     */
    public void setWheel2Options(List<T> options) {
        setWheel(1, options, wheels[1].getCheckedItemPosition());
    }

    public void show() {
        dialog.show();
    }

    /**
     * withAnim is ignored here. In the library it chooses whether the picker animates in.
     */
    public void show(boolean withAnim) {
        show();
    }
}
