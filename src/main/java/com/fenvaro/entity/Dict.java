/*
 * A dictionary entry: id, display name and its pinyin.
 */
package com.fenvaro.entity;

public class Dict {
    public String id;
    public String name;
    public String pinyin;
}
