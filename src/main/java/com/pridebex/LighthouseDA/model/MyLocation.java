package com.pridebex.LighthouseDA.model;

/**
 * 最后一次定位的位置
 */
public class MyLocation {
}
