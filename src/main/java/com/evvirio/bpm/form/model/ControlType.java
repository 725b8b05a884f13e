package com.evvirio.bpm.form.model;

/**
 * 控件类型
 */
public enum  ControlType {
    LBLabelElement,  //标签
    LBEditElement, //文本框
    LBTextElement,//单行文本
    LBTextareaElement, //多行文本
    LBPasswordElement, //密码
    LBSelectElement,  //选择框
    LBPickerElement, //弹出下拉框
    LBBooleanElement, //Radio
    LBDataListElement, //数据列表
    LBDateTimeElement, //日期时间
    LBDecimalElement, //浮点数
    LBOptElement, //选项
    LBDatasetOptElement, //数据选项
    LBPhoneElement, //电话
    LBFileElement, //附件
    LBMultiFileElement,//多附件
    LBMultiOptElement,//多选项
    LBMultipleSelectElement,//普通多选框
    LBGenOptElement,//代码选项
    LBSingleGenOptElement,//单值代码选项
    LBStarRateElement,//评分栏
    LBHtmlEditorElement,//Html编辑器
    LBApproveElement,//审批控件
    LBApproveGroupElement,//审批分组
    LBImageElement,//图片
    LBColorElement,//颜色选择器
    LBSelectSection,
    LBTextareaElement_WF,
    LBGeocodingElement,
    LBWebElement,//web网页
    LBCommunicationElement,//联系函
    LBCommuicationInviteeElement,//被邀请者结果
    BPMNTKOElement,//表单单元
    BPMStepTranListElement; //业务数据往来记录

    /**
     * Matches the exact, case-sensitive enum name. Unknown names fall back to LBLabelElement. A
     * null type throws NullPointerException.
     */
    public static ControlType getControlType(String type) {
        ControlType ctrlType = null ;
        for(ControlType controlType : ControlType.values()) {
            if (type.equals(controlType.name()) ) {
                ctrlType = controlType;
                break;
            }
        }
        if (ctrlType == null) {
            ctrlType = LBLabelElement ;
        }

        return ctrlType;
    }
}
