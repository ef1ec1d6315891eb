/*
 * Callbacks for an order PDF: success with the order, or failure.
 */
package com.teltevo.talleralpha.callback.pdf;

import com.teltevo.talleralpha.model.order.RepairOrder;

public interface OnCreateOrderTemplateB {
    void OnCreateOrderTemplateBSuccess(RepairOrder order);

    void OnCreateOrderTemplateFail();
}
