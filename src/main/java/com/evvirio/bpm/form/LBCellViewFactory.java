/*
 * Maps form control type names to the cell view classes that render them, and builds cells from
 * descriptors. The table is filled once when the lazily created shared instance is made. register
 * and unregister change it afterwards for every caller of getInstance.
 * createViewForFormItemDescriptor turns a section descriptor into an LBSectionCell and a column
 * row into an instance of the mapped class, built by reflection.
 */
package com.evvirio.bpm.form;

import android.content.Context;

import com.evvirio.bpm.form.descriptor.FormItemDescriptor;
import com.evvirio.bpm.form.descriptor.SectionDescriptor;
import com.evvirio.bpm.form.model.ControlType;
import com.evvirio.bpm.form.view.Cell;
import com.evvirio.bpm.form.view.FormBaseCell;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * <h1>单元格视图工厂类</h1>
 * <p/>
 * <p>this class a cell view class factory</p>
 */

public class LBCellViewFactory {

    private static LBCellViewFactory instance = null;
    /**
     * Keys are ControlType names as strings, matched against ColumnRowDescriptor.getType();
     * several keys may share one class.
     */
    private HashMap<String, Class<? extends FormBaseCell>> mViewRowTypeMap = new HashMap<>();

    private LBCellViewFactory() {
        init();
    }

    public static LBCellViewFactory getInstance() {
        // Created on first request, so the table is filled the first time any caller needs the
        // factory.
        if (instance == null) {
            instance = new LBCellViewFactory();
        }
        return instance;
    }

    private void init() {
        // Several types share a class. Select and picker both use LBPickerCell, HTML editor and
        // textarea both use LBTextareaCell, and approve and approve group both use LBApproveCell,
        // which hides its editor for the group type.
        mViewRowTypeMap.put(ControlType.LBLabelElement.name(), LBLabelElementCell.class);
        mViewRowTypeMap.put(ControlType.LBEditElement.name(), LBEditCell.class);
        mViewRowTypeMap.put(ControlType.LBTextElement.name(), LBTextElementCell.class);    // 文本内容
        mViewRowTypeMap.put(ControlType.LBHtmlEditorElement.name(), LBTextareaCell.class);
        mViewRowTypeMap.put(ControlType.LBTextareaElement.name(), LBTextareaCell.class);
        mViewRowTypeMap.put(ControlType.LBPhoneElement.name(), LBPhoneCell.class);
        mViewRowTypeMap.put(ControlType.LBWebElement.name(), LBWebElementCell.class);      // 网站
        mViewRowTypeMap.put(ControlType.BPMStepTranListElement.name(),StepTranListElement.class);

        // 数值型
        mViewRowTypeMap.put(ControlType.LBDecimalElement.name(), LBDecimalCell.class);
        mViewRowTypeMap.put(ControlType.LBStarRateElement.name(), LBStarRateCell.class);
        mViewRowTypeMap.put(ControlType.LBDateTimeElement.name(), LBDateTimeCell.class);

        // 选项型
        mViewRowTypeMap.put(ControlType.LBSelectElement.name(), LBPickerCell.class);
        mViewRowTypeMap.put(ControlType.LBPickerElement.name(), LBPickerCell.class);
        mViewRowTypeMap.put(ControlType.LBBooleanElement.name(), LBBooleanCell.class);

        mViewRowTypeMap.put(ControlType.LBMultipleSelectElement.name(), LBMultiSelectCell.class);
        mViewRowTypeMap.put(ControlType.LBOptElement.name(), LBOptElementCell.class);
        mViewRowTypeMap.put(ControlType.LBMultiOptElement.name(), LBMultiOptCell.class);
        mViewRowTypeMap.put(ControlType.LBSingleGenOptElement.name(), LBGenOptCell.class);
        mViewRowTypeMap.put(ControlType.LBGenOptElement.name(), LBMultiGenOptCell.class);
        mViewRowTypeMap.put(ControlType.LBDataListElement.name(), LBDataListCell.class);


        mViewRowTypeMap.put(ControlType.LBDatasetOptElement.name(), LBDatasetOptElementCell.class);

        // 附件类
        mViewRowTypeMap.put(ControlType.LBFileElement.name(), LBFileCell.class);
        mViewRowTypeMap.put(ControlType.LBMultiFileElement.name(), LBMultiFileCell.class);

        // API类
        mViewRowTypeMap.put(ControlType.LBColorElement.name(), LBColorCell.class);
        mViewRowTypeMap.put(ControlType.LBImageElement.name(), LBImageCell.class);
        mViewRowTypeMap.put(ControlType.LBGeocodingElement.name(), LBGeocodingElementCell.class);

        // 审批意见
        mViewRowTypeMap.put(ControlType.LBApproveElement.name(), LBApproveCell.class);
        mViewRowTypeMap.put(ControlType.LBApproveGroupElement.name(), LBApproveCell.class);

        // 查询选项组件
        mViewRowTypeMap.put(ControlType.LBSelectSection.name(), LBSelectSectionCell.class);
        // 公文、公告拟稿意见
        mViewRowTypeMap.put(ControlType.LBTextareaElement_WF.name(), LBWfTextareaCell.class);
        mViewRowTypeMap.put(ControlType.LBCommunicationElement.name(), LBCommunicationCell.class);  //  发文单位标题组件
        mViewRowTypeMap.put(ControlType.LBCommuicationInviteeElement.name(), LBWfInviteeCell.class);
        
        mViewRowTypeMap.put(ControlType.BPMNTKOElement.name(),BPMNTKOElementCell.class);
    }

    public Cell createViewForFormItemDescriptor(Context context, FormItemDescriptor descriptor) {
        Cell rowView = null;

        // LBSectionDescriptor is checked first; any descriptor that is neither kind yields null.
        if (descriptor instanceof LBSectionDescriptor) {
            rowView = new LBSectionCell(context, (SectionDescriptor) descriptor);
        } else if (descriptor instanceof ColumnRowDescriptor) {
            ColumnRowDescriptor row = (ColumnRowDescriptor) descriptor;
            try {
                Class<? extends FormBaseCell> clazz = mViewRowTypeMap.get(row.getType());
                // Unknown or null types fall back to a plain edit cell, so a type missing from the
                // table renders as LBEditCell.
                if (clazz == null) {
                    clazz = LBEditCell.class;
                }
                // Every mapped class must declare a public constructor taking exactly (Context,
                // ColumnRowDescriptor), because getConstructor only finds public ones; otherwise
                // NoSuchMethodException is caught below. An exception thrown inside the
                // constructor surfaces as InvocationTargetException.
                rowView = clazz.getConstructor(Context.class, ColumnRowDescriptor.class).newInstance(context, row);
            } catch (InstantiationException e) {
                // Reflection failures are only printed, so the caller receives null rather than an
                // exception.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return rowView;
    }

    public void register(String type, Class<? extends FormBaseCell> clazz) {
        // A null type is ignored. An existing type is replaced, which lets callers override the
        // built-in mappings.
        if (type != null) {
            mViewRowTypeMap.put(type, clazz);
        }
    }

    public void unregister(String type) {
        if (type != null) {
            // After removal, rows of that type fall back to LBEditCell.
            mViewRowTypeMap.remove(type);
        }
    }

}
