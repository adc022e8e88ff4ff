/*
 * Plain mutable holder of six fields, each with a getter and setter; nothing is validated or
 * derived, so a new instance reads pid, uid and priority as 0, name as null and both flags as
 * false until they are set.
 */
package com.tencent.cube.model;

/** The last test settings of one package, as WTApplication.saveHistory stores them. */
public class ProcessInfo {
    private int pid;
    private String name;
    private int uid;
    private int priority;
    private boolean running;
    private boolean system;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }
}
