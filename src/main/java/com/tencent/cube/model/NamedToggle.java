/*
 * Mutable upload result whose two fields each have aliases: setEnabled and setSuccess both write
 * the flag that isSuccess reads, and setName and setStatus both write the text that getStatus and
 * getMessage return.
 */
package com.tencent.cube.model;

/** The result of an upload: whether it succeeded, and the server's message. */
public class NamedToggle {
    private boolean enabled;
    private String name;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSuccess(boolean success) {
        this.enabled = success;
    }

    public boolean isSuccess() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.name = status;
    }

    public String getStatus() {
        return name;
    }

    public String getMessage() {
        return name;
    }
}
