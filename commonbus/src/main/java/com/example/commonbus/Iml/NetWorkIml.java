/*
 * Interface with a single method that takes no arguments and returns nothing; implementers use it
 * to start network work.
 */
package com.example.commonbus.Iml;

/**
 * Http处理请求网络的接口
 *
 */
public interface NetWorkIml {

    void startNetWork();

}
