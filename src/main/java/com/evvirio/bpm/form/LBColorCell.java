/*
 * Shows a color-valued column as its title, its color text and a swatch image tinted to that
 * color. Selecting an enabled cell opens a color picker screen. The picker's result is written to
 * the column, and then the cell redraws and notifies the form.
 */
package com.evvirio.bpm.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.form.model.ColorColumn;
import com.evvirio.bpm.main.ViewActivity_;
import com.facebook.drawee.view.SimpleDraweeView;

import org.apache.commons.lang.StringUtils;

/**
 * <h1>颜色类型</h1>
 * <p/>
 * <p>this is cell for showing Color type</p>
 */

public class LBColorCell extends BaseColumnCell {
    private SimpleDraweeView ivColor;
    private TextView tvTitle;
    private TextView tvValue;

    public LBColorCell(Context context, ColumnRowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_color;
    }

    @Override
    protected void init() {
        super.init();
        tvTitle = (TextView) findViewById(R.id.tvTitle);   // 标题
        tvValue = (TextView) findViewById(R.id.tvValue);   // 颜色内容
        ivColor = (SimpleDraweeView) findViewById(R.id.ivColor);

        if (!getColumn().isEnabled()) {
            tvValue.setTextColor(getResources().getColor(R.color.cellViewColor));
        }
        // Sets a placeholder swatch from the app's own drawable resources; update tints it to the
        // column color.
        ivColor.setImageURI(Uri.parse(String.format("res://%s/%s", getContext().getPackageName(), R.drawable.unknown)));
    }

    @Override
    public void update() {
        super.update();
        ColorColumn column = (ColorColumn) getColumn();
        tvTitle.setText(column.getTitle());
        tvValue.setText(column.getColor());
        // Invalid text is displayed as it is but tints in black, because getColorValue replaces it
        // before parsing.
        int color = Color.parseColor(getColorValue(column.getColor()));
        // A LightingColorFilter with multiply 0 and add set to the color replaces every pixel's
        // RGB with that color while keeping its alpha, so the swatch becomes a solid color.
        ivColor.getHierarchy().setActualImageColorFilter(new LightingColorFilter(0, color));
        tvValue.setTextColor(color);
    }

    private String getColorValue(String color) {
        // Only "#" followed by exactly six hex digits passes. For example, "#1A2b3C" is returned
        // unchanged, while "#fff", "red", "#ff000000" or null become "#000000".
        if (StringUtils.isNotEmpty(color) && color.matches("#[0-9a-fA-F]{6}")) {
            return color;
        }
        return "#000000";
    }

    @Override
    public void onCellSelected(FormContext formContext) {
        super.onCellSelected(formContext);
        if (getColumn().isEnabled()) {
            ColorColumn column = (ColorColumn) getColumn();
            Intent intent = new Intent(getContext(), ViewActivity_.class);
            intent.putExtra("values", getColorValue(column.getColor()));
            intent.putExtra("title", column.getTitle());
            intent.putExtra("type", 1);
            intent.putExtra("className", "com.evvirio.bpm.form.event.SelectColorFragment_");
            // Request code 1002 is matched in onActivityResult; the picker starts from the
            // validated color.
            getFormContext().startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
                ColorColumn column = (ColorColumn) getColumn();
                // The returned string is stored as given; update validates it again before
                // parsing.
                column.setColor(data.getStringExtra("values"));    // 点击返回后更新颜色内容
                update();
                onValueChange();
            }
        }
    }
}
