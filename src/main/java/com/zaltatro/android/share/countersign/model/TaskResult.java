/*
 * Describes a finished task with a result type code, a task type code, untyped params and the
 * unique id that ties it to its request. text is the only field that can change after
 * construction.
 */
package com.zaltatro.android.share.countersign.model;

public class TaskResult {
    private int resultType;
    private int type;
    /**
     * Typed as Object, so readers must cast it to whatever type the producer stored.
     */
    private Object params;
    private String uniqueId;
    private String text;

    public TaskResult(int resultType, int type, Object params, String uniqueId) {
        this.resultType = resultType;
        this.type = type;
        this.params = params;
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getResultType() {
        return resultType;
    }

    public int getType() {
        return type;
    }

    public Object getParams() {
        return params;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
