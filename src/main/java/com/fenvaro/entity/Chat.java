/*
 * One chat message: sender id, text and creation time.
 */
package com.fenvaro.entity;

public class Chat {
    public String from_id;
    public String content;
    public long create_time;
}
