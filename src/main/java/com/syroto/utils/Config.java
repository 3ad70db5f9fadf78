package com.syroto.utils;

/**
 * 应用配置，SyrotoUtils持有其实例
 */
public class Config {
}
