/*
 * Holds a width:height ratio read from XML attributes together with an optional image URI string.
 * The ratios come from the TemplateImageView styleable when the view is inflated, and the
 * context-only constructor leaves both at 0. getAspectRatio wraps them in a new AspectRatio on
 * each call.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;

public class TemplateImageView  extends AppCompatImageView{

  private int widthRatio;
  private int heightRatio;
  private String imageUri;

  public TemplateImageView(Context context) {
    super(context);
  }

  public TemplateImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setCustomValues(context, attrs);
  }

  public TemplateImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setCustomValues(context, attrs);
  }

  public AspectRatio getAspectRatio() {
    return new AspectRatio(widthRatio, heightRatio);
  }

  public void setImageUri(String uri){
    imageUri = uri;
  }

  public String getImageUri(){
    // Never returns null; no URI gives "".
    return imageUri == null ? "" : imageUri;
  }

  private void setCustomValues(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TemplateImageView);
    try {
      // Index 1 of the styleable array supplies the width and index 0 the height, and an absent
      // attribute gives 0.
      widthRatio = a.getInt(1, 0);
      heightRatio = a.getInt(0, 0);
    } catch (Exception e) {
      // ratios keep their default of 0
    }
    // Runs after the try block, so the array is recycled even when reading threw.
    a.recycle();
  }
}
