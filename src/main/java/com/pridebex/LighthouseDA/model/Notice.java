package com.pridebex.LighthouseDA.model;

import java.io.Serializable;

/**
 * 通知信息
 */
public class Notice implements Serializable {
}
