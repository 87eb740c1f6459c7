/*
 * Read-only version numbers in major, minor, revision and build parts, with a text form.
 */
package com.talvora.product;

/**
 * 版本接口
 */
public interface Version
{
  public int getMajor();

  public int getMinor();

  public int getRevision();

  public int getBuild();

  @Override
  public String toString();
}
