/*
 * Common base of sections and rows: a tag, a title, a cell config map, the Cell that draws the
 * item and a comparison flag, all plain fields with no checks.
 */
package com.evvirio.bpm.form.descriptor;

import com.evvirio.bpm.form.view.Cell;

import java.util.Map;

/**
 * 表单项描述：标签、标题、单元格配置及其绘制单元
 */
public abstract class FormItemDescriptor {

    private String tag;
    private String title;
    /**
     * The map is stored as given and stays null until set.
     */
    private Map<String, Object> cellConfig;
    private Cell cell;
    /**
     * Result of comparing with the previous form: 0 same, 1 new, 2 value changed, 3 rebuild.
     */
    private int flag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, Object> getCellConfig() {
        return cellConfig;
    }

    public void setCellConfig(Map<String, Object> cellConfig) {
        this.cellConfig = cellConfig;
    }

    public Cell getCell() {
        return cell;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
    }

    /**
     * Returns 0 until setFlag is called, since an int field starts at 0.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
