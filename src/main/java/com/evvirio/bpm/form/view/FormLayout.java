/*
 * Renders a server-described form as a vertical stack of cell views, and keeps those views in step
 * with later server responses. setup turns a FormObject into a FormDescriptor and flattens its
 * sections into one item list, with a section header only when it has a title, followed by its
 * rows. It then adds one cell for each item the factory can render. Server results arrive through
 * the FormOperator this layout creates and closes on detach: whole-form results go to resetForm,
 * which diffs against the current items, and partial results go through resetFormPart to
 * updateColumns. The layout also tracks one selected cell, so that activity results and
 * deselection reach it.
 */
package com.evvirio.bpm.form.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.form.BaseColumnCell;
import com.evvirio.bpm.form.ColumnRowDescriptor;
import com.evvirio.bpm.form.FormContext;
import com.evvirio.bpm.form.FormDescriptorFactory;
import com.evvirio.bpm.form.FormInterface;
import com.evvirio.bpm.form.FormServer;
import com.evvirio.bpm.form.FormUtil;
import com.evvirio.bpm.form.LBCellViewFactory;
import com.evvirio.bpm.form.dao.FormDao;
import com.evvirio.bpm.form.descriptor.FormDescriptor;
import com.evvirio.bpm.form.descriptor.FormItemDescriptor;
import com.evvirio.bpm.form.descriptor.SectionDescriptor;
import com.evvirio.bpm.form.model.Column;
import com.evvirio.bpm.form.model.EventResponse;
import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Created in setup, and every submit or processing method delegates to it, so those methods
     * need setup to have run first.
     */
    private FormOperator formOperator;
    /**
     * Flattened form items in display order, section headers included; getColumnRowDescriptor and
     * resetForm search and diff this list.
     */
    private ArrayList<FormItemDescriptor> mItems;
    private FormContext formContext;
    /**
     * The cell last chosen through onClick or setEditCell; onActivityResult forwards only to it,
     * and a click on a non-cell view clears it.
     */
    private Cell selectCell;
    /**
     * Scheme and authority of the server that owns the form, taken from the form's target or
     * derived from an external action URL in setup.
     */
    private String targetServer;

    public FormLayout(Context context) {
        this(context, null);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so items stack in list order; focusable in touch mode, so the layout itself
        // can hold focus.
        setOrientation(LinearLayout.VERTICAL);
        setFocusableInTouchMode(true);
    }

    /**
     * Builds the descriptor and a context bound to this layout, then lays out the cells.
     */
    public void setup(FormObject formObject, FormInterface formInterface) {
        FormDescriptor fd = FormDescriptorFactory.INSTANCE.createFromFormDescriptor(formObject);
        FormContext formContext = new FormContext(this);
        formContext.setFormInterface(formInterface);
        formContext.setFormDescriptor(fd);
        formContext.setFormObject(formObject);
        setup(formContext);
    }

    private void setup(FormContext formContext) {
        if (StringUtils.isNotEmpty(formContext.getFormObject().getTarget()))
            targetServer = formContext.getFormObject().getTarget();

        else {
            String url = formContext.getFormObject().getActionUrl();
            if (url != null && url.startsWith("http")) {
                if (!url.startsWith(AppSession.getInstance().getServerUrl())) {
                    URI uri = URI.create(url);
                    if (uri.isAbsolute()) {
                        String target = uri.getScheme() + "://" + (uri.getAuthority());
                        formContext.getFormObject().setTarget(target);
                        targetServer = target;
                    }
                }
            }
        }
        formOperator = new FormOperator(formContext, this);
        mItems = new ArrayList<>();
        this.formContext = formContext;
        FormDescriptor mFormDescriptor = formContext.getFormDescriptor();
        // Order matters: resetForm rebuilds a list in the same way and compares the two item by
        // item.
        for (SectionDescriptor section : mFormDescriptor.getSections()) {
            if (section.hasTitle()) mItems.add(section);
            mItems.addAll(section.getRows());
        }
        for (int i = 0; i < mItems.size(); i++) {
            FormItemDescriptor item = mItems.get(i);

            if (item.getCellConfig() == null) {
                item.setCellConfig(new HashMap<String, Object>());
            }
            // Every item gets the shared context in its cell config under "formContext" before the
            // factory builds its cell.
            item.getCellConfig().put("formContext", formContext);
            Cell cell = LBCellViewFactory.getInstance().createViewForFormItemDescriptor(getContext(), item);
            // An item the factory returns null for stays in mItems but has no view.
            if(cell == null)
                continue;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cell.setOnClickListener(this);
            // Column rows carry their column key and descriptor as view tags, so a view can be
            // mapped back to its field.
            if (item instanceof ColumnRowDescriptor) {
                cell.setTag(R.id.column, ((ColumnRowDescriptor) item).getColumn().getKey());
                cell.setTag(R.id.model, item);
            }
            addView(cell, layoutParams);

        }

    }

    @Override
    public void onClick(View v) {
        // A click on a cell selects it, which cancels the previous selection, and then lets it
        // react; any other view clears the selection without notifying the old cell.
        if(v instanceof Cell){
            setEditCell((Cell) v);
            ((Cell) v).onCellSelected(formContext);
        }else{
            selectCell = null;
        }
    }

    public void updateColumns(List<Column> columns) {
        // Unknown keys are skipped. When a column's type differs from the row's current column
        // type, the old cell is replaced at the same child index by a fresh one from the factory;
        // otherwise the existing cell only refreshes.
        if (columns == null || columns.isEmpty()) return;
        for (Column column : columns) {
            ColumnRowDescriptor rowDescriptor = getColumnRowDescriptor(column.getKey());
            if (rowDescriptor == null) continue;
            if (!column.getType().equals(rowDescriptor.getColumn().getType())) {
                rowDescriptor.getValue().setValue(column);
                Cell srcCell = rowDescriptor.getCell();
                int idx = indexOfChild(srcCell);
                // A row whose cell is not a child of this layout keeps its new value but gets no
                // rebuilt view.
                if (idx == -1) continue;
                removeViewAt(idx);
                Cell cell = createCell(rowDescriptor);
                if (cell != null) addView(cell, idx);
                continue;
            } else {
                rowDescriptor.getValue().setValue(column);
                rowDescriptor.getCell().update();
            }
        }
    }

    /**
     * Linear search where the first match wins and section headers are skipped; returns null when
     * no column row has the key.
     */
    public ColumnRowDescriptor getColumnRowDescriptor(String key) {
        for (FormItemDescriptor itemDescriptor : mItems) {
            if (itemDescriptor instanceof ColumnRowDescriptor) {
                ColumnRowDescriptor rowDescriptor = (ColumnRowDescriptor) itemDescriptor;
                if (rowDescriptor.getColumn().getKey().equals(key)) return rowDescriptor;
            }
        }
        return null;
    }

    /**
     * Rebuilds the item list from a new form. FormUtil.compare flags each new item against the old
     * list, and flag 2 items then reuse an existing cell. Cells of old items with no counterpart
     * are removed first. Flag 2 only calls update, flag 1 inserts a new cell after the views of the
     * earlier items, and flag 3 removes and recreates the cell there. An item with any other flag
     * gets no view.
     */
    public void resetForm(FormObject formObject) {
        FormDescriptor fd = FormDescriptorFactory.INSTANCE.createFromFormDescriptor(formObject);
        ArrayList<FormItemDescriptor> newItems = new ArrayList<>();
        for (SectionDescriptor section : fd.getSections()) {
            if (section.hasTitle()) newItems.add(section);
            newItems.addAll(section.getRows());
        }

        // Sets the flag on each new item that the loop below acts on.
        FormUtil.compare(newItems, mItems);

        // Removes the view of every old item that still holds a cell after compare.
        for (FormItemDescriptor itemDescriptor : mItems) {
            if (itemDescriptor.getCell() != null) {
                removeView(itemDescriptor.getCell());
            }
        }

        formContext.setFormObject(formObject);
        formContext.setFormDescriptor(fd);
        mItems = newItems;
        // Child index for the next created cell.
        int at = 0;
        for (int i = 0; i < newItems.size(); i++) {
            FormItemDescriptor item = newItems.get(i);
            if (item.getCellConfig() == null) item.setCellConfig(new HashMap<String, Object>());
            item.getCellConfig().put("formContext", formContext);
            // The shared context already points at the new form object and descriptor here, so an
            // updated cell reads the new form.
            if (item.getFlag() == 2) {
                item.getCell().update();
            } else if (item.getFlag() == 1) {
                Cell cell = createCell(item);
                // The insert index counts only earlier items that have a view in this layout.
                if (cell != null) addView(cell, at);
            } else if (item.getFlag() == 3) {
                // The old view goes first, so the recreated cell takes its slot at the current
                // index.
                removeView(item.getCell());
                Cell cell = createCell(item);
                if (cell != null) addView(cell, at);
            }
            // Only an item whose cell ends up a child of this layout advances at, so items with no
            // attached view do not shift later inserts.
            if (item.getCell() != null && item.getCell().getParent() == this) at++;
        }
    }

    /**
     * As in setup, an item the factory cannot render gets no cell, and null is returned.
     */
    private Cell createCell(FormItemDescriptor item) {
        Cell cell = LBCellViewFactory.getInstance().createViewForFormItemDescriptor(getContext(), item);
        if (cell == null) return null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cell.setOnClickListener(this);
        if (item instanceof ColumnRowDescriptor) {
            cell.setTag(R.id.column, ((ColumnRowDescriptor) item).getColumn().getKey());
            cell.setTag(R.id.model, item);
        }
        // Unlike setup, the params are set on the cell itself, because callers insert with
        // addView(view, index), which takes none.
        cell.setLayoutParams(layoutParams);
        return cell;
    }

    public FormContext getFormContext() {
        return formContext;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a selected BaseColumnCell receives activity results; other cells and an empty
        // selection ignore them.
        if (selectCell != null && selectCell instanceof BaseColumnCell) {
            ((BaseColumnCell) selectCell).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Deprecated
    public void onEventRespose(EventResponse eventResponse) {
        // The loading dialog is dismissed first and shown again only for the two server round
        // trips. Type 0 reloads the form from the action URL plus "&" and the response parameters,
        // for example "a?x=1" and "y=2" give "a?x=1&y=2". Type 1 applies column updates, and type
        // 2 sends the option's type as the confirm code to the response URL.
        formContext.dismissDialogFragment(WrapDialogFragment.LOADING);
        if (eventResponse != null) {
            if (eventResponse.getType() == 0) {
                String url = formContext.getFormObject().getActionUrl() + "&" + eventResponse.getParameters();
                formContext.showDialogFragment(WrapDialogFragment.LOADING);
                FormServer.reloadForm(url);
            } else if (eventResponse.getType() == 1) {
                resetFormPart(eventResponse);
            } else if (eventResponse.getType() == 2) {
                int confirm = eventResponse.getOption().getType();
                formContext.showDialogFragment(WrapDialogFragment.LOADING);
                FormServer.processDialogEvent(eventResponse.getUrl(), confirm);
            }
        }
    }

    public void resetFormPart(EventResponse eventResponse) {
        // A non-empty response message is shown as a warning and nothing is updated. Otherwise, an
        // empty column list only shows the info message, and a non-empty one is narrowed against
        // the current form by FormUtil.getUpdateColumns before it is applied.
        if (StringUtils.isNotEmpty(eventResponse.getResponseMessage()))
            RxToast.warning(eventResponse.getResponseMessage());
        else {
            if (eventResponse.getColumns() == null || eventResponse.getColumns().isEmpty()){
                RxToast.info(eventResponse.getMessage());
            }else{
                List<Column> updateColumns = FormUtil.getUpdateColumns(formContext.getFormObject(), eventResponse.getColumns());
                updateColumns(updateColumns);
            }
        }

    }

    public void discardForm() {
        // Notifies the server only when the form has a cancel URL; nothing in the layout changes.
        if(StringUtils.isNotEmpty(formContext.getFormObject().getCancelUrl())){
            FormServer.cancelOperator(formContext.getFormObject().getCancelUrl());
        }
    }


    @Deprecated
    public void setSelectCell(Cell cell) {
        setEditCell(cell);
    }

    public void setEditCell(Cell cell) {
        // Switching selection first tells a previous BaseColumnCell that it was deselected,
        // passing the new cell. Selecting the already selected cell does nothing.
        if (selectCell != cell) {
            if (selectCell instanceof BaseColumnCell) {
                ((BaseColumnCell) selectCell).onSelectedCancel(cell);
            }
            selectCell = cell;
        }

    }

    @Deprecated
    public void onEventMainThread(EventData event) {
        formContext.dismissDialogFragment(WrapDialogFragment.LOADING);
        // Routes bus results by op name. "reloadForm" parses the "form" object from the JSON
        // result string and rebuilds through resetForm. "eventSource" handles or reports an
        // EventResponse, and "getobjectdetail" opens the detail screen or shows the error. Any
        // other op only dismisses the loading dialog.
        String op = event.getOp();
        if (op.equals("reloadForm")) {
            String strResult = (String) event.get("result");
            JSONObject formObj = JSON.parseObject(strResult).getJSONObject("form");
            FormObject formObject = FormDao.parserForm(formObj);
            resetForm(formObject);

        } else if (op.equals("eventSource")) {
            EventResponse eventResponse = (EventResponse) event.get("result");
            if (eventResponse.isSuccess())
                onEventRespose(eventResponse);
            else showError(eventResponse.getMessage());
        } else if (op.equals("dialogEvent")) {
            doDialogEvent(event);
        } else if (op.equals("getobjectdetail")) {
            getFormContext().dismissDialogFragment(WrapDialogFragment.LOADING);
            RetModel objectDetailResult = (RetModel) event.get("result");
            if (objectDetailResult.isSuccess()) {
                // A successful detail result is cast to ObjectUILayout, whose form opens in the
                // view activity with type 1 and the object fragment's class name.
                ObjectUILayout objectUILayout = (ObjectUILayout) objectDetailResult;
                Intent intent = new Intent(getContext(), ViewActivity_.class);
                intent.putExtra("formObject", objectUILayout.getForm());
                intent.putExtra("type", 1);
                intent.putExtra("className", "com.evvirio.bpm.object.fragment.ViewObjectFragment_");
                getFormContext().startActivity(intent);
            } else
                showError(objectDetailResult.getMessage());
        }
    }

    @Deprecated
    private void doDialogEvent(EventData event) {
    }

    public void showError(String error) {
        RxToast.error(error);
    }

    public void onEidtFinish(Activity activity){
        // Clears focus only when the activity's focused view is an enabled EditText; a null
        // activity or any other view is left as it is.
        if (activity != null) {
                View view = activity.getCurrentFocus();
                if (view != null && view.isEnabled() && view instanceof EditText) {
                    view.clearFocus();
                }
            }
    }


    public void submitEventSource(FormObject formObject, String column) {
        formOperator.submitEventSource(formObject, column);
    }

    public void submitExtendButtonEvent(FormObject formObject, String columnName, String eventName) {
        // Both extend-button overloads show the loading dialog before delegating; FormOperator
        // dismisses it when the result or error arrives.
        formContext.showDialogFragment(WrapDialogFragment.LOADING);
        formOperator.submitExtendButtonEvent(formObject, columnName, eventName);
    }

    public void submitExtendButtonEvent(FormObject formObject, String eventName){
        formContext.showDialogFragment(WrapDialogFragment.LOADING);
        formOperator.submitExtendButtonEvent(formObject, eventName);
    }

    public void processEventSource(RetModel retModel) {
        formOperator.processEventSource(retModel);
    }

    public void showObjectDetail(String objectName, String objectId) {
        formOperator.getObjectDetail(objectName, objectId);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending network calls when the view leaves the window, so their callbacks no
        // longer act on this layout; the null check covers a layout that was never set up.
        if (formOperator != null) formOperator.close();
        super.onDetachedFromWindow();
    }
}
