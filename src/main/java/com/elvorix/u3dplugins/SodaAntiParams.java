/*
 * Holds an anti-addiction answer whose toString builds the JSON string that
 * SDKMiddleware.onAntiInfo sends to Unity.
 */
package com.elvorix.u3dplugins;

import org.json.JSONObject;

public class SodaAntiParams {

  private int age;
  private String extension;
  private int isRealName;
  private int limitConsume;
  private long limitGameTime;

  public int getAge() {
    return this.age;
  }

  public String getExtension() {
    return this.extension;
  }

  public int getIsRealName() {
    return this.isRealName;
  }

  public int getLimitConsume() {
    return this.limitConsume;
  }

  public long getLimitGameTime() {
    return this.limitGameTime;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setIsRealName(int isRealName) {
    this.isRealName = isRealName;
  }

  public void setLimitConsume(int limitConsume) {
    this.limitConsume = limitConsume;
  }

  public void setLimitGameTime(long limitGameTime) {
    this.limitGameTime = limitGameTime;
  }

  @Override
  public String toString() {
    JSONObject json = new JSONObject();
    // put can fail only for non-finite doubles, and none are stored here, so the catch is a
    // formality that still returns whatever was built.
    try {
      json.put("isRealName", this.isRealName);
      json.put("age", this.age);
      json.put("limitConsume", this.limitConsume);
      json.put("limitGameTime", this.limitGameTime);
      // A null extension removes the key instead of storing it; for example, age 18 and isRealName
      // 1 with nothing else set gives isRealName 1, age 18, limitConsume 0, limitGameTime 0 and no
      // extension.
      json.put("extension", this.extension);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json.toString();
  }
}
