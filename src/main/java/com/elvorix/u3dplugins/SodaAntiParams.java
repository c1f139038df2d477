package com.elvorix.u3dplugins;

import org.json.JSONObject;

/**
 * Anti-addiction result sent to Unity as JSON. Any int field that is never set stays 0.
 */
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

  public void setAge(int paramInt) {
    this.age = paramInt;
  }

  public void setExtension(String paramString) {
    this.extension = paramString;
  }

  public void setIsRealName(int paramInt) {
    this.isRealName = paramInt;
  }

  public void setLimitConsume(int paramInt) {
    this.limitConsume = paramInt;
  }

  public void setLimitGameTime(long paramLong) {
    this.limitGameTime = paramLong;
  }

  @Override
  public String toString() {
    JSONObject jsonobj = new JSONObject();
    try {
      jsonobj.put("isRealName", this.isRealName);
      jsonobj.put("age", this.age);
      jsonobj.put("limitConsume", this.limitConsume);
      jsonobj.put("limitGameTime", this.limitGameTime);
      jsonobj.put("extension", this.extension);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return jsonobj.toString();
  }
}
