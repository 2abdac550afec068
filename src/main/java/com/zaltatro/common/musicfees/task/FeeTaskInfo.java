/*
 * Mutable descriptor for a fee task: its TaskType plus module, behavior, relate and level values,
 * defaulting to Default, empty strings and zero.
 */
package com.zaltatro.common.musicfees.task;

public class FeeTaskInfo {
    private TaskType type = TaskType.Default;
    private String module = "";
    private String behavior = "";
    private int relate = 0;
    private int level;


    public TaskType getType() {
        return type;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public int getRelate() {
        return relate;
    }

    public void setRelate(int relate) {
        this.relate = relate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Categories a task can be tagged with; Default applies until setType is called.
     */
    public enum TaskType {
        Default, Download, Listen, Collection, Album, DownloadManager, Ringtone
    }
}
