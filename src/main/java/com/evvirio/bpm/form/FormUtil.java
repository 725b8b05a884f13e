/*
 * Matches a newly built list of form descriptors against the previous list by tag, hands each
 * matched old cell and cell config to the new descriptor, and sets a flag showing what changed. It
 * also provides helpers to collect updated columns, find a record by id, and compare two columns.
 */
package com.evvirio.bpm.form;

import com.evvirio.bpm.form.descriptor.FormItemDescriptor;
import com.evvirio.bpm.form.descriptor.SectionDescriptor;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.model.form.Record;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormUtil {

    /**
     * Each new column-row or section descriptor is matched and flagged, and every matched old
     * descriptor is removed, so afterwards the old list holds only the unmatched ones. Descriptors
     * of other kinds are skipped.
     */
    public static void compare(ArrayList<FormItemDescriptor> newFormItemDescriptors, ArrayList<FormItemDescriptor> oldFormItemDescriptors) {
        ArrayList<FormItemDescriptor> updateFormItemDescriptors = new ArrayList<>();
        for (FormItemDescriptor newFormItemDescriptor : newFormItemDescriptors) {
            if (newFormItemDescriptor instanceof ColumnRowDescriptor) {
                update((ColumnRowDescriptor) newFormItemDescriptor, oldFormItemDescriptors);
            } else if (newFormItemDescriptor instanceof SectionDescriptor) {
                update((SectionDescriptor) newFormItemDescriptor, oldFormItemDescriptors);
            }
        }
        System.out.println(oldFormItemDescriptors.size());
    }

    /**
     * Finds the first old section with an equal tag. On a match, the old cell is pointed at the
     * new descriptor, the cell config is carried over, the flag is set to 0, and the old entry is
     * removed. Otherwise the flag is 1, which also happens whenever the new tag is null.
     */
    public static void update(SectionDescriptor sectionDescriptor, ArrayList<FormItemDescriptor> oldFormItemDescriptors) {
        SectionDescriptor src = null;
        for (FormItemDescriptor formItemDescriptor : oldFormItemDescriptors) {
            if (!(formItemDescriptor instanceof SectionDescriptor)) {
                continue;
            }

            if (sectionDescriptor.getTag() == null) {
                continue;
            }

            // Breaking at once means only the first old section with this tag is consumed; a
            // duplicate tag in the new list then matches a later old one.
            if (sectionDescriptor.getTag().equals(formItemDescriptor.getTag())) {
                src = (SectionDescriptor) formItemDescriptor;
                break;
            }
        }

        if (src != null) {
            src.getCell().setFormItemDescriptor(sectionDescriptor);
            sectionDescriptor.setCellConfig(src.getCellConfig());
            sectionDescriptor.setFlag(0);
            oldFormItemDescriptors.remove(src);
        } else {
            sectionDescriptor.setFlag(1);
        }

    }

    /**
     * Matches by tag as the section version does, but the new descriptor also takes over the old
     * cell. The flags set are 0 for an equal column, 1 for no match, 2 for a changed value with
     * the same type and enabled state, and 3 for a changed type or enabled state. For example, a
     * text column whose value changed while it stayed enabled gets 2.
     */
    public static void update(ColumnRowDescriptor columnRowDescriptor, ArrayList<FormItemDescriptor> oldFormItemDescriptors) {
        ColumnRowDescriptor src = null;
        for (FormItemDescriptor formItemDescriptor : oldFormItemDescriptors) {
            if (!(formItemDescriptor instanceof ColumnRowDescriptor)) {
                continue;
            }

            if (columnRowDescriptor.getTag() == null) {
                continue;
            }
            if (columnRowDescriptor.getTag().equals(formItemDescriptor.getTag())) {
                src = (ColumnRowDescriptor) formItemDescriptor;
                break;
            }
        }

        if (src != null) {
            //原始绘制单元保存在新的描述单元内，下次绘制此单元时使用
            src.getCell().setFormItemDescriptor(columnRowDescriptor);
            columnRowDescriptor.setCell(src.getCell());
            columnRowDescriptor.setCellConfig(src.getCellConfig());
            if (isEquals(columnRowDescriptor.getColumn(), src.getColumn())) {
                //相等
                columnRowDescriptor.setFlag(0);
            } else {
                if (columnRowDescriptor.getColumn().getType().equals(src.getColumn().getType())) {
                    if (columnRowDescriptor.getColumn().isEnabled() == (src.getColumn().isEnabled())) {
                        columnRowDescriptor.setFlag(2);
                    } else {
                        columnRowDescriptor.setFlag(3);
                    }

                } else {
                    columnRowDescriptor.setFlag(3);
                }
            }
            //移除老的单元
            oldFormItemDescriptors.remove(src);
        } else {
            columnRowDescriptor.setFlag(1);
        }
    }

    /**
     * 获取表单改变过的列
     */
    public static List<Column> getUpdateColumns(FormObject formObject, List<Column> columns) {
        // Keeps the input order, and includes only the columns for which formObject.updateColumn
        // returned true.
        List<Column> retList = new ArrayList<>();
        for (Column column : columns) {
            boolean update = formObject.updateColumn(column);
            if (update) {
                retList.add(column);
            }
        }
        return retList;
    }

    public static Record getRecord(List<Record> list, String id) {
        // Null or empty inputs give null instead of throwing; otherwise the first record whose id
        // equals the given id is returned.
        if (list == null || list.isEmpty()) return null;
        if (id == null) {
            return null;
        }
        for (Record record : list) {
            if (id.equals(record.getId())) {
                return record;
            }
        }
        return null;
    }

    /**
     * 判断两个column是否相等
     */
    public static boolean isEquals(Column column, Column srcColumn) {
        // Calls equals on the new column's JSON value, so that value must be non-null.
        if (!column.getJsonVale().equals(srcColumn.getJsonVale())) {
            return false;
        }
        // Even with equal values, a set flag 1 on the old column makes the pair count as changed.
        if (srcColumn.getFlag(1)) {
            return false;
        }
        return true;
    }
}
