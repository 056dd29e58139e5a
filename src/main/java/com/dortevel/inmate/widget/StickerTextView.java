/*
 * Builds a draggable text sticker as a FrameLayout holding an auto-resizing text view, a border
 * view and four icon ImageViews pinned to its corners. One touch listener is attached to the
 * container and to the rotate and scale icons, and it tells them apart by their tags. Dragging the
 * container moves it by raw-coordinate deltas, the bottom-end icon grows or shrinks its layout
 * size, and the bottom-start icon sets its rotation from the finger's angle around the sticker's
 * center. Text arrives as Java-escaped HTML and is parsed for display, while the raw string is
 * kept so getHtmlText can escape it again.
 */
package com.dortevel.inmate.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.main.InmateApplication;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A movable text box: drag to move, the corner handles rotate and resize it, and the edit and
 * delete icons report to their listeners.
 */
public class StickerTextView extends FrameLayout {

  public static final String TAG = "SrickerView";
  /**
   * Sticker position captured when a scale gesture starts; -1 until the first one.
   */
  public float this_orgX = -1, this_orgY = -1;

  /**
   * Screen-space center of the sticker, computed once on rotate ACTION_DOWN and used as the pivot
   * for every following move.
   */
  public double centerX, centerY;
  /**
   * Last raw touch point of the scale gesture, reset after each move so every offset is
   * incremental rather than measured from the first touch.
   */
  public float scale_orgX = -1, scale_orgY = -1;

  /**
   * Set only by the (Context, int) constructor; the XML constructors leave it 0, so minSize then
   * equals one button size.
   */
  private int parentWidth = 0;
  private BorderView iv_border;
  private ImageView rotateIcon;
  private ImageView editIcon;
  private ImageView deleteIcon;
  private ImageView scaleIcon;
  private AutoResizeTextView tv_main;
  private FontTypeface fontTypeface;
  private Spanned spannedText;
  private String textString;
  private String normalText;

  /**
   * Edge length of each icon in dp; half of it becomes the margin around the text and border, so
   * the icons straddle the border's corners.
   */
  private static final int BUTTON_SIZE_DP = 30;
  private static final int SELF_SIZE_DP = 100;


  public double scale_orgWidth = -1, scale_orgHeight = -1;
  public float rotate_orgX = -1, rotate_orgY = -1;
  public float rotate_newX = -1, rotate_newY = -1;
  /**
   * Last raw point of a drag; raw screen coordinates are used because view-local ones would shift
   * as the view moves under the finger.
   */
  public float move_orgX = -1, move_orgY = -1;

  private OnItemDeleteIconClickedListener onStickerDeleteIconClickedListener;
  private OnEditIconTappedListener  onStickerEditIconClickedListener;
  private OnItemTappedListener onStickerTappedListener;

  /**
   * Button size plus 20% of parentWidth, e.g. a 90 px button and parentWidth 1000 give 90 + 200 =
   * 290.
   */
  private int minSize = 0;

  public StickerTextView(Context context, int width) {
    super(context);
    parentWidth = width;
    init(context);
  }

  public StickerTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public StickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {

    iv_border = new BorderView(context);
    rotateIcon = new ImageView(context);
    editIcon = new ImageView(context);
    deleteIcon = new ImageView(context);
    scaleIcon = new ImageView(context);


    rotateIcon.setImageResource(R.drawable.ic_rotate);
    rotateIcon.setPadding(convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()));

