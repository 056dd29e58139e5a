/*
 * One FAQ entry read from JSON, plus a local flag that records whether its answer is shown
 * expanded.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class FAQ {

  @SerializedName("question")
  private String question;

  @SerializedName("answer")
  private String answer;

  /**
   * Has no annotated key. Because the class has a default constructor, Gson runs this initializer,
   * so new entries start expanded.
   */
  private boolean shouldExpand = true;

  public String getQuestion() {
    return question;
  }

  public String getAnswer() {
    return answer;
  }

  public boolean isShouldExpand() {
    return shouldExpand;
  }

  public void setShouldExpand(boolean shouldExpand) {
    this.shouldExpand = shouldExpand;
  }
}
