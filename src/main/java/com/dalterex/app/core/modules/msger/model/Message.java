/*
 * Holds one message's id, title, description and time, readable and writable both through the
 * public fields and through the getters and setters, each of which touches only its own field.
 */
package com.dalterex.app.core.modules.msger.model;

/**
 * An app message shown in the message list; stored by MessageDao.
 */
public class Message {

    /**
     * Boxed, so the id may be null, unlike the primitive time field.
     */
    public Long id;
    public String title;
    public String des;
    public long time;

    public Message(Long id, String title, String des, long time) {
        this.id = id;
        this.title = title;
        this.des = des;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return this.des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
