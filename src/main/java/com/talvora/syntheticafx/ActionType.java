package com.talvora.syntheticafx;

/**
 * Action接口的类型接口
 */
public interface ActionType
{
}