    editIcon.setImageResource(R.drawable.ic_edit);
    editIcon.setPadding(convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()));

    deleteIcon.setImageResource(R.drawable.ic_cancel);
    deleteIcon.setPadding(convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()));

    scaleIcon.setImageResource(R.drawable.ic_scale);
    scaleIcon.setPadding(convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()),
            convertDpToPixel(6, getContext()));

    this.setTag("DraggableViewGroup");
    iv_border.setTag("iv_border");
    rotateIcon.setTag("iv_rotate");
    editIcon.setTag("editIcon");
    deleteIcon.setTag("deleteIcon");
    scaleIcon.setTag("iv_scale");


    // Half the button size, e.g. 30 dp at 320 dpi is 60 px, so the margin is 30 px.
    int margin = (convertDpToPixel(BUTTON_SIZE_DP, getContext())) / 2;
    minSize = convertDpToPixel(BUTTON_SIZE_DP, getContext()) + parentWidth * 20 / 100;
    // 容器FrameLayout
    FrameLayout.LayoutParams params = null;
    params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;

    // The first call to getMainView creates tv_main here, and its params are
    // FrameLayout.LayoutParams, so the cast holds; the same instance is added below.
    FrameLayout.LayoutParams mainParams =
            (FrameLayout.LayoutParams) getMainView().getLayoutParams();
    mainParams.setMargins(margin, margin, margin, margin);


    FrameLayout.LayoutParams params_border = null;
    // 想象中的为会隐藏的边界操作图片
    params_border = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    params_border.setMargins(margin, margin, margin, margin);

    // 旋转按钮
    FrameLayout.LayoutParams params_rotate = null;
    params_rotate = new FrameLayout.LayoutParams(convertDpToPixel(BUTTON_SIZE_DP, getContext()),
            convertDpToPixel(BUTTON_SIZE_DP, getContext()));
    params_rotate.gravity = Gravity.START | Gravity.BOTTOM;

    // 缩放按钮
    FrameLayout.LayoutParams params_scale = null;
    params_scale = new FrameLayout.LayoutParams(convertDpToPixel(BUTTON_SIZE_DP, getContext()),
            convertDpToPixel(BUTTON_SIZE_DP, getContext()));
    params_scale.gravity = Gravity.END | Gravity.BOTTOM;

    // 编辑按钮
    FrameLayout.LayoutParams params_edit = null;
    params_edit = new FrameLayout.LayoutParams(convertDpToPixel(BUTTON_SIZE_DP, getContext()),
            convertDpToPixel(BUTTON_SIZE_DP, getContext()));
    params_edit.gravity = Gravity.RIGHT | Gravity.TOP;

    // 删除按钮
    FrameLayout.LayoutParams params_delete = null;
    params_delete = new FrameLayout.LayoutParams(convertDpToPixel(BUTTON_SIZE_DP, getContext()),
            convertDpToPixel(BUTTON_SIZE_DP, getContext()));
    params_delete.gravity = Gravity.LEFT | Gravity.TOP;

    // WRAP_CONTENT params are set before the sticker has a parent; the scale gesture later
    // replaces them with concrete pixel sizes.
    setLayoutParams(params);
    addView(getMainView(), mainParams);
    addView(iv_border, params_border);
    addView(rotateIcon, params_rotate);
    addView(editIcon, params_edit);
    addView(deleteIcon, params_delete);
    addView(scaleIcon, params_scale);

    // touch listener
    setOnTouchListener(mTouchListener);
    // The shared listener dispatches on the tags set above, so renaming a tag silently disables
    // that gesture; edit and delete use click listeners instead.
    rotateIcon.setOnTouchListener(mTouchListener);
    scaleIcon.setOnTouchListener(mTouchListener);

    editIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Calls the listener without a check, so it has to be set through
        // setOnStickerEditIconClickedListener before the icon can be tapped.
        onStickerEditIconClickedListener.onEditIconClick();
      }
    });

    deleteIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Likewise needs setOnStickerDeleteIconClickedListener to have been called first.
        onStickerDeleteIconClickedListener.onDeleteIconClick();
      }
    });

  }

  /**
   * True only when the text view's Y rotation is exactly -180; nothing in this class sets that
   * rotation.
   */
  public boolean isFlip() {
    return getMainView().getRotationY() == -180;
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

  }


  /**
   * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
   */
  private double getLength(double x1, double y1, double x2, double y2) {

    return Math.sqrt(Math.pow((y2 - y1), 2) + Math.pow((x2 - x1), 2));
  }

  /**
   * Converts a point to the parent's frame by subtracting the parent's X and Y, e.g. absX 500 with
   * the parent at x 100 gives 400; this needs the sticker to have a View parent.
   */
  private float[] getRelativePos(float absX, float absY) {
    Log.v("ken", "getRelativePos getX:" + ((View) this.getParent()).getX());
    Log.v("ken", "getRelativePos getY:" + ((View) this.getParent()).getY());

    float[] result =
            {absX - ((View) this.getParent()).getX(), absY - ((View) this.getParent()).getY()};
    Log.v(TAG, "getRelativePos absY:" + absY);
    Log.v(TAG, "getRelativePos relativeY:" + result[1]);

    return result;
  }

  @SuppressLint("NewApi")
  private OnTouchListener mTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {

      // Every touch on any of the three views shows the border and icons again, even if a caller
      // hid them.
      setControlItemsHidden(false);

      if (v.getTag().equals("DraggableViewGroup")) {

        float offset_X = 0, offset_Y = 0;

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            Log.v(TAG, "sticker view action down");

            // Example: down at rawX 200 and a move to 215 give setX(getX() + 15), and the origin
            // then becomes 215 for the next move.
            move_orgX = event.getRawX();
            move_orgY = event.getRawY();

            // A touch on the text selects it; the listener hides the other texts' controls.
            if (onStickerTappedListener != null) {
              onStickerTappedListener.onItemTapped(StickerTextView.this);
            }

            break;

          case MotionEvent.ACTION_MOVE:

            Log.v(TAG, "sticker view action move");

            offset_X = event.getRawX() - move_orgX;
            offset_Y = event.getRawY() - move_orgY;


            setX(getX() + offset_X);
            setY(getY() + offset_Y);


            move_orgX = event.getRawX();
            move_orgY = event.getRawY();


            break;

          case MotionEvent.ACTION_UP:
            Log.v(TAG, "sticker view action up");

            break;
        }
      } else if (v.getTag().equals("iv_scale")) {

        double offset_X = 0, offset_Y = 0;

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            Log.v(TAG, "iv_scale action down");

            this_orgX = getX();
            this_orgY = getY();

            scale_orgX = event.getRawX();
            scale_orgY = event.getRawY();

            // WRAP_CONTENT and MATCH_PARENT are negative constants, so they are replaced with the
            // measured size to give the += below a real base.
            if (getLayoutParams().width < 0) {
              getLayoutParams().width = getWidth();
            }
            if (getLayoutParams().height < 0) {
              getLayoutParams().height = getHeight();
            }
            scale_orgWidth = getLayoutParams().width;
            scale_orgHeight = getLayoutParams().height;


            break;

          case MotionEvent.ACTION_MOVE:

            Log.v(TAG, "iv_scale action move");

            offset_X = event.getRawX() - scale_orgX;
            offset_Y = event.getRawY() - scale_orgY;
            Log.d("Width", ""+getWidth());
            Log.d("OffsetX", ""+offset_X);

            // shrinking stops at a minimum of 250 x 175 px
             if(getWidth() <= 250 && offset_X < 0){
              // The check reads the size measured at the last layout while the write goes to the
              // layout params; width and height are clamped independently.
              getLayoutParams().width = 250;
            } else {
              // The compound assignment casts the double sum back to int, dropping the fraction,
              // e.g. 400 + 12.7 becomes 412.
              getLayoutParams().width += offset_X;
            }
             if(getHeight() <= 175 && offset_Y < 0){
              getLayoutParams().height = 175;
            } else {
              getLayoutParams().height += offset_Y;
            }

            scale_orgX = event.getRawX();
            scale_orgY = event.getRawY();

            postInvalidate();
            // requestLayout makes the parent measure again with the new params; postInvalidate
            // alone would only redraw at the old size.
            requestLayout();


            break;

          case MotionEvent.ACTION_UP:
            Log.v(TAG, "iv_scale action up");
            break;
        }

      } else if (v.getTag().equals("iv_rotate")) {

        double angle = 0;

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:

            Log.v(TAG, "iv_rotate action down");

            rotate_orgX = event.getRawX();
            rotate_orgY = event.getRawY();


            // Adds the parent's offset to the sticker's X so the center is in the same screen
            // coordinates as getRawX.
            centerX = getX() + ((View) (getParent())).getX() + (float) getWidth() / 2;

            // Raw Y counts from the top of the screen, including the status bar, so its height is
            // looked up by its platform dimen name and added; it stays 0 if that resource is
            // absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
              statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            centerY =
                    getY() + ((View) (getParent())).getY() + statusBarHeight + (float) getHeight() / 2;


            break;

          case MotionEvent.ACTION_MOVE:

            Log.v(TAG, "iv_rotate action move");


            rotate_newX = event.getRawX();
            rotate_newY = event.getRawY();


            // atan2 gives the direction from the center to the finger in degrees, from -180 to
            // 180. Subtracting 90 means a finger straight below the center (angle 90) leaves
            // rotation at 0, and a finger to the right (angle 0) gives -90.
            angle = Math.atan2(rotate_newY - centerY,
                    rotate_newX - centerX) * 180 / Math.PI;
            Log.v(TAG, "log angle: " + angle);
            setRotation((float) angle - 90);
            Log.v(TAG, "getRotation(): " + getRotation());

            // Hook for subclasses, called after every rotation update.
            onRotating();

            rotate_orgX = rotate_newX;
            rotate_orgY = rotate_newY;

            postInvalidate();
            requestLayout();

            break;

          case MotionEvent.ACTION_UP:
            // The previous rotate points are overwritten on each move; only centerX and centerY
            // from ACTION_DOWN drive the angle.
            Log.v(TAG, "iv_scale action up");
            break;
        }

      }

      // Returning true keeps the MOVE and UP events coming to this listener after DOWN.
      return true;
    }

  };


  /**
   * INVISIBLE rather than GONE keeps the icons' space in the layout, so hiding them does not
   * change the sticker's size or position.
   */
  public void setControlItemsHidden(boolean isHidden) {
    if (isHidden) {

      iv_border.setVisibility(View.INVISIBLE);
      rotateIcon.setVisibility(View.INVISIBLE);
      editIcon.setVisibility(View.INVISIBLE);
      deleteIcon.setVisibility(View.INVISIBLE);
      scaleIcon.setVisibility(View.INVISIBLE);
    } else {
      iv_border.setVisibility(View.VISIBLE);
      rotateIcon.setVisibility(View.VISIBLE);
      editIcon.setVisibility(View.VISIBLE);
      deleteIcon.setVisibility(View.VISIBLE);
      scaleIcon.setVisibility(View.VISIBLE);
    }
  }

  protected View getImageViewFlip() {
    return deleteIcon;
  }

  protected void onRotating() {

  }

  protected void onScaling(boolean scaleUp) {

  }


  private static int convertDpToPixel(float dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Truncates densityDpi / 160 times dp, e.g. 30 dp at 480 dpi gives 90 px, and 6 dp at 420 dpi
    // gives 15.75, cut to 15.
    float px = dp * (metrics.densityDpi / 160f);
    return (int) px;
  }


  /**
   * Creates the text view lazily on the first call, which init makes, and returns that same
   * instance afterwards.
   */
  public View getMainView() {
    if (tv_main != null) {
      return tv_main;
    } else {
      tv_main = new AutoResizeTextView(getContext());
      tv_main.setTextColor(Color.BLACK);
      tv_main.setGravity(Gravity.CENTER);
      // The 18 sp is turned into pixels here and then passed to setTextSize with the pixel unit,
      // so the density scaling is applied once.
      tv_main.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPixels(18));

      FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT);
      mainParams.gravity = Gravity.CENTER;
      tv_main.setLayoutParams(mainParams);

      return tv_main;
    }
  }


  public void setText(String text, FontTypeface fontTypeface) {

    // Blank input clears the view but leaves spannedText, normalText and fontTypeface as they
    // were, so getTextLength still reports the earlier text's length, and reports 0 if no text
    // was ever set.
    if(text.trim().isEmpty()){
      tv_main.setText("");
      textString = "";
    }else{
      // Turns Java escape sequences such as backslash-n back into real characters before the
      // string is parsed as HTML.
      String s = StringEscapeUtils.unescapeJava(text);

      this.fontTypeface = fontTypeface;
      // Font id "1" keeps the default typeface; any other id loads the font at index id - 1, e.g.
      // "3" loads getFont(2).
      if (!fontTypeface.getFontId().equals("1")){
        setFont();
      }

      textString = s;
      spannedText = HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_COMPACT);
      // Drops the last character of the parsed text from both the displayed text and the length
      // count, so the parsed result is expected to hold at least one character.
      normalText = spannedText.subSequence(0, spannedText.length() - 1).toString();
      tv_main.setText(spannedText.subSequence(0, spannedText.length() - 1));
    }
  }

  @Nullable
  public String getText() {
    // Returns the displayed characters without markup; tv_main exists once init has run.
    if (tv_main!= null)
      return tv_main.getText().toString();
    return null;
  }
  private void setFont(){
    Typeface typeface = ResourcesCompat.getFont(getContext(), fontTypeface.getFont(Integer.parseInt(fontTypeface.getFontId()) - 1));
    tv_main.setTypeface(typeface);
  }

  /**
   * With no font stored yet, returns and keeps a default with id "1", the id setText treats as the
   * default typeface.
   */
  public FontTypeface getFont(){
    if (fontTypeface == null)
    {
      fontTypeface = new FontTypeface();
      fontTypeface.setFontId("1");
    }
    return fontTypeface;
  }

  public String getHtmlText() {
    // Escapes the stored string again, undoing setText's unescape; it is "" if no text was set or
    // the last text was blank.
    return textString != null ? StringEscapeUtils.escapeJava(textString) : "";
  }

  public int getTextLength(){
    return normalText != null ? normalText.length() : 0;
  }

  /**
   * Inverse of spToPixels, e.g. 54 px at scaledDensity 3 gives 18 sp.
   */
  public static float pixelsToSp(Context context, float px) {
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return px / scaledDensity;
  }

  public static float spToPixels(float sp) {

    // Reads the application's resources rather than a view's context, which lets this method stay
    // static.
    float scaledDensity = InmateApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
    return sp * scaledDensity;
  }

  public void setOnStickerDeleteIconClickedListener(OnItemDeleteIconClickedListener listener)  {
    onStickerDeleteIconClickedListener = listener;
  }

  public void setOnStickerEditIconClickedListener(OnEditIconTappedListener listener)  {
    onStickerEditIconClickedListener = listener;
  }

  public void setOnStickerTappedListener(OnItemTappedListener listener)  {
    onStickerTappedListener = listener;
  }

  public interface OnItemDeleteIconClickedListener{
    void onDeleteIconClick();
  }

  public interface OnEditIconTappedListener{
    void onEditIconClick();
  }

  public interface OnItemTappedListener{
    void onItemTapped(View view);
  }


  /**
   * Draws a stroked rectangle around its own bounds, behind the corner icons.
   */
  private class BorderView extends View {
    public BorderView(Context context) {
      super(context);
    }

    public BorderView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
      Log.v(TAG, "params.leftMargin: " + params.leftMargin);

      Rect rec = new Rect();
      // getLeft() is in parent coordinates and includes the margin, so subtracting it brings the
      // rectangle back to the canvas origin, e.g. margin 45 and width 300 give left 0 and right
      // 300.
      rec.left = getLeft() - params.leftMargin;
      rec.top = getTop() - params.topMargin;
      rec.right = getRight() - params.rightMargin;
      rec.bottom = getBottom() - params.bottomMargin;

      Paint myPaint = new Paint();
      myPaint.setStrokeWidth(6);
      myPaint.setColor(0xFFFFFFFF);
      myPaint.setStyle(Paint.Style.STROKE);
      canvas.drawRect(rec, myPaint);
    }
  }

}
